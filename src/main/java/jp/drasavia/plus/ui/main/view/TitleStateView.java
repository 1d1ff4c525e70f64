/*
 * Title bar that shows a logo image, a week/challenge switch or a text title. stateChange and
 * setTitleText choose which of the three views is visible. Switch changes are reported to one
 * listener as Week (unchecked) or Challenge (checked).
 */
package jp.drasavia.plus.ui.main.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.plus.R;
import jp.drasavia.utils.du;

public class TitleStateView extends RelativeLayout {

	public enum Status{
		ImageLogo, //画像のロゴ出す
		Manga, //週間とチャレンジ
		TextTitle, //textでタイトル出す
	}
	
	public enum WeAndCh{
		Week,
		Challenge
	}

	public interface TitleStateViewListener{
		public void onStateClick(WeAndCh state);
	}
	
	SwitchCompat mSwitchWeAndCh;
	ImageView mTitleImage;
	TextView mTitleText;
	
	TitleStateViewListener mListener;
	
	public void setListener(TitleStateViewListener listener){
		mListener = listener;
	}

	public TitleStateView(Context context) {
		super(context);
		initView();
	}

	public TitleStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public void initView(){
		du.v("##Memory## ", "TitleStateView", "initView");
		LayoutInflater.from(getContext()).inflate(R.layout.title_state_view, this);
		
		mSwitchWeAndCh = (SwitchCompat) findViewById(R.id.title_state_view_switch);

		// Fires for user taps and also for setWeekAndChallenge whenever the checked state actually
		// changes.
		mSwitchWeAndCh.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mListener != null){
                mListener.onStateClick(false == isChecked ? WeAndCh.Week : WeAndCh.Challenge);
            }
        });
		
		mTitleImage = (ImageView) findViewById(R.id.title_image);
		mTitleText = (TextView) findViewById(R.id.title_text);
		
		// New views start out showing the logo.
		stateChange(Status.ImageLogo);
	}

	public void stateChange(Status status){

		switch (status){

			case ImageLogo:

				mTitleImage.setVisibility(View.VISIBLE);
				mSwitchWeAndCh.setVisibility(View.GONE);
				mTitleText.setVisibility(View.GONE);
				break;
			case Manga:

				mTitleImage.setVisibility(View.GONE);
				mSwitchWeAndCh.setVisibility(View.VISIBLE);
				mTitleText.setVisibility(View.GONE);

				break;
			// Leaves the text view's visibility as it was; setTitleText is what shows it.
			case TextTitle:

				mTitleImage.setVisibility(View.GONE);
				mSwitchWeAndCh.setVisibility(View.GONE);
				break;
		}
	}
	
	/**
	 * Week unchecks the switch and Challenge checks it. The listener is notified if this changes
	 * the state.
	 */
	public void setWeekAndChallenge( WeAndCh weAndCh ){

		if ( null != mSwitchWeAndCh ){
			mSwitchWeAndCh.setChecked(weAndCh != WeAndCh.Week);
		}
	}

	public void setTitleText( String text ){

		mTitleText.setText(text);

		mTitleImage.setVisibility(View.GONE);
		mSwitchWeAndCh.setVisibility(View.GONE);
		mTitleText.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Only drops the listener, so later switch changes are not reported.
	 */
	public void destory(){
		mListener = null;
	}
}
