/*
 * Maps one ORMLite row that pairs a string key with string content under a generated id; both key
 * and content can be replaced through setters after construction.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class BCookei {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * No unique constraint is declared on key, so the table can hold several rows with the same
     * key.
     */
    @DatabaseField
    private String key;

    @DatabaseField
    private String content;

    public BCookei() {
    }

    public BCookei(String _key, String _content) {
        this.key = _key;
        this.content = _content;
    }

    public int getId() {
        return this.id;
    }

    public String getKey() {
        return this.key;
    }
    public void setKey(String _key){
    	this.key = _key;
    }

    public String getContent() {
        return this.content;
    }
    public void setContent(String _content){
    	this.content = _content;
    }

    @Override
    public String toString() {
        return "key : " + this.key + "," +
                "content : " + this.content;
    }
}
