/*
 * Builds AES/CBC/PKCS5Padding ciphers from a text key and an IV: the key is the first 16 bytes of
 * the SHA-1 digest of the key text, and the IV is copied at construction so later changes to the
 * caller's array do not affect it. The static enc builds an instance and encrypts in one step.
 */
package com.hp.icewall.android.lib;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 認証暗号
 */
public class CryptoInfo{
	/** アルゴリズム取得用 */
	private static final String DIGEST_ALGORITHM = "SHA-1";
	/** 暗号化APIに渡すアルゴリズム */
	private static final String KEY_ALGORITHM = "AES";
	/** トランスフォーメーション */
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/** アルゴリズムから導き出すビット数 */
	public static final int BIT_LENGTH = 16;
	/** Key */
	private final String keySeed;
	/** IV */
	private final byte[] iv;

	/**
	 * 暗号化インスタンスの生成
	 * @param keyText 暗号化key
	 * @param iv IV
	 */
	public CryptoInfo(String keyText, byte[] iv){
		this.keySeed = keyText;
		this.iv = Arrays.copyOf(iv, iv.length);
	}

	/**
	 * 暗号化処理を行う。
	 * @param in 暗号化対象
	 * @param keyText Key
	 * @param iv IV
	 * @return 暗号化後のbyte配列
	 * @throws RuntimeException 暗号化に失敗した場合。
	 */
	public static byte[] enc(byte[] in, String keyText, byte[] iv) {
		try{
			CryptoInfo cryptoInfo = new CryptoInfo(keyText,iv);
			Cipher cipher = cryptoInfo.getEnCryptCipher();
			return cipher.doFinal(in);
		}catch(Exception e){
			// Any failure, such as a bad IV length, reaches the caller as an unchecked
			// RuntimeException wrapping the cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 暗号化Cipher取得
	 * @return 作成したCipherを返却
	 */
	public Cipher getEnCryptCipher(){
		try{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			// CBC with AES needs a 16-byte IV; any other length makes init throw.
			IvParameterSpec ivParameter = new IvParameterSpec(iv);
			cipher.init(Cipher.ENCRYPT_MODE, this.getSecretKey(), ivParameter);
			return cipher;
		}catch(Exception e){
			throw new RuntimeException(e);
		}

	}
	/**
	 * 復号化Cipher取得
	 * @return 作成したCipherを返却
	 */
	public Cipher getDeCryptCipher(){
		try{
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			IvParameterSpec ivParameter = new IvParameterSpec(iv);
			cipher.init(Cipher.DECRYPT_MODE, this.getSecretKey(), ivParameter);
			return cipher;
		}catch(Exception e){
			throw new RuntimeException(e);

		}
	}
	/**
	 * SecretKeyを取得
	 * @return 作成したSecretKeyを返却
	 * @throws NoSuchAlgorithmException
	 */
	public SecretKey getSecretKey() throws NoSuchAlgorithmException{
		MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
		// getBytes uses the platform default charset, so the key for non-ASCII key text depends on
		// it.
		digest.update(keySeed.getBytes());
		byte[] key = digest.digest();

		// SHA-1 gives 20 bytes; bytes 0 to 15 form a 128-bit AES key, rebuilt on every call.
		return new SecretKeySpec(key, 0, BIT_LENGTH, KEY_ALGORITHM);
	}
}
