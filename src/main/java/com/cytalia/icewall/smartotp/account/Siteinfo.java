/*
 * Describes a server configuration made of three URLs plus a cookie name and a login value, mapped
 * to and from JSON. fetchSiteinfoLocation reads an HTML page for the meta tag that names where
 * this JSON lives, readJson downloads it, and decodeJson maps and validates it. The getters then
 * feed IwDfwParam and OathServerParam, and domainCheck compares the domains of the conversion and
 * post URLs.
 */
package com.cytalia.icewall.smartotp.account;

import android.util.Log;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.exception.ServerException;
import com.cytalia.icewall.smartotp.iwlib.IwDfwParam;
import com.cytalia.icewall.smartotp.iwlib.OathServerParam;
import com.cytalia.icewall.smartotp.utils.HttpClientForRedirectControl;
import com.cytalia.icewall.smartotp.utils.HttpClientUtils;
import com.cytalia.icewall.smartotp.utils.Utils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.commons.lang3.StringUtils;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

public class Siteinfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String CLASS_NAME = Siteinfo.class.getName();
	
	/**
	 * Matched case-insensitively against each meta tag's http-equiv attribute.
	 */
	public static final String META_X_ICEALL_INFO = "X-icewall-info";

	private static final String CID = "009";
	// cookie name
	private String cookieName = "IW_INFO";
	private String postUrl;
	/**
	 * cookieName and loginValue start with these defaults, which stay in place when the decoded
	 * JSON does not set them. The three URLs start null and must be supplied for isValid to pass.
	 */
	private String loginValue = "ICEWALL_LOGIN";
	private String convUrl;
	private String dfwUrl;

	// Returns the content of the X-icewall-info meta tag, or null if absent
	public static String fetchSiteinfoLocation(HttpClientForRedirectControl pAccess) throws ServerException{
		String cAccessRes = pAccess.getAccess();
		CleanerProperties cProp = new CleanerProperties();
		HtmlCleaner cHtmlCleaner = new HtmlCleaner(cProp);
		TagNode cNode = cHtmlCleaner.clean(cAccessRes);
		// Searches all descendants, and the first matching meta tag in document order wins. A
		// match without a content attribute returns null, just like no match.
		List<TagNode> cLinkList = cNode.getElementListByName("meta", true);
		for (TagNode cMeta: cLinkList) {
			String cEquiv = cMeta.getAttributeByName("http-equiv");
			if(StringUtils.equalsIgnoreCase(cEquiv,META_X_ICEALL_INFO)){
				return cMeta.getAttributeByName("content");
			}
		}
		return null;
	}
	
		public static Siteinfo readJson(String pBaseSiteinfoUrl) throws ServerException, JSONException {
		String cSiteinfoJsonStr = HttpClientUtils.getAccess(pBaseSiteinfoUrl);
	
		Siteinfo cSiteinfo = decodeJson(cSiteinfoJsonStr);
		// decodeJson returns null only for blank text, so an empty response becomes a
		// ServerException here. Malformed or invalid JSON reaches the caller as a JSONException.
		if(cSiteinfo == null) {
			throw new ServerException(CID,"0", 0, "siteinfo is null");
		}
		return cSiteinfo;
		
	}
	public String encodeToJson() {
		return JSON.encode(this);
	}
	public static Siteinfo decodeJson(String pSiteinfoJsonStr) throws JSONException {
		if(StringUtils.trimToNull(pSiteinfoJsonStr) == null) {
			Log.w(Const.TAG, "json is null");
			return null;
		}
		Siteinfo cSiteinfo = JSON.decode(pSiteinfoJsonStr, Siteinfo.class);
		if(isValid(cSiteinfo)) {
			return cSiteinfo;
		}
		Log.w(Const.TAG, "json is invalid");
		throw new JSONException("json is invalid", 0);
	}

	public static boolean isValid(Siteinfo pSiteinfo) {
		// All three URLs must pass Utils.isHttpUrl. cookieName and loginValue are not checked, and
		// a null argument throws NullPointerException.
		if(!Utils.isHttpUrl(pSiteinfo.getConvUrl())) {
			return false;
		}
		if(!Utils.isHttpUrl(pSiteinfo.getPostUrl())) {
			return false;
		}
		if(!Utils.isHttpUrl(pSiteinfo.getDfwUrl())) {
			return false;
		}
		return true;
	}

	public String getCookieName (){
		return this.cookieName;
	}

	public void setCookieName (String pCookieName){
		this.cookieName = pCookieName;
	}

	public String getPostUrl() {
		return postUrl;
	}
	public void setPostUrl(String postUrl) {
		this.postUrl = postUrl;
	}
	public String getLoginValue() {
		return loginValue;
	}
	public void setLoginValue(String loginValue) {
		this.loginValue = loginValue;
	}
	public String getConvUrl() {
		return convUrl;
	}
	public void setConvUrl(String convUrl) {
		this.convUrl = convUrl;
	}
	public String getDfwUrl() {
		return dfwUrl;
	}
	public void setDfwUrl(String dfwUrl) {
		this.dfwUrl = dfwUrl;
	}
	public IwDfwParam getIwDfwParam() {
		// Built afresh from the current fields on each call, so later setter calls affect only
		// parameters created afterwards.
		return new IwDfwParam(getLoginValue(),getDfwUrl(),getCookieName());
	}
	public OathServerParam getOathServerParam() {
		return new OathServerParam(getLoginValue(),getDfwUrl(),getPostUrl(),getCookieName());
	}
	public boolean domainCheck() {
		try {
			// A null or malformed URL throws MalformedURLException, which yields false. dfwUrl
			// plays no part in this check.
			URL urlconv = new URL(getConvUrl());
			URL urlPost = new URL(getPostUrl());
			String convDomain = HttpClientUtils.getDomain(urlconv);
			String postDomain = HttpClientUtils.getDomain(urlPost);
			if(convDomain.equals(postDomain)) {
				return true;
			}
		} catch (MalformedURLException e) {
			return false;
		}
		return false;
	}
}
