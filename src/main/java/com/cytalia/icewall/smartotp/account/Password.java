/*
 * Wraps a password string that cannot change after construction, and converts it to and from
 * encrypted text with CryptoUtils and a passphrase.
 */
package com.cytalia.icewall.smartotp.account;

import com.hp.icewall.android.lib.CryptoUtils;

import java.io.Serializable;

public class Password implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String passwordStr;
	public Password(String pPasswordStr){
		// A null argument becomes an empty string, so neither getter ever returns null.
		if(pPasswordStr == null){
			this.passwordStr = "";
		} else {
			this.passwordStr = pPasswordStr;
		}
	}

	// 暗号化して返す.復号はdec
	public String enc(String pPassphraseStr) {
		return CryptoUtils.aEnc(passwordStr, pPassphraseStr);
	}

	// 暗号化済み文字列を復号し Passwordインスタンスを生成して返す.
	public static Password dec(String pEncText, String pPassphraseStr) {
		String cDecStr = CryptoUtils.aDec(pEncText, pPassphraseStr);
		return new Password(cDecStr);
	}

	// 受け取っPassword文字列を返す.
		public String getPasswordStr(){
			return this.passwordStr;
		}

	public String getString(){
		return this.passwordStr;

	}
}
