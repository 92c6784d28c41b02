/*
 * Checked IcewallException subtype with message-only and cause-only constructors, both forwarded
 * unchanged to the superclass.
 */
package com.cytalia.icewall.smartotp.exception;

/**
 *  ネットワーク越しの処理時に通信経路が使用できない場合の例外
 *
 */
public class NoNetworkException extends IcewallException {

    private static final long serialVersionUID = 1L;

    public NoNetworkException(String message) {
        super(message);
    }

    public NoNetworkException(Throwable cause) {
        super(cause);
    }

}
