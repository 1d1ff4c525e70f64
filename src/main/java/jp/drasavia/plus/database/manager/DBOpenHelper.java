/*
 * Keeps one process-wide SQLiteOpenHelper whose single writable connection is opened in the
 * constructor. Both getWritableDatabase and getReadableDatabase hand out that same connection, so
 * every DAO call and DatabaseManager shares it. The transaction methods wrap that connection,
 * check inTransaction first, and rethrow any failure as SQLiteException.
 */
package jp.drasavia.plus.database.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 데이터 베이스 헬퍼
 *
 */
@Deprecated
public class DBOpenHelper extends SQLiteOpenHelper {

	private SQLiteDatabase mSQLiteDatabase			= null;
	/**
	 * getInstance sets this once and nothing clears it, so the Context passed by the first caller
	 * is the one kept.
	 */
	public static DBOpenHelper mInstance			= null;
	public static int DB_VERSION					= 1;
	/**
	 * Both version fields start equal to DB_VERSION, and nothing in this file assigns them again.
	 */
	public static int mCurrentVersion				= DB_VERSION;
	public static int mOldVersion					= DB_VERSION;
	public Context mContext							= null;

	/**
	 * DBOpenHelper 생성자
	 *
	 * @param context
	 *
	 */

	public DBOpenHelper(Context context) {
		super(context, DataBaseDefine.DRASAVIA_DATABASE_NAME, null, DB_VERSION);
		// Opening the database here runs onCreate when the file is new, so the tables exist before
		// getInstance returns. onCreate runs before mContext is assigned.
		mSQLiteDatabase = super.getWritableDatabase();
		mContext = context;
	}

	/**
	 * DataBaseHandler를 생성및 반환하는 함수
	 *
	 * @param pContext
	 * @return
	 *
	 */

	public static synchronized DBOpenHelper getInstance(Context pContext) {
		// synchronized stops two threads racing on the first call from each constructing a helper.
		if(mInstance == null)
			mInstance = new DBOpenHelper(pContext);

		return mInstance;
	}

	/**
	 * 테이블을 생성시키는 함수
	 *
	 * @param database
	 *
	 */

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Each schema uses CREATE TABLE IF NOT EXISTS, so running it against an existing table
		// changes nothing.
		database.execSQL(DataBaseDefine.getArticleHistorySchema());
		database.execSQL(DataBaseDefine.getBCookeiSchema());
		database.execSQL(DataBaseDefine.getPurchaseSchema());
	}

	/**
	 * 재 업데이트 함수
	 *
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 *
	 */

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 이전 버전을 return
	 *
	 * @return
	 *
	 */

	public int getOldVersion(){
		return mOldVersion;
	}

	/**
	 * 현재 버전을 return
	 *
	 * @return
	 *
	 */

	public int getCurrentVersion(){
		return mCurrentVersion;
	}

	/**
	 * SQLiteDatabase정보를 넘긴다.
	 *
	 * @return
	 *
	 */

	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return mSQLiteDatabase;
	}

	/**
	 * SQLiteDatabase정보를 넘긴다.
	 *
	 * @return
	 *
	 */

	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return mSQLiteDatabase;
	}

	/**
	 * 트랜젝션 시작
	 *
	 * @throws SQLiteException
	 *
	 */

	public void beginTransaction() throws SQLiteException {
		try {
			// Begin is skipped when a transaction is already open, so a nested call does not start
			// a nested SQLite transaction.
			if(!mSQLiteDatabase.inTransaction())
				mSQLiteDatabase.beginTransaction();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SQLiteException("Exception in beginTransaction");
		}
	}

	/**
	 * 트랜젝션을 셋팅한다.
	 *
	 * @throws SQLiteException
	 *
	 */

	public void setTransactionSuccessful() throws SQLiteException {
		try {
			if(mSQLiteDatabase.inTransaction())
				mSQLiteDatabase.setTransactionSuccessful();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SQLiteException("Exception in setTransactionSuccessful");
		}
	}

	/**
	 * 트랜젝션 종료
	 *
	 * @throws SQLiteException
	 *
	 */

	public void endTransaction() throws SQLiteException {
		try {
			if(mSQLiteDatabase.inTransaction())
				mSQLiteDatabase.endTransaction();
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new SQLiteException("Exception in endTransaction");
		}
	}
}
