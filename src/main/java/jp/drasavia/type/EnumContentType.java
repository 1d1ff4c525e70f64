/*
 * Maps three content kinds to integer codes, to push request indexes and to preference key
 * strings, and converts a code back to a kind. IntToType returns MANGA for any code outside 0 to
 * 2.
 */
package jp.drasavia.type;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import jp.drasavia.core.State;

public enum EnumContentType {
	MANGA(0),
	NOVEL(1),
	STORE(2);

	int value = 0;
	EnumContentType( int value ) {
		this.value = value;
	}

	public int getPushRequestIndex() {
		int temp = value;
		// Adds 5 under State.isPLUS, so NOVEL gives 1 normally and 6 in that mode.
		if( State.isPLUS )
			temp += 5;
		return temp;
	}

	public String getPreferenceValue() {
		String ret = "localpushc";
		try{
			switch( value ) {
			case 0 : ret = "localpushc"; break;
			case 1 : ret = "localpushn"; break;
			case 2 : ret = "localpushs"; break;
			}
		}catch( Exception e ) { ThrowableExtension.printStackTrace(e); }
		return ret;
	}

	public static EnumContentType IntToType( int value ) {
		EnumContentType type = EnumContentType.MANGA;
		try{
			switch( value ) {
			case 0 : type	= EnumContentType.MANGA;
				break;
			case 1 : type	= EnumContentType.NOVEL;
			break;
			case 2 : type	= EnumContentType.STORE;
			break;
			}
		}catch( Exception e ) { ThrowableExtension.printStackTrace(e); }
		return type;
	}
}
