/*
 * Reads, filters and deletes downloaded-article rows through ORMLite DAOs taken from
 * DatabaseManager. Any row whose downloadDt is at or before Utils.getDBDeleteDate() counts as
 * expired. Lookups return only unexpired rows, while selectTitleNoList and deleteLimitedAllArticle
 * first purge expired rows, and the latter also clears their cached files through DiskLruCache.
 * Static helpers scan an already fetched list for an articleNo, and one instance is shared through
 * getInstance. SQLExceptions are printed and swallowed, so callers get an empty list, zero or no
 * effect instead of an error.
 */
package jp.drasavia.plus.orm.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.orm.tables.DownloadArticleImage;
import jp.drasavia.plus.ui.download.activity.DiskLruCache;
import jp.drasavia.plus.ui.download.activity.Utils;

/**
 *
 * ダウンロードアクセス
 */
public class DownloadDAO {

	private static DownloadDAO instance;

	/**
	 * Lazily creates the shared instance; synchronized so concurrent first calls build only one,
	 * and only the first caller's context is ever passed on.
	 */
	public static synchronized DownloadDAO getInstance(Context context) {
		if(instance == null)
			instance = new DownloadDAO(context);

		return instance;
	}

	private Dao<DownloadArticle, Long> downloadArticleDao;
	private Dao<DownloadArticleImage, Long> downloadArticleImageDao;

	public DownloadDAO(Context context) {
		try {
			downloadArticleDao = DatabaseManager.getIns().getDao(DownloadArticle.class);
			downloadArticleImageDao = DatabaseManager.getIns().getDao(DownloadArticleImage.class);
		} catch (SQLException e) {
			// On failure the error is only printed and both DAO fields stay null.
			e.printStackTrace();
		}
	}
	// DownloadArticle登録
	public void insertDownloadArticle(DownloadArticle vo) {
		try {
			downloadArticleDao.create(vo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// DownloadArticleImage登録
	public void insertDownloadArticle(DownloadArticleImage vo) {
		try {
			downloadArticleImageDao.create(vo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// DownloadArticle登録
	public void insertDownloadArticleImages(DownloadArticle vo) {
		// Writes to the article table exactly as insertDownloadArticle(DownloadArticle) does.
		try {
			downloadArticleDao.create(vo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	// DownloadArticle参照
	public List<DownloadArticle> selectAndDeleteLimitedArticle(int titleNo) {
		// Immutable empty list that is returned if the query throws.
		List<DownloadArticle> downLoadAriticleList = Collections.emptyList();
		try {
			QueryBuilder<DownloadArticle, Long> queryBuilder = downloadArticleDao.queryBuilder();
			// Only reads: rows of titleNo at or before the cutoff are filtered out but stay in the
			// table.
			PreparedQuery<DownloadArticle> selectQuery = queryBuilder.where().eq("titleNo", titleNo).and().gt("downloadDt", Utils.getDBDeleteDate()).prepare();
			downLoadAriticleList = downloadArticleDao.query(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return downLoadAriticleList;
	}

	// DownloadArticle参照
	public List<DownloadArticle> selectDownLoadContentImages(int titleNo, int articleNo) {
		List<DownloadArticle> downLoadAriticleList = Collections.emptyList();
		try {
			QueryBuilder<DownloadArticle, Long> queryBuilder = downloadArticleDao.queryBuilder();
			// Same cutoff filter as selectAndDeleteLimitedArticle, narrowed to one articleNo.
			PreparedQuery<DownloadArticle> selectQuery = queryBuilder.where().eq("titleNo", titleNo).and().eq("articleNo", articleNo).and().gt("downloadDt", Utils.getDBDeleteDate()).prepare();
			downLoadAriticleList = downloadArticleDao.query(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return downLoadAriticleList;
	}

	//DownloadArticle参照 ダウンロード一覧タイトル参照
	public List<DownloadArticle> selectTitleNoList() {
		List<DownloadArticle> downLoadAriticleList = Collections.emptyList();
		List<DownloadArticle> downLoadAriticleDistinctList = new ArrayList<DownloadArticle>();;
		// Read once so the purge and both queries use the same cutoff.
		Date limitDate = Utils.getDBDeleteDate();
		List<DownloadArticle> downLoadAriticleDistinctLists = new ArrayList<DownloadArticle>();;
		try {
			//期限切れデータを削除しとく
			DeleteBuilder<DownloadArticle, Long> queryDeleteBuilder = downloadArticleDao.deleteBuilder();
			queryDeleteBuilder.where().le("downloadDt",limitDate).prepare();
			// Removes expired rows for good; the queries below still filter by the same cutoff.
			downloadArticleDao.delete(queryDeleteBuilder.prepare());

			//select distinct from downloadArticle order by downloadDt desc
			QueryBuilder<DownloadArticle, Long> queryBuilder = downloadArticleDao.queryBuilder();
			// These rows carry only titleNo, so titleName is taken from the full rows fetched
			// next.
			PreparedQuery<DownloadArticle> selectQuery = queryBuilder.distinct().selectColumns("titleNo").orderBy("downloadDt",false).where().gt("downloadDt",limitDate).prepare();
			downLoadAriticleDistinctList = downloadArticleDao.query(selectQuery);

			//select * from downLoadAriticleList order by articleNo desc";
			queryBuilder = downloadArticleDao.queryBuilder();
			selectQuery = queryBuilder.orderBy("articleNo",false).where().gt("downloadDt",limitDate).prepare();
			downLoadAriticleList = downloadArticleDao.query(selectQuery);

			// Builds the result title by title, in the order of the distinct query. The first
			// matching article of a title (its highest articleNo) adds a header row with articleNo
			// 0, plus that article's titleNo and titleName, followed by the article itself. Later
			// matches add only the article. E.g. titles [5, 3] and articles 5/12, 3/9, 5/7 give
			// header 5, 5/12, 5/7, header 3, 3/9.
			for(DownloadArticle tmpvo : downLoadAriticleDistinctList) {
				int count = 0;
				for(DownloadArticle vo : downLoadAriticleList) {
					// A fresh list for each article row, so each pass adds nothing, the article
					// alone, or a header plus the article.
					downLoadAriticleDistinctList = new ArrayList<DownloadArticle>();
					if(vo.getTitleNo() == tmpvo.getTitleNo()) {
						if(count == 0) {
							DownloadArticle svo = new DownloadArticle();
							svo.setArticleNo(0);
							svo.setTitleNo(vo.getTitleNo());
							svo.setTitleName(vo.getTitleName());
							downLoadAriticleDistinctList.add(0,svo);
							downLoadAriticleDistinctList.add(vo);
							count++;
						}else{
							downLoadAriticleDistinctList.add(vo);
						}
					}
					downLoadAriticleDistinctLists.addAll(downLoadAriticleDistinctList);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Empty if any database step throws, since the grouping loop runs only after all three
		// succeed.
		return downLoadAriticleDistinctLists;
	}

	public int getDownloadTitleCount() {
		Date limitDate = Utils.getDBDeleteDate();
		QueryBuilder<DownloadArticle, Long> queryBuilder = downloadArticleDao.queryBuilder();
		int cnt = 0;
		try {
			// Counts distinct unexpired titleNo values; returns 0 on failure.
			PreparedQuery<DownloadArticle> selectQuery = queryBuilder.distinct().selectColumns("titleNo").orderBy("titleNo", true).where().gt("downloadDt",limitDate).prepare();
			List<DownloadArticle> downLoadAriticleDistinctList = downloadArticleDao.query(selectQuery);
			cnt = downLoadAriticleDistinctList.size();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return cnt;
	}

	public static boolean isArticleExists(Context context, int titleno, int articleNo) {
		boolean isArticleExists = false;
		// Goes through the shared instance and its cutoff filter, so an expired article counts as
		// absent.
		List<DownloadArticle> downLoadAriticleList = getInstance(context).selectAndDeleteLimitedArticle(titleno);

		if(downLoadAriticleList.size() != 0) {
			for(DownloadArticle vo : downLoadAriticleList) {
				if(vo.getArticleNo() == articleNo) {
					isArticleExists = true;
					break;
				}
			}
		}
		return isArticleExists;
	}

	/**
	 * Linear scan of a list the caller already fetched; the list must not be null.
	 */
	public static boolean isArticleExists(int articleNo ,List<DownloadArticle> downLoadAriticleList) {
		boolean isArticleExists = false;
		if(downLoadAriticleList.size() != 0) {
			for(DownloadArticle vo : downLoadAriticleList) {
				if(vo.getArticleNo() == articleNo) {
					isArticleExists = true;
					break;
				}
			}
		}
		return isArticleExists;
	}

	/**
	 * First row with the given articleNo, or null when none matches or the list is empty.
	 */
	public static DownloadArticle getArticleExists(int articleNo ,List<DownloadArticle> downLoadAriticleList) {
		if(downLoadAriticleList.size() != 0) {
			for(DownloadArticle vo : downLoadAriticleList) {
				if(vo.getArticleNo() == articleNo) {
					return vo;
				}
			}
		}
		return null;
	}


	public void deleteLimitedArticle(int titleNo, Integer... articleNoArray) {
		try {
			DeleteBuilder<DownloadArticle, Long> deleteBuilder = downloadArticleDao.deleteBuilder();
			// The cast hands the array elements to in() as the IN values; matching rows of titleNo
			// are deleted whatever their downloadDt.
			deleteBuilder.where().eq("titleNo", titleNo).and().in("articleNo", (Object[])articleNoArray).prepare();
			downloadArticleDao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<DownloadArticle> deleteLimitedAllArticle() {
		// One cutoff shared by the file cleanup, the row delete and the final query.
		Date limitDate = Utils.getDBDeleteDate();
		List<DownloadArticle> alldownLoadAriticleList  = new ArrayList<DownloadArticle>();
		try{
			QueryBuilder<DownloadArticle, Long> queryBuilder = downloadArticleDao.queryBuilder();
			PreparedQuery<DownloadArticle> selectQuery = queryBuilder.where().le("downloadDt",limitDate).prepare();
			//該当ｽるｱｲﾃﾑﾘｽﾄを取得
			List<DownloadArticle> downLoadAriticleList  = downloadArticleDao.query(selectQuery);

			//ｺﾐｯｸｷｬｯｼｭﾌｧｲﾙ削除処理
			for(DownloadArticle vo : downLoadAriticleList ){
				// Per expired article, clears its cache directory and its download JSON file, both
				// located from titleNo and articleNo.
				DiskLruCache.clearCacheFile(DiskLruCache.getDiskCacheDir(DrasaviaApplication.getIns(), vo.getTitleNo(), vo.getArticleNo()), true);
				File jsonFile = new File(DiskLruCache.getDownLoadJson(vo.getTitleNo(),vo.getArticleNo()));
				DiskLruCache.clearCacheDirectFile(jsonFile);
			}
			queryBuilder = downloadArticleDao.queryBuilder();
			selectQuery = queryBuilder.distinct().selectColumns("titleNo").where().le("downloadDt",limitDate).prepare();
			downLoadAriticleList  = downloadArticleDao.query(selectQuery);
			for(DownloadArticle vo : downLoadAriticleList ){
				// Then clears the cache path derived from each distinct expired titleNo, passing
				// false instead of true.
				DiskLruCache.clearCacheFile(DiskLruCache.getDiskCacheDir(DrasaviaApplication.getIns(),"", vo.getTitleNo()), false);
			}
			DeleteBuilder<DownloadArticle, Long> deleteBuilder = downloadArticleDao.deleteBuilder();
			deleteBuilder.where().le("downloadDt",limitDate).prepare();
			// Rows are deleted only after the files, because the expired rows are what locate the
			// files.
			downloadArticleDao.delete(deleteBuilder.prepare());

			//削除後、ﾘｽﾄを取得
			queryBuilder = downloadArticleDao.queryBuilder();
			selectQuery = queryBuilder.where().gt("downloadDt",limitDate).prepare();
			// The result is the unexpired rows; if any step throws, an empty list comes back and
			// files already cleared stay cleared.
			alldownLoadAriticleList = downloadArticleDao.query(selectQuery);

			} catch (SQLException e) {
				e.printStackTrace();
			}
		return alldownLoadAriticleList;
	}

	/**
	 * @name DownloadArticleComparator
	 * @description articleのソート処理
	 */
	public class DownloadArticleComparator implements Comparator<DownloadArticle> {
		/**
		 * Orders by ascending articleNo using comparisons rather than subtraction, which could
		 * overflow (e.g. Integer.MIN_VALUE minus 1); 7 against 12 gives -1. As an inner class, it
		 * needs an enclosing DownloadDAO instance.
		 */
		@Override
		public int compare(DownloadArticle o1, DownloadArticle o2) {
			int result      = 0;
			int articleNo1 = o1.getArticleNo();
			int articleNo2 = o2.getArticleNo();

			if(articleNo1 > articleNo2){
				result = 1;
			}else if(articleNo1 == articleNo2){
				result = 0;
			}else{
				result = -1;
			}
			return result;
		}
	}

}
