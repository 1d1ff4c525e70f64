/*
 * Maps genders to the codes "", "M" and "F" and parses a code back.
 */
package jp.drasavia.type;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public enum EnumGender{
	NONE(""),
	MALE("M"),
	FEMALE("F");
	String value = "";
	EnumGender( String p_value ) {
		value = p_value;
	}
	public String getValue(){
		return value;
	}
	public static EnumGender StringToType( String value ) {
		EnumGender type = EnumGender.NONE;
		try {
			// Input is trimmed, and any non-blank value other than "M" becomes FEMALE. A null
			// input throws inside the try, so NONE is returned.
			if( value.trim().equals("") )
				type = EnumGender.NONE;
			else if( value.trim().equals("M") )
				type = EnumGender.MALE;
			else
				type = EnumGender.FEMALE;
		} catch( Exception e ) { ThrowableExtension.printStackTrace(e); }
		return type;
	}
}
