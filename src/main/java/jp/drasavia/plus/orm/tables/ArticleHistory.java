/*
 * Maps one ORMLite table row that holds a generated id and an article number stored as text; the
 * constructors fill it, the getters read it, and toString gives a one-line dump.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class ArticleHistory {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String articleNo;

    /**
     * ORMLite uses this constructor to build instances when it reads rows.
     */
    public ArticleHistory() {
    }

    public ArticleHistory(String _articleNo)
    {
    	this.articleNo = _articleNo;
    }
    public ArticleHistory(int _id, String _articleNo) {
        this.id = _id;
        this.articleNo = _articleNo;
    }

    public int getId() {
        return this.id;
    }

    public String getArticleNo() {
        return this.articleNo;
    }

    public void setArticleNo(String articleNo) {
        this.articleNo = articleNo;
    }

    @Override
    public String toString() {
        return "id : " + this.id + ","
                + "articleNo : " + this.articleNo;
    }
}
