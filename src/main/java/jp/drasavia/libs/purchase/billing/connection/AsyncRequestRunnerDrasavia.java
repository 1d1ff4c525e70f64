/*
 * Runs a request on a background thread and reports the result through a ResponseListener. Each
 * call hands a new AsyncHttpClient task to this runner's cached thread pool. The task copies the
 * request's fields, builds a template through OkHttpFactoryDrasavia, and loads the parameters and
 * JSON flag into it. It then passes either the response string or the IOException to the listener.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.nhnent.mobill.net.HttpMethod;
import com.nhnent.mobill.net.ResponseListener;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncRequestRunnerDrasavia extends RequestRunnerDrasavia<String> {
    private ExecutorService executor;

    public AsyncRequestRunnerDrasavia(AbstractRequestDrasavia.Builder builder) {
        super(builder);
        // A cached pool reuses idle threads and creates new ones as needed, so concurrent calls on
        // one runner do not wait for each other.
        this.executor = Executors.newCachedThreadPool();
    }

    @Override
    public void call(ResponseListener<String> listener) {
        Runnable asyncRequest = new AsyncHttpClient(this.request, listener);
        this.executor.execute(asyncRequest);
    }

    private class AsyncHttpClient implements Runnable {
        private String url;
        private HttpMethod method;
        private Map<String, Object> parameters;
        private boolean isHttpPostBodyJson;
        private ResponseListener<String> listener;
        private String cheader;
        private String param;

        /**
         * Every value is read from the enclosing runner's request field at the moment the task is
         * created.
         */
        AsyncHttpClient(AbstractRequestDrasavia request, ResponseListener<String> listener) {
            this.url = AsyncRequestRunnerDrasavia.this.request.getUrl();
            this.method = AsyncRequestRunnerDrasavia.this.request.getMethod();
            this.parameters = AsyncRequestRunnerDrasavia.this.request.getParameters();
            this.isHttpPostBodyJson = AsyncRequestRunnerDrasavia.this.request.enableJsonBody();
            this.cheader = AsyncRequestRunnerDrasavia.this.request.getCheader();
            this.listener = listener;
            this.param = AsyncRequestRunnerDrasavia.this.request.getParam();
        }

        @Override
        public void run() {
            OKHttpTemplateDrasavia template = OkHttpFactoryDrasavia.create(method, url);
            for (String key : parameters.keySet()) {
                template.addParameter(key, parameters.get(key));
            }
            if(isHttpPostBodyJson) {
                template.enableJsonBody();
            }
            // Both listener callbacks run on the pool thread, not the Android main thread. Only an
            // IOException reaches onException; any other exception ends the task without a
            // callback.
            try {
                String response = template.getResponse(cheader, param);
                listener.onComplete(response);
            } catch (IOException ex) {
                listener.onException(ex);
            }
        }
    }
}
