/*
 * Holds the database file name and the table and column names, and builds the CREATE TABLE
 * statements that DBOpenHelper.onCreate runs.
 */
package jp.drasavia.plus.database.manager;

/**
 * 데이터 베이스 정의 클래스
 *
 */
@Deprecated
public class DataBaseDefine {

	public static final String DRASAVIA_DATABASE_NAME 					= "drasavia.db";
	public static final String DRASAVIA_TABLE_ARTICLE_HISTORY 			= "Tbl_article_history";
	public static final String DRASAVIA_TABLE_B_COOKEI 					= "Tbl_bcookei";
	public static final String DRASAVIA_TABLE_PURCHASE 					= "Tbl_purchase";
	/**
	 * _id and article_no are the columns DatabaseManager.getItemObject reads into the article_no
	 * to _id map.
	 */
	public static final String DRASAVIA_TABLE_ARTICLE_HISTORY_ID 			= "_id";
	public static final String DRASAVIA_TABLE_ARTICLE_HISTORY_NO 			= "article_no";
	/**
	 * _key and _content are read back by getBCookeiObject; ItemDAO always writes the literal key
	 * "bcookei".
	 */
	public static final String DRASAVIA_TABLE_B_COOKEI_KEY 				= "_key";
	public static final String DRASAVIA_TABLE_B_COOKEI_CONTENT 			= "_content";
	/**
	 * The purchase column names are the keys that ItemDAO.savePurchase puts in its ContentValues.
	 */
	public static final String DRASAVIA_TABLE_PURCHASE_KEY_PAYMENTSEQ 	= "paymentSeq";
	public static final String DRASAVIA_TABLE_PURCHASE_KEY_ITEMSEQ 		= "itemSeq";
	public static final String DRASAVIA_TABLE_PURCHASE_KEY_PURCHASETOKEN 	= "purchaseToken";
	public static final String DRASAVIA_TABLE_PURCHASE_KEY_CURRENCY 		= "currency";
	public static final String DRASAVIA_TABLE_PURCHASE_KEY_PRICE 			= "price";

	/**
	 * 아이템 테이블 Sql
	 *
	 * @return article history
	 *
	 */

	public static String getArticleHistorySchema (){
		// Produces CREATE TABLE IF NOT EXISTS Tbl_article_history (_id INTEGER PRIMARY KEY
		// AUTOINCREMENT, article_no TEXT ). With this schema, ids rise with each insert and are
		// not reused, and article_no carries no uniqueness rule.
		StringBuilder creteSqlBuilder = new StringBuilder();

		creteSqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
		creteSqlBuilder.append(DRASAVIA_TABLE_ARTICLE_HISTORY);
		creteSqlBuilder.append(" (");
		creteSqlBuilder.append(DRASAVIA_TABLE_ARTICLE_HISTORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
		creteSqlBuilder.append(DRASAVIA_TABLE_ARTICLE_HISTORY_NO + " TEXT ");
		creteSqlBuilder.append(")");

		return creteSqlBuilder.toString();
	}

	/**
	 * bcookei 테이블 Sql
	 *
	 * @return bcookei
	 *
	 */

	public static String getBCookeiSchema (){
		// Neither column has a key or unique constraint, so keeping a single "bcookei" row relies
		// on ItemDAO.saveBcookei clearing the table before it inserts.
		StringBuilder creteSqlBuilder = new StringBuilder();

		creteSqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
		creteSqlBuilder.append(DRASAVIA_TABLE_B_COOKEI);
		creteSqlBuilder.append(" (");
		creteSqlBuilder.append(DRASAVIA_TABLE_B_COOKEI_KEY + " TEXT, ");
		creteSqlBuilder.append(DRASAVIA_TABLE_B_COOKEI_CONTENT + " TEXT ");
		creteSqlBuilder.append(")");

		return creteSqlBuilder.toString();
	}


	/**
	 * 구매 테이블 Sql
	 *
	 * @return purchase
	 *
	 */

	public static String getPurchaseSchema (){
		StringBuilder creteSqlBuilder = new StringBuilder();

		creteSqlBuilder.append("CREATE TABLE IF NOT EXISTS ");
		creteSqlBuilder.append(DRASAVIA_TABLE_PURCHASE);
		creteSqlBuilder.append(" (");
		creteSqlBuilder.append(DRASAVIA_TABLE_B_COOKEI_KEY + " TEXT, ");
		creteSqlBuilder.append(DRASAVIA_TABLE_B_COOKEI_CONTENT + " TEXT ");
		creteSqlBuilder.append(")");

		return creteSqlBuilder.toString();
	}

}
