package jp.drasavia.cache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of the response cache: a cache key and the name of the file that holds its value.
 */
@DatabaseTable
public class CacheTable {

    /**
     * Assigned by the database on insert.
     */
    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String key;

    @DatabaseField
    private String fileName;

    /**
     * ORMLite needs a no-argument constructor to build rows when reading.
     */
    public CacheTable() {
    }

    public CacheTable(String _key, String _fileName) {
        this.key = _key;
        this.fileName = _fileName;
    }

    public String getFileName() {
        return this.fileName;
    }
}
