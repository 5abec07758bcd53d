/*
 * Stores the logged-in account in an SQLite table keyed by username and reads it back for the user
 * named in SharedPreferences. The account's UserBean is kept as a Gson JSON string next to the
 * token, expiry and session columns. Each method opens its own database through a new
 * MySQLiteHelper for version 1 and closes it before returning.
 */
package com.gartedex.ydshapp.custom;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.gartedex.ydshapp.kit.AppConstants;
import com.gartedex.ydshapp.kit.MySQLiteHelper;

public class AccountDBTask {
	/**
	 * The class offers only static helpers and is never instantiated.
	 */
	private AccountDBTask(){	
	}
	
	/**
	 * Returns an open writable database, which the caller must close, as the methods below do.
	 */
	private static SQLiteDatabase getWsd(){
		MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(
				MyApplication.getInstance(),
				AppConstants.SQLITE_DB_NAME, null, 1);
		SQLiteDatabase db = mySQLiteHelper.getWritableDatabase();
		return db;
	}
	private static SQLiteDatabase getRsd(){
		MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(
				MyApplication.getInstance(),
				AppConstants.SQLITE_DB_NAME, null, 1);
		SQLiteDatabase db = mySQLiteHelper.getReadableDatabase();
		return db;
	}

	/**
	 * Upserts by username: a query looks for a row with that name, and if one exists every column
	 * in cv is updated, otherwise a row is inserted. Saving the same user twice returns
	 * add_successfuly and then update_successfully.
	 */
	public static MyWebView.DBResult addOrUpdateAccount(AccountBean account) {
		MyWebView.DBResult dbResult = null;
		ContentValues cv = new ContentValues();
		cv.put("username", account.getUser().getUserName());// 用户名
		cv.put("access_token", account.getAccessToken());// 保存access_token
		cv.put("expiry_date", account.getExpiryDate());// 保存access_token过期时间
		cv.put("session_id", account.getSessionId());// 保存sessionid
		Gson gson = new Gson();
		UserBean user = account.getUser();
		// The whole UserBean goes into the json column, so getAccountBean can rebuild it without
		// separate user columns.
		String json = gson.toJson(user);
		cv.put("json", json);// 用户json
		String username = account.getUser().getUserName();
		SQLiteDatabase db = getWsd();
		Cursor c = db.query(AppConstants.DB_TABLE_USER, null, "username=?",
				new String[] { username }, null, null, null);
		if (c != null && c.getCount() > 0) {// 用户已存在，更新数据
			db.update(AppConstants.DB_TABLE_USER, cv, "username=?",
					new String[] { username });
			c.close();
			db.close();
			dbResult = MyWebView.DBResult.update_successfully;
		} else {// 用户不存在，添加数据
			db.insert(AppConstants.DB_TABLE_USER, "username", cv);
			c.close();
			db.close();
			dbResult = MyWebView.DBResult.add_successfuly;
		}
		return dbResult;
	}

	/**
	 * Returns null when no username is stored, since the default is an empty string. Otherwise it
	 * fills a bean from the matching rows: if several match, the last row read wins, and if none
	 * match, the bean comes back empty rather than null.
	 */
	public static AccountBean getAccountBean() {
		SharedPreferences sp = MyApplication.getInstance()
				.getSharedPreferences(AppConstants.USER_INFO, Activity.MODE_PRIVATE);
		String username = sp.getString("username", "");// 获取当前用户
		if (!username.equals("")) {// 如果已经登录
			AccountBean accountBean = new AccountBean();
			MySQLiteHelper mySQLiteHelper = new MySQLiteHelper(
					MyApplication.getInstance(),
					AppConstants.SQLITE_DB_NAME, null, 1);
			SQLiteDatabase db = mySQLiteHelper.getReadableDatabase();
			Cursor cursor = db.query(AppConstants.DB_TABLE_USER, new String[] {
					"id", "access_token", "expiry_date", "session_id", "json" },
					"username=?", new String[] { username }, null, null, null);
			while (cursor.moveToNext()) {
				int tokenIndex = cursor.getColumnIndex("access_token");
				String accessToken = cursor.getString(tokenIndex);
				int sessionindex = cursor.getColumnIndex("session_id");
				String sessionId = cursor.getString(sessionindex);
				int dateIndex = cursor.getColumnIndex("expiry_date");
				String expiryDate = cursor.getString(dateIndex);
				int jsonindex = cursor.getColumnIndex("json");
				String json = cursor.getString(jsonindex);
				Gson gson = new Gson();
				UserBean userBean = gson.fromJson(json, UserBean.class);
				accountBean.setAccessToken(accessToken);
				accountBean.setExpiryDate(expiryDate);
				accountBean.setUser(userBean);
				accountBean.setSessionId(sessionId);
			}
			cursor.close();
			db.close();
			return accountBean;

		} else {// 未登录
			return null;
		}

	}

	/**
	 * Removes every row with the account's username, and does nothing for a null account. The
	 * username kept in SharedPreferences is not cleared here.
	 */
	public static void deleteAccount(AccountBean accountBean) {
		if (accountBean != null) {
			UserBean userBean = accountBean.getUser();
			String selection = "username=?";
			String[] selelectionArgs = { String.valueOf(userBean.getUserName()) };
			SQLiteDatabase db = getWsd();
			db.delete(AppConstants.DB_TABLE_USER, selection, selelectionArgs);
			db.close();
		}
	}

}
