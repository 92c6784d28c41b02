/*
 * Checked exception that TOTP throws when its key is null, empty or refused by the HMAC engine.
 */
package com.cytalia.icewall.smartotp.oath;

/**
 * TOTPの鍵が使用できない場合の例外
 *
 */
public class InvalidKeyException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクター
	 *
	 * @param message
	 */
	public InvalidKeyException(String message) {
		super(message);
	}

	/**
	 * コンストラクター
	 *
	 * @param cause
	 */
	public InvalidKeyException(Throwable cause) {
		super(cause);
	}
}
