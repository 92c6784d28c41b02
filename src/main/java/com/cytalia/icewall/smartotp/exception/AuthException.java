/*
 * Checked IcewallException subtype; its constructors forward a message, a cause, or both
 * unchanged, so it differs only by type.
 */
package com.cytalia.icewall.smartotp.exception;

/**
 * AuthException
 *
 */
public class AuthException extends IcewallException {

    private static final long serialVersionUID = 1L;

    public AuthException(String message) {
        super(message);
    }

    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthException(Throwable cause) {
        super(cause);
    }

}
