/*
 * Checks a user's IceWall account and one-time password in one login request to the OathServer.
 * checkIceWallAccount builds six form fields, posts them through a fresh Common.requestLogin to
 * the server's post URL, and keeps the returned sid and any failure text on this instance. getSid
 * and getErrorMessage mean something only after that call, and reflect the latest call.
 */
package com.cytalia.icewall.smartotp.iwlib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * OathServerに対して認証要求と共に付帯情報を送信するクラス
 *
 */
public final class OathServerConnect {

    /**
     * 変数名
     */
    public static final String DFW_QUERY_LOGIN = "LOGIN";

    /**
     * 変数名
     */
    public static final String DFW_QUERY_PASSWORD = "PASSWORD";

    /**
     * 変数名
     */
    public static final String DFW_QUERY_PROC = "PROC";

    /**
     * 変数名
     */
    public static final String DFW_QUERY_HIDEURL = "HIDEURL";

    /**
     * 変数名
     */
    public static final String DFW_QUERY_ACCOUNTUID = "ACCOUNTUID";

    /**
     * 変数名
     */
    private static final String DFW_QUERY_OTP = "ONE_TIME_PASSWORD";

    public static final String CLASS_NAME = OathServerConnect.class
            .getName();

    private String sid;

    private String errorMessage;

    /**
     * 認証を行う
     *
     * @param iwLoginParam
     *            IceWallのログイン情報
     * @param otpValue
     *            OTPバリュー
     * @param oathServerParam
     *            OathServer情報
     * @return 認証結果
     * @throws IwException
     */
    public boolean checkIceWallAccount(IwLoginParam iwLoginParam,
            String otpValue, OathServerParam oathServerParam)
            throws IwException {

        List<BasicNameValuePair> bparams = new ArrayList<BasicNameValuePair>();
        bparams.add(new BasicNameValuePair(DFW_QUERY_ACCOUNTUID, iwLoginParam
                .getUserid()));
        bparams.add(new BasicNameValuePair(DFW_QUERY_PASSWORD, iwLoginParam
                .getPassword()));
        // HIDEURL and PROC are sent with fixed values, not taken from either parameter object.
        bparams.add(new BasicNameValuePair(DFW_QUERY_HIDEURL, "/dummy/dummy/"));
        bparams.add(new BasicNameValuePair(DFW_QUERY_LOGIN, oathServerParam
                .getLoginValue()));
        bparams.add(new BasicNameValuePair(DFW_QUERY_OTP, otpValue));
        bparams.add(new BasicNameValuePair(DFW_QUERY_PROC, "FORCELOGIN"));
        String result;
        try {

            // A new Common per call means the error text read below comes from this request only.
            Common common = new Common();
            result = common.requestLogin(oathServerParam.getPostUrl(),
                    bparams, oathServerParam.getCookieName());
            // sid is stored even when null, so a failed check clears an earlier sid.
            sid = result;
            if (result == null) {
                // 失敗した場合
                errorMessage = common.getErrorMessage();
                return false;
            }
        } catch (IwException e) {
            Log.w(Common.TAG, e.getMessage());
            // The caught IwException is wrapped again, so the original becomes the cause of the
            // one thrown.
            throw new IwException(e);
        }
        return true;
    }

    /**
     * SIDを返す
     *
     * @return SID
     */
    public String getSid() {
        return sid;

    }

    /**
     * errorMessage
     *
     * @return String
     */
    public String getErrorMessage() {
        return errorMessage;
    }

}
