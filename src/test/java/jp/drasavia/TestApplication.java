package jp.drasavia;

import jp.drasavia.core.BaseDrasaviaApplication;
import jp.drasavia.manager.DatabaseManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.orm.DatabaseInfo;

/** The foundation's part of the app's start (preferences and database), for tests of the foundation alone. */
public class TestApplication extends BaseDrasaviaApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceManager.instance.init(this);
		DatabaseManager.init(this, "comicodb.db", 9, DatabaseInfo.getCreateTables(), DatabaseInfo.getUpgradeTables(), null);
	}

	@Override public void clearAccount() {}
	@Override public String getStringUserInfo() { return ""; }
	@Override public void saveClashToken() {}
	@Override public void saveClashRefreshToken() {}
	@Override public void saveReminderPopupTime7Days() {}
}
