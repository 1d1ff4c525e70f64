/*
 * Wraps an ORMLite SQLite helper in a singleton that init must build before getIns is used. init
 * adds CacheTable to the caller's create and update lists and keeps those lists. onCreate builds
 * every table in the create list. onUpgrade first tries to create each table in the update list,
 * then runs each alter query whose version threshold is at or above the stored database version.
 */
package jp.drasavia.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

import jp.drasavia.cache.CacheTable;
import jp.drasavia.utils.du;

public class DatabaseManager extends OrmLiteSqliteOpenHelper {
	private static DatabaseManager ins = null;
	public static DatabaseManager getIns(){
		// Calling this before init throws instead of returning null.
		if(ins == null){throw new NullPointerException();}
		return ins;
	}

	/**
	 * 初期設定
	 * @param context
	 * @param db_name
	 * @param db_version
	 */
	public static void init(final Context context,
			final String db_name,
			final int db_version,
			final ArrayList<Class<?>> list_crate_table_class,
			final ArrayList<Class<?>> list_update_table_class,
			final ArrayList<QueryAlterTable> list_alter_table_query
			){

		// The caller's own lists are changed, and a repeated init adds CacheTable to them again.
		list_crate_table_class.add(CacheTable.class);

		list_update_table_class.add(CacheTable.class);

		// Only the first init builds the helper; later calls leave the name, version and lists of
		// the first call in place.
		if(ins==null) ins = new DatabaseManager(context, db_name, db_version, list_crate_table_class, list_update_table_class,list_alter_table_query);

	}

	private String mDatabaseName = null;
	private int mDatabaseVersion = 0;
	private ArrayList<Class<?>> mListCreateTableClass = null;
	private ArrayList<Class<?>> mListUpdateTableClass = null;
	private ArrayList<QueryAlterTable> mListAlterTableQuery = null;
	private DatabaseManager(final Context context,
			final String db_name,
			final int db_version,
			final ArrayList<Class<?>> list_create_table_class,
			final ArrayList<Class<?>> list_update_table_class,
			final ArrayList<QueryAlterTable> list_alter_table_query
			) {
		// No cursor factory is passed, so the default one is used.
		super(context, db_name, null, db_version);

		this.mDatabaseName = db_name;
		this.mDatabaseVersion = db_version;
		this.mListCreateTableClass = list_create_table_class;
		this.mListUpdateTableClass = list_update_table_class;
		this.mListAlterTableQuery = list_alter_table_query;

	}

	@Override
	public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
		du.i("------ onCreate DataBase ------");
		try {
			// One failing table stops the rest; the exception rolls the creation back, so the next
			// open creates every table again. onUpgrade instead keeps going per table.
			for(final Class<?> tableClas : mListCreateTableClass) TableUtils.createTable(connectionSource, tableClas);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
		du.v("------ onUpgrade DataBase ------",oldVersion,newVersion);

		for(final Class<?> tableClas : mListUpdateTableClass){
			// Each table gets its own try, so a table that cannot be created does not stop the
			// rest or the alter queries.
			try {
				TableUtils.createTable(connectionSource, tableClas);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}


		//DBのalter処理
		if(mListAlterTableQuery != null){
			for(final QueryAlterTable d : mListAlterTableQuery){

				try{
					// A DAO for the target class runs the raw SQL; an SQLException logs the entry
					// and moves on to the next query.
					final Dao dao = getDao(d.targetTable);
					// For example, a query with oldVersion 3 runs when upgrading from version 1, 2
					// or 3, but not from 4.
					if(oldVersion <= d.oldVersion){
						dao.executeRaw(d.alterQuery);
					}
				}catch(final SQLException e){

					du.v("Fail alterQuery targetTable + " + d.targetTable.getSimpleName());
					du.v("Fail alterQuery alterQuery + " + d.alterQuery);
					du.v("Fail alterQuery oldVersion + " + d.oldVersion);
					e.printStackTrace();
				}

			}
		}


	}


	/**
	 * One ALTER statement, tied to the entity class whose DAO runs it and to the highest old
	 * version that still needs it.
	 */
	public static class QueryAlterTable{
		public Class<?> targetTable;
		public int oldVersion;
		public String alterQuery;

		public QueryAlterTable(final Class<?> _targetTable,final int _oldVersion,final String _alterQuery){
			this.targetTable = _targetTable;
			this.oldVersion = _oldVersion;
			this.alterQuery = _alterQuery;
		}
	}

}
