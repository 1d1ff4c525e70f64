/*
 * Plays a short looping video card and falls back to still images. setData shows the first content
 * item's thumbnail when the item has no "option" object. Otherwise it plays the video from a local
 * cache file named by the MD5 of its URL, downloading it first if that file is missing, and shows
 * the last-frame image underneath. startVideo creates one VideoCardView and adds it to the content
 * view; onDestroy removes and destroys it.
 */
package jp.drasavia.plus.ui.main.home.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.orm.dao.SavedFilesInfoDAO;
import jp.drasavia.plus.ui.views.VideoCardView;
import jp.drasavia.security.MD5;
import jp.drasavia.ui.card.BaseCardView;
import jp.drasavia.ui.common.view.CustomImageView;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;

import org.json.JSONObject;

public class CardMovieTypeA extends BaseCardView {

    private VideoCardView mVideo      = null;
    private CustomImageView mImageView = null;
    private RelativeLayout  mLayout    = null;

    public CardMovieTypeA(Context _context, View _view) {
        super(_context, _view);
    }

    @Override
    public void setData(JSONObject _data) {
    	super.setData(_data);
		// Each call inflates and adds a fresh layout with a new image view.
		View view = View.inflate(getContext(), R.layout.card_movie_a, null);
		mLayout = (RelativeLayout) view.findViewById(R.id.card_movie_layout);

    	mImageView = new CustomImageView(getContext());
    	mLayout.addView(mImageView);
    	mContentView.addView(view);
    	try {
			JSONObject data = mListContent.optJSONObject(0);
			String pathFirstFrame = getString(data, "thm");
			setScheme(view, data);

			float rate = getFloat(data, "hrate");
			mImageView.setRate(rate);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if(data.isNull("option")){
				DefaultImageLoader.getInstance().displayImage(pathFirstFrame, mImageView);
			}
			else{
				JSONObject temp = data.optJSONObject("option");
				int loop_count = getInt(temp, "loop");//ループ回数
				String pathVideo = getString(temp, "thm2");
				String pathLastFrame = getString(temp, "thm3");
				String local_save_root = ApiUtil.getIns().downLoadFileSavePath(1);
				// The cache path is the download root plus the MD5 hash of the video URL, so the
				// same URL always maps to the same file.
				local_save_root += "/" + MD5.getHash(pathVideo);
				File files = new File(local_save_root);
				if(files.exists()){
					startVideo(local_save_root, loop_count);
				}
				else{
					downloadVideo(pathVideo, loop_count);
				}
				// The last frame is set on the image view in both cases, so it shows while the
				// video downloads or if the download fails.
				DefaultImageLoader.getInstance().displayImage(pathLastFrame, mImageView);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		setVisibleContentBottomMargin(false);
    }

	public void startVideo(final String pathVideo, final int loop_count) {
		if (mContentView != null) {
			// Expiry is pushed to now plus 604,800,000 ms, which is seven days; the product still
			// fits in an int.
			SavedFilesInfoDAO.getIns().renewFilePath(pathVideo, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
			// The video view is created and given its source only once; later calls just restart
			// it.
			if(mVideo == null){
				mVideo = new VideoCardView(getContext());
				mVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mVideo.setVideo(pathVideo, loop_count);
			}
			mVideo.start();
			mContentView.addView(mVideo);
		}
	}

	public void downloadVideo(String path, final int loop_count){
		ArrayList<String> listMediaFile = new ArrayList<>();
		listMediaFile.add(path);
		ApiUtil.getIns().downloadCardMovie(path,new Api.IDownloadListener() {
			@Override
			public void onComplete(String _message) {
				// The completion message is used as the local file path of the downloaded video.
				startVideo(_message, loop_count);
			}
			@Override
			public void onCancel() {
			}

			@Override
			public void onFailure(ConnectState _statusCode,Header[] _headers, byte[] _responseBody, Throwable _exception) {

			}

			@Override
			public void onProgress(long _current, long _total) {

			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Views are detached before destroy, so the video is out of the hierarchy when it is
		// released.
		if(mContentView != null){
			if(mVideo != null)   mContentView.removeView(mVideo);
			if(mImageView != null)   mContentView.removeView(mImageView);
		}

		if(mVideo != null){
			mVideo.destroy();
			mVideo = null;
		}
		mImageView = null;
	}

}
