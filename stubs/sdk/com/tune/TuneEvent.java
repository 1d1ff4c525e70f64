/*
 * Stand-in for the Tune SDK's TuneEvent (see Tune.java): the builder keeps nothing, as nothing is
 * sent.
 */
package com.tune;

import java.util.List;

public class TuneEvent {

	public TuneEvent(String eventName) {
	}

	public TuneEvent withEventItems(List<TuneEventItem> items) {
		return this;
	}

	public TuneEvent withRevenue(double revenue) {
		return this;
	}

	public TuneEvent withCurrencyCode(String currencyCode) {
		return this;
	}

	public TuneEvent withAdvertiserRefId(String advertiserRefId) {
		return this;
	}

	public TuneEvent withAttribute1(String value) {
		return this;
	}

	public TuneEvent withAttribute2(String value) {
		return this;
	}

	public TuneEvent withAttribute3(String value) {
		return this;
	}

	public TuneEvent withAttribute5(String value) {
		return this;
	}
}
