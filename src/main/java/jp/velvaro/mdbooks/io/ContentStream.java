package jp.velvaro.mdbooks.io;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * コンテンツの読み取り先となるストリームを実装するためのインターフェースです。
 */
@Keep
@KeepClassMembers
public interface ContentStream extends Closeable {

	/**
	 * リスナーを設定します。
	 * @param listener リスナー
	 */
	public void setListener(Listener listener);

	/**
	 * ストリームの長さを返します。
	 * @return ストリームの長さ(バイト)
	 */
	public long length()
			throws IOException;

	/**
	 * ストリームを読み取り、読み取ったバイト数を返します。
	 * @param result 結果を格納するバッファ
	 * @param position 読み取りを開始するデータの位置
	 * @return 読み取ったバイト数
	 * @throws IOException 入出力エラーが発生した場合
	 */
	public int read(ByteBuffer result, long position)
			throws IOException;


	/**
	 * イベントを通知するリスナーのインターフェースです。
	 */
	@Keep
	@KeepClassMembers
	public interface Listener {

		/**
		 * ストリームが拡大された際に呼び出されます。
		 */
		public void onStreamExtended();
	}
}
