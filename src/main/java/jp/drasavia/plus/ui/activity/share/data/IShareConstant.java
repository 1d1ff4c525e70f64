/*
 * Share type names, the UTF-8 encoding name, share-page URL templates and message templates. Each
 * %s is filled by position; for example, in TWITTER_SHARE the first placeholder is the url
 * parameter and the second the text, while LINE_SHARE has no placeholder.
 */
package jp.drasavia.plus.ui.activity.share.data;

public interface IShareConstant {
	public static final String TYPE_FACEBOOK = "FACEBOOK";
	public static final String TYPE_TWITTER = "TWITTER";
	public static final String ENC_UTF8 = "utf-8";
	public static final String FACEBOOK_SHARE = "http://m.facebook.com/sharer.php?u=%s";
	public static final String TWITTER_SHARE = "http://twitter.com/share?url=%s&text=%s";
	public static final String LINE_SHARE = "http://line.naver.jp/msg/text/";
	public static final String TWITTER_FACEBOOK_ALL_SHARE_FORMAT = "%s %s #drasavia ";
	public static final String TWITTER_FACEBOOK_SHARE_FORMAT = "drasavia - %s | %s %s #drasavia";
	public static final String LINE_SHARE_FORMAT = "drasavia - %s | %s %s";
	public static final String LINE_ALL_SHARE_FORMAT = "%s %s";
	public static final String DETAIL_SHARE_FORMAT = "%s \n %s \n %s #drasavia #%s";
	public static final String IMAGE_CUT_SHARE_FORMAT = "%s \n %s \n #drasavia #%s \n%s";
}
