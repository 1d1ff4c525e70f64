/*
 * Base for one HTTP request. It holds the URL, a parameter map, and a body type that starts as
 * NORMAL and becomes JSON once enableJsonBody is called. Subclasses supply getResponse, which
 * takes a header value and a raw body string.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class OKHttpTemplateDrasavia {
    static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    static final String DEFAULT_ENCODING_TYPE = "utf-8";
    static final String DEFAULT_ACCEPT = "application/json";
    static final String DEFAULT_ACCEPT_ENCODING = "gzip";
    static final String JSON_CONTENT_TYPE = "application/json";

    enum BodyType {
        NORMAL,
        JSON
    }

    BodyType bodyType;
    OkHttpClient client;
    String url;
    Map<String, Object> parameters;

    OKHttpTemplateDrasavia() {
        this.bodyType = BodyType.NORMAL;
        // Each template builds its own OkHttpClient; HttpPostDrasavia uses HttpURLConnection and
        // does not use it.
        this.client = new OkHttpClient();
        this.parameters = new HashMap<String, Object>();
    }

    OKHttpTemplateDrasavia(String url) {
        this();
        this.url = url;
    }

    abstract String getResponse(String cheader, String param) throws IOException;

    /**
     * Merges into the existing map; keys already present take the new values.
     */
    void params(Map<String, Object> params) {
        this.parameters.putAll(params);
    }

    void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    void enableJsonBody() {
        this.bodyType = BodyType.JSON;
    }

    /**
     * Flattens the headers into one "key:values" line each, skipping the null key and null values.
     * Values are joined with no separator, so Set-Cookie with ["a", "b"] gives "Set-Cookie:ab".
     */
    protected static String getArrangedHeaders(final Map<String, List<String>> headers) {
        StringBuilder sb = new StringBuilder();

        Set<String> keys = headers.keySet();
        for (String key : keys) {
            if (key == null) continue;
            sb.append(key).append(":");

            List<String> values = headers.get(key);
            for (String value : values) {
                if (value != null) sb.append(value);
            }
            sb.append("\n");
        }
        return sb.toString();
    }

}
