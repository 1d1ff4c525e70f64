/*
 * Stand-in for the Five ads SDK (com.five_corp.ad, not served): the ad formats the app asks for.
 */
package com.five_corp.ad;

public enum FiveAdFormat {
	INTERSTITIAL_PORTRAIT,
	CUSTOM_LAYOUT,
	W320_H180
}
