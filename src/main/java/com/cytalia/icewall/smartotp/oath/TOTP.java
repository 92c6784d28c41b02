/*
 * Produces time-based one-time passwords from a shared key. The constructor rejects a null or
 * empty key and keeps its own copy, so later changes to the caller's array do not reach it.
 * generate turns a millisecond time into a step counter, signs the counter's 8 big-endian bytes
 * with HMAC-SHA1, and cuts the 20-byte result down to a decimal code of the configured length.
 * Each call builds a fresh Mac, so an instance holds no state besides its settings and can be
 * called repeatedly.
 */
package com.cytalia.icewall.smartotp.oath;

import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 時刻ベースのワンタイムパスワード (RFC 6238, HMAC-SHA1, RFC 4226 の動的切り詰め)
 *
 */
public class TOTP {

	private static final String ALGORITHM = "HmacSHA1";

	private final byte[] key;
	private final int digits;
	private final int interval;
	private final long startTime;
	private final long stepOffset;

	/**
	 * コンストラクター
	 *
	 * @param key
	 *            共有鍵
	 * @param digits
	 *            桁数
	 * @param interval
	 *            時間ステップ(秒)
	 * @param startTime
	 *            カウント開始時刻 T0 (UNIX秒)
	 * @param stepOffset
	 *            カウンターに加えるステップ数
	 * @throws InvalidKeyException
	 *             鍵が空の場合
	 */
	public TOTP(byte[] key, int digits, int interval, long startTime, long stepOffset) throws InvalidKeyException {
		if (key == null || key.length == 0) {
			throw new InvalidKeyException("key is empty");
		}
		this.key = key.clone();
		this.digits = digits;
		this.interval = interval;
		this.startTime = startTime;
		this.stepOffset = stepOffset;
	}

	/**
	 * 指定時刻のワンタイムパスワードを生成する
	 *
	 * @param currentTimeMillis
	 *            時刻(UNIXミリ秒)
	 * @return 先頭を0で埋めたdigits桁のコード
	 * @throws InvalidKeyException
	 *             鍵がHMACに使用できない場合
	 */
	public String generate(long currentTimeMillis) throws InvalidKeyException {
		// Whole seconds since T0, divided by the step length, plus the offset; e.g. 59 000 ms with
		// T0 0 and interval 30 gives 59 / 30 = 1, so counter 1 plus stepOffset.
		long counter = (currentTimeMillis / 1000 - startTime) / interval + stepOffset;
		byte[] hash;
		try {
			Mac mac = Mac.getInstance(ALGORITHM);
			mac.init(new SecretKeySpec(key, ALGORITHM));
			hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
		} catch (java.security.InvalidKeyException e) {
			throw new InvalidKeyException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		// The low 4 bits of the last byte pick a start of 0 to 15, and offset + 3 is at most 18,
		// which stays inside the 20-byte SHA-1 result.
		int offset = hash[hash.length - 1] & 0x0f;
		// Masking the first byte with 0x7f clears the sign bit, so the four bytes form a
		// non-negative 31-bit number.
		int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
				| ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
		// Keeps the last digits decimals, e.g. a modulus of 1 000 000 for 6 digits; a remainder of
		// 4321 is then padded by the loop to "004321".
		long otp = binary % (long) Math.pow(10, digits);
		StringBuilder code = new StringBuilder(Long.toString(otp));
		while (code.length() < digits) {
			code.insert(0, '0');
		}
		return code.toString();
	}
}
