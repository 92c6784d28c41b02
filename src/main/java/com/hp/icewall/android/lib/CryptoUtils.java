/*
 * Static helpers over CryptoInfo: aEnc and a2Enc encrypt text or bytes and return NO_WRAP Base64,
 * aDec and aDecBytes Base64-decode and decrypt back to text or bytes, and enc and dec do the raw
 * byte work. The wrappers all pass a null IV, so enc and dec use IV_DEFAULT. Encryption failures
 * throw RuntimeException, while dec returns null, which aDec and aDecBytes turn into a
 * RuntimeException naming the method.
 */
package com.hp.icewall.android.lib;

import javax.crypto.Cipher;

/**
 * 暗号化補助クラス
 */
public final class CryptoUtils{
	/** catch用エラー文字列用 */
	public final static String CLASS_NAME = CryptoUtils.class.getName();

	/** IV初期値 */
	public static final byte[] IV_DEFAULT =
		{	(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01,
			(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01,
			(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01,
			(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01};


	/**
	 * Private Constructor
	 * Utilityメソッドであることを明確にする
	 */
	private CryptoUtils(){
	}


	/**
	 * Text goes through the platform default charset here and back through it in aDec, so the pair
	 * round-trips on the same platform.
	 */
	public static String aEnc(String in, String seed){
		//----------------------------------------------------------------
		// パラメータの検査
		//----------------------------------------------------------------
		// 第1引数チェック
		if(null == in)		throw new IllegalArgumentException("enc:inster is null");
		// 第2引数チェック
		if(null == seed)	throw new IllegalArgumentException("enc:seed is null");
		// NO_WRAP keeps the output on one line; the DEFAULT decoding in aDec accepts it.
		return android.util.Base64.encodeToString(	//←ここで変換
				enc( in.getBytes(), seed, null), android.util.Base64.NO_WRAP);
	}
	public static String a2Enc(byte[] in, String seed){
		//----------------------------------------------------------------
		// パラメータの検査
		//----------------------------------------------------------------
		// 第1引数チェック
		if(null == in)		throw new IllegalArgumentException("enc:in is null");
		// 第2引数チェック
		if(null == seed)	throw new IllegalArgumentException("enc:seed is null");
		return android.util.Base64.encodeToString(	//←ここで変換
				enc( in, seed, null), android.util.Base64.NO_WRAP);
	}
	public static String aDec(String in, String seed){
		String strCallName = Thread.currentThread().getStackTrace()[1].getMethodName();
		//----------------------------------------------------------------
		// パラメータの検査
		//----------------------------------------------------------------
		// 第1引数チェック
		if(null == in)	throw new IllegalArgumentException("dec:in is null");
		// 第2引数チェック
		if(null == seed)	throw new IllegalArgumentException("dec:seed is null");

		// Malformed Base64 throws IllegalArgumentException from the decoder before decryption;
		// only decryption failures reach the null check.
		byte[] tmp = dec(android.util.Base64.decode(in, android.util.Base64.DEFAULT), seed, null);
		//暗号化クラスでTry-Catchするため返却値はnullの場合がある
		if(null == tmp)	throw new RuntimeException(CLASS_NAME+ "." + strCallName + ":null value");

		return new String(tmp);
	}
	/*
		復号結果を文字列に変換せず、byte配列のまま返す。
	*/
	public static byte[] aDecBytes(String in, String seed){
		String strCallName = Thread.currentThread().getStackTrace()[1].getMethodName();
		//----------------------------------------------------------------
		// パラメータの検査
		//----------------------------------------------------------------
		// 第1引数チェック
		if(null == in)	throw new IllegalArgumentException("dec:in is null");
		// 第2引数チェック
		if(null == seed)	throw new IllegalArgumentException("dec:seed is null");

		byte[] tmp = dec(android.util.Base64.decode(in, android.util.Base64.DEFAULT), seed, null);
		//暗号化クラスでTry-Catchするため返却値はnullの場合がある
		if(null == tmp)	throw new RuntimeException(CLASS_NAME+ "." + strCallName + ":null value");
		// The decrypted bytes are returned as is, with no charset step, for callers that need
		// binary data.
		return tmp;
	}

	/**
	 * 暗号化する。
	 * @param in 暗号化対象
	 * @param seed 暗号化Key
	 * @param iv IV
	 * @return 暗号化後のbyte配列
	 */
	public static byte[] enc(byte[] in, String seed, byte[] iv){
		//----------------------------------------------------------------
		// パラメータの検査
		//----------------------------------------------------------------
		// 第1引数チェック
		if(null == in)	throw new IllegalArgumentException("enc:in is null");
		// 第2引数チェック
		if(null == seed)	throw new IllegalArgumentException("enc:seed is null");
		// 第3引数チェック
		if(null == iv)		iv = IV_DEFAULT;

		CryptoInfo crypter;
		byte[] out;

		try{
			// A new CryptoInfo, with a freshly derived key, is built per call, and it copies the
			// IV.
			crypter = new CryptoInfo(seed, iv);
			Cipher cipher = crypter.getEnCryptCipher();
			// PKCS5 padding always adds 1 to 16 bytes: 5 input bytes give 16 bytes out, and 16
			// give 32.
			out = cipher.doFinal(in);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
		return out;
	}
	/**
	 * 復号化する。
	 * @param in 復号化対象
	 * @param seed 復号化Key
	 * @param iv IV
	 * @return 復号化後のbyte配列（失敗時はnull）
	 */
	public static byte[] dec(byte[] in, String seed, byte[] iv){
		//----------------------------------------------------------------
		// パラメータの検査
		//----------------------------------------------------------------
		// 第1引数チェック
		if(null == in)	throw new IllegalArgumentException("dec:in is null");
		// 第2引数チェック
		if(null == seed)	throw new IllegalArgumentException("dec:seed is null");
		// 第3引数チェック
		if(null == iv){		iv = IV_DEFAULT;}
		try{
			CryptoInfo crypter = new CryptoInfo(seed, iv);
			return crypter.getDeCryptCipher().doFinal(in);

		}catch(Exception e){
			// Unlike enc, any failure, such as input that is not a multiple of 16 bytes or a wrong
			// key breaking the padding, returns null.
			return null;
		}
	}
}
