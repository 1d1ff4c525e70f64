package jp.velvaro.mdbooks.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * ZIP形式のコンテンツを読み込むためのインターフェースです。
 */
@Keep
@KeepClassMembers
public interface ContentReader extends Closeable {

	/**
	 * リスナーを設定します。
	 * @param listener リスナー
	 */
	public void setListener(Listener listener);

	/**
	 * コンテンツの読み込みを開始します。
	 * @return 正常に開始できた場合は true
	 */
	public boolean open() throws IOException;

	/**
	 * 全てのコンテンツの読み取りが完了しているなら true を返します。
	 * @return 読み取りが完了しているなら true
	 */
	public boolean isCompletion();

	/**
	 * 読み取り済みのコンテンツに含まれる項目のうちファイルだけの数を返します。
	 * @return 読み取り済みの項目数
	 */
	public int getItemCount();

	/**
	 * 読み取り済みのコンテンツに含まれる項目のうちファイルのファイル名を返します。
	 * @return 項目の一覧
	 */
	public List<String> getItemNames();

	/**
	 * 指定したファイル名のデータが読み取り済みのコンテンツに含まれるなら true を返します。
	 * @param name 項目のファイル名
	 * @return ZIP内に含まれるなら true
	 */
	public boolean containsItem(String name);

	/**
	 * 指定したファイルの内容を表す InputStream を取得します。
	 * @param name ZIP内のファイル名
	 * @return ファイルの読み取りに成功したなら InputStream のインスタンス、失敗したなら null
	 */
	public InputStream getItemStream(String name);


	/**
	 * イベントを通知するリスナーのインターフェースです。
	 */
	@Keep
	@KeepClassMembers
	public interface Listener {

		/**
		 * ZIP内に読み込み可能な項目が追加された場合に呼び出されます。
		 * @param itemCount ZIP内に含まれる項目数
		 */
		public void onAddItem(int itemCount);
	}
}
