/*
 * Builds the app's navigation drawer: a ListView whose header shows the user's nickname, icon,
 * coin and ticket counts and purchase buttons, followed by a fixed list of menu rows from MenuList
 * plus app banner rows that arrive later from a settings request. Either constructor inflates
 * everything through initView, starts a one-second gacha countdown timer, and then calls
 * currentMenuMovePosition. initData refreshes the header and hands the server's SettingItemListVO
 * to MenuListAdapter, which uses it for new-item badges, the gacha countdown and the appended
 * banners. onItemClick removes the header offset and sends menu rows to selectMenuItem and banner
 * rows to an app scheme, an installed app or the browser. destory detaches the header click
 * listeners and stops the timer, which otherwise keeps restarting itself.
 */
package jp.drasavia.plus.ui.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import jp.drasavia.libs.purchase.billing.provider.IAPServiceProvider;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.manager.TimerManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.DrasaviaApplication;
import jp.drasavia.plus.core.DrasaviaState;
import jp.drasavia.plus.core.GlobalInfoPath;
import jp.drasavia.plus.core.GlobalInfoUser;
import jp.drasavia.plus.data.SettingItemListVO;
import jp.drasavia.plus.data.SettingItemVO;
import jp.drasavia.plus.data.constant.RequestResultCode;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.applist.AppListActivity;
import jp.drasavia.plus.ui.billing.activity.PurchaseHistActivity;
import jp.drasavia.plus.ui.comment.CommentHistoryActivity;
import jp.drasavia.plus.ui.common.imageloader.UserIconImageLoader;
import jp.drasavia.plus.ui.dialog.GachaEventFragment;
import jp.drasavia.plus.ui.inbox.InboxActivity;
import jp.drasavia.plus.ui.notice.DashboardActivity;
import jp.drasavia.plus.ui.setting.AboutDrasaviaActivity;
import jp.drasavia.plus.ui.setting.AccountSettingActivity;
import jp.drasavia.plus.ui.setting.LoginActivity;
import jp.drasavia.plus.ui.setting.PersonalInfoActivity;
import jp.drasavia.plus.ui.setting.RegistrationActivity;
import jp.drasavia.plus.ui.setting.SettingActivity;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.utils.StringUtil;

import org.json.JSONObject;

/**
 * ナビゲーションドロワーに表示するレイアウトを設定
 */
public class DrawerView extends NavigationView implements ListView.OnItemClickListener {
	/**
	 * Row visibility classes read by MenuListAdapter.fillComment against GlobalInfoUser.isGuest:
	 * type 1 rows always show, type 2 rows are hidden for guests, and type 3 rows are hidden for
	 * logged-in users.
	 */
	private static final int TYPE_1 = 1;
	private static final int TYPE_2 = 2;
	private static final int TYPE_3 = 3;
	ListView mDrawerList;
	View mHeaderLayout;
	TextView mNickName = null;
	LinearLayout mLoginLayout;
	LinearLayout mPurchaseLayout;
	TextView mMyTicketCntTextView;
	TextView mMyCoinCntTextView;
	TextView mMyFreeCoinCntTextView;
	FrameLayout purchaseBtn = null;
	FrameLayout purchasehitBtn = null;
	MenuListAdapter mMenuAdapter;
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Static, so it is computed once per process from the first header's padding and then applied
	 * as an absolute value. Later DrawerView instances therefore do not add the status bar height
	 * again; for example, 16px padding plus a 72px status bar is cached as 88px for every
	 * instance.
	 */
	private static int mPaddingTopLogin=0;
	private ImageView mProfileImage = null;
	private ImageView mCationImageView;
	/**
	 * Created and started by initGachaTimer and released only by destory; its callback restarts
	 * it, so it runs until destory is called.
	 */
	private TimerManager.TimerObject mTimerGacha = null;

	/**
	 * mContext and mInflater must be set before initView, which inflates through mInflater.
	 * currentMenuMovePosition runs last so that mDrawerList already exists.
	 */
	public DrawerView(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
		currentMenuMovePosition();
	}
	public DrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		initView();
		currentMenuMovePosition();
	}

	public void initView() {
		// Because the drawer view itself is passed as the root, the layout is attached to it and
		// the returned view is this drawer, so the lookup below searches the whole inflated
		// layout.
		View view = mInflater.inflate(R.layout.common_drawer_view_layout, this);
		mDrawerList = (ListView)view.findViewById(R.id.common_drawer_view_listview);
		// The header is inflated without a parent and added as a ListView header, so it scrolls
		// with the menu and takes list position 0; onItemClick has to subtract it.
		mHeaderLayout = mInflater.inflate(R.layout.common_nav_header, null);
		mHeaderLayout.setOnClickListener(null);
		mDrawerList.addHeaderView(mHeaderLayout);
		mDrawerList.setOnItemClickListener(this);
		initHeader(mHeaderLayout);
		mMenuAdapter = new MenuListAdapter(mContext);
		mDrawerList.setAdapter(mMenuAdapter);
		initGachaTimer();
	}

	public void destory(){
		if(mProfileImage != null){
			mProfileImage.setOnClickListener(null);
			mProfileImage = null;
		}
		if(purchaseBtn != null){
			purchaseBtn.setOnClickListener(null);
			purchaseBtn = null;
		}
		if(purchasehitBtn != null){
			purchasehitBtn.setOnClickListener(null);
			purchasehitBtn = null;
		}
		if(mTimerGacha != null){
			mTimerGacha.destroy();
			mTimerGacha = null;
		}
	}

	/**
	 * Each 1000 ms cycle either hides the gacha countdown row, once DrasaviaState reports the
	 * remaining time has passed, or rewrites its text. Both branches restart the timer, so it
	 * ticks every second. The null checks cover a callback that arrives after destory has cleared
	 * the adapter or the timer.
	 */
	public void initGachaTimer(){
		mTimerGacha = TimerManager.instance.create();
		mTimerGacha.setDuration(1000l);
		mTimerGacha.setListener(new TimerManager.TimerListener(){
			@Override
			public void onComplete(int repeat) {
				if(DrasaviaState.isPassedGachaRemain()) {
					if(mMenuAdapter != null) mMenuAdapter.clearGachaTimer();
					if(mTimerGacha != null)	mTimerGacha.start();
				}else{
					if(mMenuAdapter != null) mMenuAdapter.reloadGachaTimer();
					if(mTimerGacha != null)	mTimerGacha.start();
				}
				super.onComplete(repeat);
			}
		}).start();
	}

	public void initHeader(View headerView) {
		mLoginLayout = (LinearLayout)headerView.findViewById(R.id.login_layout);
		// On Lollipop and later, the status bar height is added to the login area's top padding so
		// that the header content is pushed below the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			if(mPaddingTopLogin==0){
				mPaddingTopLogin = mLoginLayout.getPaddingTop() + DrasaviaUtil.getStatusBarHeight(mContext);
			}
			mLoginLayout.setPadding(
					mLoginLayout.getPaddingLeft()
					, mPaddingTopLogin
					, mLoginLayout.getPaddingRight()
					, mLoginLayout.getPaddingBottom());
		}

		mPurchaseLayout = (LinearLayout)headerView.findViewById(R.id.drawer_purchase_btn_layout);
		mMyTicketCntTextView = (TextView)headerView.findViewById(R.id.my_total_ticket_cnt_view);
		mMyCoinCntTextView = (TextView)headerView.findViewById(R.id.my_total_point_cnt_view);
		mMyFreeCoinCntTextView = (TextView)headerView.findViewById(R.id.my_free_point_cnt_view);

		RelativeLayout layoutUserInfo_ = (RelativeLayout)headerView.findViewById(R.id.login_user_profile_layout);
		mProfileImage = (ImageView)headerView.findViewById(R.id.login_profile_image_view);
		// The layer change applies only to API 21 exactly (==), not to later versions: the profile
		// container is given a hardware layer and the icon itself a software layer.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
			layoutUserInfo_.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			mProfileImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		UserIconImageLoader.getInstance().displayImage(GlobalInfoUser.getUserProfileUrl(), mProfileImage);
		mProfileImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Every click path in this view, including onItemClick, is gated by
				// DrasaviaUtil.enableClickFastCheck; the action runs only when it returns true.
				if(DrasaviaUtil.enableClickFastCheck()){
					startActivityPersonalInfoActivityForResult();
				}
			}
		});

		mNickName = (TextView)headerView.findViewById(R.id.ect_user_nickname_text_view);
		mMyCoinCntTextView = (TextView) headerView.findViewById(R.id.my_total_point_cnt_view);

		purchaseBtn = (FrameLayout)headerView.findViewById(R.id.drawer_purchase_button);
		purchaseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(DrasaviaUtil.enableClickFastCheck()){
					ActivityUtil.startActivityWebviewForPurchase(mContext);
					NClickUtil.nclick("plusCommonApp.Other.Purchase","","","");
				}
			}
		});
		purchasehitBtn = (FrameLayout)headerView.findViewById(R.id.drawer_purchase_history_button);
		purchasehitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(DrasaviaUtil.enableClickFastCheck()){
					Intent intent = new Intent(mContext,PurchaseHistActivity.class);
					ActivityUtil.startActivity(mContext,intent);
					NClickUtil.nclick("plusCommonApp.Other.PurchaseHistory","","","");
				}
			}
		});
		// Opens the same PurchaseHistActivity as the history button; the only difference is the
		// boolean "viewtype" extra set to true.
		mCationImageView = (ImageView)headerView.findViewById(R.id.ic_caption_img);
		mCationImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(DrasaviaUtil.enableClickFastCheck()){
					Intent intent = new Intent(mContext,PurchaseHistActivity.class);
					intent.putExtra("viewtype", true);
					ActivityUtil.startActivity(mContext,intent);
				}
			}
		});

		// Called last because initProfile and initCoin write into the text and image views found
		// above.
		reloadData();
	}

	/**
	 * The profile part is applied at once from GlobalInfoUser; the coin and ticket counts arrive
	 * later through the two asynchronous requests in initCoin.
	 */
	public void reloadData(){
		initProfile();
		initCoin();
	}

	public void initProfile(){
		if (mNickName != null) {
			mNickName.setText(GlobalInfoUser.userNickname);
		}
		if (mProfileImage != null) {
			UserIconImageLoader.getInstance().displayImage(GlobalInfoUser.getUserProfileUrl(), mProfileImage);
		}
	}

	/**
	 * メニューを選択された状態にする
	 */
	public void currentMenuMovePosition(){
		// Only indices 9 to the end are scanned. With the current order these are ETC_BOOKS, ABOUT
		// and DIVIDER, and only ABOUT has a target class, so current_pos becomes 10 when the
		// constructor's context is an AboutDrasaviaActivity and stays 0 otherwise.
		int current_pos = 0;
		for (int pos = 9; pos < MenuList.size(); pos++) {
			if (MenuList.get(pos).clsTarget != null) {
				if (MenuList.get(pos).clsTarget.isInstance(mContext)) {
					current_pos = pos;
					break;
				}
			}
		}
		if(mDrawerList != null) mDrawerList.setSelection(current_pos);
	}

	/**
	 * ドロワーロード時にデータを取得して表示
	 */
	public void initData(){
		// Cached profile and coin values are shown first. The menu is then refreshed from the
		// settings response; a parse failure is only printed, and onError does nothing, so in both
		// cases the adapter keeps its previous data (none on first load, meaning no badges,
		// countdown or banners).
		reloadData();
		ApiUtil.getIns().getSettingItemList(new Api.IResponseListener() {

			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				try {
					SettingItemListVO vo = new SettingItemListVO(ret);
					if(mMenuAdapter != null){
						mMenuAdapter.setData(vo);
						mMenuAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(ConnectState connectState, String url, String response, @Nullable Object delivery) {}
		});
	}

	/**
	 * The cast requires mContext to be an Activity; the result comes back to that Activity with
	 * DRAWER_REQUEST_CODE.
	 */
	public void startActivityPersonalInfoActivityForResult(){
		NClickUtil.nclick("plusCommonApp.Other.Profile", "", "", "");
		Intent intent = new Intent(mContext, PersonalInfoActivity.class);
		ActivityUtil.startActivityForResult((Activity)mContext, intent, RequestResultCode.DRAWER_REQUEST_CODE);
	}

	/**
	 * Dispatches on class identity. SettingActivity is started directly with CLEAR_TOP and its own
	 * request code, DRAWER_REQUEST_CODE_TO_SETTING, so the host can tell its result apart.
	 * AccountSettingActivity uses request code 3. Every other class uses DRAWER_REQUEST_CODE. All
	 * branches cast mContext to Activity.
	 */
	private void muneItemstartActivity(Class<?> cls){
		if(mContext != null){
			if(cls == LoginActivity.class){
				ActivityUtil.startActivityLoginForResult((Activity)mContext, RequestResultCode.DRAWER_REQUEST_CODE);
			}else if(cls == SettingActivity.class){
				Intent intent = new Intent(mContext,cls);
				intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((Activity) mContext).startActivityForResult(intent, RequestResultCode.DRAWER_REQUEST_CODE_TO_SETTING);
			} else if (cls == RegistrationActivity.class) {
				Intent intent = new Intent(mContext,RegistrationActivity.class);
				intent.addFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("ACTIVATE_MODE", 30);
				((Activity) mContext).startActivityForResult(intent, RequestResultCode.REGRISTRATION);
			} else if (cls == AccountSettingActivity.class) {
				Intent intent = new Intent(mContext, cls);
				ActivityUtil.startActivityForResult((Activity)mContext, intent, 3);
			} else {
				Intent intent = new Intent(mContext, cls);
				ActivityUtil.startActivityForResult((Activity)mContext, intent, RequestResultCode.DRAWER_REQUEST_CODE);
			}
		}
	}

	/**
	 * コインデータの取得
	 */
	public void initCoin(){
		try{
			ApiUtil.getIns().getPurchasedCoinInfo(new Api.IResponseListener() {

				@Override
				public void onComplete(String ret, @Nullable Object delivery) {
					try {
						// The map is read by the "free" and "purchase" keys. The display then uses
						// GlobalInfoUser.totalPointCnt and freePointCnt as set by setPointCnt, not
						// the raw map values. Any exception, including a parse failure, is printed
						// and leaves the shown counts unchanged.
						Map<String, Integer> userCoinMap = IAPServiceProvider.setConsumeResult(ret);
						GlobalInfoUser.setPointCnt(
								userCoinMap.get("free"),
								userCoinMap.get("purchase"));
						setCoin(GlobalInfoUser.totalPointCnt, GlobalInfoUser.freePointCnt);
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onError(ConnectState connectState, String url, String response, @Nullable Object delivery) {}
			});
			// This request is independent of the coin request, so either response can be applied
			// first. The ticket text changes only when the response has data.mkey; a missing
			// "data" object throws and is printed.
			ApiUtil.getIns().getMasterKeyUrl(new Api.IResponseListener() {

				@Override
				public void onComplete(String ret, @Nullable Object delivery) {
					try {
						JSONObject obj = new JSONObject(ret);
						if (obj.getJSONObject("data").has("mkey") && mMyTicketCntTextView != null) {
							mMyTicketCntTextView.setText(getResources().getString(R.string.drawer_rental_ticket_count, StringUtil.getNumberFormatString(obj.getJSONObject("data").getInt("mkey"))));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(ConnectState connectState, String url, String response, @Nullable Object delivery) {}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * コインの状態を表示
	 */
	public void setCoin(int coin, int freeCoin){
		// Both values are run through StringUtil.getNumberFormatString and the matching string
		// resource; each view is skipped if it has not been found.
		if (mMyCoinCntTextView != null)
			mMyCoinCntTextView.setText(getResources().getString(R.string.item_cnt_text,StringUtil.getNumberFormatString(coin)));
		if (mMyFreeCoinCntTextView != null)
			mMyFreeCoinCntTextView.setText(getResources().getString(R.string.free_cnt_text,StringUtil.getNumberFormatString(freeCoin)));
	}

	/**
	 * 新着情報のポップアップの更新を処理
	 */
	private void clearNew(String prefKey){
		Calendar cal = Calendar.getInstance();
		// Stores the tap time as text; DrasaviaUtil.isNewFlg compares server dates with this key to
		// decide whether a badge is shown.
		String date_str = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
		// INBOX and NOTICE both store their tap time under "drawernotice", so tapping either one
		// moves the comparison point for both badges the next time their rows are drawn. SHOP uses
		// "drawershop".
		PreferenceManager.PreferenceObject pref = PreferenceManager.instance.pref(DrasaviaApplication.getIns().getApplicationContext(), "setting.dat");
		pref.setString(prefKey, date_str)
		.save();
	}

	/**
	 * メニュー選択時のタップイベント
	 */
	public void selectMenuItem(MenuList menu, View view){
		// The tag is set in MenuListAdapter.fillComment, which gives every row built from a
		// MenuList entry a MenuListItemWrapper; that is the only kind of row that reaches this
		// method.
		MenuListAdapter.MenuListItemWrapper wrapper = (MenuListAdapter.MenuListItemWrapper) view.getTag();
		if (menu.lcsArea != null) {
			NClickUtil.nclick(menu.lcsArea, "", "", "");
		}
		// The switch does per-entry extras: clearing badges, opening URLs or showing the gacha
		// dialog. Entries with a target class are also started after the switch, so INBOX and
		// NOTICE both clear their badge and open their activity. GACHA opens its dialog only when
		// the context is an Activity. ETC_BOOKS hides its badge without storing a tap time.
		switch (menu) {
			case INBOX:
				{
					clearNew("drawernotice");
					wrapper.setNotifyVisible(false);
				}
				break;
			case NOTICE:
				{
					clearNew("drawernotice");
					wrapper.setNotifyVisible(false);
				}
				break;
			case ETC_BOOKS:
				{
					ActivityUtil.startActivityBrowser(mContext, GlobalInfoPath.getDrasaviaBooksUrl());
					wrapper.setNotifyVisible(false);
				}
				break;
			case GACHA:
				{
					if(mContext instanceof Activity)
						GachaEventFragment.visibleGacha((Activity)mContext);
					wrapper.setNotifyVisible(false);
				}
				break;
			case SHOP:
				{
					ActivityUtil.startActivityBrowserNoAuth(mContext,GlobalInfoPath.getURLDrasaviaShop());
					clearNew("drawershop");
					wrapper.setNotifyVisible(false);
				}
		}
		// clsTarget is null for DIVIDER, GACHA, SHOP and ETC_BOOKS, so those rows do only the work
		// in the switch.
		if(menu.clsTarget!=null){
			muneItemstartActivity(menu.clsTarget);
		}
	}

	/**
	 * メニューアイテム選択イベント
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions include the one header added in initView; position-- turns them into
		// adapter positions. Tapping the first menu row gives position 1, which becomes adapter
		// index 0, LOGIN. This works while exactly one header exists, since the decrement is 1
		// rather than headerCount.
		if (DrasaviaUtil.enableClickFastCheck()) {
			int headerCount = mDrawerList.getHeaderViewsCount();
			if(position>=headerCount){
				position--;
				MenuListAdapter.MenuItem item = mMenuAdapter.getItem(position);
				// An item with neither field set, which getItem returns for positions past the
				// banner count, does nothing.
				if(item.dataMenu!=null){
					MenuList menu = item.dataMenu;
					selectMenuItem(menu,view);
				}else if(item.dataOuter!=null){
					if(item.dataOuter.memo3!=null && item.dataOuter.memo3.startsWith("comicoplus://")){
						ActivityUtil.startUrlScheme(getContext(), item.dataOuter.memo3);
					}else if(item.dataOuter.bannerLink1!=null && item.dataOuter.bannerLink1.startsWith("comicoplus://")){
						ActivityUtil.startUrlScheme(getContext(), item.dataOuter.bannerLink1);
					}else{
						NClickUtil.nclick("plusCommonApp.Other.drasaviaApps" + position, "", "", "");
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(item.dataOuter.memo3 + "execute"));
						if(ActivityUtil.isIntentRecieve(intent)){
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
						}else{
							ActivityUtil.startActivityBrowser(getContext(), item.dataOuter.bannerLink1);
						}
					}
				}
			}
		}
	}

	/**
	 * メニューの内容のリスト作成
	 * 追加と削除をする際はType1か２の箇所に追加すれば動作するように設定しています。
	 */
	private enum MenuList {
		/**
		 * Each entry holds a title string, a normal icon, a selected icon, a visibility type, an
		 * optional target Activity and an optional log key. Row order comes from arr below, not
		 * from the declaration order.
		 */
		LOGIN(R.string.drawer_menu_login
				, R.drawable.ic_login
				, R.drawable.ic_login
				, TYPE_3
				,AccountSettingActivity.class
				,"plusCommonApp.Other.Join"),

		INBOX(R.string.drawer_menu_inbox
				, R.drawable.inbox_nav
				, R.drawable.inbox_nav
				,TYPE_1
				, InboxActivity.class
				,"plusCommonApp.Home.inBox"),

		COMMNET(R.string.drawer_menu_comment_history
				, R.drawable.nav_menu_comment
				, R.drawable.nav_menu_comment
				,TYPE_2
				,CommentHistoryActivity.class
				,"plusCommonApp.Other.comment"),
		SETTING(R.string.drawer_menu_setting
				,R.drawable.setting
				,R.drawable.setting
				,TYPE_1
				,SettingActivity.class
				,"plusCommonApp.Other.Setting"),
		/**
		 * The -1 resources are never loaded, because viewLayout tests for DIVIDER before touching
		 * the title or the icon.
		 */
		DIVIDER(-1
				,-1
				,-1
				,TYPE_1
				,null
				,null),
		NOTICE(R.string.drawer_menu_notice
				,R.drawable.transparent_bg
				,R.drawable.transparent_bg
				,TYPE_1
				,DashboardActivity.class
				,"plusCommonApp.Other.Info"),
		GACHA(R.string.gacha_title
				,R.drawable.transparent_bg
				,R.drawable.transparent_bg
				,TYPE_1
				,null
				,"plusCommonApp.Other.Books"),
		APP_LIST(R.string.drawer_menu_drasavia_apps
				,R.drawable.transparent_bg
				,R.drawable.transparent_bg
				,TYPE_1
				,AppListActivity.class
				,"plusApp.Other.cApps"),
		SHOP(R.string.drawer_menu_shop
				,R.drawable.transparent_bg
				,R.drawable.transparent_bg
				,TYPE_1
				,null
				,"plusCommonApp.Other.Shop"),
		ETC_BOOKS(R.string.etc_drasavia_books
				,R.drawable.transparent_bg
				,R.drawable.transparent_bg
				,TYPE_1
				,null
				,"plusCommonApp.Other.Books"),
		ABOUT(R.string.drawer_menu_drasavia_about
				,R.drawable.transparent_bg
				,R.drawable.transparent_bg
				,TYPE_1
				,AboutDrasaviaActivity.class
				,"plusCommonApp.Other.About"),
		;

		//Type 1:all users
		//Type 2:only loginUser
		//Type 3:only guest

		int idResStrName;
		int idResImgNormal;
		int idResImgSelected;
		int type;
		Class<?> clsTarget;
		String lcsArea;

		/**
		 * Defines the 12 menu rows by index. DIVIDER appears twice (indices 4 and 11), so the same
		 * constant fills two rows. currentMenuMovePosition's starting index 9 and getItem's split
		 * point both depend on this list.
		 */
		private static ArrayList<MenuList> arr = new ArrayList<MenuList>();
		static{
			arr.add(LOGIN);
			arr.add(INBOX);
		    arr.add(COMMNET);
		    arr.add(SETTING);
		    arr.add(DIVIDER);
		    arr.add(NOTICE);
		    arr.add(GACHA);
		    arr.add(APP_LIST);
		    arr.add(SHOP);
		    arr.add(ETC_BOOKS);
		    arr.add(ABOUT);
		    arr.add(DIVIDER);
		};
		/**
		 * Throws IndexOutOfBoundsException for a pos outside 0 to size()-1; callers check against
		 * size() first.
		 */
		public static MenuList get(int pos){
			return arr.get(pos);
		}
		public static int size(){
			return arr.size();
		}


		MenuList(int _id_name, int _id_img_n, int _id_img_s,int _type ,Class<?> _cls,String _ncs){
			idResStrName = _id_name;
			idResImgNormal = _id_img_n;
			idResImgSelected = _id_img_s;
			type = _type;
			clsTarget = _cls;
			lcsArea = _ncs;
		}
	}

	/**
	* メニューアダプター
	 */
	private static class MenuListAdapter extends  BaseAdapter{
		private Context mContext;
		MenuListAdapter(Context context) {
			mContext = context;
			notifyDataSetChanged();
		}

		SettingItemListVO mSettingItemListVO = null;
		public void setData(SettingItemListVO settingItemListVO){
			mSettingItemListVO = settingItemListVO;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The fixed menu rows come first, then one row per app banner once settings have been
			// loaded; for example, 12 menu rows plus 3 banners give a count of 15.
			int count = MenuList.size();
			if(mSettingItemListVO!=null) count += mSettingItemListVO.getAppBannerCount();
			return count;
		}

		@Override
		public MenuItem getItem(int position) {
			// Builds a new MenuItem on every call. Positions below MenuList.size() map to menu
			// entries; from there, n = position - size() indexes the banners. An out-of-range
			// position, or one reached before settings are loaded, yields an empty item.
			MenuItem item = null;
			if(position < MenuList.size()){
				item = new MenuItem(MenuList.get(position), null);
			}else{
				if(mSettingItemListVO!=null){
					int n = position - MenuList.size();
					if(n< mSettingItemListVO.getAppBannerCount()){
						item = new MenuItem(null, mSettingItemListVO.getAppBannerItem(n));
					}else{
						item = new MenuItem(null,null);
					}
				}else{
					item = new MenuItem(null,null);
				}
			}

			return item;
		}

		private static class MenuItem{
			MenuList dataMenu = null;
			SettingItemVO dataOuter = null;
			public MenuItem(MenuList _dataMenu, SettingItemVO _dataOuter){
				dataMenu = _dataMenu;
				dataOuter = _dataOuter;
			}
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Holds the wrapper of the most recently bound GACHA row that had a positive countdown.
		 * The drawer's one-second timer updates or hides that row through clearGachaTimer and
		 * reloadGachaTimer without rebinding the list.
		 */
		private MenuListItemWrapper mGachaMenuView = null;
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is ignored and a new row is inflated on every call, so each row's tag
			// always matches its own layout type. The inflation uses the application context.
			View view = null;
			MenuItem item = getItem(position);
			if(item.dataMenu!=null){
				view = View.inflate(mContext.getApplicationContext(), R.layout.common_nav_drawer_row,null);
			}else if(item.dataOuter!=null){
				view = View.inflate(mContext.getApplicationContext(), R.layout.applist_cell_layout, null);
			}
			try{
				fillComment(position,view);
			}catch(Exception e){
				e.printStackTrace();
			}
			//選択中のメニューに色をつける
			if(item.dataMenu!=null){
				if(item.dataMenu.clsTarget!=null){
					 if(item.dataMenu.clsTarget.isInstance(mContext)){
						 if(view!=null){
							 MenuListItemWrapper _wrapper = (MenuListItemWrapper) view.getTag();
							 view.setBackgroundColor(DrasaviaUtil.getResColor(mContext, R.color.g_94));
							 if(_wrapper!=null){
								 _wrapper.mTitle.setTextColor(DrasaviaUtil.getResColor(mContext, R.color.primary));
								 _wrapper.mIcos.setImageResource(item.dataMenu.idResImgSelected);
							 }
						 }
					 }
				}
			}

			return view;
		}

		/**
		 * Creates the wrapper, stores it as the tag for later clicks, and applies the
		 * guest/logged-in matrix. For example, a guest sees LOGIN (type 3) but not COMMNET (type
		 * 2), and a logged-in user sees the reverse. A hidden row stays in the list with only its
		 * contents and divider set to GONE.
		 */
		void fillComment(int pos, View view){
			if(view != null){
				MenuItem item = getItem(pos);
				if(item.dataMenu!=null){
					MenuListItemWrapper menuView = new MenuListItemWrapper(view);
					view.setTag(menuView);
					if(GlobalInfoUser.isGuest){
						switch(item.dataMenu.type){
						case TYPE_1:
						{
							viewLayout(menuView,item.dataMenu);
						}
						break;
						case TYPE_2:
						{
							menuView.mMenuContents.setVisibility(View.GONE);
							menuView.mDivider.setVisibility(View.GONE);
						}
						break;
						case TYPE_3:
						{
							viewLayout(menuView,item.dataMenu);
						}
						break;
						}
					}else{
						switch(item.dataMenu.type){
						case TYPE_1:
						{
							viewLayout(menuView,item.dataMenu);
						}
						break;
						case TYPE_2:
						{
							viewLayout(menuView,item.dataMenu);
						}
						break;
						case TYPE_3:
						{
							menuView.mMenuContents.setVisibility(View.GONE);
							menuView.mDivider.setVisibility(View.GONE);
						}
						break;
						}
					}
				}else if(item.dataOuter!=null){
					OuterListItemWrapper outerView = new OuterListItemWrapper(view);
					view.setTag(outerView);
					viewLayout(outerView,item.dataOuter);
				}
			}
		}

		/**
		 * Divider rows show only the divider line. Other rows show their title and, when
		 * available, their icon. Badges and the countdown are set only after a settings response
		 * has been stored; before that, the notification icon is simply hidden.
		 */
		void viewLayout(MenuListItemWrapper menuView, MenuList data){
			if(data == MenuList.DIVIDER){
				menuView.mMenuContents.setVisibility(View.GONE);
				menuView.mDivider.setVisibility(View.VISIBLE);
				menuView.mDivider.setClickable(false);
			}else{
				menuView.mMenuContents.setVisibility(View.VISIBLE);
				// Icons are shown only for entries with a real image and when DrasaviaState.isLowSDK
				// is false; entries using transparent_bg show text only.
				if(data.idResImgNormal != R.drawable.transparent_bg && DrasaviaState.isLowSDK == false){
					menuView.mIcos.setImageResource(data.idResImgNormal);
				} else {
					menuView.mIcos.setVisibility(View.GONE);
				}
				menuView.mTitle.setText(data.idResStrName);
				menuView.mDivider.setVisibility(View.GONE);
			}
			if(mSettingItemListVO!=null){
				switch(data){
					case INBOX:
					{
						// DrasaviaUtil.isNewFlg receives the server's date and the preference key
						// that clearNew writes on tap, and its result decides whether the badge is
						// shown.
						if(DrasaviaUtil.isNewFlg(mSettingItemListVO.messageLastDistDt, "drawernotice")){
							menuView.mNotify.setVisibility(View.VISIBLE);
						}else{
							menuView.mNotify.setVisibility(View.GONE);
						}
					}
					break;
					case NOTICE:
						{
							if(DrasaviaUtil.isNewFlg(mSettingItemListVO.noticeMaxDispStartDt, "drawernotice")){
								menuView.mNotify.setVisibility(View.VISIBLE);
							}else{
								menuView.mNotify.setVisibility(View.GONE);
							}
						}
					break;
					// The countdown depends only on DrasaviaState, but because it sits inside the
					// settings check it appears only after initData has succeeded. The time is
					// formatted with "%02d:%02d", two zero-padded two-digit fields.
					case GACHA:
						{
							if(DrasaviaState.getTimeGachaRemain()>0){
								mGachaMenuView = menuView;
								menuView.setTimerVisible(true);
								menuView.setTime(DrasaviaState.getGachaTime("%02d:%02d"));								
							}else{
								menuView.setTimerVisible(false);
							}
						}
						break;
					case SHOP:
						{
							if(DrasaviaUtil.isNewFlg(mSettingItemListVO.shopNewiconRefreshDt, "drawershop")){
								menuView.mNotify.setVisibility(View.VISIBLE);
							}else{
								menuView.mNotify.setVisibility(View.GONE);
							}
						}
						break;
				}
			}else if(menuView.mNotify != null){
				menuView.mNotify.setVisibility(View.GONE);
			}
		}
		/**
		 * Called by the drawer's timer once the gacha time has passed; does nothing if no GACHA
		 * row has been bound with a running countdown.
		 */
		public void clearGachaTimer(){
			if(mGachaMenuView!=null){
				mGachaMenuView.setTimerVisible(false);
			}
		}
		/**
		 * Called each second by the drawer's timer to rewrite the countdown text on the stored
		 * GACHA row.
		 */
		public void reloadGachaTimer(){
			if(mGachaMenuView!=null){
				mGachaMenuView.setTime(DrasaviaState.getGachaTime("%02d:%02d"));
			}
		}

		/**
		 * The download icon shows when memo3 is non-empty and no installed app accepts the view
		 * intent for memo3 + "execute", which is the same intent onItemClick tries to launch.
		 * INVISIBLE rather than GONE keeps the row layout the same either way.
		 */
		void viewLayout(OuterListItemWrapper outerView, SettingItemVO vo){
			DefaultImageLoader.getInstance().displayImage(vo.bannerImgUrl, outerView.mImageView);
			outerView.mTitleTextView.setText(vo.memo);
			outerView.mDescTextView.setText(vo.memo2);
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(vo.memo3 + "execute"));
			if(!TextUtils.isEmpty(vo.memo3) && !ActivityUtil.isIntentRecieve(intent)){
				outerView.mDownloadIconView.setVisibility(View.VISIBLE);
			}else{
				outerView.mDownloadIconView.setVisibility(View.INVISIBLE);
			}
		}
		/**
		 * Holds the views of one menu row. setTimerVisible and setTime null-check the timer views,
		 * so layouts without them still work; setNotifyVisible uses mNotify directly.
		 */
		class MenuListItemWrapper{
			RelativeLayout mMenuContents;
			TextView mTitle;
			ImageView mIcos;
			ImageView mNotify;
			LinearLayout mTimerLayout;
			TextView mTimer;
			View mDivider;
			MenuListItemWrapper(View view){
				mMenuContents = (RelativeLayout)view.findViewById(R.id.menu_contents);
				mTitle = (TextView)view.findViewById(R.id.nav_menu_item_text);
				mIcos = (ImageView)view.findViewById(R.id.nav_menu_item_icon);
				mNotify = (ImageView)view.findViewById(R.id.nav_menu_notification_icon);
				mTimerLayout = (LinearLayout)view.findViewById(R.id.nav_menu_layout_timer);
				mTimer = (TextView)view.findViewById(R.id.nav_menu_timer);
				mDivider = view.findViewById(R.id.nav_menu_divider);
			}
			public void setNotifyVisible(boolean isVisible){
				mNotify.setVisibility(isVisible?View.VISIBLE:View.GONE);
			}
			public void setTimerVisible(boolean isVisible){
				if(mTimerLayout!=null){
					mTimerLayout.setVisibility(isVisible?View.VISIBLE:View.GONE);
				}
			}

			public void setTime(String time){
				if(mTimer!=null){
					mTimer.setText(time);
				}
			}
		}
		/**
		 * Holds the views of one app banner row inflated from applist_cell_layout; filled by the
		 * banner overload of viewLayout.
		 */
		class OuterListItemWrapper{
			ImageView mImageView;
			TextView mTitleTextView;
			TextView mDescTextView;
			ImageView mDownloadIconView;
			OuterListItemWrapper(View view){
				mImageView = (ImageView)view.findViewById(R.id.appbanner_image);
				mTitleTextView = (TextView)view.findViewById(R.id.appbanner_title);
				mDescTextView = (TextView)view.findViewById(R.id.appbanner_desc);
				mDownloadIconView = (ImageView)view.findViewById(R.id.appbanner_download);
			}
		}

		public void clear(){
		}
	}

}
