/*
 * Stand-in for the com.nhnent.mobill billing library's response callback (not served). Only what
 * jp.drasavia.libs.purchase.billing calls. It receives nothing by itself; no purchase is made here.
 */
package com.nhnent.mobill.net;

public interface ResponseListener<T> {

	void onComplete(T response);

	void onException(Exception exception);
}
