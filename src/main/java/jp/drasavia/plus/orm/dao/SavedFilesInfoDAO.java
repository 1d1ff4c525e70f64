/*
 * Records file paths with an expiration time in milliseconds and deletes the files once that time
 * has passed. renewFilePath inserts or updates a path's row, and removeFilePath drops it.
 * clearFiles deletes every file whose expiration is earlier than now, then removes those rows. One
 * instance is shared through getIns until destory clears it, and database errors are printed, not
 * thrown.
 */
package jp.drasavia.plus.orm.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.plus.orm.tables.SavedFilesInfo;

public class SavedFilesInfoDAO {
	private static SavedFilesInfoDAO instance;

	/**
	 * Not synchronized, so threads racing on the first call may each build an instance.
	 */
	public static SavedFilesInfoDAO getIns() {
		if (instance == null) {
			instance = new SavedFilesInfoDAO();
		}
		return instance;
	}

	/**
	 * Drops the DAO and the singleton, so the next getIns builds a fresh instance.
	 */
	public static void destory() {
		if (instance != null) {
			instance.mDAO = null;
			instance = null;
		}
	}

	public Dao<SavedFilesInfo, Long> mDAO;
	public SavedFilesInfoDAO() {
		try {
			mDAO = DatabaseManager.getIns().getDao(SavedFilesInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	private void insertSavedFilesInfo(SavedFilesInfo fileInfoState) {
		try {
			mDAO.create(fileInfoState);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private int updateSavedFilesInfo(SavedFilesInfo fileInfoState) {
		int res = 0;
		try {
			UpdateBuilder<SavedFilesInfo, Long> updateBuilder = mDAO.updateBuilder();
			// update the expiration time
			updateBuilder.where().eq("pathFile", fileInfoState.getpathFile());
			updateBuilder.updateColumnValue("expirationTimeMillis", fileInfoState.getExpirationTimeMillis());
			res = mDAO.update(updateBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return res;
	}

	private SavedFilesInfo selectSavedFilesInfo(String path) {
		SavedFilesInfo res = null;
		try {
			QueryBuilder<SavedFilesInfo, Long> queryBuilder = mDAO.queryBuilder();
			PreparedQuery<SavedFilesInfo> selectQuery = queryBuilder.where().eq("pathFile", path).prepare(); 
			// First row for the path, or null when it is absent or the query fails.
			res = mDAO.queryForFirst(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return res;
	}

	private int removeSavedFilesInfo(SavedFilesInfo fileInfoState) {
		int res = 0;
		try {
			DeleteBuilder<SavedFilesInfo, Long> deleteBuilder = mDAO.deleteBuilder();
			deleteBuilder.where().eq("pathFile", fileInfoState.getpathFile());
			res = mDAO.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns null, not an empty list, if the query throws.
	 */
	public List<SavedFilesInfo> selectAllFilesInfo() {
		List<SavedFilesInfo> res = null;
		try {
			QueryBuilder<SavedFilesInfo, Long> queryBuilder = mDAO.queryBuilder();
			PreparedQuery<SavedFilesInfo> selectQuery = queryBuilder.prepare(); 
			res = mDAO.query(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return res;
	}

	private List<SavedFilesInfo> selectExpiredFilesInfo() {
		List<SavedFilesInfo> res = null;
		try {
			QueryBuilder<SavedFilesInfo, Long> queryBuilder = mDAO.queryBuilder();
			// Strictly earlier than now: a row whose expiration equals the current millisecond is
			// kept.
			PreparedQuery<SavedFilesInfo> selectQuery = queryBuilder.where().lt("expirationTimeMillis", System.currentTimeMillis()).prepare();
			res = mDAO.query(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return res;
	}

	private int removeExpiredFilesInfo() {
		int res = -1;
		try {
			DeleteBuilder<SavedFilesInfo, Long> queryBuilder = mDAO.deleteBuilder();
			// Same strict cutoff as selectExpiredFilesInfo, but read at its own moment; returns
			// the deleted count, or -1 on failure.
			queryBuilder.where().lt("expirationTimeMillis", System.currentTimeMillis());

			PreparedDelete<SavedFilesInfo> selectQuery = queryBuilder.prepare();
			res = mDAO.delete(selectQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return res;
	}

	public void renewFilePath(String path, long deleteTime) {
		try {
			SavedFilesInfo info = new SavedFilesInfo(path, deleteTime);
			// Upsert keyed by path: inserts when no row exists, otherwise writes only the
			// expiration carried by the object built from deleteTime.
			SavedFilesInfo vo = selectSavedFilesInfo(info.getpathFile());

			if(vo == null) {
				insertSavedFilesInfo(info);
			} else {
				updateSavedFilesInfo(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeFilePath(String path) {
		try {
			SavedFilesInfo info = new SavedFilesInfo(path);
			SavedFilesInfo vo = selectSavedFilesInfo(info.getpathFile());

			// Deletes only when a row with that path exists; unknown paths are ignored.
			if (vo != null) {
				removeSavedFilesInfo(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearFiles() {
		try {
			List<SavedFilesInfo> list = selectExpiredFilesInfo();

			if(list != null && list.size() > 0) {
				for(SavedFilesInfo info : list) {
					File file = new File(info.getpathFile());
					// Files already gone are skipped, and the rows below are removed whatever
					// delete() returns.
					if(file.exists()) {
						file.delete();
					}
				}
				// Rows are removed after the files, since their paths are needed to find the
				// files.
				removeExpiredFilesInfo();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
