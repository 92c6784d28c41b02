package com.cytalia.icewall.smartotp.exception;

/**
 * 内部エラー
 *
 */
public class InternalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

	/**
	 * メッセージは「servererrormsg(message + serialNo + code)」の形式になる
	 *
	 * @param message
	 * @param serialNo
	 * @param code
	 * @param servererrormsg
	 */
	public InternalException(String message, String serialNo, int code, String servererrormsg) {
		// Unlike IcewallException this is unchecked, so it needs no throws clause. Example:
		// message "E", serialNo "001", code 5, servererrormsg "Fail" gives "Fail(E0015)".
		super(
		        servererrormsg + "(" + message + serialNo + code + ")");
	}

	/**
     * メッセージは「message + serialNo + code」の形式になる
     *
     * @param message
     * @param serialNo
     * @param code
     */
    public InternalException(String message, String serialNo, int code) {
        // Parts join with no separator: "E", "001", 5 gives "E0015".
        super(
                message + serialNo + code);
    }

	public InternalException(String message) {
		super(message);
	}

	public InternalException(String message, Throwable cause) {
		super(message, cause);
	}

	public InternalException(Throwable cause) {
		super(cause);
	}

}
