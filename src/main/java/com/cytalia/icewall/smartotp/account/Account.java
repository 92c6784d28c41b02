package com.cytalia.icewall.smartotp.account;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import com.cytalia.icewall.smartotp.Const;

/**
 * 認証に必要な情報が格納される。
 *
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/** アカウント名 */
	private String accountName;
	/** ユーザーid */
	private String userid = "";
	/** パスワード */
	private Password password = new Password("");
	/** パスワード保存フラグ */
	private int savepassflag = 0;
	/** 開始URL */
	private String startUrl;
	/** シード */
	private Seed seed;
	/** 期間 */
	private int interval;
	/** Siteinfo取得URL add */
	private String siteinfoUrl = "";

	/**
	 * 新規登録のvalidationチェックを行う
	 *
	 * @return true : OK false : NG
	 */
    public boolean validateInsert(){
    	if (StringUtils.trimToNull(this.accountName) == null){
    		return false;
    	}
    	if (this.seed == null) {
    		return false;
    	}
    	return true;
    }

	/**
	 * アカウント名を取得する
	 *
	 * @return アカウント名
	 */
	public String getAccountName() {
		return accountName;
	}

	/**
	 * アカウント名をセットする
	 *
	 * @param accountName
	 *            アカウント名
	 */
	public void setAccountName(String accountName) {
	    this.accountName = accountName;
	}

	/**
	 * idを取得する.
	 *
	 * @return アカウントID
	 */
	public int getId() {
		return id;
	}

	/**
	 * idをセットする
	 *
	 * @param id
	 *            アカウントID
	 */
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer(
				Const.STRING_BUFFER_SIZE);

		b.append("id=" + id);

		b.append(",name=" + accountName);

        b.append(",userid=" + userid);

        b.append(",password=" + password);

		return b.toString();
	}

	/**
	 * UserIDを取得する.nullの場合、“”空文字を返す
	 *
	 * @return UserID
	 */
	public String getUserid() {
		return this.userid;
	}
	/**
	 * UserIDをセットする
	 *
	 * @param userid
	 *            UserID
	 */
	public void setUserid(String userid) {
		if (userid == null) {
			this.userid = "";
		} else {
			this.userid = userid;
		}
	}
	/**
	 * 対象のUserIDが空かどうか
	 * @return 空の場合true、それ以外はfalse
	 */
	public boolean isUseridNull() {
		if (StringUtils.trimToNull(userid) == null) {
			return true;
		}

		return false;
	}


	/**
	 * パスワードを取得する
	 *
	 * @return パスワード
	 */
	public Password getPassword() {
		return password;
	}



	/**
	 * パスワードをセットする
	 *
	 * @param password
	 *            パスワード
	 */
	public void setPassword(Password password) {
		if (password == null) {
			this.password = new Password("");
		} else {
			this.password = password;
		}
	}
	public int getSavepassflag(){
		return savepassflag;
	}
	public void setSavepassflag(int savepassflag){
		this.savepassflag = savepassflag;
	}

	/**
	 * 開始URLを取得する。
	 *
	 * @return 開始URL
	 */
	public String getLoginUrl() {
		return startUrl;
	}

	/**
	 * 開始URLをセットする。
	 *
	 * @param startUrl
	 *            開始URL
	 */
	public void setLoginUrl(String startUrl) {
		this.startUrl = startUrl;
	}


	/**
	 * シードを取得する。
	 *
	 * @return シード
	 */
	public Seed getSeed() {
		return seed;
	}

	/**
	 * シードをセットする。
	 *
	 * @param seed
	 *            シード
	 */
	public void setSeed(Seed seed) {
		this.seed = seed;
	}
	/**
	 * 生成秒数を取得する。
	 *
	 * @return 生成秒数
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * 生成秒数をセットする。
	 *
	 * @param interval
	 *            生成秒数
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}
    /**
     * Siteinfo取得URLを取得する
     *
     * @return Siteinfo取得URL
     */
    public String getSiteinfoURL() {
        return siteinfoUrl;
    }
    /**
     * Siteinfo取得URLをセットする。
     *
     * @param siteinfoUrl
     *   Siteinfo取得URL
     */
    public void setSiteinfoURL(String siteinfoUrl){
        this.siteinfoUrl= siteinfoUrl;
    }
}
