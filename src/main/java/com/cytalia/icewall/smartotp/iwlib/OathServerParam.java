package com.cytalia.icewall.smartotp.iwlib;

/**
 * OathServer
 *
 */
public class OathServerParam extends IwDfwParam {

    private String postUrl;

    /**
     * コンストラクター
     *
     * @param loginValue
     *            ログインバリュー
     * @param dfwUrl
     *            DFWのURL
     * @param postUrl
     *            OathServerのPostURL
     * @param cookieName
     *            クッキー名
     */
    public OathServerParam(String loginValue, String dfwUrl, String postUrl,
            String cookieName) {
        super(loginValue, dfwUrl, cookieName);
        // postUrl is where OathServerConnect posts the login form; dfwUrl stays with the base
        // class and its URL getters.
        this.postUrl = postUrl;
    }

    /**
     * postUrl
     *
     * @return String
     */
    public String getPostUrl() {
        return postUrl;
    }

}
