/*
 * Stand-in for the Five ads SDK (com.five_corp.ad, not served): the events of one ad.
 */
package com.five_corp.ad;

public interface FiveAdListener {

	enum ErrorCode {
		/** No ad to show: what this stand-in always answers, unless a test fills it. */
		NO_AD,
		NETWORK_ERROR,
		INTERNAL_ERROR
	}

	void onFiveAdLoad(FiveAdInterface ad);

	void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

	void onFiveAdClick(FiveAdInterface ad);

	void onFiveAdClose(FiveAdInterface ad);

	void onFiveAdStart(FiveAdInterface ad);

	void onFiveAdPause(FiveAdInterface ad);

	void onFiveAdResume(FiveAdInterface ad);

	void onFiveAdViewThrough(FiveAdInterface ad);

	void onFiveAdReplay(FiveAdInterface ad);
}
