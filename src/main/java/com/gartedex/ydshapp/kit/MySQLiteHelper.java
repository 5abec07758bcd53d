/*
 * Creates and versions the local user table named by AppConstants.DB_TABLE_USER, with token fields
 * per account.
 */
package com.gartedex.ydshapp.kit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 用户表：每个登录过的用户一行，json 为 UserBean 的 Gson 串
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	public MySQLiteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + AppConstants.DB_TABLE_USER
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
				+ " access_token TEXT, expiry_date TEXT, session_id TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version upgrade drops the table and recreates it empty, so all saved user rows are
		// lost.
		db.execSQL("DROP TABLE IF EXISTS " + AppConstants.DB_TABLE_USER);
		onCreate(db);
	}
}
