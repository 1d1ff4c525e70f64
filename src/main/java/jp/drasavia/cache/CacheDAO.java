/*
 * Maps cache keys to stored file names through an ORMLite DAO for CacheTable, taken from
 * DatabaseManager. insertCacheFileName adds a row and getCacheFileName reads the first row whose
 * "key" column matches, returning null when none is found. Errors are printed and swallowed.
 */
package jp.drasavia.cache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import jp.drasavia.manager.DatabaseManager;

public class CacheDAO {

    private static CacheDAO instance = null;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls build only one.
     */
    public static synchronized CacheDAO getIns() {
        if (instance == null) {
            instance = new CacheDAO();
        }
        return instance;
    }

    public CacheDAO(){
        // If the DAO lookup fails, dao stays null; later calls then throw inside their own try
        // blocks and only print the error.
        try {
            dao =  DatabaseManager.getIns().getDao(CacheTable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Dao<CacheTable, Long> dao = null;

    public  void insertCacheFileName(final String key, final String file_name) {

        CacheTable dto = new CacheTable(key, file_name);

        try {
            // Creates a new row on every call, so inserting the same key twice stores two rows.
            dao.create(dto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public  String getCacheFileName(String key) {
        CacheTable res = null;
        String ret = null;

        try {
            QueryBuilder<CacheTable, Long> queryBuilder = dao.queryBuilder();
            // queryForFirst returns one row even if several match, so a duplicated key resolves to
            // whichever row the database returns first.
            PreparedQuery<CacheTable> selectQuery = queryBuilder.where().eq("key", key).prepare();
            res = dao.queryForFirst(selectQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(res != null){
            ret = res.getFileName();
        }

        return ret;
    }
}
