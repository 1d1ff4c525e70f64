/*
 * Stand-in for the Five ads SDK (com.five_corp.ad, not served): the settings given to FiveAd.initialize.
 */
package com.five_corp.ad;

import java.util.EnumSet;

public class FiveAdConfig {

	public final String appId;
	public EnumSet<FiveAdFormat> formats = EnumSet.noneOf(FiveAdFormat.class);
	public boolean isTest = false;

	public FiveAdConfig(String appId) {
		this.appId = appId;
	}
}
