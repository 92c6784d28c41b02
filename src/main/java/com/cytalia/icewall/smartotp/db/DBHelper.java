/*
 * Creates and versions the SQLite file named ACCOUNT, which holds the single account table; the
 * table and column names come from AccountDB.
 */
package com.cytalia.icewall.smartotp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open of a database
	 * created with a lower version.
	 */
	private static final int VERSION = 10;
	/**
	 * name and seed are declared not null, so SQLite rejects rows that lack either of them.
	 */
	private static final String ACCOUNT_TABLE = "create table "
			+ AccountDB.TABLE_NAME
			+ "("
			+ AccountDB.ID_COL
			+ " integer primary key autoincrement, "
			+ AccountDB.NAME_COL
			+ " text not null, "
			+ AccountDB.USERID_COL
			+ " text, "
			+ AccountDB.PASSWORD_COL
			+ " text, "
			+ AccountDB.SAVE_PASS_FLAG_COL
			+ " integer, "
			+ AccountDB.START_URL_COL
			+ " text, "
			+ AccountDB.SEED_COL
			+ " text not null, "
			+ AccountDB.INTERVAL_COL
			+ " integer, "
			+ AccountDB.SITEINFO_URL_COL
			+ " text)";

	public DBHelper(Context context) {
		super(context, "ACCOUNT", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(ACCOUNT_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// On any version change the table is dropped and recreated, so every stored account is
		// lost.
		db.execSQL("drop table if exists " +  AccountDB.TABLE_NAME + ";");
		db.execSQL(ACCOUNT_TABLE);
	}

}
