/*
 * Base for request runners: the constructor builds the request once from the Builder, and
 * subclasses send it in call.
 */
package jp.drasavia.libs.purchase.billing.connection;

import com.nhnent.mobill.net.ResponseListener;

public abstract class RequestRunnerDrasavia<T> {
    public AbstractRequestDrasavia request;
    
    public RequestRunnerDrasavia(AbstractRequestDrasavia.Builder builder) {
        this.request = builder.build();
    }

    public abstract void call(ResponseListener<T> listener);
}
