/*
 * Maps one ORMLite row that links a saved file path to an expiry time in milliseconds; both values
 * are set only through the constructors.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//動画のダウンロードファイル情報を管理するテーブル
@DatabaseTable
public class SavedFilesInfo {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * uniqueCombo on this single field makes pathFile unique by itself, so each path has at most
     * one row.
     */
    @DatabaseField(uniqueCombo = true)
    private String pathFile;

    // キャッシュの有効期限
    @DatabaseField
    private long expirationTimeMillis;

    public SavedFilesInfo() {
    }

    public SavedFilesInfo(String _pathVideoFile) {
    	// Delegates with 0 as the expiry time.
    	this(_pathVideoFile, 0);
    }

    public SavedFilesInfo(String _pathVideoFile, long _timeUpdate) {
    	this.pathFile = _pathVideoFile;
    	this.expirationTimeMillis = _timeUpdate;
    }

    public String getpathFile() {
        return this.pathFile;
    }

    public long getExpirationTimeMillis() {
    	return this.expirationTimeMillis;
    }

    @Override
    public String toString() {
        return "pathFile : " + this.pathFile + "," +
                "expirationTimeMillis : " + this.expirationTimeMillis;
    }
}
