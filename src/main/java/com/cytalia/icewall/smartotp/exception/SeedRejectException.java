/*
 * Checked IcewallException subtype whose message, cause, and message-plus-cause constructors
 * forward unchanged, so callers tell it apart only by its type.
 */
package com.cytalia.icewall.smartotp.exception;

/**
 * シードが拒否された場合の例外
 *
 */
public class SeedRejectException extends IcewallException {

    private static final long serialVersionUID = 1L;

    public SeedRejectException(String message) {
        super(message);
    }

    public SeedRejectException(String message, Throwable cause) {
        super(message, cause);
    }

    public SeedRejectException(Throwable cause) {
        super(cause);
    }

}
