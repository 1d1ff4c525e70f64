/*
 * Picks the template for a request; every call returns an HttpPostDrasavia for the URL, whatever
 * method is passed.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.nhnent.mobill.net.HttpMethod;

public class OkHttpFactoryDrasavia {
    private OkHttpFactoryDrasavia() {
    }

    static OKHttpTemplateDrasavia create(HttpMethod method, String url) {
        return new HttpPostDrasavia(url);
    }
}
