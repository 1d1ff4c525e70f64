/*
 * Keeps a reading history of volumes per service, capped near 50 rows, through an ORMLite Dao.
 * mergeAndDeleteLimitedArticle loads a service's rows oldest first and deletes the oldest above
 * 50. It then upserts the new record, which is matched by volumeNo and titleNo and stamped with
 * modiDate. selectArticleListFromServiceCode reads back at most the 50 newest rows. SQL errors are
 * printed and give null.
 */
package jp.drasavia.plus.orm.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.orm.tables.ArticleReadHistory;

public class ArticleReadHistoryDAO {


	public Dao<ArticleReadHistory, Long> dao;

	private static ArticleReadHistoryDAO instance = null;

	/**
	 * The context is not read; the Dao comes from DatabaseManager.
	 */
	public ArticleReadHistoryDAO(Context context) {
		try {
			dao = DatabaseManager.getIns().getDao(ArticleReadHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily creates the single shared instance under the class lock.
	 */
	public synchronized static ArticleReadHistoryDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ArticleReadHistoryDAO(context);
		}
		return instance;
	}

	/**
	 * The lookup and update match volumeNo and titleNo but not serviceCode. After a fresh insert
	 * the update runs too, setting modiDate to now.
	 */
	public void margeArticleState(ArticleReadHistory articleRead) {
		ArticleReadHistory vo = selectArticle(articleRead.getVolumeNo(), articleRead.getTitleNo());
		if (vo == null)
			insertArticleState(articleRead);
		updateArticleState(articleRead);
	}

	/**
	 * Returns the first row for the pair, or null when none exists or the query fails.
	 */
	private ArticleReadHistory selectArticle(int volumeNo, int titleNo) {
		ArticleReadHistory res = null;
		try {
			QueryBuilder<ArticleReadHistory, Long> queryBuilder = dao.queryBuilder();
			PreparedQuery<ArticleReadHistory> selectQuery = queryBuilder.where().eq("volumeNo", volumeNo).and().eq("titleNo", titleNo).prepare();
			res = dao.queryForFirst(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	public List<ArticleReadHistory> selectArticleListFromServiceCode(int serviceCode) {
		List<ArticleReadHistory> res = null;
		try {
			// Newest first by modiDate, at most 50 rows.
			QueryBuilder<ArticleReadHistory, Long> queryBuilder = dao.queryBuilder().limit(50L).orderBy("modiDate", false);
			PreparedQuery<ArticleReadHistory> selectQuery = queryBuilder.where().eq("serviceCode", serviceCode).prepare();
			res = dao.query(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Unlike selectArticle, this returns every row for the pair, not just the first.
	 */
	public List<ArticleReadHistory> selectArticleList(int volumeNo, int titleNo) {
		List<ArticleReadHistory> res = null;
		try {
			QueryBuilder<ArticleReadHistory, Long> queryBuilder = dao.queryBuilder();
			PreparedQuery<ArticleReadHistory> selectQuery = queryBuilder.where().eq("volumeNo", volumeNo).and().eq("titleNo", titleNo).prepare();
			res = dao.query(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * The returned list is the query made before trimming, so it still holds any rows deleted
	 * here.
	 */
	public List<ArticleReadHistory> mergeAndDeleteLimitedArticle(ArticleReadHistory articleRead) {
		List<ArticleReadHistory> res = null;
		try {
			QueryBuilder<ArticleReadHistory, Long> queryBuilder = dao.queryBuilder().orderBy("modiDate", true);
			PreparedQuery<ArticleReadHistory> selectQuery = queryBuilder.where().eq("serviceCode", articleRead.getServiceCode()).prepare();
			res = dao.query(selectQuery);
			// When there are 50 rows or fewer, the record is merged. Above that, old rows are
			// deleted and then the record is merged.
			if (res == null || res.size() <= 50) {//50以下は無視
				margeArticleState(articleRead);
			} else {
				List<ArticleReadHistory> voList = new ArrayList<ArticleReadHistory>();
				// The size is measured before the new record is merged. With 53 rows, overlyCount
				// is 3, and indexes 0 to 2, the oldest, are deleted. With exactly 50 rows, a new
				// record makes 51.
				int overlyCount = res.size() - 50;
				for (int index = 0; index < overlyCount; index += 1) {
					ArticleReadHistory vo = res.get(index);
					voList.add(vo);
				}
				deleteLimitedArticle(articleRead.getServiceCode(), voList);
				margeArticleState(articleRead);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public void deleteLimitedArticle(int serviceCode, List<ArticleReadHistory> dataList) {
		try {
			// Deletion is by row id, so only the chosen rows go, not other volumes of their titles.
			Integer[] targetId = new Integer[dataList.size()];
			for (int index = 0; index < dataList.size(); index += 1) {
				targetId[index] = dataList.get(index).getId();
			}
			DeleteBuilder<ArticleReadHistory, Long> deleteBuilder = dao.deleteBuilder();
			// Both conditions must hold, so ids of rows in another service are not deleted.
			deleteBuilder.where().eq("serviceCode", serviceCode).and().in("id", (Object[]) targetId);
			PreparedDelete<ArticleReadHistory> build = deleteBuilder.prepare();
			dao.delete(build);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void insertArticleState(ArticleReadHistory articleRead) {
		try {
			dao.create(articleRead);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates every row with the same volumeNo and titleNo, whatever its service, and sets
	 * modiDate to now. It returns the number of rows changed, or 0 on an SQL error.
	 */
	private int updateArticleState(ArticleReadHistory articleRead) {
		int res = 0;
		try {
			UpdateBuilder<ArticleReadHistory, Long> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("volumeNo", articleRead.getVolumeNo()).and().eq("titleNo", articleRead.getTitleNo());
			updateBuilder.updateColumnValue("titleName", articleRead.getTitleName());
			updateBuilder.updateColumnValue("titleThumnail", articleRead.getTitleThumnail());
			updateBuilder.updateColumnValue("articleName", articleRead.getArticleName());
			updateBuilder.updateColumnValue("articleNo", articleRead.getArticleNo());
			updateBuilder.updateColumnValue("articleThumnail", articleRead.getArticleThumnail());
			updateBuilder.updateColumnValue("modiDate", new Date());
			PreparedUpdate<ArticleReadHistory> build = updateBuilder.prepare();
			res = dao.update(build);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}
}
