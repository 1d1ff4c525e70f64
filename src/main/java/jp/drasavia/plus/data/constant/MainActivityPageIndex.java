/*
 * Defines int page indices for the main screen, plus two mutable static ints that hold the current
 * sub-index and bookshelf content type for the whole process.
 */
package jp.drasavia.plus.data.constant;

public class MainActivityPageIndex {

	public static final int HOME = 0;
	public static final int DATE = 2;
	public static final int MANGA_BOOKSHELF = 10;
	public static int MANGA_SUB_INDEX = 0;
	public static final int BEST_CHALLENGE = 4;

	public static final int NOVEL = 6;
	public static final int NOVEL_BOOKSHELF = 12;
	public static final int NOVEL_BEST_CHALLENGE = 8;

	public static final int ARTICLE_LIST_COMIC = 100;
	public static final int ARTICLE_LIST_NOVEL = 101;

	/**
	 * This field is mutable and starts at 0, the value of BOOKSHELF_CONTENT_TYPE_MANGA; any code
	 * may reassign it, and every class that reads it shares that one value.
	 */
	public static int BOOKSHELF_CONTENT_TYPE_INDEX = 0;
	public static final int BOOKSHELF_CONTENT_TYPE_MANGA = 0;
	public static final int BOOKSHELF_CONTENT_TYPE_NOVEL = 1;

	public static final int ETC = 14;
	
	public static final int STORE = 16;
}
