/*
 * Checks an AccountForm before saving and returns the first failing Const status: empty name, then
 * empty seed, then any seed format problem. The seed is tested after the same stripping of
 * whitespace, hyphens and underscores that AccountSave.getPlainBase32Seed applies, so a seed
 * accepted here has a length that getPlainBase32Seed can reduce to a valid one.
 */
package com.cytalia.icewall.smartotp.account;

import android.util.Log;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.utils.CheckDigit;

import org.apache.commons.lang3.StringUtils;

/**
 * 認証Accountの検査クラス
 * コンストラクタからのメソッド直接のコール禁止
 */
public final class AccountFormValidator {

	/** catch用エラー文字列用 */
	public final static String CLASS_NAME = AccountFormValidator.class.getName();
	
	/**
	 * Privateコンストラクタ
	 */
	private AccountFormValidator(){
	}

	/**
	 * 認証Accountのデータ形式をチェックする。
	 * @param accountForm QR input data.
	 * @return Const.ACCOUNT_OK 存在チェック
	 *         Const.ACCOUNT_NAME_EMPTY 名前が未設定状態
	 *         Const.SEED_VALUE_EMPTY   Seed値がNull
	 *         Const.SEED_VALUE_INCORRECT Seed値不正
	 */
	public static int inputDataCheck(AccountForm accountForm){
		String strCallName = Thread.currentThread().getStackTrace()[2].getMethodName();

		// [1] : inputDataCheck()呼び出し
		// [2] : inputDataCheck()の呼び出し元

		// 前　準　処　理
		// 名前をチェックし異常なら中断
		String tmpName = accountForm.getName();
		// Only null or zero length fails; a name of spaces passes here, unlike
		// Account.validateInsert, which trims.
		if(null == tmpName || 0 == tmpName.length()){
			// Account名チェック
			Log.w(Const.TAG, CLASS_NAME + "." + strCallName + ": ERROR - Account name is empty.");
			return Const.ACCOUNT_NAME_EMPTY;
		}
		// 本　処　理
		// Seed値チェック
		String tmpSeed = accountForm.getSeed();
		if(null == tmpSeed|| 0 == tmpSeed.length()){
			// 不正値のチェック
			Log.w(Const.TAG, CLASS_NAME + "." + strCallName + ": ERROR - Seed value is empty.");
			return Const.SEED_VALUE_EMPTY;
		}else{

			// 空白・ハイフン・アンダースコアを削除した状態で検査する
			String tmpSeed2 = StringUtils.deleteWhitespace(tmpSeed);		// 空白削除
			tmpSeed2 = StringUtils.remove(tmpSeed2, Const.SEPARATOR);
			tmpSeed2 = StringUtils.remove(tmpSeed2, "_");

			// seedにBase32以外の文字が含まれるか？
			if (Seed.check32(tmpSeed2) == false) {
				Log.w(Const.TAG, CLASS_NAME  + "." + strCallName + ": ERROR - Character different from the Base32 is included.");
				return Const.SEED_VALUE_INCORRECT;
			}
			
			// Checked after check32, so '=' fails here whatever check32 allows.
			if(tmpSeed2.indexOf("=") != -1){
				Log.w(Const.TAG, CLASS_NAME + "." + strCallName + ": ERROR - '=' The seed value are included.");
				// '=' 文字列時のエラー対応
				return Const.SEED_VALUE_INCORRECT;
			}
			// seed_baseの長さが条件を満たさない？
			if (!Seed.checkSeedLengthBase32(tmpSeed2.length()) &&
					!Seed.checkSeedLengthBase32(tmpSeed2.length() - 1)) {
				// Reached when neither the length nor the length minus one is valid: if L is a
				// valid length, L or L+1 characters pass and L+2 fails.
				Log.w(Const.TAG, CLASS_NAME + "." + strCallName + ": ERROR - Seed value length is out of range.");
				return Const.SEED_VALUE_INCORRECT;
			}

			// seedの長さが規定長+1文字の場合は、最後の文字をCheckdigitとして検査する
			if (Seed.checkSeedLengthBase32(tmpSeed2.length() - 1) &&
					!CheckDigit.isCaseValid(StringUtils.left(tmpSeed2, tmpSeed2.length() - 1),
													tmpSeed2.charAt(tmpSeed2.length() - 1))) {
				// Check digit does not match.
				Log.w(Const.TAG, CLASS_NAME + "." + strCallName + ": ERROR - Check digit does not match.");
				// An extra character means the last one is a check digit, verified by
				// CheckDigit.isCaseValid against all characters before it.
				return Const.SEED_VALUE_INCORRECT;
			}
			return Const.ACCOUNT_OK;
		}
	}
}
