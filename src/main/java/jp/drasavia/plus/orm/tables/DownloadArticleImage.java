/*
 * Holds the title and article numbers, image path, article name and download date of one
 * downloaded article image, with a public getter and setter for each field.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * Unlike DownloadArticle, no field here is marked uniqueCombo, so several image rows may share one
 * title and article pair.
 */
public class DownloadArticleImage {

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public int getTitleNo() {
		return titleNo;
	}
	public void setTitleNo(int titleNo) {
		this.titleNo = titleNo;
	}
	public int getArticleNo() {
		return articleNo;
	}
	public void setArticleNo(int articleNo) {
		this.articleNo = articleNo;
	}
	public String getArticleImagePath() {
		return articleImagePath;
	}
	public void setArticleImagePath(String articleImagePath) {
		this.articleImagePath = articleImagePath;
	}
	public String getArticleName() {
		return articleName;
	}
	public void setArticleName(String articleName) {
		this.articleName = articleName;
	}
	public Date getDownloadDt() {
		return downloadDt;
	}
	public void setDownloadDt(Date downloadDt) {
		this.downloadDt = downloadDt;
	}
	
	/**
	 * id is a boxed Long, so it reads null until a value is set.
	 */
	@DatabaseField(generatedId = true)
	private Long id;
	@DatabaseField
	private int titleNo;
	@DatabaseField
	private int articleNo;
	@DatabaseField
	private String articleImagePath;
	@DatabaseField
	private String articleName;
	@DatabaseField
	private Date downloadDt;

}
