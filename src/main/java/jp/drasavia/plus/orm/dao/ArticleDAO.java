/*
 * Stores per-article reading state through an ORMLite Dao, keyed by service code, title number and
 * article number. One shared instance comes from getInstance. margeArticleState inserts a missing
 * row and then updates it, stamping updatetime and copying title fields onto every row of the
 * title. Reads sort by updatetime descending, so the first row is the most recently touched.
 * selectLastReadTitle collapses these to one row per title, and the card list filters out rows
 * lacking display fields. SQL errors are printed and give null, zero or an empty result.
 */
package jp.drasavia.plus.orm.dao;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.orm.tables.ArticleState;

public class ArticleDAO {

	public Dao<ArticleState, Long> dao;

	private static ArticleDAO instance = null;

	/**
	 * Lazily creates the single shared instance under the class lock; the context goes to the
	 * constructor, which does not read it.
	 */
	public synchronized static ArticleDAO getInstance(Context context) {
		if (instance == null) {
			instance = new ArticleDAO(context);
		}
		return instance;
	}

	public ArticleDAO(Context context) {
		try {
			dao = DatabaseManager.getIns().getDao(ArticleState.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void insertArticleState(ArticleState articleState) {
		try {
			dao.create(articleState);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs two updates. The first sets state, locationId, percent and updatetime on the one
	 * matching article. The second copies title name, author and thumbnail onto every row of the
	 * same service and title. The return value counts only rows from the first update, or 0 on an
	 * SQL error.
	 */
	private int updateArticleState(ArticleState articleState) {
		int res = 0;
		try {
			UpdateBuilder<ArticleState, Long> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq("serviceCode", articleState.getServiceCode()).and().eq("titleNo", articleState.getTitleNo()).and().eq("articleNo", articleState.getArticleNo());
			updateBuilder.updateColumnValue("state", articleState.getState());
			updateBuilder.updateColumnValue("locationId", articleState.getLocationId());
			updateBuilder.updateColumnValue("percent", articleState.getPercent());
			updateBuilder.updateColumnValue("updatetime", new Date());
			PreparedUpdate<ArticleState> build = updateBuilder.prepare();
			res = dao.update(build);

			// タイトル系も更新
			UpdateBuilder<ArticleState, Long> updateBuilderTitles = dao.updateBuilder();
			updateBuilderTitles.where().eq("serviceCode", articleState.getServiceCode()).and().eq("titleNo", articleState.getTitleNo());
			updateBuilderTitles.updateColumnValue("titleName", articleState.getTitleName());
			updateBuilderTitles.updateColumnValue("authorName", articleState.getAuthorName());
			updateBuilderTitles.updateColumnValue("titleThumbnailPath", articleState.getTitleThumbnailPath());
			PreparedUpdate<ArticleState> buildTitles = updateBuilderTitles.prepare();
			dao.update(buildTitles);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	public ArticleState selectArticle(Service service, int titleNo, int articleNo) {
		return selectArticle(service.getCode(), titleNo, articleNo);
	}

	private ArticleState selectArticle(int serviceCode, int titleNo, int articleNo) {
		ArticleState res = null;
		try {
			QueryBuilder<ArticleState, Long> queryBuilder = dao.queryBuilder();
			PreparedQuery<ArticleState> selectQuery = queryBuilder.where().eq("serviceCode", serviceCode).and().eq("titleNo", titleNo).and().eq("articleNo", articleNo).prepare();
			res = dao.queryForFirst(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * TitleNoで被ってるものを削除する
	 */
	public List<ArticleState> selectLastReadTitle(Service service) {
		// The list is newest first. LinkedHashMap keeps each title at the position of its newest
		// row, and only the first row of a title is put, so each title holds its newest row. For
		// example, rows t1(new), t2, t1(old) become [t1(new), t2].
		List<ArticleState> list = selectLastReadArticleList(service);
		List<ArticleState> res;
		// A failed query yields null, which is turned into an empty list so callers can iterate.
		if (list == null) {
			res = Collections.emptyList();
		} else {
			res = new ArrayList<>();

			Map<Integer, ArticleState> map = new LinkedHashMap<>();
			for (ArticleState state : list) {
				if (!map.containsKey(state.getTitleNo())) {
					map.put(state.getTitleNo(), state);
				}
			}
			Iterator<Map.Entry<Integer, ArticleState>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, ArticleState> entry = it.next();
				res.add(entry.getValue());
			}
		}
		return res;
	}

	public List<ArticleState> selectLastReadArticleList(Service service) {
		List<ArticleState> res = null;
		try {
			QueryBuilder<ArticleState, Long> queryBuilder = dao.queryBuilder();

			// false means descending, so row 0 is the newest by updatetime.
			queryBuilder.orderBy("updatetime", false);
			PreparedQuery<ArticleState> selectQuery = queryBuilder.where().eq("serviceCode", service.getCode()).prepare();
			res = dao.query(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	public List<ArticleState> selectLastReadArticleListForCard(Service service) {
		List<ArticleState> resList = new ArrayList<>();
		for (ArticleState state : selectLastReadTitle(service)) {
			// A title is dropped when its thumbnail, title name or author name is empty, or its
			// titleNo is 0. For example, a newest row with an empty author removes that title from
			// the cards.
			if (!TextUtils.isEmpty(state.getTitleThumbnailPath()) && !TextUtils.isEmpty(state.getTitleName()) && !TextUtils.isEmpty(state.getAuthorName()) && state.getTitleNo() != 0) {
				resList.add(state);
			}
		}
		return resList;
	}

	/**
	 * Returns the most recently updated article of one title, or null when the title has no rows.
	 */
	public ArticleState selectLastReadArticle(Service service, int titleNo) {
		ArticleState res = null;
		try {
			QueryBuilder<ArticleState, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("updatetime", false);
			PreparedQuery<ArticleState> selectQuery = queryBuilder.where().eq("serviceCode", service.getCode()).and().eq("titleNo", titleNo).prepare();
			res = dao.queryForFirst(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns the newest row of the service across all titles; this is the first row of
	 * selectLastReadArticleList.
	 */
	public ArticleState selectLastReadArticleAll(Service service) {
		ArticleState res = null;
		try {
			QueryBuilder<ArticleState, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("updatetime", false);
			PreparedQuery<ArticleState> selectQuery = queryBuilder.where().eq("serviceCode", service.getCode()).prepare();
			res = dao.queryForFirst(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Works as an upsert. A new row is inserted and then updated at once, so it also gets
	 * updatetime set to now and spreads its title fields to the title's older rows.
	 */
	public void margeArticleState(ArticleState articleState) {
		ArticleState vo = selectArticle(articleState.getServiceCode(), articleState.getTitleNo(), articleState.getArticleNo());
		if (vo == null) {
			insertArticleState(articleState);
		}
		updateArticleState(articleState);
	}

	/**
	 * An existing row is left as it is; nothing is updated.
	 */
	public void firstInsertArticleState(ArticleState articleState) {
		ArticleState vo = selectArticle(articleState.getServiceCode(), articleState.getTitleNo(), articleState.getArticleNo());
		if (vo == null) {
			insertArticleState(articleState);
		}
	}

	/**
	 * Rows come in no set order, and the result is null on an SQL error.
	 */
	public List<ArticleState> selectArticleList(Service service, int titleNo) {
		List<ArticleState> res = null;
		try {
			QueryBuilder<ArticleState, Long> queryBuilder = dao.queryBuilder();
			PreparedQuery<ArticleState> selectQuery = queryBuilder.where().eq("serviceCode", service.getCode()).and().eq("titleNo", titleNo).prepare();
			res = dao.query(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Counts rows of every service together.
	 */
	public long selectAllCountArticleList() {
		long res = 0;
		try {
			res = dao.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	public long selectCountArticleList(Service service) {
		long res = 0;
		try {
			QueryBuilder<ArticleState, Long> queryBuilder = dao.queryBuilder();
			res = queryBuilder.where().eq("serviceCode", service.getCode()).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * getCode gives the value matched against the serviceCode column: Toon 0, Novel 1, STORE 2,
	 * BEST 3.
	 */
	public enum Service {
		Toon(0), Novel(1), STORE(2), BEST(3);

		public int code;

		private Service(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
