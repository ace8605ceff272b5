/*
 * Wraps one SQLite connection from the shared DataBaseHelper with generic helpers that create
 * tables from caller-given column names and insert, look up, update or delete rows by one or two
 * key columns, plus fixed routines for the version and city tables. Most parameters come in pairs
 * of a column name and the value for that column. A typical cycle is createTable once, then
 * saveJson or saveHtml, then getJson with the same column and key value. The constructor opens the
 * connection every method uses, and close should be the last call.
 */
package com.sytevio.sony_dpj_android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sytevio.sony_dpj_android.config.StringConfig;
import com.sytevio.sony_dpj_android.home.tab_f.book.BookInfo;
import com.sytevio.sony_dpj_android.old.CityInfo;
import com.sytevio.sony_dpj_android.old.VersionInfo;
import com.sytevio.sony_dpj_android.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDataBase {

	private DataBaseHelper dbHelper;
	/**
	 * Opened once in the constructor and shared by every method until close.
	 */
	private SQLiteDatabase database;
	private final Context mContext;

	public MyDataBase(Context context) {
		mContext = context;

		// Opening the database through the helper runs DataBaseHelper.onCreate on first use;
		// getReadableDatabase normally hands back a writable database, which the insert, update
		// and delete methods rely on.
		dbHelper = DataBaseHelper.getInstance(context);
		if (dbHelper != null && database == null) {
			database = dbHelper.getReadableDatabase();
			database.acquireReference();
		}
	}

	/**
	 * Lists every table from sqlite_master and empties only those in the fixed set below; the city
	 * and version tables and any other table keep their rows, and every table keeps its schema.
	 */
	public void clearAllTablesInfo() {

		//所有表名
		Cursor mCur = database.rawQuery("select name from sqlite_master where type='table';", null);
		while(mCur.moveToNext()){
			String name = mCur.getString(0);
			// Names are compared exactly, so a table whose name only starts with one of these,
			// such as the per-user book table that updateData writes to, is left untouched.
			if ("Table_News".equals(name)) {
				deleteTabData("Table_News");
			} else if ("Table_Case".equals(name)) {
				deleteTabData("Table_Case");
			} else if ("Table_Product".equals(name)) {
				deleteTabData("Table_Product");
			} else if ("Table_FirstPage".equals(name)) {
				deleteTabData("Table_FirstPage");
			} else if ("Table_Book_Net".equals(name)) {
				deleteTabData("Table_Book_Net");
			} else if ("Table_Book".equals(name)) {
				deleteTabData("Table_Book");
			} else if ("Table_App".equals(name)) {
				deleteTabData("Table_App");
			} else if ("Table_news_detail".equals(name)) {
				deleteTabData("Table_news_detail");
			} else if ("Table_case_detail".equals(name)) {
				deleteTabData("Table_case_detail");
			} else if ("Table_product_detail".equals(name)) {
				deleteTabData("Table_product_detail");
			} else if ("Table_site_detail".equals(name)) {
				deleteTabData("Table_site_detail");
			} else if ("Table_activity_letter".equals(name)) {
				deleteTabData("Table_activity_letter");
			}

		}
		mCur.close();

	}


	/**
	 * The statement is built by concatenation, so names must be valid SQL identifiers; IF NOT
	 * EXISTS turns a repeat call into a no-op even if the columns differ from the existing
	 * table's. ID is the integer primary key, so inserts that omit it get the next rowid.
	 */
	public void createTable(String tabName, String column1, String column2 ) {
		database.execSQL("CREATE TABLE IF NOT EXISTS " + tabName + " (  ID integer primary key ," + column1 + " String ," + column2 + " String  ) ");

	}
	/**
	 * The other overloads follow the same pattern with three, five or six text columns.
	 */
	public void createTable(String tabName, String column1, String column2, String column3 ) {
		database.execSQL("CREATE TABLE IF NOT EXISTS " + tabName + " (  ID integer primary key ," + column1 + " String ," + column2 + " String ," + column3+ " String  ) ");

	}

	public void createTable(String tabName, String column1, String column2, String column3 ,String column4, String column5){
		database.execSQL("CREATE TABLE IF NOT EXISTS "+tabName+" (  ID integer primary key ,"+column1+" String ,"+column2+" String ,"+column3+" String ,"+column4+" String ,"+column5+" String  ) ");
	}

	public void createTable(String tabName, String column1, String column2, String column3 ,
							String column4, String column5, String column6){
		database.execSQL("CREATE TABLE IF NOT EXISTS "+tabName+" (  ID integer primary key ,"
				+column1+" String ,"+column2+" String ,"+column3+" String ,"+column4
				+" String ,"+column5+" String ,"+column6+" String  ) ");
	}

	/**
	 * Removes every row but keeps the table and its columns.
	 */
	public void deleteTabData(String tabName) {
		database.delete(tabName, null, null);
	}

	/**
	 * value is bound as an argument; if no row matches, nothing changes.
	 */
	public void deleteTabData(String tabName, String key, String value) {
		database.delete(tabName, key+"=?", new String[]{value});
	}

	//存储json
	public void saveJson(String tabName, String key, String json, String url, String value) {
		// Appends without checking for the key, so saving the same url twice leaves two rows and
		// getJson returns whichever one the query yields first; saveHtml is the replacing variant.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(key, url);
		mContentValues.put(json, value);
		database.insert(tabName, null, mContentValues);
	}

	//存储json
	public void saveJson(String tabName, String key, String json, String json2,
						 String url,  String type,  String value) {
		// url goes into key, type into json and value into json2, matching the two-key getJson
		// lookup.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(key, url);
		mContentValues.put(json, type);
		mContentValues.put(json2, value);
		database.insert(tabName, null, mContentValues);
	}

	//存储BookInfo
	public long saveBookInfo(String tabName, String id, String book_url, String book_name,
						 String share_image_url,  String is_favorites,  String book_detail,
							 String book_id_value, String book_url_value,
							 String book_name_value,String share_image_url_value,
							 String is_favorites_value, String book_detail_value) {
		// Returns the new rowid, or -1 when SQLiteDatabase.insert fails, for example when the
		// table doesn't exist.
		ContentValues mContentValues = new ContentValues();
		mContentValues.put(id, book_id_value);
		mContentValues.put(book_url, book_url_value);
		mContentValues.put(book_name, book_name_value);
		mContentValues.put(share_image_url, share_image_url_value);
		mContentValues.put(is_favorites, is_favorites_value);
		mContentValues.put(book_detail, book_detail_value);
		return database.insert(tabName, null, mContentValues);
	}

	public int deleteBookInfoByName(String tabName, String id, String book_url, String book_name,
									String share_image_url,  String is_favorites,
									String book_name_value){
		// Deletes every row whose book_name column equals book_name_value and returns how many
		// went, 0 if none matched.
		return  database.delete(tabName, book_name + "=?", new String[]{book_name_value});

	}

	//获取BookInfo
	public BookInfo getBookInfoByName(String tabName, String id, String book_url, String book_name,
									  					String share_image_url, String is_favorites, String book_detail,
									  					String searchName) {
		// With no match the result is a fresh, unset BookInfo rather than null; only the first
		// matching row is read.
		BookInfo mBookInfo = new BookInfo();

		// The projection order fixes the cursor indexes 0 to 5 read below.
		Cursor mCursor = database.query(tabName,
				new String[] { id, book_url, book_name, share_image_url,is_favorites, book_detail },
				book_name+" = ? ",
				new String[]{ searchName },
				null, null, null);

		if (mCursor.moveToFirst()) {
			mBookInfo.setBook_id(mCursor.getString(0));
			mBookInfo.setBook_url(mCursor.getString(1));
			mBookInfo.setBook_name(mCursor.getString(2));
			mBookInfo.setShare_image_url(mCursor.getString(3));
			// is_favorites is stored as text and parsed here, so a null or non-numeric value makes
			// Integer.valueOf throw NumberFormatException.
			mBookInfo.setIs_favorites(Integer.valueOf(mCursor.getString(4)));
			mBookInfo.setBook_detail(mCursor.getString(5));
		}
		mCursor.close();
		return mBookInfo;
	}

	public int updateData(String book_name,String is_favorites){
		ContentValues cv=new ContentValues();
		cv.put("is_favorites", is_favorites);
		String[] args={book_name};
		// The book table is per user: its name is Table_Book followed by the name stored under
		// StringConfig.name.
		String userName= SPUtil.getString(StringConfig.name);

		// Sets is_favorites on rows whose book_name matches and returns how many rows changed, 0
		// when the book isn't there.
		return database.update("Table_Book"+userName, cv, "book_name=?", args);
	}

	public int updateData(String DB_Name,String file_name,String update_time){
		ContentValues cv=new ContentValues();
		cv.put("update_time", update_time);
		String[] args={file_name};

		// Returns the number of rows whose update_time changed, 0 when file_name isn't listed.
		return database.update(DB_Name, cv, "file_name=?", args);
	}

	//获取json
	public String getJson(String tabName, String key, String json, String url) {
		// With no matching row the result is an empty string; a stored null comes back as null.
		String value = "";
		Cursor mCursor = database.query(tabName,
				new String[] { key, json },
				key+" = ? ",
				new String[]{ url },
				null, null, null);
		if (mCursor.moveToFirst()) {
			value = mCursor.getString(1);
		}
		mCursor.close();
		return value;
	}
	public String getData(String tabName, String key, String json, String url) {
		// Same lookup as getJson, but a missing row yields "0" instead of an empty string.
		String value = "0";
		Cursor mCursor = database.query(tabName,
				new String[]{key, json},
				key + " = ? ",
				new String[]{url},
				null, null, null);
		if (mCursor.moveToFirst()) {
			value = mCursor.getString(1);
		}
		mCursor.close();
		return value;
	}

	//获取json
	public String getJson(String tabName, String key, String key2, String json, String url, String type) {
		String value = "";
		// Both columns must match, e.g. the url and type saved by the three-column saveJson; index
		// 2 is json in this projection.
		Cursor mCursor = database.query(tabName,
				new String[] { key, key2, json },
				key+" = ? and "+key2+" = ? ",
				new String[]{ url, type },
				null, null, null);
		if (mCursor.moveToFirst()) {
			value = mCursor.getString(2);
		}
		mCursor.close();
		return value;
	}

	//存储数据
	public void saveHtml(String tabName, String key, String json, String url, String value) {
		// Replaces rather than appends: any rows holding this key are counted and deleted before
		// one fresh row is inserted, so after a successful insert exactly one row has the key,
		// with a new ID.
		Cursor mCursor = database.query(tabName,
				new String[] { key, json },
				key+" = ? ",
				new String[]{ url },
				null, null, null);
		int count = mCursor.getCount();
		mCursor.close();
		if (count != 0) {
			database.delete(tabName, key+"=?", new String[]{url});
		}

		ContentValues mContentValues = new ContentValues();
		mContentValues.put(key, url);
		mContentValues.put(json, value);
		database.insert(tabName, null, mContentValues);
	}

	//保存升级版本
	public void saveOneVersion(VersionInfo mVersionInfo) {
		// Keyed by VersionName: rows with the same name are removed first, so each name maps to
		// one VersionCode.
		Cursor mCursor = database.query("Table_Version",
				new String[] { "ID", "VersionName", "VersionCode" },
				"VersionName = ? ",
				new String[]{ mVersionInfo.getVersionName() },
				null, null, null);
		int count = mCursor.getCount();
		mCursor.close();
		if (count != 0) {
			database.delete("Table_Version", "VersionName = ? ", new String[]{ mVersionInfo.getVersionName() });
		}

		ContentValues mContentValues = new ContentValues();
		mContentValues.put("VersionName", mVersionInfo.getVersionName());
		mContentValues.put("VersionCode", mVersionInfo.getVersionCode());
		database.insert("Table_Version", null, mContentValues);
	}

	//获取升级数据
	public VersionInfo getOneVersion(String type) {
		// type is matched against VersionName; with no match a new, unset VersionInfo is returned,
		// not null.
		Cursor mCursor = database.query("Table_Version",
				new String[]{ "VersionName", "VersionCode" },
				"VersionName = ? ",
				new String[]{ type },
				null, null, null);
		VersionInfo mVersion = new VersionInfo();

		if (mCursor.moveToFirst()) {
			mVersion.setVersionName(mCursor.getString(0));
			mVersion.setVersionCode(mCursor.getString(1));
		}
		mCursor.close();
		return mVersion;
	}

	//保存城市信息
	public void saveCityList(List<CityInfo> mList) {
		// Appends each city with no duplicate check, so callers wanting a fresh list clear the
		// table with deleteCityList first.
		for (CityInfo mCityInfo : mList){
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("CityID", mCityInfo.getCityID());
			mContentValues.put("CityName", mCityInfo.getCityName());
			mContentValues.put("CityType", mCityInfo.getType());
			database.insert("Table_City", null, mContentValues);
		}
	}
	//保存城市信息
	public void saveAllCityList(List<CityInfo> mList) {
		for (CityInfo mCityInfo : mList){
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("CityID", mCityInfo.getCityID());
			mContentValues.put("CityName", mCityInfo.getCityName());
			mContentValues.put("CityType", mCityInfo.getType());
			database.insert("Table_All_City", null, mContentValues);
		}
	}
	//获取城市信息
	public List<CityInfo> getCityList(int tpye) {
		List<CityInfo> mList = new ArrayList<CityInfo>();
		CityInfo mCityInfo;
		// tpye is bound as its decimal text, e.g. 2 becomes "2"; SQLite converts it to a number
		// when comparing it with the integer CityType column, so the match works. No match gives
		// an empty list.
		Cursor mCursor = database.query("Table_City",
				new String[] { "CityID", "CityName", "CityType" },
				"CityType = ? ",
				new String[]{""+ tpye },
				null, null, null);
		while (mCursor.moveToNext()) {
			mCityInfo = new CityInfo();
			mCityInfo.setCityID(mCursor.getString(0));
			mCityInfo.setCityName(mCursor.getString(1));
			mCityInfo.setType(mCursor.getInt(2));
			mList.add(mCityInfo);
		}
		mCursor.close();
		return mList;
	}
	//获取城市信息
	public List<CityInfo> getAllCityList(int tpye) {
		// Same as getCityList, but reads Table_All_City, which saveAllCityList fills.
		List<CityInfo> mList = new ArrayList<CityInfo>();
		CityInfo mCityInfo;
		Cursor mCursor = database.query("Table_All_City",
				new String[] { "CityID", "CityName", "CityType" },
				"CityType = ? ",
				new String[]{""+ tpye },
				null, null, null);
		while (mCursor.moveToNext()) {
			mCityInfo = new CityInfo();
			mCityInfo.setCityID(mCursor.getString(0));
			mCityInfo.setCityName(mCursor.getString(1));
			mCityInfo.setType(mCursor.getInt(2));
			mList.add(mCityInfo);
		}
		mCursor.close();
		return mList;
	}

	//清空城市列表
	public void deleteCityList() {
		// Keeps the table, so saveCityList can refill it.
		database.delete("Table_City", null, null);
	}

	//清空城市列表
	public void deleteAllCityList() {
		database.delete("Table_All_City", null, null);
	}

	/**
	 * Releases this instance's reference to the shared connection (and the helper's); the connection
	 * closes only when no other MyDataBase instance still holds it.
	 */
	public void close() {
		// Nothing in this class reopens database, so this should be the last call on the instance.
		database.close();
		dbHelper.close();
	}
}
