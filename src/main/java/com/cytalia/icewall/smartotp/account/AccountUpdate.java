/*
 * Extends Account so that each setter it overrides stores the value through the superclass and
 * then raises a matching boolean flag, recording which fields have been assigned since the flags
 * were last cleared. The is...Update getters read these flags, and the set...Update methods raise
 * or clear them directly without touching the stored values. All flags start false on a new
 * instance.
 */
package com.cytalia.icewall.smartotp.account;

public class AccountUpdate extends Account {
	private static final long serialVersionUID = 1L;
	private boolean accountNameUpdate = false;
	private boolean useridUpdate = false;
	private boolean passwordUpdate = false;
	private boolean savepassflagUpdate = false;
	private boolean startPageIdUpdate = false;
	/**
	 * Backs isLoginUrlUpdate and setLoginUrlUpdate; setLoginUrl is the overridden setter that
	 * raises it.
	 */
	private boolean startUrlUpdate = false;

	private boolean seedUpdate = false;

	private boolean intervalUpdate = false;

	private boolean siteinfoUrlUpdate = false;

	@Override
	public void setAccountName(String pAccountName) {
		super.setAccountName(pAccountName);
		// The flag is raised only after the superclass call returns, so a setter that throws
		// leaves it unchanged. Old and new values are not compared, so reassigning the same name
		// still counts as an update.
		accountNameUpdate = true;
	}

	@Override
	public void setUserid(String pUserid) {
		super.setUserid(pUserid);
		useridUpdate =true;
	}

	@Override
	public void setPassword(Password pPassword) {
		super.setPassword(pPassword);
		passwordUpdate = true;
	}

	@Override
	public void setLoginUrl(String pLoginUrl) {
		super.setLoginUrl(pLoginUrl);
		startUrlUpdate = true;
	}

	@Override
	public void setSavepassflag(int pSavepassflag) {
		super.setSavepassflag(pSavepassflag);
		savepassflagUpdate= true;
	}
	
	@Override
	public void setSeed(Seed pSeed) {
		super.setSeed(pSeed);
		seedUpdate = true;
	}
	
	/**
	 * This class makes no range check, so any int assigned here raises the flag.
	 */
	@Override
	public void setInterval(int pInterval) {
		super.setInterval(pInterval);
		intervalUpdate = true;
	}
		
	@Override
	public void setSiteinfoURL(String pSiteinfoUrl) {
		super.setSiteinfoURL(pSiteinfoUrl);
		siteinfoUrlUpdate = true;
	}

	// getters
	public boolean isStartPageIdUpdate() {
		// No overridden setter raises this flag; only setStartPageIdUpdate changes it.
		return startPageIdUpdate;
	}
	public boolean isUseridUpdate() {
		return useridUpdate;
	}
	public boolean isPasswordUpdate() {
		return passwordUpdate;
	}
	public boolean isAccountNameUpdate() {
		return accountNameUpdate;
	}

	public boolean isLoginUrlUpdate() {
		return startUrlUpdate;
	}

	public boolean isSavepassflagUpdate() {
		return savepassflagUpdate;
	}

	public boolean isSeedUpdate() {
		return seedUpdate;
	}

	public boolean isIntervalUpdate() {
		return intervalUpdate;
	}

	public boolean isSiteinfoURLUpdate() {
		return siteinfoUrlUpdate;
	}

	// setters
	public void setAccountNameUpdate(boolean pAccountNameUpdate) {
		// Passing false clears the flag but leaves the stored account name as it is, so the next
		// setAccountName call raises it again.
		accountNameUpdate = pAccountNameUpdate;
	}

	public void setUseridUpdate(boolean pUseridUpdate) {
		useridUpdate = pUseridUpdate;
	}

	public void setPasswordUpdate(boolean pPasswordUpdate) {
		passwordUpdate = pPasswordUpdate;
	}

	public void setStartPageIdUpdate(boolean pStartPageIdUpdate) {
		startPageIdUpdate = pStartPageIdUpdate;
	}

	public void setLoginUrlUpdate(boolean pStartUrlUpdate) {
		startUrlUpdate = pStartUrlUpdate;
	}

	public void setSavepassflagUpdate(boolean pSavepassflagUpdate) {
		savepassflagUpdate = pSavepassflagUpdate;
	}

	public void setSeedUpdate(boolean pSeedUpdate) {
		seedUpdate = pSeedUpdate;
	}

	public void setIntervalUpdate(boolean pIntervalUpdate) {
		intervalUpdate = pIntervalUpdate;
	}

	public void setSiteinfoURLUpdate(boolean pSiteinfoUrlUpdate) {
		siteinfoUrlUpdate = pSiteinfoUrlUpdate;
	}
}
