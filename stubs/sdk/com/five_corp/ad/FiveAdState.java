/*
 * Stand-in for the Five ads SDK (com.five_corp.ad, not served): the states of one ad slot.
 */
package com.five_corp.ad;

public enum FiveAdState {
	NOT_LOADED,
	LOADING,
	LOADED,
	ERROR,
	CLOSED
}
