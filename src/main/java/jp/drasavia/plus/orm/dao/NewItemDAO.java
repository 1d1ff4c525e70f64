/*
 * Stores article read history and a single bcookei value through ORMLite, with one shared instance
 * from getIns. Construction fetches both DAOs. While the db_move preference is still true, it also
 * copies data from the legacy store via ItemDAO into the tables if they are empty, then clears the
 * flag and deletes drasavia.db. Failures are printed and become 0, -1 or null results.
 */
package jp.drasavia.plus.orm.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.database.dao.ItemDAO;
import jp.drasavia.plus.orm.tables.ArticleHistory;
import jp.drasavia.plus.orm.tables.BCookei;

/**
 * Holds read-history rows and the single "bcookei" entry. The first construction also migrates
 * data out of the legacy "drasavia.db" database.
 */
public class NewItemDAO {

	private static NewItemDAO instance = null;
	public Dao<ArticleHistory, Long> daoArticleHistory = null;
	public Dao<BCookei, Long> daoBCookei = null;

	public static synchronized NewItemDAO getIns(Context context)
	{
		if(instance == null) instance = new NewItemDAO(context);
		return instance;
	}

	public NewItemDAO(Context context) {
		try {
			daoArticleHistory = DatabaseManager.getIns().getDao(ArticleHistory.class);
			daoBCookei = DatabaseManager.getIns().getDao(BCookei.class);

			// Defaults to true, so a fresh install also attempts the copy; if anything below
			// throws, the flag stays true and the copy is retried on the next construction.
			if(PreferenceManager.instance.getBoolean("db_move", "db_move", true)) {
				// 移動処理
				QueryBuilder<ArticleHistory, Long> queryBuilder = daoArticleHistory.queryBuilder();

				// Copies only into an empty table, so a retry never duplicates rows.
				if(queryBuilder.countOf() <= 0L) {
					HashMap<String, Long> item = new HashMap<String, Long>();
					ItemDAO.getItemList(context, item);

					for(Map.Entry<String, Long> entry : item.entrySet()) {
					    String key = entry.getKey();
					    // Narrows the long value to int; values outside the int range wrap.
					    int value = entry.getValue().intValue();
					    ArticleHistory temp = new ArticleHistory(value, key);
					    daoArticleHistory.create(temp);
					}
				}

				QueryBuilder<BCookei, Long> queryBuilderBCookei = daoBCookei.queryBuilder();
				if(queryBuilderBCookei.countOf() <= 0L) {
					String bcookei = ItemDAO.getBcookei(context, "bcookei");
					if(bcookei != null) {
						BCookei temp = new BCookei("bcookei", bcookei);
						daoBCookei.create(temp);
					}
				}
				PreferenceManager.instance.setBoolean("db_move", "db_move", false);
				// The legacy database is deleted only after the flag is cleared.
				context.deleteDatabase("drasavia.db");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getItemList(HashMap<String, Long> resultList) {
		List<ArticleHistory> res = null;
		try {
			QueryBuilder<ArticleHistory, Long> queryBuilder = daoArticleHistory.queryBuilder();
			PreparedQuery<ArticleHistory> selectQuery = queryBuilder.prepare();

			res = daoArticleHistory.query(selectQuery);

			for(int i = 0; i < res.size() ; i++) {
				// Maps articleNo to row id; a repeated articleNo keeps the later row's id, so the
				// returned row count can exceed the map size.
				resultList.put(res.get(i).getArticleNo(), (long)res.get(i).getId());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return (res == null? 0 : res.size());
	}

	public long insertItem(String no) {
		long menuId = -1;

		try {
			ArticleHistory dao = new ArticleHistory(no);
			// Holds the row count from create (1 on success), not a generated id; stays -1 when
			// the insert throws.
			menuId = daoArticleHistory.create(dao);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return menuId;
	}

	public int checkItem(String key) {
		int result = 0;

		try {
			QueryBuilder<ArticleHistory, Long> queryBuilder = daoArticleHistory.queryBuilder();

			// Number of history rows with that articleNo, or 0 on failure.
			result = (int) queryBuilder.where().eq("articleNo", key).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	public long saveBcookei(String cookeiValue) {
		long menuId = -1;

		try {
			BCookei state = new BCookei("bcookei", cookeiValue);

			// Clearing before the insert keeps at most one row; if create then fails, the table is
			// left empty and -1 is returned.
			TableUtils.clearTable(DatabaseManager.getIns().getConnectionSource(), BCookei.class);
			menuId = daoBCookei.create(state);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return menuId;
	}

	public String getBcookei() {
		BCookei res = null;
		try {
			QueryBuilder<BCookei, Long> queryBuilder = daoBCookei.queryBuilder();
			PreparedQuery<BCookei> selectQuery = queryBuilder.where().eq("key", "bcookei").prepare(); 
			res = daoBCookei.queryForFirst(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Null when no row exists or the query fails.
		return (res == null ? null : res.getContent());
	}
}
