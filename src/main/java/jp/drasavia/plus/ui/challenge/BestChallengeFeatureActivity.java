/*
 * Shows the list of challenge features fetched from the server and sends a tapped feature to one
 * of three screens. onCreate wires the list and calls initData. If featureVO is cached, initData
 * binds it into a new adapter. Otherwise it asks RequestManager whether a request is allowed and,
 * if so, starts one. The listener stores the parsed response and calls initData again, which now
 * takes the binding path. Tapping a row clears its new mark and records it, and when no row is new
 * any more a hide event is dispatched.
 */
package jp.drasavia.plus.ui.challenge;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.BestChallengeFeatureListVO;
import jp.drasavia.plus.data.BestChallengeFeatureVO;
import jp.drasavia.plus.manager.RequestManager;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.NewItemDAO;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.NClickUtil;

public class BestChallengeFeatureActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView mFeatureListView;
	private BestChallengeFeatureListVO featureVO = null;
	private BestChallengeFeatureAdapter mFeatureListAdapter;

	/**
	 * False while a request is outstanding, so initData cannot start a second one; both listener
	 * callbacks set it back to true.
	 */
	private boolean enableChallengeFeature = true;
	/**
	 * Starts at -1 and is passed with timeCheck to enableRequestCheck; a result above zero permits
	 * a request and becomes the next timeTemp.
	 */
	private long timeTemp = -1;
	private int timeCheck = 300;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarTitle(R.string.pages_bestchallenge_feature);
		setContentView(R.layout.challenge_feature_page);
		
		mFeatureListView = (ListView)findViewById( R.id.challenge_feature_list );
		
		mFeatureListView.setOnItemClickListener(this);
		
		// The transparent selector is applied only on versions below Honeycomb.
		if(DrasaviaState.sdkVersion < Build.VERSION_CODES.HONEYCOMB)
			mFeatureListView.setSelector(R.color.transparent);
		
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NClickUtil.lcs(getApplicationContext(),NClickUtil.LcsParamerter.BestChallengeFeature);
	}
	
	private void initData(){
		if( featureVO != null ){
			// runOnUiThread makes the adapter always get set on the UI thread, whichever thread
			// calls initData, including the listener callback.
			runOnUiThread( new Runnable() {
				@Override
				public void run() {
					mFeatureListAdapter = new BestChallengeFeatureAdapter( getApplicationContext(), featureVO );
					mFeatureListView.setAdapter(mFeatureListAdapter);
					mFeatureListAdapter.notifyDataSetChanged();
				}
			});
		}else{
			if( enableChallengeFeature ){
				long temp = RequestManager.instance.enableRequestCheck(timeTemp, timeCheck);
				if( temp > 0 ){
					timeTemp = temp;
						// The flag is cleared before the call, so a repeated initData during the
						// request does nothing.
						enableChallengeFeature = false;
					ApiUtil.getIns().getChallengeFeature( listener );
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// This list has no header views, so the click position indexes the adapter directly.
		BestChallengeFeatureVO fvo = (BestChallengeFeatureVO) mFeatureListAdapter.getItem(position);
		Constant.featureNo = fvo.featureNo;
		
		fvo.isNew = false;
		// The tag is the ViewHolder that BestChallengeFeatureAdapter.getView stores on each row.
		BestChallengeFeatureAdapter.ViewHolder viewholder = (BestChallengeFeatureAdapter.ViewHolder)view.getTag();
		viewholder.mFeatureThumbnailView.setIconNew(false);
		// The key is featureNo joined with title, so feature 12 titled "Spring" is stored as
		// "12Spring".
		NewItemDAO.getIns( getApplicationContext() ).insertItem( fvo.featureNo + fvo.title );
		
		boolean hasNewIcon = false;
		// Scans every row and stops at the first one still marked new; the hide event fires only
		// when none is found.
		for( int i = 0 ; i < mFeatureListAdapter.getCount() ; i++){
			BestChallengeFeatureVO vo = (BestChallengeFeatureVO) mFeatureListAdapter.getItem(i);
			if( vo.isNew ){
				hasNewIcon = true;
				break;
			}
		}
		
		if( !hasNewIcon )
			EventManager.instance.dispatcher( "newchallengefeaturehide" );
		
		Intent intent = null;
		// A null or empty tag opens the plain feature list. A tag in the announce phase opens the
		// result URL in a webview. Any other tag opens the contest list with the novel flag.
		if( fvo.tag == null || "".equals(fvo.tag) ){
			intent = new Intent( getApplicationContext() ,  BestChallengeFeatureListActivity.class );
			intent.putExtra( BestChallengeFeatureListActivity.FEATURE_NO_KEY, fvo.featureNo);
		}else{
			if( fvo.isAnnouncePhase() ){
				ActivityUtil.startActivityWebview( this, fvo.resultUrl, "" );
				// Returning here skips both the nclick log and startActivity.
				return;
			}else{
				intent = new Intent( getApplicationContext() , ContestFeatureListActivity.class );
				intent.putExtra( ContestFeatureListActivity.FEATURE_NO_KEY, fvo.featureNo);
				intent.putExtra( ContestFeatureListActivity.IS_NOVEL, fvo.isNovel());
			}
		}
		
		NClickUtil.nclick("plusApp.bfeature.slcFeature","","","" + Constant.featureNo);

		startActivity( intent );
	}
	
	
	private Api.IResponseListener listener = new Api.IResponseListener() {

		@Override
		public void onComplete(String ret,@Nullable Object delivery) {
			BestChallengeFeatureListVO vo = new BestChallengeFeatureListVO(ret);
			// featureVO is null on the first response; enableDispatcher decides whether the new
			// result replaces it and triggers a rebind.
			if( RequestManager.instance.enableDispatcher( featureVO, vo ) ){
				featureVO = vo;
				initData();
			}
			
			// Set after success or rejection alike, so a later initData can request again.
			enableChallengeFeature = true;
		}

		@Override
		public void onError(ConnectState state, String errorMessage,String ret,@Nullable Object delivery) {
			enableChallengeFeature = true;
		}
	};
}
