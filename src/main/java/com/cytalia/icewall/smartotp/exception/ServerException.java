/*
 * Checked IcewallException whose constructors build the text as errorText(message + serialNo +
 * code) and also log it as a warning under Const.TAG when created.
 */
package com.cytalia.icewall.smartotp.exception;

import android.util.Log;

import com.cytalia.icewall.smartotp.Const;

/**
 * サーバーからのエラー
 *
 */
public class ServerException extends IcewallException {

    private static final long serialVersionUID = 1L;

    /**
     * コンストラクター
     */
    public ServerException(String message, String serialNo, int code, String serverErrorMsg) {
        super(
                serverErrorMsg + "(" + message + serialNo + code + ")");
        Log.w(Const.TAG, serverErrorMsg + "(" + message + serialNo + code + ")");
    }

    /**
     * コンストラクター
     */
    public ServerException(String message, String serialNo, int code, Throwable cause) {
        // cause must be non-null because its message is read first; e.g. message "No.", serialNo
        // "7", code 500 gives "text(No.7500)", with no separators.
        super(
                cause.getMessage() + "(" + message + serialNo + code + ")", cause);
        Log.w(Const.TAG, cause.getMessage() + "(" + message + serialNo + code + ")", cause);
    }

}
