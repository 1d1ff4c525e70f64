/*
 * Stand-in for the adfurikun movie reward SDK (jp.tjkapp.adfurikunsdk, not served): which ad
 * network played a movie.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public class MovieRewardData {
	public String adnetworkKey;
	public String adnetworkName;

	public MovieRewardData(String adnetworkKey, String adnetworkName) {
		this.adnetworkKey = adnetworkKey;
		this.adnetworkName = adnetworkName;
	}
}
