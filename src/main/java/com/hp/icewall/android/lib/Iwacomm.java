package com.hp.icewall.android.lib;

/**
 * 暗号化KEYを保持する
 *
 */
public final class Iwacomm {
	/** 暗号化KEY */
	private static final String ENC_KEY = "YOUR_ENC_KEY";

	/**
	 * 暗号化KEYを取得する
	 * @return 暗号化KEY
	 */
	public final String getEncKey(){
		return ENC_KEY;
	}
}
