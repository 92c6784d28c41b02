/*
 * Stores accounts as rows of the SQLite table that DBHelper creates. It turns Account objects into
 * ContentValues on the way in and rebuilds them from cursor rows on the way out. The password and
 * seed columns hold the strings returned by enc(cryptokey), and they are read back through
 * Password.dec and Seed.dec with the same key. Each public method opens its own database handle
 * and closes it in finally, so no connection is held between calls. Writes run inside one
 * transaction, and update, delete and readAccount find rows by the name column.
 */
package com.cytalia.icewall.smartotp.db;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.account.Account;
import com.cytalia.icewall.smartotp.account.AccountUpdate;
import com.cytalia.icewall.smartotp.account.Accounts;
import com.cytalia.icewall.smartotp.account.Password;
import com.cytalia.icewall.smartotp.account.Seed;
import com.cytalia.icewall.smartotp.utils.AndroidUtils;

import org.apache.commons.lang3.StringUtils;

public class AccountDB {
	
	public static final String CLASS_NAME = AccountDB.class.getName();
	
	private final DBHelper helper;
	/**
	 * Fetched once in the constructor and passed to every enc and dec call, so writing and reading
	 * the password and seed columns use the same key for the life of this instance.
	 */
	private final String cryptokey;
	
	public static final String TABLE_NAME = "account";
	public static final String ID_COL = "_id";
	/**
	 * Each *_INDEX constant is a position in COLUMNS, and the cursor getters below read by these
	 * positions rather than by column name.
	 */
	private static final int ID_INDEX = 0;
	public static final String NAME_COL = "name";
	private static final int NAME_INDEX = 1;
	public static final String USERID_COL = "userid";
	private static final int USERID_INDEX = 2;
	public static final String PASSWORD_COL = "password";
	private static final int PASSWORD_INDEX = 3;
	public static final String SAVE_PASS_FLAG_COL = "savepassflag";
	private static final int SAVE_PASS_FLAG_INDEX = 4;
	public static final String START_URL_COL = "starturl";
	private static final int START_URL_INDEX = 5;
	public static final String SEED_COL = "seed";
	private static final int SEED_INDEX = 6;
	public static final String INTERVAL_COL = "interval";
	private static final int INTERVAL_INDEX = 7;
	public static final String SITEINFO_URL_COL = "siteinfourl";
	private static final int SITEINFO_URL_INDEX = 8;

	/**
	 * Projection used by both read methods; if its order changes without the matching *_INDEX
	 * constants, each getter reads the wrong column.
	 */
	public static final String[] COLUMNS = {ID_COL, NAME_COL, USERID_COL, PASSWORD_COL, SAVE_PASS_FLAG_COL, START_URL_COL, SEED_COL, INTERVAL_COL, SITEINFO_URL_COL};
	
	/**
	 * DBHelper only needs the context, while AndroidUtils is given both the activity and the
	 * context to produce the key.
	 */
	public AccountDB(Activity activity, Context context) {
		helper = new DBHelper(context);
		cryptokey = new AndroidUtils(activity, context).getCryptokey();
	}
	
	/**
	 * Empties the account table in one transaction; any exception is logged, then rethrown wrapped
	 * in RuntimeException, and the database is still closed in finally.
	 */
	public void reset() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// A null where clause and null arguments match every row.
			db.delete(TABLE_NAME, null, null); 
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch(Exception e) {
			Log.e(Const.TAG, e.getMessage(), e);
			throw new RuntimeException(e);
		} finally {		
			if(db != null) {		
				db.close();
			}
		}
	}
	
	public void insert(Account account) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// When validation fails nothing is written and the method returns normally, so the
			// caller only sees the log entry.
			if(!account.validateInsert()) {
				Log.e(Const.TAG, "Account validateInsert Error.");
				return;
			}
			
			db = helper.getWritableDatabase();
			db.beginTransaction();
			ContentValues values = new ContentValues();
			values.put(NAME_COL, account.getAccountName());
			values.put(USERID_COL, account.getUserid());
			// Password and seed are stored as the strings returned by enc with the instance key,
			// not as the raw values.
			values.put(PASSWORD_COL, account.getPassword().enc(cryptokey));
			values.put(SAVE_PASS_FLAG_COL, account.getSavepassflag());
			values.put(START_URL_COL, account.getLoginUrl());
			values.put(SEED_COL, account.getSeed().enc(cryptokey));
			values.put(INTERVAL_COL, account.getInterval());
			values.put(SITEINFO_URL_COL, account.getSiteinfoURL());

			// _id is not put, so SQLite assigns it through autoincrement.
			db.insert(TABLE_NAME, null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {		
			if(db != null) {		
				db.close();
			}
		}
	}

	//Nameじゃないのも対応
	public void update(String name, AccountUpdate accountUpdate) {
		// Builds a partial row in which only fields whose is...Update flag is true are put, so
		// unflagged columns keep their stored values. For example, with only isIntervalUpdate
		// true, the values hold just interval and the SQL changes that one column.
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();

			ContentValues values = new ContentValues();

			if(accountUpdate.isAccountNameUpdate()) {
				values.put(NAME_COL, accountUpdate.getAccountName());
			}

			if(accountUpdate.isUseridUpdate()) {
				values.put(USERID_COL, accountUpdate.getUserid());
			}

			if(accountUpdate.isPasswordUpdate()) {
				values.put(PASSWORD_COL, accountUpdate.getPassword().enc(cryptokey));
			}

			if(accountUpdate.isSavepassflagUpdate()) {
				values.put(SAVE_PASS_FLAG_COL, accountUpdate.getSavepassflag());
			}

			if(accountUpdate.isLoginUrlUpdate()) {
				values.put(START_URL_COL, accountUpdate.getLoginUrl());
			}

			if(accountUpdate.isSeedUpdate()) {
				values.put(SEED_COL, accountUpdate.getSeed().enc(cryptokey));
			}

			if(accountUpdate.isIntervalUpdate()) {
				values.put(INTERVAL_COL, accountUpdate.getInterval());
			}
			
			if(accountUpdate.isSiteinfoURLUpdate()) {
				values.put(SITEINFO_URL_COL, accountUpdate.getSiteinfoURL());
			}

			// Changes every row whose name equals the argument. If a new name was put above, the
			// row is afterwards found only under that new name.
			db.update(TABLE_NAME, values, NAME_COL + "=?", new String[]{name});
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {		
			if(db != null) {		
				db.close();
			}
		}
	}
	
	public void delete(String name) {
		// trimToNull returns null for null, empty or whitespace-only input, so all three are
		// refused before any database work. The delete itself uses the untrimmed name, so " a"
		// matches only a row stored as " a".
		if(StringUtils.trimToNull(name) == null) {
			Log.e(Const.TAG, "delete:name is null");
			throw new RuntimeException("delete:name is null");
		}
		
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// Removes every row with exactly this name; zero matches is not treated as an error.
			db.delete(TABLE_NAME, NAME_COL + "=?", new String[]{name});
			db.setTransactionSuccessful();
			db.endTransaction();
		} finally {		
			if(db != null) {		
				db.close();
			}
		}
	}

	
	/**
	 * Returns null for a null name or when no row matches. Because the query is ordered by _id,
	 * duplicate names resolve to the row with the lowest _id.
	 */
	public Account readAccount(String name) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			if(name == null) {
				return null;
			}
			db = helper.getReadableDatabase();
			Cursor c = db.query(TABLE_NAME, COLUMNS, NAME_COL + " = ?", new String[]{name}, null, null, ID_COL);
			if(c.getCount() == 0) {
				c.close();
				return null;
			}
			
			// A new cursor sits before the first row, so it must be moved before any getter is
			// called.
			c.moveToFirst();
			int id = c.getInt(ID_INDEX);
			String accountName = c.getString(NAME_INDEX);
			String userid = c.getString(USERID_INDEX);
			// Stored strings are turned back into Password and Seed objects with the same key that
			// insert and update used.
			Password password = Password.dec(c.getString(PASSWORD_INDEX), cryptokey);
			int savepassflag = c.getInt(SAVE_PASS_FLAG_INDEX);
			String loginUrl = c.getString(START_URL_INDEX);
			Seed seed = Seed.dec(c.getString(SEED_INDEX), cryptokey);
			int interval = c.getInt(INTERVAL_INDEX);
			String siteinfoURL = c.getString(SITEINFO_URL_INDEX);
			
			Account account = new Account();
			account.setId(id);
			account.setAccountName(accountName);
			account.setUserid(userid);
			account.setPassword(password);
			account.setSavepassflag(savepassflag);
			account.setLoginUrl(loginUrl);
			account.setSeed(seed);
			account.setInterval(interval);
			account.setSiteinfoURL(siteinfoURL);
			
			c.close();
			
			return account;
		} finally {
			if(db != null){
				db.close();
			}
		}
	}
	
	/**
	 * Reads every row ordered by _id and adds each rebuilt Account through Accounts.put; an empty
	 * table yields an empty Accounts.
	 */
	public Accounts readAccounts(AppPreference appPreference) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			Cursor c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, ID_COL);
			Accounts accounts = new Accounts();
			
			// moveToNext both advances the cursor and ends the loop after the last row, so it
			// starts correctly from the initial before-first position.
			while(c.moveToNext()){
				int id = c.getInt(ID_INDEX);
				String name = c.getString(NAME_INDEX);
				String userid = c.getString(USERID_INDEX);
				Password password = Password.dec(c.getString(PASSWORD_INDEX), cryptokey);
				int savepassflag = c.getInt(SAVE_PASS_FLAG_INDEX);
				String starturl = c.getString(START_URL_INDEX);
				Seed seed = Seed.dec(c.getString(SEED_INDEX), cryptokey);
				int interval = c.getInt(INTERVAL_INDEX);
				String siteinfoURL = c.getString(SITEINFO_URL_INDEX);

				Account account = new Account();
				account.setId(id);
				account.setAccountName(name);
				account.setUserid(userid);
				account.setPassword(password);
				account.setSavepassflag(savepassflag);
				account.setLoginUrl(starturl);
				account.setSeed(seed);
				account.setInterval(interval);
				account.setSiteinfoURL(siteinfoURL);
				
				accounts.put(account);
			}
			c.close();
			
			return accounts;
		} finally {
			if(db != null){
				db.close();
			}
		}
	}

}
