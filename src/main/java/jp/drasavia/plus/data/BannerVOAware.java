/*
 * Read-only view of a banner's title, status, target numbers and link.
 */
package jp.drasavia.plus.data;

public  interface BannerVOAware {
	public String getTitle();
	public int getStatus();
	public int getTitleNo();
	public int getArticleNo();
	public String getWebUrl();
}
