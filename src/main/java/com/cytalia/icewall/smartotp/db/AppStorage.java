/*
 * Single entry point that forwards each call to AccountDB for account rows, to AppPreference for
 * settings, or to both. Both are built in the constructor from the same context, and AccountDB
 * also receives the activity to obtain its key.
 */
package com.cytalia.icewall.smartotp.db;

import android.app.Activity;
import android.content.Context;

import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.account.AccountUpdate;
import com.cytalia.icewall.smartotp.account.Accounts;

import org.apache.commons.lang3.StringUtils;

public class AppStorage {

	private final AccountDB accountDB;
	private final AppPreference appPreference;
		
	public AppStorage(Activity activity, Context context) {
		this.accountDB = new AccountDB(activity, context);
		this.appPreference = new AppPreference(context);
	}
	
	/**
	 * 最終ログイン時間を保存
	 */
	public void saveLastLoginTime(){
		this.appPreference.saveLastLoginTime();
	}
	
	/**
	 * 最終ログイン時間を読み込む
	 * @return 最終ログイン時間(UNIX TIME)
	 */
	public long readLastLoginTime(){
		return this.appPreference.readLastLoginTime();
	}
	
	/**
	 * 初回利用かどうかを保存する
	 * @param firstUse 初回利用フラグ
	 */
	public void saveFirstUse(boolean firstUse){
		this.appPreference.saveFirstUse(firstUse);
	}
	
	/**
	 * 初回利用かどうかを読み込む
	 * @return 初回利用フラグ
	 */
	public boolean readFirstUse(){
		return this.appPreference.readFirstUse();
	}
	
	/**
	 * Accountを読み込む
	 * @return Account一覧
	 */
	public Accounts readAccounts(){
		return this.accountDB.readAccounts(this.appPreference);
	}
	
	/**
	 * 全アカウント削除
	 */
	public void reset(){
		// The account table is cleared before the preferences, so if the table delete throws, the
		// preferences are left untouched.
		this.accountDB.reset();
		this.appPreference.reset();
	}
	
	/**
	 * アカウントを登録する
	 * @param account 登録したいアカウント
	 */
	public void insertAccount(Account account){
		// If Account.validateInsert fails, AccountDB.insert logs and returns without writing.
		this.accountDB.insert(account);
	}
	
	/**
	 * アカウントを更新する.
	 * @param name 更新したいアカウント名
	 * @param accountUpdate 更新情報
	 */
	public void updateAccount(String name, AccountUpdate accountUpdate){
		// A null, empty or blank name is refused before the database is opened, matching the check
		// AccountDB.delete makes for itself.
		if(StringUtils.trimToNull(name) == null){
			throw new RuntimeException("name is null");
		} else {
			this.accountDB.update(name, accountUpdate);
		}
	}

	
	/**
	 * アカウントを削除する
	 * @param account 削除したいアカウント名
	 */
	public void deleteAccount(String account){
		// AccountDB.delete throws RuntimeException itself when the name is null or blank.
		this.accountDB.delete(account);
	}

	/**
	 * PlayStoreへのアクセスフラグ
	 * @param callPlayStore アクセスフラグ
	 */
	public void saveCallPlayStore(boolean callPlayStore){
		this.appPreference.saveCallPlayStore(callPlayStore);
	}
}
