/*
 * Opens the app's SQLite file files.db at schema version 1 and, when the file is first created,
 * builds the city, all-city and version tables. getInstance hands out one helper per process,
 * built from the first Context passed in; onUpgrade is empty, so raising the version leaves
 * existing tables as they are.
 */
package com.sytevio.sony_dpj_android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	public static final String DB_NAME_FILES = "files.db";
	private static DataBaseHelper dbHelper = null;
	private SQLiteDatabase database;
	private static int version = 1;
	
	public DataBaseHelper(Context context) {
		super(context, DB_NAME_FILES, null, version);
	}
	
	/**
	 * Synchronized so two threads can't both see null and build separate helpers; once one exists,
	 * later Context arguments are ignored.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {

		if (dbHelper == null) {
			dbHelper = new DataBaseHelper(context);
		}
		return dbHelper;
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		//城市列表
		db.execSQL("CREATE TABLE IF NOT EXISTS Table_City (  ID integer primary key , CityID String , CityName String , CityType integer ) ");
		//城市列表
		db.execSQL("CREATE TABLE IF NOT EXISTS Table_All_City (  ID integer primary key , CityID String , CityName String , CityType integer ) ");

		//版本信息
		db.execSQL("CREATE TABLE IF NOT EXISTS Table_Version (  ID integer primary key , VersionName String , VersionCode String ) ");

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}
}
