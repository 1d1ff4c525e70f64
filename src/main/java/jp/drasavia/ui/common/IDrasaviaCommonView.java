/*
 * Shared constants for the app-specific and the framework Android XML attribute namespaces.
 */
package jp.drasavia.ui.common;

public class IDrasaviaCommonView {
	public static final String COMICOXML	= "http://schemas.android.com/apk/res-auto";
	public static final String ANDROIDXML	= "http://schemas.android.com/apk/res/android";
}
