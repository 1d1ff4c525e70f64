/*
 * Holds shared purchase values: a currency code, two property type codes, purchase code formats
 * and history type numbers.
 */
package jp.drasavia.plus.ui.billing.common;

public class PurchaseConstants {

    public static String PURCHASE_CURRENCY_JP = "JPY";

    public static String PURCHASE_FIRST_PROPERTY_USE_TYPE = "0";
    public static String PURCHASE_SECOND_PROPERTY_GET_TYPE = "1";

    public static String PURCHASE_CODE_DO_CHEER = "CHEER";

    /**
     * Each takes two %d arguments; for example, formatting PURCHASE_CODE_DIVIDE_MANGA with 12 and
     * 3 gives "MANGA_12_3".
     */
    public static String PURCHASE_CODE_DIVIDE_MANGA = "MANGA_%1$d_%2$d";
    public static String PURCHASE_CODE_DIVIDE_NOVEL = "NOVEL_%1$d_%2$d";

    public static int PURCHASE_BUY_COIN_TYPE = 0;
    public static int PURCHASE_HIST_TYPE = 1;
    public static int PURCHASE_GET_POINT_HIST_TYPE = 2;
    public static int PURCHASE_USED_HIST_TYPE = 3;
}
