/*
 * Stand-in for the com.nhnent.mobill billing library's HTTP method type (not served). Only what
 * jp.drasavia.libs.purchase.billing calls. It sends nothing by itself; no purchase is made here.
 */
package com.nhnent.mobill.net;

public enum HttpMethod {
	GET,
	POST
}
