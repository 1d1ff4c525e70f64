/*
 * Stand-in for the Tune SDK's TuneEventItem (see Tune.java): the builder keeps nothing, as nothing
 * is sent.
 */
package com.tune;

public class TuneEventItem {

	public TuneEventItem(String itemName) {
	}

	public TuneEventItem withQuantity(int quantity) {
		return this;
	}

	public TuneEventItem withUnitPrice(double unitPrice) {
		return this;
	}

	public TuneEventItem withAttribute1(String value) {
		return this;
	}
}
