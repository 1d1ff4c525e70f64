/*
 * Static helpers store and read article history, one bcookei value and purchase rows through the
 * shared DBOpenHelper connection. Reads wrap that connection in a DatabaseManager, which runs the
 * SQL and fills a map. Writes call insert or delete between the helper's beginTransaction,
 * setTransactionSuccessful and endTransaction. Each method catches its exceptions, so failure
 * shows as -1 from writes, 0 from counts, or null or an unfilled map from reads.
 */
package jp.drasavia.plus.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import jp.drasavia.plus.database.manager.DBOpenHelper;
import jp.drasavia.plus.database.manager.DataBaseDefine;
import jp.drasavia.plus.database.manager.DatabaseManager;

/**
 * 아이템을 저장하는 데이타 객체
 *
 */
@Deprecated
public class ItemDAO{

	/**
	 * 아이템을 읽어오는 역할을 하는 함수
	 *
	 * @param context
	 * @param resultList
	 * @return
	 *
	 */

	public static int getItemList(Context context, HashMap<String, Long> resultList) {
		// Puts article_no to _id for each history row into the caller's map and returns the map's
		// size. The map is not cleared first, so entries already in it are counted too. Rows
		// sharing an article_no collapse into one entry: rows (1,"10") and (2,"10") leave a single
		// entry and a count of 1.
		DBOpenHelper dbHandler				= null;
		DatabaseManager databaseManager		= null;
		int resultCount						= 0;
		String SQLStatement					= "";

		try {
			dbHandler = DBOpenHelper.getInstance(context);
			databaseManager = new DatabaseManager(dbHandler.getReadableDatabase());
			SQLStatement = "SELECT * FROM " + DataBaseDefine.DRASAVIA_TABLE_ARTICLE_HISTORY;
			databaseManager.selectItemList(SQLStatement, resultList);
			// selectItemList swallows its own errors, so a failed query still reaches this line
			// and returns the size of whatever the map holds.
			resultCount = resultList.size();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return resultCount;
	}

	/**
	 * 아이템을 삽입하는 역할을 하는 함수
	 *
	 * @param context
	 * @param articleNo
	 * @return
	 *
	 */

	public static long insertItem(Context context, String articleNo) {
		// Returns the new row id from SQLiteDatabase.insert, or -1 when any step fails. The
		// history table has no uniqueness rule, so the same article number can be stored more than
		// once.
		long result = -1;

		DBOpenHelper dbHandler				= null;
		SQLiteDatabase writeconnection		= null;
		ContentValues initialValues			= new ContentValues();

		initialValues.put(DataBaseDefine.DRASAVIA_TABLE_ARTICLE_HISTORY_NO, articleNo);

		try {
			dbHandler = DBOpenHelper.getInstance(context);
			writeconnection = dbHandler.getWritableDatabase();

			// setTransactionSuccessful must run before the endTransaction in finally, or the
			// insert is rolled back.
			dbHandler.beginTransaction();
			result = writeconnection.insert(DataBaseDefine.DRASAVIA_TABLE_ARTICLE_HISTORY, null, initialValues);
			dbHandler.setTransactionSuccessful();
		}
		catch (Exception e) {
			result = -1;
		}
		finally {
			if (dbHandler != null)
				dbHandler.endTransaction();
		}

		return result;
	}

	/**
	 * 아이템이 있는지 확인하는 함수
	 *
	 * @param context
	 * @param articleNo
	 * @return
	 *
	 */

	public static int checkItem(Context context, String articleNo) {
		// Returns the number of rows holding articleNo, so any value above 0 means it is present;
		// a failed query also gives 0.
		int result = 0;

		DBOpenHelper dbHandler				= null;
		DatabaseManager databaseManager		= null;
		String SQLStatement					= "";

		try {
			dbHandler = DBOpenHelper.getInstance(context);
			databaseManager = new DatabaseManager(dbHandler.getReadableDatabase());
			// 작은따옴표를 이스케이프하여 SQL 문자열 리터럴을 유지한다
			SQLStatement = "SELECT COUNT(*) FROM " + DataBaseDefine.DRASAVIA_TABLE_ARTICLE_HISTORY + " WHERE " + DataBaseDefine.DRASAVIA_TABLE_ARTICLE_HISTORY_NO + " is '"+ String.valueOf(articleNo).replace("'", "''") + "'";
			result = databaseManager.selectCount(SQLStatement);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (dbHandler != null)
				dbHandler.endTransaction();
		}

		return result;
	}
	
	

	/**
	 * bcookei정보 저장
	 *
	 * @param context
	 * @param bcookei
	 * @return
	 *
	 */

	public static long saveBcookei(Context context, String bcookei) {
		// Replaces the stored value: deleteBcookei clears the table, then one row keyed "bcookei"
		// with the given content is inserted. Returns that row's id, or -1 on failure.
		long result = -1;
		DBOpenHelper dbHandler				= null;
		SQLiteDatabase writeconnection		= null;
		ContentValues initialValues			= new ContentValues();

		// This key literal must match the one getBcookei filters on and reads back from its map.
		initialValues.put(DataBaseDefine.DRASAVIA_TABLE_B_COOKEI_KEY, "bcookei");
		initialValues.put(DataBaseDefine.DRASAVIA_TABLE_B_COOKEI_CONTENT, bcookei);

		try {
			dbHandler = DBOpenHelper.getInstance(context);
			writeconnection = dbHandler.getWritableDatabase();

			dbHandler.beginTransaction();
			deleteBcookei(context);
			result = writeconnection.insert(DataBaseDefine.DRASAVIA_TABLE_B_COOKEI, null, initialValues);
			dbHandler.setTransactionSuccessful();
		}
		catch (Exception e) {
			result = -1;
		}
		finally {
			if (dbHandler != null)
				dbHandler.endTransaction();
		}

		return result;
	}


	/**
	 * 구매 정보 저장
	 *
	 * @param context
	 * @return
	 *
	 */

	public static long savePurchase(Context context, String paymentSeq, String purchaseToken, String itemSeq, String currency, float price) {
		// Inserts one purchase row built from the five arguments and returns its row id, or -1
		// when a step throws.
		long result = -1;
		DBOpenHelper dbHandler				= null;
		SQLiteDatabase writeconnection		= null;
		ContentValues initialValues			= new ContentValues();

		initialValues.put(DataBaseDefine.DRASAVIA_TABLE_PURCHASE_KEY_PAYMENTSEQ, paymentSeq);
		initialValues.put(DataBaseDefine.DRASAVIA_TABLE_PURCHASE_KEY_ITEMSEQ, itemSeq);
		initialValues.put(DataBaseDefine.DRASAVIA_TABLE_PURCHASE_KEY_PURCHASETOKEN, purchaseToken);
		initialValues.put(DataBaseDefine.DRASAVIA_TABLE_PURCHASE_KEY_CURRENCY, currency);
		initialValues.put(DataBaseDefine.DRASAVIA_TABLE_PURCHASE_KEY_PRICE, price);

		try {
			dbHandler = DBOpenHelper.getInstance(context);
			writeconnection = dbHandler.getWritableDatabase();

			dbHandler.beginTransaction();
			deleteBcookei(context);
			result = writeconnection.insert(DataBaseDefine.DRASAVIA_TABLE_PURCHASE, null, initialValues);
			dbHandler.setTransactionSuccessful();
		}
		catch (Exception e) {
			result = -1;
		}
		finally {
			if (dbHandler != null)
				dbHandler.endTransaction();
		}

		return result;
	}



	public static String getBcookei(Context context, String bcookei) {

		DBOpenHelper dbHandler				= null;
		DatabaseManager databaseManager		= null;
		String SQLStatement					= "";
		HashMap<String,String> result		= new HashMap<String, String>();

		try {
			dbHandler = DBOpenHelper.getInstance(context);
			databaseManager = new DatabaseManager(dbHandler.getReadableDatabase());
			SQLStatement = "SELECT "+DataBaseDefine.DRASAVIA_TABLE_B_COOKEI_KEY+", " + DataBaseDefine.DRASAVIA_TABLE_B_COOKEI_CONTENT + " FROM " + DataBaseDefine.DRASAVIA_TABLE_B_COOKEI + " WHERE " + DataBaseDefine.DRASAVIA_TABLE_B_COOKEI_KEY + " is 'bcookei'";
			databaseManager.selectBCookei(SQLStatement, result);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally{
			if (dbHandler != null)
				dbHandler.endTransaction();
		}
		// An empty map, from no matching row or a failed query, gives null; with several matching
		// rows, the one read last wins.
		return result.get("bcookei");
	}







	/**
	 * bcookei정보 삭제

	 * @param context
	 * @return
	 *
	 */

	public static long deleteBcookei(Context context) {
		// A null where clause and null arguments make delete remove every row of the table; -1
		// comes back when a step throws.
		long result = -1;
		DBOpenHelper dbHandler				= null;
		SQLiteDatabase writeconnection		= null;

		try {
			dbHandler = DBOpenHelper.getInstance(context);
			writeconnection = dbHandler.getWritableDatabase();

			dbHandler.beginTransaction();
			result = writeconnection.delete(DataBaseDefine.DRASAVIA_TABLE_B_COOKEI, null, null);
			dbHandler.setTransactionSuccessful();
		}
		catch (Exception e) {
			result = -1;
		}
		finally {
			if (dbHandler != null)
				dbHandler.endTransaction();
		}

		return result;
	}

}
