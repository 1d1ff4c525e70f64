/*
 * Horizontal strip of banner images. Each setBanner call appends an ImageView through createView,
 * loads its image with EmptyImageLoader, and attaches a click handler that logs through NClickUtil
 * and opens a web view, external browser, URL scheme, article list or article detail. The
 * seven-argument setBanner dispatches on a status code to the narrower overloads. The init
 * variants clear existing children, and init with margins stores dp values converted to pixels,
 * which onAttachedToWindow applies once. All configuration methods return this for chaining.
 */
package jp.drasavia.plus.ui.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

import jp.drasavia.library.display.ImageView;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.DisplayUtil;

/**
 * バナー 화상
 */
public class BannerImageView extends LinearLayout {

	/**
	 * These are final with constant initializers, so they count as compile-time constants and can
	 * serve as switch labels even though they are instance fields.
	 */
	public final int STATUS_ARTICLE = 1;
	public final int STATUS_CONTENT = 2;
	public final int STATUS_WEBVIEW = 3;
	public final int STATUS_BROWSER = 4;
	public final int STATUS_BESTCHALLENGE = 5;
	public final int STATUS_URLSCHEME = 6;
	/**
	 * Pixel margins waiting to be applied on the next attach; null means nothing is pending.
	 */
	private Rect margin;
	private float rate;
	
	public BannerImageView(Context context) {
		super(context);
		init();
	}
	public BannerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Also drops any pending margin; init(float) leaves a pending margin untouched.
	 */
	public BannerImageView init() {
		removeAllViews();
		setOrientation(LinearLayout.HORIZONTAL);
		margin = null;
		return this;
	}
	public BannerImageView init(float rate) {
		removeAllViews();
		setOrientation(LinearLayout.HORIZONTAL);
		this.rate = rate;
		return this;
	}
	public BannerImageView init(int marginLeft, int marginTop, int marginRight, int marginBottom) {
		removeAllViews();
		setOrientation(LinearLayout.HORIZONTAL);
		margin = new Rect(
			DisplayUtil.dpToPx(marginLeft,getContext()), 
			DisplayUtil.dpToPx(marginTop,getContext()),
			DisplayUtil.dpToPx(marginRight,getContext()),
			DisplayUtil.dpToPx(marginBottom,getContext())
		);
		return this;
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(margin == null) return;

		// LayoutParams 의 실제 클래스가 setMargins 를 가질 때만 적용
		try{
			ViewGroup.LayoutParams params = getLayoutParams();
			Class<?>[] paramTypes = {int.class, int.class, int.class, int.class};
			Method setMargins;
			// Looked up by reflection so that any LayoutParams class with setMargins(int, int,
			// int, int) works. If the params are null or lack the method, the exception is
			// swallowed and the margin stays pending for a later attach.
			setMargins = params.getClass().getMethod("setMargins", paramTypes);
			setMargins.invoke(params, margin.left, margin.top, margin.right, margin.bottom);
			// Cleared only after success, so the margin is applied once.
			margin = null;
		}catch(Exception e){
			
		}
	}
	private View createView(String imageUrl){
		ImageView iv = new ImageView(getContext());
		EmptyImageLoader.getInstance().displayImage(imageUrl, iv);
		try{
			// MATCH_PARENT width with an equal weight of 1 makes the banners split the row evenly;
			// for example, three banners each get a third.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			addView(iv, params);
		}catch(Exception e){}
		
		// Returned even when addView throws, so callers can still attach a listener.
		return iv;
	}

	public BannerImageView setBanner(final int status,final String imageUrl, final String title, final String sno, final String weburl, final String nClickKey, final int titleNo) {
		return setBanner(status, imageUrl, title, sno, weburl, false, nClickKey, titleNo);
	}
	
	public BannerImageView setBanner(final int status,final String imageUrl, final String title, final String sno, final String weburl, final boolean isAdBanner, final String nClickKey, final int titleNo) {
	
		View view = createView(imageUrl);		
	
		// With an empty weburl the banner is shown but not clickable; clicks here are not
		// throttled by enableClickFastCheck.
		if (!TextUtils.isEmpty(weburl)) {
			view.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// NATIVEタイプ区分（1：マンツリスト、2：エピソードリスト、3：WEBVIEW、4：ブラウザ、5 ： ベストチャルジ、6：URLスキーム）
		
						switch(status){
							case STATUS_ARTICLE:
					
								break;
							case STATUS_CONTENT:
					
								break;
							case STATUS_WEBVIEW:
								NClickUtil.nclick(sno);
								ActivityUtil.startActivityWebview(getContext(),weburl, title);

								break;
							case STATUS_BROWSER:
								// d_id=na を広告IDに置き換えてブラウザーでオープンする
								String url = weburl;

								boolean isRedirect = true;
								// Example: a weburl containing d_id=na has every occurrence
								// replaced by d_id= followed by DrasaviaState.advertiginID, and
								// the browser opens with isRedirect false. Ad banners also skip
								// the redirect, but without any rewrite.
								if(url.contains("d_id=na")){
									url = url.replace("d_id=na", "d_id="+DrasaviaState.advertiginID);
									isRedirect = false;
								} else if(isAdBanner){
									// ADMIN広告バナー
									isRedirect = false;
								}
								NClickUtil.nclick(sno);
								ActivityUtil.startActivityBrowser(getContext(),url, isRedirect);
								break;
							case STATUS_BESTCHALLENGE:
								break;
							case STATUS_URLSCHEME:
								NClickUtil.nclick(sno);
								ActivityUtil.startUrlScheme(getContext(),weburl, true);
								break;
							default:
								break;
						}
		
						// Runs after the switch for every status, including statuses that take no
						// action, so the key is logged with titleNo and sno on any click.
						if(!TextUtils.isEmpty(nClickKey)){
							NClickUtil.nclick(nClickKey, "", String.valueOf(titleNo), sno);
						}
		
					}
				}
			);
		}

		return this;
	}
	public BannerImageView setBanner(final String imageUrl, final String sno, final String scheme) {
		
		createView(imageUrl).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logging and navigation happen only when
					// DrasaviaUtil.enableClickFastCheck(1000) returns true.
					if(DrasaviaUtil.enableClickFastCheck(1000)){
						NClickUtil.nclick(sno);
						ActivityUtil.startUrlScheme(getContext(), scheme);
					}
				}
			}
		);
		return this;
	}

	public BannerImageView setBanner(final String imageUrl, final String sno, final int titleNo) {
		
		createView(imageUrl).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(DrasaviaUtil.enableClickFastCheck(1000)){
						NClickUtil.nclick(sno);
						ActivityUtil.startActivityArticleList(getContext(), titleNo);
					}
				}
			}
		);
		return this;
	}

	public BannerImageView setBanner(final String imageUrl, final String sno, final int titleNo, final int articleNo) {
		
		createView(imageUrl).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(DrasaviaUtil.enableClickFastCheck(1000)){
						NClickUtil.nclick(sno);
						ActivityUtil.startActivityDetailMain(getContext(), titleNo,articleNo,0);
					}
				}
			}
		);
		return this;
	}

	public BannerImageView setBanner(final int status, final String imageUrl, final String title, final String sno, final String weburl) {
		
		createView(imageUrl).setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(DrasaviaUtil.enableClickFastCheck(1000)){
						switch(status){
							case STATUS_ARTICLE:

								break;
							case STATUS_CONTENT:

								break;
							case STATUS_WEBVIEW:
								NClickUtil.nclick(sno);
								ActivityUtil.startActivityWebview(getContext(),weburl, title);

								break;
							case STATUS_BROWSER:
								// d_id=na を広告IDに置き換えてブラウザーでオープンする
								String url = weburl;

								boolean isRedirect = true;
								// Unlike the overload that takes isAdBanner, only a URL containing
								// d_id=na turns off the redirect here.
								if(url.contains("d_id=na")){
									url = url.replace("d_id=na", "d_id="+DrasaviaState.advertiginID);
									isRedirect = false;
								}
								NClickUtil.nclick(sno);
								ActivityUtil.startActivityBrowser(getContext(),url, isRedirect);
								break;
							case STATUS_BESTCHALLENGE:
								break;
							case STATUS_URLSCHEME:
								NClickUtil.nclick(sno);
								ActivityUtil.startUrlScheme(getContext(),weburl, true);
								break;
							default:
								break;
						}
					}
				}
			}
		);
		return this;
	}

	/**
	 * Routes by status. ARTICLE opens the title's article list; CONTENT opens the detail view with
	 * articleNo and a trailing 0; WEBVIEW, BROWSER and URLSCHEME go to the status-based overload;
	 * BESTCHALLENGE adds no banner at all.
	 */
	public BannerImageView setBanner(final int status, final String imageUrl, final String title, final String sno, final int titleNo, final int articleNo, final String weburl) {
		switch(status){
			case STATUS_ARTICLE: setBanner(imageUrl, sno, titleNo); break;
			case STATUS_CONTENT: setBanner(imageUrl, sno, titleNo, articleNo); break;
			case STATUS_WEBVIEW:
			case STATUS_BROWSER:
			case STATUS_URLSCHEME:
				setBanner(status, imageUrl, title, sno, weburl);
			break;
			case STATUS_BESTCHALLENGE: break;
			default:
				// Any unknown status, for example 7, adds no banner and shows the version-up alert
				// instead.
				ActivityUtil.showVersionUpAlert(getContext());
				break;
		}
		return this;
	}
	
}
