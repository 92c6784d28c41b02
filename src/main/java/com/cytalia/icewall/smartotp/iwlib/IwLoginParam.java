package com.cytalia.icewall.smartotp.iwlib;

/**
 * ログインに必要なユーザーIDとパスワードを格納するクラス
 *
 */
public class IwLoginParam {

    private String userid;
    private String password;

    /**
     * コンストラクター
     *
     * @param userid
     *            ユーザーID
     * @param password
     *            パスワード
     */
    public IwLoginParam(String userid, String password) {
        this.userid = userid;
        this.password = password;
    }

    /**
     * userid
     *
     * @return String
     */
    public String getUserid() {
        return userid;
    }

    /**
     * password
     *
     * @return String
     */
    public String getPassword() {
        return password;
    }

}
