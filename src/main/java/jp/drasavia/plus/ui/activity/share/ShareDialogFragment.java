/*
 * A share dialog offering Facebook, Twitter, LINE, copy-URL and a cancel area. One of three
 * newInstance factories packs the share data into the arguments bundle. onCreateDialog unpacks
 * that bundle into fields, builds the dialog and registers this fragment as click listener for
 * every button. onClick first logs an NClick tag chosen from the host activity's type and
 * nclickState, then performs the share action for the pressed view. The context saved in onAttach
 * is used to build intents and start the share targets.
 */
package jp.drasavia.plus.ui.activity.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.article.ArticleListMainActivity;
import jp.drasavia.plus.ui.detail.DetailMainActivity;
import jp.drasavia.plus.ui.setting.SettingActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;

@SuppressLint("ValidFragment")
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach, so it is only valid while the fragment is attached; onClick relies on it
     * for every share action.
     */
    private Context context;
    private ImageView btnFacebook;
    private ImageView btnTwitter;
    private ImageView btnLine;
    private ImageView btnUrl;
    private LinearLayout mLinearLayoutCancel;

    /**
     * These fields are filled from the arguments bundle in onCreateDialog, so they are only
     * populated after the dialog has been created.
     */
    private String pathThumnail;
    private String titleName;
    private String articleName;
    private String shareUrl;
    private String shareWord;
    private DrasaviaUtil.ShareType shareType;
    private String nClickTagPrefix;
    /**
     * The -1 defaults are overwritten in onCreateDialog by Bundle.getInt, which returns 0 for a
     * missing key.
     */
    private int articleId = -1;
    private int nclickState = -1;
    private int titleNo;

    /**
     * Factory for callers without an article id or NClick state; the bundle keys must match those
     * read in onCreateDialog.
     */
    public static final ShareDialogFragment newInstance(String pathThumnail, int titleNo, String titleName, String articleName, String shareUrl, String shareWord, DrasaviaUtil.ShareType shareType, String nClickTagPrefix) {
    	ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("pathThumnail", pathThumnail);
        args.putInt("titleNo", titleNo);
        args.putString("titleName", titleName);
        args.putString("articleName", articleName);
        args.putString("shareUrl", shareUrl);
        args.putString("shareWord", shareWord);
        // The enum is stored as its ordinal and turned back into a value through ShareType.getEnum
        // in onCreateDialog.
        args.putInt("shareType", shareType.ordinal());
        args.putString("nClickTagPrefix", nClickTagPrefix);
        
        fragment.setArguments(args);
        
        return fragment;
    }

    /**
     * Same as the first factory, plus the article id and NClick state that select the
     * detail-screen tags in onClick: 0 for the footer, 1 for the detail body, 2 for the store
     * footer.
     */
    public static final ShareDialogFragment newInstance(String pathThumnail, int titleNo, String titleName, String articleName, String shareUrl, String shareWord, DrasaviaUtil.ShareType shareType, String nClickTagPrefix, int articleid , int nclickstate) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("pathThumnail", pathThumnail);
        args.putInt("titleNo", titleNo);
        args.putString("titleName", titleName);
        args.putString("articleName", articleName);
        args.putString("shareUrl", shareUrl);
        args.putString("shareWord", shareWord);
        args.putInt("shareType", shareType.ordinal());
        args.putString("nClickTagPrefix", nClickTagPrefix);

        args.putInt("articleid", articleid);
        args.putInt("nclickstate", nclickstate);
        
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * URL-only factory for web view sharing. Title and article strings are absent, so getString
     * gives null for them and getInt gives 0 for titleNo.
     */
    public static final ShareDialogFragment newInstance(String shareUrl, String shareWord) {
    	ShareDialogFragment fragment = new ShareDialogFragment();
        Bundle args = new Bundle();
        args.putString("shareUrl", shareUrl);
        args.putString("shareWord", shareWord);
        args.putInt("shareType", DrasaviaUtil.ShareType.WEBVIEW.ordinal());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        pathThumnail = getArguments().getString("pathThumnail");
        titleNo = getArguments().getInt("titleNo");
        titleName = getArguments().getString("titleName");
        articleName = getArguments().getString("articleName");
        shareUrl = getArguments().getString("shareUrl");
        shareWord = getArguments().getString("shareWord");
        int tempShare = getArguments().getInt("shareType");
        shareType = DrasaviaUtil.ShareType.getEnum(tempShare);
        nClickTagPrefix = getArguments().getString("nClickTagPrefix");
        // With the first or third factory these keys are missing, so articleId and nclickState
        // become 0. Inside DetailMainActivity that selects the "Footer" tags.
        articleId = getArguments().getInt("articleid");
        nclickState = getArguments().getInt("nclickstate");
        

        final Dialog dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView; Android throws if a window feature is
        // requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);        
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        dialog.setContentView(R.layout.share_dialog_layout);
        btnFacebook = (ImageView) dialog.findViewById(R.id.c_share_popup_btn_facebook);
        btnTwitter = (ImageView) dialog.findViewById(R.id.c_share_popup_btn_twitter);
        btnLine = (ImageView) dialog.findViewById(R.id.c_share_popup_btn_line);
        btnUrl = (ImageView) dialog.findViewById(R.id.c_share_popup_btn_url);
        mLinearLayoutCancel = (LinearLayout)dialog.findViewById(R.id.text_area_linear);

        btnFacebook.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnLine.setOnClickListener(this);
        btnUrl.setOnClickListener(this);
        mLinearLayoutCancel.setOnClickListener(this);
        // A transparent window background means only the inflated layout is drawn, with no default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        /* NClick ここから */
        Activity activity = this.getActivity();
        // The opening itself is logged only from the article list screen; isStore picks the store
        // or regular tag prefix.
        if( activity instanceof ArticleListMainActivity  )
        {
    		boolean isStore = ((ArticleListMainActivity)activity).isStore();
    		String tag = isStore ? "plusStoreApp.EPList.ShareBT" : "plusApp.EPList.ShareBT";

    		NClickUtil.nclick( tag , "" , "" , "");
        }
        /* NClick ここまで */
        
        return dialog;
    }

    @Override
    public void onClick(View v) {
        Activity activity = this.getActivity();
    	
        if (v == btnFacebook) {
            /* NClickここから */
            if( activity instanceof ArticleListMainActivity  )
            {
        		boolean isStore = ((ArticleListMainActivity)activity).isStore();
        		String tag = isStore ? "plusStoreApp.EPList.ShareFacebook" : "plusApp.EPList.ShareFacebook";

        		NClickUtil.nclick( tag , "" , "" , "");
            }
            else if( activity instanceof DetailMainActivity  )
            {
                // nclickState chooses the tag variant; any value other than 0, 1 or 2 logs nothing
                // here.
                if(nclickState == 0){
                    NClickUtil.nclick( "plusApp.Detail.Footer.ShareFacebook" , articleId+"" , titleNo+"" , "");
                } else if (nclickState == 1){
                    NClickUtil.nclick( "plusApp.Detail.ShareFacebook" , articleId+"" , titleNo+"" , "");
                } else if(nclickState == 2){
                    NClickUtil.nclick( "plusStoreApp.Detail.Footer.ShareFacebook" , articleId+"" , titleNo+"" , "");
                }
                // The share event for Facebook is reported only from the detail screen, after the
                // NClick log.
                ApiUtil.getIns().sendEventShare(titleNo);
            }
            else if( activity instanceof SettingActivity )
            {
                NClickUtil.nclick( "plusApp.Config.ShareFacebook" , "" , "" , "");
            }

            /* NClickここまで */

            ActivityUtil.startActivityFacebook(context, shareUrl, false);            
        } else if (v == btnTwitter) {
        	// The tweet report and share event depend only on login state and share type, not on
        	// the host activity, and they are sent before the intent is built.
        	if( DrasaviaState.isLogin &&
        			(shareType == DrasaviaUtil.ShareType.ARTICLE || shareType == DrasaviaUtil.ShareType.TITLE) ){

            ApiUtil.getIns().sendReportTweet(titleNo);
            ApiUtil.getIns().sendEventShare(titleNo);
        	}

            // The message is built first because makeTwitterIntent takes it as an argument along
            // with the raw URL and word.
            String shareMessage = DrasaviaUtil.makeTwitterShareString(context, titleName, articleName, shareUrl, shareWord, shareType);
            Intent tIntent = DrasaviaUtil.makeTwitterIntent(shareMessage, context, shareUrl, shareWord, shareType);

            /* NClickここから */

            if( activity instanceof ArticleListMainActivity  )
            {
        		boolean isStore = ((ArticleListMainActivity)activity).isStore();
        		String tag = isStore ? "plusStoreApp.EPList.ShareTwitter" : "plusApp.EPList.ShareTwitter";

        		NClickUtil.nclick( tag , "" , "" , "");
            }
            else if( activity instanceof DetailMainActivity  )
            {
                if(nclickState == 0) {
                    NClickUtil.nclick( "plusApp.Detail.Footer.ShareTwitter" , articleId+"" , titleNo+"" , "");
                }else if(nclickState == 1){
                    NClickUtil.nclick( "plusApp.Detail.ShareTwitter" , articleId+"" , titleNo+"" , "");
                }else if(nclickState == 2){
                    NClickUtil.nclick( "plusStoreApp.Detail.Footer.ShareTwitter" , articleId+"" , titleNo+"" , "");
                }
            }
            else if( activity instanceof SettingActivity )
            {
                NClickUtil.nclick( "plusApp.Config.ShareTwitter" , "" , "" , "");
            }

            /* NClickここまで */


            startActivity(tIntent);
        } else if (v == btnLine) {

            /* NClickここから */

            if( activity instanceof ArticleListMainActivity  )
            {
                boolean isStore = ((ArticleListMainActivity)activity).isStore();
                String tag = isStore ? "plusStoreApp.EPList.ShareLINE" : "plusApp.EPList.ShareLINE";

                NClickUtil.nclick( tag , "" , "" , "");
            }
            else if( activity instanceof DetailMainActivity  )
            {
                if(nclickState == 0) {
                    NClickUtil.nclick( "plusApp.Detail.Footer.ShareLINE" , articleId+"" , titleNo+"" , "");
                }else if(nclickState == 1) {
                    NClickUtil.nclick( "plusApp.Detail.ShareLINE" , articleId+"" , titleNo+"" , "");
                }else if(nclickState == 2){
                    NClickUtil.nclick( "plusStoreApp.Detail.Footer.ShareLINE" , articleId+"" , titleNo+"" , "");
                }
            }
            else if( activity instanceof SettingActivity )
            {
                NClickUtil.nclick( "plusApp.Config.ShareLINE" , "" , "" , "");
            }

            /* NClickここまで */

            context.startActivity(DrasaviaUtil.makeLineShareIntent(context, shareWord, shareUrl, shareType));
        } else if (v == btnUrl) {

            /* NClickここから */

            if( activity instanceof ArticleListMainActivity  )
            {
                boolean isStore = ((ArticleListMainActivity)activity).isStore();
                String tag = isStore ? "plusStoreApp.EPList.ShareURL" : "plusApp.EPList.ShareURL";

                NClickUtil.nclick( tag , "" , "" , "");
            }
            else if( activity instanceof DetailMainActivity  )
            {
                if(nclickState == 0) {
                    NClickUtil.nclick( "plusApp.Detail.Footer.ShareURL" , articleId+"" , titleNo+"" , "");
                }else if(nclickState == 1){
                    NClickUtil.nclick( "plusApp.Detail.ShareURL" , articleId+"" , titleNo+"" , "");
                }else if(nclickState == 2){
                    NClickUtil.nclick( "plusStoreApp.Detail.Footer.ShareURL" , articleId+"" , titleNo+"" , "");
                }
            }
            else if( activity instanceof SettingActivity )
            {
                NClickUtil.nclick( "plusApp.Config.ShareURL" , "" , "" , "");
            }

            /* NClickここまで */

            DrasaviaUtil.setClipBoardURL(context, shareUrl);
        } else if(v == mLinearLayoutCancel) {
            /* NClickここから */

            if( activity instanceof ArticleListMainActivity  )
            {
                boolean isStore = ((ArticleListMainActivity)activity).isStore();
                String tag = isStore ? "plusStoreApp.EPList.ShareCancell" : "plusApp.EPList.ShareCancell";

                NClickUtil.nclick( tag , "" , "" , "");
            }
            else if( activity instanceof DetailMainActivity  )
            {

                // Only state 2 gets its own cancel tag; states 0, 1 and any other value all log
                // "plusApp.Detail.ShareCancell".
                if(nclickState == 2)
                    NClickUtil.nclick( "plusStoreApp.Detail.Footer.ShareCancell" , articleId+"" , titleNo+"" , "");
                else
                    NClickUtil.nclick( "plusApp.Detail.ShareCancell" , articleId+"" , titleNo+"" , "");
            }
            else if( activity instanceof SettingActivity )
            {
                NClickUtil.nclick( "plusApp.Config.ShareCancell" , "" , "" , "");
            }

            /* NClickここまで */

            dismiss();
        } else {
            // Any other view that reaches this listener closes the dialog without logging.
            dismiss();
        }
    }

}
