/*
 * Holds one viewer panel built from JSON: its pixel size scaled down by the global bitmap sample
 * size, its media type, and its transition, background music, sound effects, movie or web URL.
 * Three constructors fill it from different sources. One reads a layout entry with transition and
 * music data. One reads an image entry and adds a running height. One reads an image already
 * stored in the per-article download cache on disk. setAnimationJson can then be called on an
 * instance to add animation, sound, movie and visibility settings on top of what a constructor
 * set.
 */
package jp.drasavia.plus.data;

import java.io.File;
import java.util.ArrayList;

import jp.drasavia.plus.core.BaseVO;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.orm.dao.DownloadDAO;
import jp.drasavia.plus.orm.tables.DownloadArticle;
import jp.drasavia.plus.ui.download.activity.DiskLruCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * idxおよびコンテンツごとに存在しているファイルのパスをStringのArrayListに入れて処理するか動画などのコンテンツの場合はパスをStringに入れて保持する。
 */
public class ContentVO extends BaseVO {
	/**
	 * Type codes matched against the JSON "type" value in the first constructor and in
	 * setAnimationJson.
	 */
	public static final int TYPE_CONTENT   = 0;
	public static final int TYPE_ANIMATION = 1;
	public static final int TYPE_MOVIE     = 2;
	public static final int TYPE_MEDIA     = 3;
	public static final int TYPE_WEBVIEW   = 4;

	/**
	 * Alignment codes, read from the "aglin" key in setAnimationJson.
	 */
	public static final int AGLIN_TOP		= 0;
	public static final int AGLIN_CENTER	= 1;
	public static final int AGLIN_BOTTOM	= 2;

	public int index = 0;

	public int width = 0;
	public int height = 0;
	/**
	 * Vertical offset of this panel's bottom edge, equal to its own height plus beforeHeight (e.g.
	 * 800 + 1200 = 2000).
	 */
	public int totalHeight = 0;

	public double fileSize = 0;

	public String imagePath = "";
	public String imageName = "";
	public String appignoreflg = "N";
	public boolean enable = true;
	public int type = TYPE_CONTENT;
	public int aglin = AGLIN_TOP;
	public int duration = 0;
	/**
	 * Stays -1 unless setAnimationJson finds "delayscrolltime" while sleeptimeStop is 0.
	 */
	public int delayScrollTime = -1;

	public int sleeptimeStart = 0;
	public int sleeptimeStop = 0;

	public boolean isRequiredDownload = false;

	public boolean enablePlay = true;
	public boolean visible = true;

	public boolean hasVibration = false;
	public int frameVibrationStart = 0;
	public int frameVibrationStop = 0;

	public boolean hasShake = false;
	/**
	 * Each entry is the pair of integers taken from one element of the "shake" array.
	 */
	public ArrayList<Integer[]> frameShake = null;

	public boolean hasFrame = true;
	public ArrayList<String> frameImagePath = null;

	public boolean hasBGM = false;
	public String pathBGM = "";
	public boolean isLoopBGM = false;
	public int controllBGM = 0; //0:play 1:stop 2:donothing

	public boolean hasSound = false;
	public ArrayList<String> pathSound = null;
	/**
	 * Parallel to pathSound: the sound at index i plays at the frame at index i.
	 */
	public ArrayList<Integer> frameSound = null;

	public boolean hasMovie = false;
	public String pathMovie = "";
	public String pathMovieStopImage = "";
	public int countMoviePlay = 1;
	public boolean isMovieStreeming = false;

	public boolean hasWebURL = false;
	public String pathURL = "";

	public int bgcolor = 0;

	public int transitionType = 0;

	public ContentVO(JSONObject jsonobject, int index, String pathContentDomain)
	{
		// Every width and height is divided by this factor and then truncated; e.g. w 1081 with
		// factor 2 gives 540.
		int bitSample = DrasaviaState.mBitmapSampleSize;

		try {
			this.index = index;
			type = getInt(jsonobject, "type");
			bgcolor = getInt(jsonobject, "bgcolor");
			width = getInt(jsonobject, "w")/bitSample;
			// Width is kept even by dropping an odd last pixel, e.g. 1081 becomes 1080; height is
			// not adjusted.
			if(width % 2 == 1) width --;
			height = getInt(jsonobject, "h")/bitSample;

			// A missing "transition" is read as an empty object, so the switch below that sets
			// the content path still runs.
			JSONObject json = jsonobject.has("transition") ? jsonobject.getJSONObject("transition") : new JSONObject();
			// Sound and timing are first read from the transition object, then read again below
			// with opt accessors, and the second read wins.
			hasSound = getString(json, "sound", "").length() > 0;

			if(hasSound)
			{
				pathSound = new ArrayList<String>();
				frameSound = new ArrayList<Integer>();

				pathSound.add(getString(json, "sound", ""));
				frameSound.add(0);
			}
			transitionType = getInt(json, "type");
			duration = getInt(json, "duration");
			hasBGM = jsonobject.has("bgm");
			if(hasBGM)
			{
				json = jsonobject.getJSONObject("bgm");
				if( json.has("url") ) pathBGM = getString(json, "url");
				// Loop and play flags are only read when a non-empty URL was found; "play" of "Y"
				// maps to 0, anything else to 2.
				if(pathBGM != null && pathBGM.length() > 0)
				{
					isLoopBGM = getString(json, "loop").equals("Y");
					controllBGM = getString(json, "play").equals("Y") ? 0 : 2;
				}
				// An explicit "N" sets the do-nothing value even when the URL was empty.
				if( json.optString("play").equals("N") ) controllBGM = 2;
			}
			JSONObject jobj = jsonobject.optJSONObject("transition");
			if( jobj != null )
			{
				transitionType = jobj.optInt("type");
				double dd = jobj.optDouble("duration");
				// Duration in the JSON is in seconds and is stored in milliseconds, e.g. 0.5
				// becomes 500.
				if(Double.NaN != dd) duration = (int)(1000d * dd);
				hasSound = jobj.optString("sound", "").length() > 0;

				if( hasSound )
				{
					pathSound = new ArrayList<String>();
					frameSound = new ArrayList<Integer>();
					pathSound.add( jobj.optString("sound", "") );
					frameSound.add( 0 );
				}
			}

			// TYPE_MEDIA has no case here, so it sets no path. Content and animation images get
			// the domain prefix, while movie and web URLs keep the raw "contents" value.
			switch(type)
			{
			case TYPE_CONTENT:
			case TYPE_ANIMATION:
				imagePath = pathContentDomain + getString(jsonobject, "contents");
				break;

			case TYPE_MOVIE:
				hasMovie = true;
				pathMovie = getString(jsonobject, "contents");
				break;

			case TYPE_WEBVIEW:
				hasWebURL = true;
				pathURL = getString(jsonobject, "contents");
				break;
			}

		} catch (JSONException e) {
			// A parse failure leaves every field set before it in place and the rest at their
			// defaults.
			e.printStackTrace();
		}
	}

	/**
	 * Builds a plain image panel whose path is the domain plus the "url" value.
	 */
	public ContentVO(JSONObject json, int index, String pathContentDomain, int beforeHeight)
	{
		int bitSample = DrasaviaState.mBitmapSampleSize;

		try {
			this.index = index;
			imageName = getString(json, "url", "");
			imagePath = pathContentDomain + imageName;
			// Drops the last four characters, e.g. "p001.jpg" becomes "p001"; names of four
			// characters or fewer are kept whole.
			if(imageName.length() > 4) imageName = imageName.substring(0, imageName.length() - 4);
			width = getInt(json, "w")/bitSample;
			if( width % 2 == 1 ) width --;
			height = getInt(json, "h")/bitSample;
			fileSize = getDouble(json, "fs");
			totalHeight = this.height + beforeHeight;
			this.appignoreflg = getString(json, "appignoreflg", "N");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other constructors, this one lets JSONException escape so the caller learns that
	 * the cached image is unusable.
	 */
	public ContentVO(JSONObject json, int index, int beforeHeight, DownloadArticle downloadArticle) throws JSONException {
		int bitSample = DrasaviaState.mBitmapSampleSize;

		String basePath = DiskLruCache.getBaseDownLoadImagePath(
				downloadArticle.getTitleNo(),
				downloadArticle.getArticleNo());

		this.index = index;
		imagePath = DiskLruCache.getDownLoadImagePath(basePath,
				downloadArticle.getTitleNo(),
				downloadArticle.getArticleNo(),
				index);
		File downLoadDir = DiskLruCache.getDiskCacheDir(DrasaviaApplication.getIns(), downloadArticle.getTitleNo(),
				downloadArticle.getArticleNo());
		// listFiles returns null when the directory does not exist, and that is reported as a
		// JSONException. The panel shows the file of its own index, the path computed above.
		File[] downLoadImages = downLoadDir.listFiles();
		if(downLoadImages == null) throw new JSONException(imagePath);
		// If any listed file no longer exists, the article's download record is deleted and
		// construction fails.
		for(File imageFile : downLoadImages) {
			if(!(imageFile.exists())) {
				DownloadDAO.getInstance(DrasaviaApplication.getIns()).deleteLimitedArticle(downloadArticle.getTitleNo(), downloadArticle.getArticleNo());
				throw new JSONException(imagePath);
			}
		}
		// The prefix turns the cache path into a local file URI.
		imagePath = "file://" + imagePath;
		width = getInt(json, "w")/bitSample;
		if( width % 2 == 1 ) width --;
		height = getInt(json, "h")/bitSample;
		fileSize = getDouble(json, "fs");
		totalHeight = this.height + beforeHeight;
	}

	public void setAnimationJson(JSONObject jsonobject, String pathContentDomain)
	{
		try {

			// An empty "enable" value counts as enabled.
			enable = getString(jsonobject, "enable").equals("Y") || getString(jsonobject, "enable").equals("");

			type = getInt(jsonobject, "type");

			// For plain content or a disabled panel only enable and type change; everything else
			// keeps the constructor's values.
			if(type != TYPE_CONTENT && enable)
			{
				isRequiredDownload = getString(jsonobject, "requireddown").equals("Y");
				aglin = getInt(jsonobject, "aglin");
				duration = getInt(jsonobject, "duration");
				sleeptimeStart = getInt(jsonobject, "sleeptime");
				sleeptimeStop = getInt(jsonobject, "sleeptimeStop");

				// If sleeptimeStop is 0 and "delayscrolltime" is absent, stop copies start:
				// sleeptime 300 gives a stop of 300.
				if ( sleeptimeStop == 0 && ! jsonobject.has("delayscrolltime") ){
					sleeptimeStop = sleeptimeStart;
				} 

				if ( jsonobject.has("delayscrolltime") && sleeptimeStop == 0 ) {
					delayScrollTime = getInt(jsonobject, "delayscrolltime");
				}

				hasBGM = jsonobject.has("bgm");
				JSONObject json;
				if(hasBGM)
				{
					json = jsonobject.getJSONObject("bgm");
					// A full path is preferred, and the domain plus "path" is used only while
					// pathBGM is still empty.
					if (json.has("fullpath")) pathBGM = getString(json, "fullpath");
					if (pathBGM.equals(""))   pathBGM = pathContentDomain + getString(json, "path");
					isLoopBGM = getString(json, "loop").equals("Y");
					controllBGM = getInt(json, "controll");
				}

				hasSound = jsonobject.has("sound");
				JSONArray jarr;

				if(hasSound)
				{
					jarr = jsonobject.getJSONArray("sound");
					pathSound = new ArrayList<String>();
					frameSound = new ArrayList<Integer>();

					// Each sound element is a [path, frame] pair; the casts need a string and an
					// integer, and any other value raises ClassCastException, which the
					// JSONException handler does not catch.
					for(int i=0; i<jarr.length(); i++)
					{
						pathSound.add(pathContentDomain + (String)jarr.getJSONArray(i).get(0));
						frameSound.add((Integer)jarr.getJSONArray(i).get(1));
					}
				}

				switch(type)
				{
				case TYPE_ANIMATION:
					hasVibration = jsonobject.has("vibration");
					if(hasVibration)
					{
						jarr = jsonobject.getJSONArray("vibration");
						// Vibration is a two-element array holding the start and stop frames.
						frameVibrationStart	= (Integer)jarr.get(0);
						frameVibrationStop	= (Integer)jarr.get(1);
					}

					hasShake = jsonobject.has("shake");
					if(hasShake)
					{
						jarr = jsonobject.getJSONArray("shake");
						frameShake = new ArrayList<Integer[]>();
						for(int i=0; i<jarr.length(); i++)
						{
							Integer[] val = {(Integer)jarr.getJSONArray(i).get(0), (Integer)jarr.getJSONArray(i).get(1)};
							frameShake.add(val);
						}
					}

					hasFrame = jsonobject.has("frame");
					if(hasFrame)
					{
						jarr = jsonobject.getJSONArray("frame");
						frameImagePath  = new ArrayList<String>();

						for(int i=0; i<jarr.length(); i++)
						{
							// Frame image names become full paths by adding the content domain
							// prefix.
							frameImagePath.add(pathContentDomain + jarr.getString(i));
						}
					}

					break;

				case TYPE_MOVIE:
					hasMovie = jsonobject.has("movie");
					if(hasMovie)
					{
						json = jsonobject.getJSONObject("movie");

						// Movie path resolution follows the same full-path-first rule as the BGM.
						if (json.has("fullpath")) pathMovie = getString(json, "fullpath");
						if (pathMovie.equals("")) pathMovie = pathContentDomain + getString(json, "path");

						if (json.has("lastimage")) pathMovieStopImage = pathContentDomain + getString(json, "lastimage");

						countMoviePlay = getInt(json, "loop");
						// A missing, zero or negative loop count means the movie plays once.
						if(countMoviePlay <= 0) countMoviePlay = 1;

						isMovieStreeming = getString(json, "streeming").equals("Y");

						// A streamed movie never requires a prior download, whatever
						// "requireddown" said.
						if( isMovieStreeming ) isRequiredDownload = false;
					}
					break;

				case TYPE_MEDIA:
					// Media panels are only hidden; no other field changes.
					visible = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
