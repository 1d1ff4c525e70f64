/*
 * Builds a home card that shows a title, a subtitle and a thumbnail, and plays a movie over it
 * when the first content entry has an "option" object. setData inflates the layout, fills it from
 * the first entry of mListContent, and for a movie looks for a cached file named by the MD5 hash
 * of the movie URL. If the file exists, startVideo plays it at once. Otherwise downloadVideo
 * fetches it and startVideo runs from the completion callback. onDestroy detaches and destroys the
 * video view and drops the view references.
 */
package jp.drasavia.plus.ui.main.home.card;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import java.io.File;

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

public class CardMovieTypeB extends BaseCardView {
    /**
     * Created lazily by the first startVideo call and released in onDestroy.
     */
    private VideoCardView mVideo = null;
    private RelativeLayout mLayout = null;
    private TextView mTvTitle;
    private TextView mTvSub;
    private CustomImageView mImageView;

    public CardMovieTypeB(Context context, View v) {
        super(context, v);
    }

    @Override
    public void setData(JSONObject json) {
        super.setData(json);
        View cardView = View.inflate(getContext(), R.layout.card_movie_b, null);
        mLayout = (RelativeLayout) cardView.findViewById(R.id.card_movie_layout);
        mTvTitle = (TextView) cardView.findViewById(R.id.text_title);
        mTvSub = (TextView) cardView.findViewById(R.id.text_sub);
        // The image view is built in code, not in the layout, and placed inside mLayout, which is
        // why onDestroy removes it from mLayout.
        mImageView = new CustomImageView(getContext());
        mLayout.addView(mImageView);
        mContentView.addView(cardView);

        try {
            // Only the first content entry is used. Any exception in this block is caught below
            // and only printed, so the card keeps whatever was set before the failure.
            JSONObject tmpJson = mListContent.optJSONObject(0);
            String thumbnail = getString(tmpJson, "thm");
            JSONObject option = null;
            setScheme(cardView, tmpJson);
            mTvTitle.setText(getString(tmpJson, "title"));
            mTvSub.setText(getString(tmpJson, "subtitle"));
            float hrate = getFloat(tmpJson, "hrate");
            mImageView.setRate(hrate);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (tmpJson.isNull("option")) {
                DefaultImageLoader.getInstance().displayImage(thumbnail, mImageView);
            } else {
                option = tmpJson.optJSONObject("option");
                // Passed unchanged through downloadVideo or startVideo to VideoCardView.setVideo.
                int loop = getInt(option, "loop");
                String movieUrl = getString(option, "thm2");
                String lastframeUrl = getString(option, "thm3");
                String localSaveRoot = ApiUtil.getIns().downLoadFileSavePath(1);
                // The cache path is the type-1 download root plus the MD5 hash of the movie URL,
                // so the same URL always maps to the same file.
                localSaveRoot = localSaveRoot + "/" + MD5.getHash(movieUrl);
                File files = new File(localSaveRoot);
                // play the cached movie if present, otherwise download it first
                if (files.exists()) {
                    startVideo(localSaveRoot, loop);
                } else {
                    downloadVideo(movieUrl, loop);
                }

                // The last-frame image is shown whether the video starts now or only after the
                // download finishes.
                DefaultImageLoader.getInstance().displayImage(lastframeUrl, mImageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startVideo(String path, final int loop_count) {
        // Returns without playing if there is no content view to attach the video to.
        if (mContentView == null) return;
        // Keeps this file for a week in the saved-files table, as the type A movie card does.
        SavedFilesInfoDAO.getIns().renewFilePath(path, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
        // The video view is created and given its path only once. A later call reuses it with its
        // first path and loop count, then starts it and adds it again.
        if (mVideo == null) {
            mVideo = new VideoCardView(getContext());
            mVideo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            mVideo.setVideo(path, loop_count);
        }
        mVideo.start();
        mContentView.addView(mVideo);
    }

    public void downloadVideo(String path, final int loop_count) {
        // Only onComplete acts, starting playback from the path the download reports. Progress,
        // cancel and failure are ignored, so on failure the card keeps showing the last-frame
        // image.
        ApiUtil.getIns().downloadCardMovie(path, new Api.IDownloadListener() {
            @Override
            public void onProgress(long bytes, long totalBytes) {

            }

            @Override
            public void onComplete(String path) {
                startVideo(path, loop_count);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure(ConnectState connectState, Header[] headers, byte[] bytes, Throwable error) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The video is removed from the content view before it is destroyed.
        if (mContentView != null && mVideo != null) mContentView.removeView(mVideo);
        if (mVideo != null) {
            mVideo.destroy();
            mVideo = null;
        }
        if (mLayout != null && mImageView != null) mLayout.removeView(mImageView);
        mTvSub = null;
        mTvTitle = null;
        mLayout = null;
        mImageView = null;
    }
}
