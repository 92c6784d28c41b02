/*
 * Holds a secret key as bytes whose length must be one that checkSeedLength accepts, copying the
 * array on the way in and out so that later changes to a caller's array do not reach the stored
 * key. calcOtp feeds the key to TOTP for a six-digit code at the current time, optionally shifted
 * by some seconds. Static factories build a Seed from Base64, Base32 or encrypted text. The Base64
 * factory returns null on bad input, whereas the Base32 factory and the constructor throw
 * IllegalArgumentException.
 */
package com.cytalia.icewall.smartotp.account;

import android.util.Base64;
import android.util.Log;

import com.hp.icewall.android.lib.CryptoUtils;
import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.oath.InvalidKeyException;
import com.cytalia.icewall.smartotp.oath.TOTP;
import com.cytalia.icewall.smartotp.utils.Utils;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.codec.binary.Hex;

public class Seed implements Serializable {
	public static final int RETURN_DIGITS = 6;

	private static final long serialVersionUID = 1L;

	private final byte[] seedBytes;

	public Seed(byte[] pSeedBytes) {
		if (pSeedBytes == null || pSeedBytes.length == 0) {
			throw new IllegalArgumentException("pSeedBytes is null");
		}
		if (!checkSeedLength(pSeedBytes.length)) {
			throw new IllegalArgumentException("pSeedBytes length=" + pSeedBytes.length);
		}
		seedBytes = Arrays.copyOf(pSeedBytes, pSeedBytes.length);

	}

	public byte[] getSeed() {
		return Arrays.copyOf(seedBytes, seedBytes.length);
	}

	public String getBase32Seed() {
		return Utils.encodeBase32(Arrays.copyOf(seedBytes, seedBytes.length)).replaceAll("=", "");
	}

	public String calcOtp(int pInterval) {
		return calcOtp(pInterval, 0);
	}
	public String calcOtp(int pInterval, int pOffSet) {
		if (seedBytes == null || seedBytes.length == 0) {
			throw new IllegalArgumentException("seed is null");
		}
		if (pInterval != Const.INTERVAL_30 && pInterval != Const.INTERVAL_60) {
			throw new IllegalArgumentException("invalid interval value:" + pInterval);
		}
		try {
			TOTP cTotp = new TOTP(seedBytes, RETURN_DIGITS, pInterval, 0, 0);
			// The offset is in seconds and is turned into milliseconds: 30 adds 30000 ms and, with
			// a 30-second interval, gives the next window's code. The product is an int, so
			// offsets beyond about 2,147,483 seconds wrap around.
			return cTotp.generate(System.currentTimeMillis() + pOffSet * 1000);
		} catch (InvalidKeyException e) {
			// A key that TOTP rejects yields this literal text in place of a code, rather than an
			// exception.
			return "invalid key";
		}
	}

	/**
	 * byte array をデバッグ&ログ用にstringに変換
	 * 
	 * @param data
	 * @return
	 */
	public String dumpByteArray(byte[] data) {
		if (data == null) {
			return null;
		}
		// Gives two lowercase hex digits per byte; for example, {0x0A, 0xFF} gives "0aff".
		return new String(Hex.encodeHex(data));
	}

	public static Seed createSeedFromBase64(String pSeedBase64) {
		if (pSeedBase64 == null || pSeedBase64.length() == 0) {
			return null;
		}
		byte[] cSeedBytes = null;
		try {
			cSeedBytes = Base64.decode(pSeedBase64, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			Log.w(Const.TAG, e.getMessage());
			return null;
		}
		// Checking here makes a wrong length return null instead of reaching the constructor,
		// which would throw.
		if (!checkSeedLength(cSeedBytes.length)) {
			return null;
		}
		return new Seed(cSeedBytes);
	}

	/**
	 * Base32文字列を受け取り、Seedを返す
	 * 
	 * @param pBase32Data
	 * @return
	 */
	public static Seed createSeedFromBase32(String pBase32Data) {
		if (pBase32Data == null || pBase32Data.length() == 0) {
			throw new IllegalArgumentException("Seed value is null.");
		}
		try {
			byte[] cSeedBytes = Utils.decodeBase32(pBase32Data);
			if (!checkSeedLength(cSeedBytes.length)) {
				throw new IllegalArgumentException("pSeedBytes length=" + cSeedBytes.length);
			}

			return new Seed(cSeedBytes);
		} catch (IllegalArgumentException e) {
			Log.w(Const.TAG, e.getMessage());
			throw e;
		}

	}

	public static boolean check32(String seedBase32) {
		if (seedBase32 == null || seedBase32.length() == 0) {
			return false;
		}
		// Only null and empty input are handled here; length is checked separately by
		// checkSeedLengthBase32.
		return Utils.checkBase32(seedBase32);

	}

	public String enc(String pPassphraseStr) {
		return CryptoUtils.a2Enc(seedBytes, pPassphraseStr);
	}

	// 暗号化済み文字列を復号し Seedインスタンスを生成して返す.
	public static Seed dec(String pEncText, String pPassphraseStr) {
		byte[] cByteArray = CryptoUtils.aDecBytes(pEncText, pPassphraseStr);
		// Decrypted bytes that are null or of a wrong length make the constructor throw
		// IllegalArgumentException.
		return new Seed(cByteArray);
	}
	 public static boolean checkSeedLength(int pLength){
		if (pLength == Const.SEED_BYTE_LEN_10) {
			return true;
		} else if (pLength == Const.SEED_BYTE_LEN_20) {
			return true;
		} else if (pLength == Const.SEED_BYTE_LEN_32) {
			return true;
		} else if (pLength == Const.SEED_BYTE_LEN_40) {
			return true;
		} else if (pLength == Const.SEED_BYTE_LEN_64) {
			return true;
		}
		return false;
	}
	
	public static boolean checkSeedLengthBase32(int pLength){
		if (pLength == Const.SEED_BASE32_LEN_16){
			return true;
		}else if (pLength == Const.SEED_BASE32_LEN_32){
			return true;
		}else if (pLength == Const.SEED_BASE32_LEN_52){
			return true;
		}else if (pLength == Const.SEED_BASE32_LEN_64){
			return true;
		}else if (pLength == Const.SEED_BASE32_LEN_103){
			return true;
		}
		return false;
	}

}
