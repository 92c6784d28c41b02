/*
 * Builds the one URI a browser opens to hand a session to the conversion URL. The sid is encrypted
 * with CryptoUtils.aEnc under the key from Iwacomm, then joined with the site's post URL, the hide
 * URL, the cookie name, a random value and the fixed version into one UTF-8 form string. That
 * string is encoded and sent as the single req query value; only getUri exposes the result.
 */
package com.cytalia.icewall.smartotp.iwlib;

import android.net.Uri;

import com.hp.icewall.android.lib.CryptoUtils;
import com.hp.icewall.android.lib.Iwacomm;
import com.cytalia.icewall.smartotp.account.Siteinfo;
import com.cytalia.icewall.smartotp.utils.AndroidDecodeUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * クライアントのブラウザからリクエストするためのパラメーターを保持するクラス
 *
 */
public class BrowserParam {

	public static final String ACTION = "action";

	public static final String SID = "sid";

	public static final String HIDEURL = "hideurl";

	public static final String COOKIE = "COOKIE";

	public static final String RANDOM = "r";

	public static final String AUTHVN = "authvn";

	private static final String VERSION = "1.3.0";

	private static final int RANDOM_LENGTH = 16;

	private final Uri uri;

	/**
	 * パラメーターをBase64化して変換URLのreqクエリに載せる
	 */
	public BrowserParam(String sid, String hideUrl, Siteinfo siteinfo) {

		Iwacomm iwa = new Iwacomm();
		sid = CryptoUtils.aEnc(sid, iwa.getEncKey());

		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		qparams.add(new BasicNameValuePair(ACTION, siteinfo.getPostUrl()));
		qparams.add(new BasicNameValuePair(SID, sid));
		qparams.add(new BasicNameValuePair(HIDEURL, hideUrl));
		qparams.add(new BasicNameValuePair(COOKIE, siteinfo.getCookieName()));
		// A fresh 16-character alphanumeric value per instance makes two URIs for the same sid and
		// site differ.
		qparams.add(new BasicNameValuePair(RANDOM, RandomStringUtils
				.randomAlphanumeric(RANDOM_LENGTH)));
		qparams.add(new BasicNameValuePair(AUTHVN, VERSION));

		String reqVal = AndroidDecodeUtils.base64EncodeToString(URLEncodedUtils
				.format(qparams, HTTP.UTF_8));

		// The encoded value is appended as is, with no further URL escaping, after the conversion
		// URL.
		this.uri = Uri.parse(siteinfo.getConvUrl() + "?req=" + reqVal);

	}

	public Uri getUri() {
		return uri;
	}

}
