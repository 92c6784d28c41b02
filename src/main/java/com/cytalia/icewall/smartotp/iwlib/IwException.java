package com.cytalia.icewall.smartotp.iwlib;

/**
 * IceWallログイン時のエラー
 *
 */
public class IwException extends Exception {

	/**
	 * Checked and separate from IcewallException, so a handler for one does not catch the other.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクター
	 *
	 * @param message
	 */
	public IwException(String message) {
		super(message);
	}

	/**
	 * コンストラクター
	 *
	 * @param message
	 * @param cause
	 */
	public IwException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * コンストラクター
	 *
	 * @param cause
	 */
	public IwException(Throwable cause) {
		super(cause);
	}

}
