/*
 * Stand-in for the Five ads SDK (com.five_corp.ad, not served): what a listener is told about its ad.
 */
package com.five_corp.ad;

public interface FiveAdInterface {

	String getSlotId();

	FiveAdState getState();
}
