/*
 * Implements a detail item with no image of its own that requests a media file when readied and
 * plays a sound when started, relying on BaseDetailEffectItemLayout for its ready, start and
 * destroy states.
 */
package jp.drasavia.plus.ui.detail.item.content;

import android.content.Context;

import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.ContentVO;
import jp.drasavia.plus.ui.common.base.BaseDetailEffectItemLayout;
import jp.drasavia.plus.ui.detail.common.IDetailImageView;
import jp.drasavia.plus.ui.detail.common.IDetailLayout;

public class DetailMediaView extends BaseDetailEffectItemLayout implements IDetailImageView {

	public DetailMediaView(Context context, ContentVO vo) {
		super(context,vo);
	}

	/**
	 * ステータス「処理中」へ遷移する
	 */
	@Override
	public void ready(IDetailLayout contentsViewLayout){
		// The isReading guard keeps repeated ready calls from requesting the media again.
		if(isReading) return;

		super.ready(contentsViewLayout);
		requestMediaFile(contentsViewLayout);
	}

	/**
	 * Visible状態が変更された時に呼び出されるメソッド
	 */
	@Override
	public void setVisible(boolean visible){
		// Only the visibility flag changes here; both animation branches are empty.
		if(visible == isVisibleView) return;

		isVisibleView = visible;
		if(isVisibleView){
			if(enableAnimation){
				//何もしない
			}
		}else{
			if(enableAnimation){
				//何もしない
			}
		}
	}

	/**
	 * 「開始」ステータスへ遷移させる
	 */
	@Override
	public void start(){
		// When ready with animation enabled, the sound plays and both isRunning and the shared
		// Constant.isAnimationNow are cleared; otherwise only isRunning is set.
		if(isReady && enableAnimation){
			super.start();
			playSound();
			isRunning = false;
			Constant.isAnimationNow = false;
		}else{
			isRunning = true;
		}
	}

	/**
	 * データの削除周り
	 */
	@Override
	public void destroy(){
		super.destroy();
	}
}
