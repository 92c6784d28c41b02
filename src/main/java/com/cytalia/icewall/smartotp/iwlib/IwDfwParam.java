/*
 * Immutable holder for the login value, DFW URL and session cookie name used to reach the login
 * page. Two derived getters re-parse dfwUrl with java.net.URL on each call and return null instead
 * of throwing when it is malformed.
 */
package com.cytalia.icewall.smartotp.iwlib;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * IceWallのログイン画面にアクセスするのに必要な情報を格納するクラス
 *
 */
public class IwDfwParam {

    private String loginValue;
    private String dfwUrl;
    private String cookieName;

    /**
     * コンストラクター
     *
     * @param loginValue
     *            ログインバリュー
     * @param dfwUrl
     *            DFWのURL
     * @param cookieName
     *            クッキー名
     */
    public IwDfwParam(String loginValue, String dfwUrl, String cookieName) {
        this.loginValue = loginValue;
        this.dfwUrl = dfwUrl;
        this.cookieName = cookieName;
    }

    /**
     * loginValue
     *
     * @return String
     */
    public String getLoginValue() {
        return loginValue;
    }

    /**
     * dfwUrl
     *
     * @return String
     */
    public String getDfwUrl() {
        return dfwUrl;
    }

    /**
     * cookieName
     *
     * @return String
     */
    public String getCookieName() {
        return cookieName;
    }

    /**
     * DFWのURLのpath部
     *
     * @return String
     */
    public String getDfwUrlPath() {
        URL url = null;
        try {
            url = new URL(dfwUrl);
        } catch (MalformedURLException e) {
            return null;
        }
        // Only the path is returned, without query or fragment; a URL with no path gives an empty
        // string.
        return url.getPath();
    }

    /**
     * DFWのprotcol + host + portのURL部
     *
     * @return String
     */
    public String getDfwDomainUrl() {
        URL url = null;
        try {
            url = new URL(dfwUrl);
        } catch (MalformedURLException e) {
            return null;
        }
        String protocol = url.getProtocol();
        String host = url.getHost();
        int port = url.getPort();
        if (port == -1) {
            return protocol + "://" + host;
        } else {
            return protocol + "://" + host + ":" + port;
        }

    }

}
