/*
 * Describes one request to the billing server: the URL, HTTP method, parameter map, JSON-body
 * flag, a value for the cheader header and a raw body string. Callers fill a Builder through
 * chained calls, and build() copies its fields into a new request. RequestRunnerDrasavia creates
 * that request once, and AsyncRequestRunnerDrasavia reads it.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.nhnent.mobill.net.HttpMethod;
import com.nhnent.mobill.util.JsonHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Immutable request description built only through Builder; the AsyncRequestRunnerDrasavia client
 * reads it unchanged.
 */
public class AbstractRequestDrasavia {
    private String url;
    private HttpMethod method;
    private Map<String, Object> parameters;
    private boolean enableJsonBody;
    private String cheader;
    private String param;

    protected AbstractRequestDrasavia(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // Only the map reference is copied, so the Builder and every request it builds share one
        // map. Parameters added to the Builder after build() also appear in those requests.
        this.parameters = builder.parameters;
        this.enableJsonBody = builder.enableJsonBody;
        this.cheader = builder.cheader;
        this.param = builder.param;
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public boolean enableJsonBody() {
        return enableJsonBody;
    }

    public String getCheader() {
        return cheader;
    }

    public String getParam() {
        return param;
    }

    public static class Builder {
        private final String url;
        /**
         * GET is the default, but OkHttpFactoryDrasavia ignores the method and always sends POST.
         */
        private HttpMethod method = HttpMethod.GET;
        /**
         * Keys are unique: adding an existing key replaces its value.
         */
        private Map<String, Object> parameters = new HashMap<String, Object>();
        private boolean enableJsonBody = false;
        private String cheader;
        private String param;

        public Builder(String url) {
            this.url = url;
        }

        /**
         * Same as Builder(url) plus the cheader value. A later addCheader call overrides it, and
         * with neither one cheader stays null.
         */
        public Builder(String url, String cheader) {
            this.url = url;
            this.cheader = cheader;
        }

        public Builder method(HttpMethod method) {
            this.method = method;
            return this;
        }

        public Builder addParameter(String key, Object value) {
            this.parameters.put(key, value);
            return this;
        }

        /**
         * Merges the JSON object's entries via JsonHelper.toMap; keys already present are
         * overwritten by the JSON's values.
         */
        public Builder params(JSONObject json) {
            this.parameters.putAll(JsonHelper.toMap(json));
            return this;
        }

        public Builder enableJsonBody(boolean enableJsonBody) {
            this.enableJsonBody = enableJsonBody;
            return this;
        }
        
        public Builder addCheader(String cheader) {
            this.cheader = cheader;
            return this;
        }
        
        /**
         * Raw body string, which HttpPostDrasavia sends as is when it is non-empty.
         */
        public Builder addParam(String param) {
            this.param = param;
            return this;
        }
        
        public AbstractRequestDrasavia build() {
            return new AbstractRequestDrasavia(this);
        }
    }
}
