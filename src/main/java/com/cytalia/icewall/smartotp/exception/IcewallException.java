/*
 * Checked base for the app's exceptions, extending Exception; each constructor hands its message
 * and/or cause straight to Exception, so catching it catches every subclass.
 */
package com.cytalia.icewall.smartotp.exception;

/**
 * このアプリ用のエラーの基底
 *
 */
public class IcewallException extends Exception {

    private static final long serialVersionUID = 1L;

    public IcewallException(String message) {
        super(message);
    }

    public IcewallException(String message, Throwable cause) {
        super(message, cause);
    }

    public IcewallException(Throwable cause) {
        super(cause);
    }

}
