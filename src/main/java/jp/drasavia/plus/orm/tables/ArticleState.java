/*
 * Maps one ORMLite row that holds the reading state of one article: its identifying numbers,
 * optional title, author and thumbnail texts, a state code, a location id, a percent value, an
 * update time and a boolean flag. Two constructors build instances, and the shorter one delegates
 * to the longer. Every persisted field except id has a getter and setter pair, so callers can load
 * a row, change fields and write it back.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class ArticleState {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * serviceCode, titleNo and articleNo form the unique combination, so at most one state row
     * exists for each service/title/article triple. Changing any of the three through the setters
     * before an update changes which article the row stands for.
     */
    @DatabaseField(uniqueCombo = true)
    private int serviceCode;

    @DatabaseField(uniqueCombo = true)
    private int titleNo;

    @DatabaseField(uniqueCombo = true)
    private int articleNo;

    @DatabaseField
    private String titleName;

    @DatabaseField
    private String authorName;

    @DatabaseField
    private String titleThumbnailPath;

    @DatabaseField
    private int state;

    @DatabaseField
    private int locationId;

    @DatabaseField
    private int percent;

    @DatabaseField
    private Date updatetime;

    @DatabaseField
    private boolean bcFlg;


    public ArticleState() {
    }
    /**
     * updateDate is stored in the updatetime field and _bBestChallengeFlg in bcFlg; id is left for
     * ORMLite to generate on insert.
     */
    public ArticleState(int serviceCode, int titleNo, int articleNo,  String titleName, String authorName, String titleThumbnailPath, int state, int locationId, int percent, Date updateDate,  boolean _bBestChallengeFlg) {

    	this.serviceCode = serviceCode;
        this.titleNo = titleNo;
        this.articleNo = articleNo;
        this.titleName = titleName;
        this.authorName = authorName;
        this.titleThumbnailPath = titleThumbnailPath;
        this.state = state;
        this.locationId = locationId;
        this.percent = percent;
        this.updatetime = updateDate;
        this.bcFlg = _bBestChallengeFlg;
    }
    public ArticleState(int serviceCode, int titleNo, int articleNo, int state, int locationId, int percent, Date updateDate,  boolean _bBestChallengeFlg) {
    	// Passes empty strings, not null, for titleName, authorName and titleThumbnailPath, so
    	// their getters return "" until the setters fill them; for example, new ArticleState(1,
    	// 10, 3, 0, 0, 50, now, false) gives titleName "" and percent 50.
    	this(serviceCode, titleNo, articleNo, "", "", "",  state, locationId, percent, updateDate, _bBestChallengeFlg);
    }

    public int getServiceCode() {
        return this.serviceCode;
    }
    public void setServiceCode(int serviceCode){
    	this.serviceCode = serviceCode;
    }

    public int getTitleNo() {
        return this.titleNo;
    }
    public void setTitleNo(int titleNo){
    	this.titleNo = titleNo;
    }

    public int getArticleNo() {
        return this.articleNo;
    }
    public void setArticleNo(int articleNo){
    	this.articleNo = articleNo;
    }

    public int getState() {
        return this.state;
    }
    public void setState(int state){
    	this.state = state;
    }

    public int getLocationId() {
        return this.locationId;
    }
    public void setLocationId(int locationId){
    	this.locationId = locationId;
    }

    public int getPercent() {
        return this.percent;
    }
    public void setPercent(int percent){
    	this.percent = percent;
    }

    public Date getUpdatetime() {
        return this.updatetime;
    }
    public void setUpdatetime(Date updatetime){
    	this.updatetime = updatetime;
    }

    public String getTitleName() {
        return this.titleName;
    }
    public void setTitleName(String titleName){
    	this.titleName = titleName;
    }

    public String getAuthorName() {
        return this.authorName;
    }
    public void setAuthorName(String authorName){
    	this.authorName = authorName;
    }

    public String getTitleThumbnailPath() {
        return this.titleThumbnailPath;
    }
    public void setTitleThumbnailPath(String titleThumbnailPath){
    	this.titleThumbnailPath = titleThumbnailPath;
    }
    public boolean isBcFlg() {
		return bcFlg;
	}

	public void setBcFlg(boolean bcFlg) {
		this.bcFlg = bcFlg;
	}

    /**
     * Leaves out serviceCode, the text fields and bcFlg, so two rows that differ only in those
     * fields print the same text.
     */
    @Override
    public String toString() {
        return "titleNo : " + this.titleNo + "," +
                "articleNo : " + this.articleNo + "," +
                "state : " + this.state + "," +
                "locationId : " + this.locationId + "," +
                "percent : " + this.percent + "," +
                "updatetime : " + this.updatetime;
    }
}
