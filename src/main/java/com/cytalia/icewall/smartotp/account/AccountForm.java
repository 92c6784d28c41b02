/*
 * Collects the values entered for an account, with the seed still as typed Base32 text, and create
 * copies them into a new Account.
 */
package com.cytalia.icewall.smartotp.account;

/**
 * アカウント入力フォーム
 *
 */
public class AccountForm {

	/** アカウント名 */
	private String name = null;
	/** ユーザーid */
	private String uid = null;
	/** 開始URL */
	private String url = null;
	/** Base32化されたSeed */
	private String seed = null;
	/** 生成秒数 */
	private int interval = 0;
	/** Siteinfo取得先URL */
	private String siteinfoUrl = null;
	/**
	 * Set Method
	 */
	public void setName(String name){
		this.name = name;
	}
	public void setUid(String uid){
		this.uid = uid;
	}
	public void setUrl(String url){
		this.url = url;
	}
	public void setSeed(String seed){
		this.seed = seed;
	}
	public void setInterval(int interval){
		this.interval = interval;
	}
	public void setSiteinfoUrl(String siteinfoUrl){
		this.siteinfoUrl = siteinfoUrl;
	}

	/**
	 * Get Method
	 */
	public String getName(){
		return name;
	}
	public String getUid(){
		return uid;
	}
	public String getUrl(){
		return url;
	}
	/**
	 * Base32化されたSeedを取得する
	 *
	 * @return Base32化されたSeed
	 */
	public String getSeed(){
		return seed;
	}
	public int getInterval(){
		return interval;
	}
	public String getSiteinfoUrl(){
		return siteinfoUrl;
	}

	/**
	 * Account生成
	 *
	 * @return 登録Account
	 */
	public Account create() {
		Account a = new Account();
		a.setAccountName(getName());
		// setUserid turns a null uid into an empty string.
		a.setUserid(this.getUid());
		a.setLoginUrl(this.getUrl());
		// getPlainBase32Seed strips whitespace, hyphens, underscores and a trailing check digit
		// before the seed is parsed; it needs a non-null seed, so the form should have passed
		// AccountFormValidator.inputDataCheck first.
		a.setSeed(Seed.createSeedFromBase32(AccountSave.getPlainBase32Seed(this.getSeed())));
		a.setInterval(this.getInterval());
		a.setSiteinfoURL(this.getSiteinfoUrl());
		return a;
	}
}
