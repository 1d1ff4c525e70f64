/*
 * Names the local database file and its schema version, and lists the ORM table classes to create
 * and to upgrade. Each getter builds a new list on every call, so callers can change the result
 * without touching this class.
 */
package jp.drasavia.plus.orm;

import java.util.ArrayList;

import jp.drasavia.plus.orm.tables.ArticleHistory;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;
import jp.drasavia.plus.orm.tables.ArticleState;
import jp.drasavia.plus.orm.tables.BCookei;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.orm.tables.SavedFilesInfo;

public class DatabaseInfo {

	public static final String DATABASE_NAME = "comicodb.db";
	static public ArrayList<Class<?>> create_table = new ArrayList<Class<?>>();
	static public ArrayList<Class<?>> update_table = new ArrayList<Class<?>>();
	static public final int DATABASE_VERSION = 9;

	public static ArrayList<Class<?>> getCreateTables() {
		ArrayList<Class<?>> temp = new ArrayList<Class<?>>();
		temp.add(DownloadArticle.class);
		temp.add(ArticleState.class);
		temp.add(ArticleHistory.class);
		temp.add(BCookei.class);
		temp.add(SavedFilesInfo.class);
		temp.add(ArticleReadHistory.class);
		return temp;
	}

	/**
	 * Four of the six create-list classes; DownloadArticle and ArticleState are not in the upgrade
	 * list.
	 */
	public static ArrayList<Class<?>> getUpgradeTables() {
		ArrayList<Class<?>> temp = new ArrayList<Class<?>>();
		temp.add(ArticleHistory.class);
		temp.add(BCookei.class);
		temp.add(SavedFilesInfo.class);
		temp.add(ArticleReadHistory.class);
		return temp;
	}
}
