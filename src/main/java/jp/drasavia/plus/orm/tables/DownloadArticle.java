/*
 * Maps one ORMLite row that describes a downloaded article: title and article numbers with their
 * names, a thumbnail string, an image path and the download date. Every field, id included, has a
 * public getter and setter. The field declarations come after the accessors, which has no effect
 * on ORMLite.
 */
package jp.drasavia.plus.orm.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class DownloadArticle{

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
	public String getTitleName() {
		return titleName;
	}
	public void setTitleName(String titleName) {
		this.titleName = titleName;
	}
	public int getArticleNo() {
		return articleNo;
	}
	public void setArticleNo(int articleNo) {
		this.articleNo = articleNo;
	}
	public String getArticleThm() {
		return articleThm;
	}
	public void setArticleThm(String articleThm) {
		this.articleThm = articleThm;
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
	 * id is a boxed Long, so it is null on a new instance until ORMLite fills it on insert.
	 */
	@DatabaseField(generatedId = true)
	private Long id;
	/**
	 * titleNo and articleNo form the unique combination, so the table allows one row for each
	 * title/article pair.
	 */
	@DatabaseField(uniqueCombo = true)
	private int titleNo;
	@DatabaseField
	private String titleName;
	@DatabaseField(uniqueCombo = true)
	private int articleNo;
	@DatabaseField
	private String articleThm;
	@DatabaseField
	private String articleImagePath;
	@DatabaseField
	private String articleName;
	@DatabaseField
	private Date downloadDt;
}
