/*
 * Three consecutive int indices, 0 to 2, name where a screen event happened; callers inline these
 * at compile time.
 */
package jp.drasavia.plus.data.constant;

public class NClick {

	// 詳細ページのNClickIndexに対しての表示のNClickIndex値
	public static final int DETAIL_MENU 		= 0;	// 詳細ページ:Menu部分ドロワーメニューを開いた時
	public static final int DETAIL_TAIL 		= 1;	// 詳細ページ:Tail部分ListViewの最後まで行った時
	public static final int STORE_DETAIL_MENU = 2;	// 作品詳細:Menu部分ドロワーメニューを開いた時
}
