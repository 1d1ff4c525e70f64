package jp.drasavia.core;

/**
 * アプリケーションの状態を格納しておくクラス。
 */
public class State {

	/* スマフォ動作かタブレット動作か */
	public static boolean isSmartphone = true;

	/* コミコ通常かコミコプラスか */
	public static boolean isPLUS = false;
}
