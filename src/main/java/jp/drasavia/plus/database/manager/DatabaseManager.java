/*
 * Runs raw SQL on one SQLiteDatabase and copies the result into caller-supplied maps or an int.
 * Each select method walks its cursor row by row and hands every row to a per-row helper that puts
 * one map entry. The cursor is closed in finally. Exceptions are printed and swallowed, so callers
 * see an empty or partly filled map, or 0.
 */
package jp.drasavia.plus.database.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * 데이터 베이스 매니져
 *
 */
@Deprecated
public class DatabaseManager {

	private final SQLiteDatabase mDatabase;

	/**
	 * 생성자
	 *
	 * @param database
	 *
	 */

	public DatabaseManager(SQLiteDatabase database) {
		mDatabase = database;
	}

	/**
	 * SQLQuery 문으로 DB에서 데이타를 꺼내서 HashMap형태로 반환
	 *
	 * @param SQLQuery
	 * @param resultList
	 *
	 */

	public void selectItemList(String SQLQuery, HashMap<String, Long> resultList) {
		Cursor cursor = null;

		try {
			cursor = mDatabase.rawQuery(SQLQuery, null);
			// An empty result skips the loop and leaves the map untouched. Calling moveToFirst and
			// then looping until isAfterLast visits each row once.
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					getItemObject(cursor, resultList);
					cursor.moveToNext();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.deactivate();
				cursor.close();
			}
		}
	}

	/**
	 * SQLQuery 문으로 DB에서 개수를 꺼내서 반환
	 *
	 * @param SQLQuery
	 * @return
	 *
	 */

	public int selectCount(String SQLQuery) {
		Cursor cursor 		= null;
		int result			= 0;

		try {
			cursor = mDatabase.rawQuery(SQLQuery, null);
			// For a COUNT(*) query, the first column of the single row is the count; with no rows
			// or an error, the result stays 0.
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				result = cursor.getInt(0);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.deactivate();
				cursor.close();
			}
		}

		return result;
	}



	/**
	 * 현재 cursor 행의 아이템을 HashMap에 담는다
	 *
	 * @param cursor
	 * @param resultList
	 *
	 */

	public void getItemObject(Cursor cursor, HashMap<String, Long> resultList) {
		// A missing column leaves id at 0 or no at "", and a NULL article_no becomes a null key,
		// which HashMap accepts. A later row with the same no replaces the earlier entry.
		int colurmIdx = 0;
		long id		= 0;
		String no	= "";

		colurmIdx = cursor.getColumnIndex(DataBaseDefine.DRASAVIA_TABLE_ARTICLE_HISTORY_ID);
		// getInt narrows the id to int before it is widened back to long for the map.
		if(colurmIdx >= 0)
			id = cursor.getInt(colurmIdx);

		colurmIdx = cursor.getColumnIndex(DataBaseDefine.DRASAVIA_TABLE_ARTICLE_HISTORY_NO);
		if(colurmIdx >= 0)
			no = cursor.getString(colurmIdx);

		resultList.put(no, id);
	}



	/**
	 * SQLQuery 문으로 DB에서 데이타를 꺼내서 HashMap형태로 반환
	 *
	 * @param SQLQuery
	 * @param resultList
	 *
	 */

	public void selectBCookei(String SQLQuery, HashMap<String, String> resultList) {
		Cursor cursor = null;

		try {
			cursor = mDatabase.rawQuery(SQLQuery, null);
			if(cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while(!cursor.isAfterLast()) {
					getBCookeiObject(cursor, resultList);
					cursor.moveToNext();
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if(cursor != null) {
				cursor.deactivate();
				cursor.close();
			}
		}
	}



	/**
	 * 현재 cursor 행의 bcookei 정보를 HashMap에 담는다
	 *
	 * @param cursor
	 * @param resultList
	 *
	 */

	public void getBCookeiObject(Cursor cursor, HashMap<String, String> resultList) {
		int colurmIdx 				= 0;
		String key					= "";
		String bCookei				= "";

		colurmIdx = cursor.getColumnIndex(DataBaseDefine.DRASAVIA_TABLE_B_COOKEI_KEY);
		if(colurmIdx >= 0)
			key = cursor.getString(colurmIdx);

		colurmIdx = cursor.getColumnIndex(DataBaseDefine.DRASAVIA_TABLE_B_COOKEI_CONTENT);
		if(colurmIdx >= 0)
			bCookei = cursor.getString(colurmIdx);

		resultList.put(key, bCookei);
	}






}
