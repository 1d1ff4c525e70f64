/*
 * Maps one ORMLite row that records a read article: the service, title and volume numbers that
 * identify it, the title and article names and thumbnails, the author, a flag string and a
 * modification date. All values come in through the full constructor and are read back through
 * getters only. No setters exist, so a changed record means building a new instance.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class ArticleReadHistory {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * serviceCode, volumeNo and titleNo together form one unique combination, so the table holds
     * at most one row for each service/title/volume triple, and an insert that repeats a triple
     * fails.
     */
    @DatabaseField(uniqueCombo = true)
    private int serviceCode;

    @DatabaseField(uniqueCombo = true)
    private int volumeNo;

    @DatabaseField(uniqueCombo = true)
    private int titleNo;

    @DatabaseField
    private String titleName;

    @DatabaseField
    private String titleThumnail;

    @DatabaseField
    private int articleNo;

    @DatabaseField
    private String articleName;

    @DatabaseField
    private String articleThumnail;

    @DatabaseField
    private String author;

    @DatabaseField
    private String appIgnoreFlg;

    @DatabaseField
    private Date modiDate;


    /**
     * ORMLite uses this constructor to build instances for query results.
     */
    public ArticleReadHistory() {
    }

    /**
     * The arguments take titleNo before volumeNo, unlike the field order; each one is copied to
     * its matching field, and id stays 0 until ORMLite assigns it on create.
     */
    public ArticleReadHistory( int _serviceCode,int _titleNo, int _volumeNo, String _titleName, String _titleThumbnail, int _articleNo, String _articleName, String _articleThumbnail, String _author, String _appIgnoreFlg, Date _modiDate) {
    	this.serviceCode = _serviceCode;
        this.volumeNo = _volumeNo;
        this.titleNo = _titleNo;
        this.titleName = _titleName;
        this.titleThumnail = _titleThumbnail;
        this.articleNo = _articleNo;
        this.articleName = _articleName;
        this.articleThumnail = _articleThumbnail;
        this.author = _author;
        this.appIgnoreFlg = _appIgnoreFlg;
        this.modiDate = _modiDate;
    }

    @Override
    public String toString() {
        return  "ArticleReadHistory Table[" +
        		"serviceCode" + this.serviceCode +
        		"id=" + this.id +
                ",volumeNo=" + this.volumeNo +  "," +
                "titleNo=" + this.titleNo + "," +
                "titleName=" + this.titleName + "," +
                "titleThumnail=" + this.titleThumnail + "," +
                "articleNo=" + this.articleNo +  "," +
                "articleName=" + this.articleName +  "," +
                "articleThumnail=" + this.articleThumnail +  "," +
                "modiDate=" + this.modiDate + "]";
    }

	public int getId() {
		return id;
	}

	public int getServiceCode() {
		return serviceCode;
	}

	public int getVolumeNo() {
		return volumeNo;
	}

	public int getTitleNo() {
		return titleNo;
	}

	public String getTitleName() {
		return titleName;
	}

	public String getTitleThumnail() {
		return titleThumnail;
	}

	public int getArticleNo() {
		return articleNo;
	}

	public String getArticleName() {
		return articleName;
	}

	public String getArticleThumnail() {
		return articleThumnail;
	}

	public String getAuthor() {
		return author;
	}

	public String getAppIgnoreFlg() {
		return appIgnoreFlg;
	}

	public Date getModiDate() {
		return modiDate;
	}

}
