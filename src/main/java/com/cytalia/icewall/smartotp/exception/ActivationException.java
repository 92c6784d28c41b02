/*
 * Checked IcewallException subtype whose three constructors pass a message, a cause, or both
 * straight to the superclass.
 */
package com.cytalia.icewall.smartotp.exception;

public class ActivationException extends IcewallException {

    private static final long serialVersionUID = 1L;

    public ActivationException(String message) {
        super(message);
    }

    public ActivationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ActivationException(Throwable cause) {
        super(cause);
    }
}
