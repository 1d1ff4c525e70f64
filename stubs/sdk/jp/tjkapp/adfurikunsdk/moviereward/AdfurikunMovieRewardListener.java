/*
 * Stand-in for the adfurikun movie reward SDK (jp.tjkapp.adfurikunsdk, not served): the events of
 * one movie reward ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

public interface AdfurikunMovieRewardListener {

	void onPrepareSuccess();

	void onStartPlaying(MovieRewardData data);

	void onFinishedPlaying(MovieRewardData data);

	void onFailedPlaying(MovieRewardData data);

	void onAdClose(MovieRewardData data);
}
