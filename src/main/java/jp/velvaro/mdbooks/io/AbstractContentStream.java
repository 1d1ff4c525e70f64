/*
 * Holds the single stream listener that subclasses notify; setListener replaces it or clears it
 * with null.
 */
package jp.velvaro.mdbooks.io;

/**
 * {@link ContentStream} の共通の実装です。
 */
abstract class AbstractContentStream implements ContentStream {

	ContentStream.Listener listener;

	@Override
	public void setListener(final Listener value) {
		listener = value;
	}
}
