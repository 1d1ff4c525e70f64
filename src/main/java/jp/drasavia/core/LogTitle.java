/*
 * Each value wraps a category word in ## marks and ends with a space, so text placed after it
 * stays separated.
 */
package jp.drasavia.core;

/**
 * Files under Logger\Loggingの接頭辞
 */
public class LogTitle
{
	public final static String global	= "##global## ";
	public final static String push		= "##Push## ";
	public final static String memory	= "##Memory## ";
	public final static String adfurikun	= "##adfurikun## ";
	public final static String imageError = "##imageError## ";
}
