package jp.drasavia.plus.ui.inbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.drasavia.ad.adfurikun.InboxRewardManager;
import jp.drasavia.manager.EventManager;
import jp.drasavia.network.Api;
import jp.drasavia.network.ConnectState;
import jp.drasavia.plus.R;
import jp.drasavia.plus.core.Constant;
import jp.drasavia.plus.data.BannerVO;
import jp.drasavia.plus.data.InBoxMessagesListVO;
import jp.drasavia.plus.data.constant.EventType;
import jp.drasavia.plus.network.ApiUtil;
import jp.drasavia.plus.ui.common.activity.DialogActivity;
import jp.drasavia.plus.ui.common.base.BaseActivity;
import jp.drasavia.plus.ui.dialog.LoginEventFragment;
import jp.drasavia.plus.utils.ActivityUtil;
import jp.drasavia.plus.utils.DrasaviaUtil;
import jp.drasavia.plus.utils.NClickUtil;
import jp.drasavia.ui.detailview.imageloader.DefaultImageLoader;
import jp.drasavia.ui.detailview.imageloader.EmptyImageLoader;
import jp.drasavia.utils.JSONUtil;
import jp.drasavia.utils.ToastUtil;
import jp.drasavia.utils.du;

import org.json.JSONObject;

/**
 * 受信箱。メッセージの一覧(ページ送り)、削除、報酬の受け取り(1件・まとめて)、
 * 動画リワードの受け取り(一覧の先頭に出る広告の行)。
 * incentiveStatus は "N" が未受取、それ以外は受取済み。
 */
public class InboxActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private static final String INCENTIVE_NOT_RECEIVED = "N";

	private ListView mListView;
	private MessageListAdapter mAdapter;
	private TextView mEmptyText;
	private TextView mReceiveAllButton;
	private ImageView mBannerImage;
	private ProgressBar mProgress;

	private BannerVO mBanner = null;
	/** 通信中は次のリクエストを出さない */
	private boolean isNetworking = false;
	/** 空のページが返ったら次のページは取りに行かない */
	private boolean isLastPage = false;
	/** 通信中に取り直しを頼まれたら、通信が終わってから最初から取り直す */
	private boolean isReloadPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		InboxRewardManager.initReward(Constant.adfurikinInboxRewardID, this);
		InboxRewardManager.setCustomMovieRewardListener(mRewardListener);
		loadFirstPage();
		// 受信箱を開いたのでホームの受信箱カードを消す
		EventManager.instance.dispatcher(EventType.HOME_CARD_INBOX_REMOVE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InboxRewardManager.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		InboxRewardManager.onResume();
		NClickUtil.lcs(getApplicationContext(), NClickUtil.LcsParamerter.PostBox);
	}

	@Override
	protected void onPause() {
		InboxRewardManager.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		InboxRewardManager.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		InboxRewardManager.removeCustomMovieRewardListener();
		InboxRewardManager.onDestroy();
		super.onDestroy();
	}

	private void initView() {
		setActionBarTitle(R.string.drawer_menu_inbox);
		setContentView(R.layout.inbox_activity);

		mListView = (ListView) findViewById(R.id.inbox_list);
		mEmptyText = (TextView) findViewById(R.id.inbox_empty_text);
		mReceiveAllButton = (TextView) findViewById(R.id.inbox_receive_all);
		mBannerImage = (ImageView) findViewById(R.id.inbox_banner_image);
		mProgress = (ProgressBar) findViewById(R.id.inbox_progress);

		mAdapter = new MessageListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 最後の行が見えたら次のページ
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadNextPage();
				}
			}
		});

		mReceiveAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick(NClickUtil.INBOX_ALL_GET_BT, "", "", "");
					receiveAll();
				}
			}
		});
		mBannerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBanner != null && DrasaviaUtil.enableClickFastCheck()) {
					NClickUtil.nclick(NClickUtil.INBOX_BANNER, "", "", "");
					ActivityUtil.startBannerLink(InboxActivity.this, mBanner);
				}
			}
		});
	}

	/**
	 * 一覧を最初から取り直す
	 */
	private void loadFirstPage() {
		if (isNetworking) {
			isReloadPending = true;
			return;
		}
		isLastPage = false;
		requestMessageList(true);
	}

	private void loadNextPage() {
		if (!isLastPage) {
			requestMessageList(false);
		}
	}

	private void requestMessageList(final boolean isFirstPage) {
		if (isNetworking) return;
		isNetworking = true;
		mProgress.setVisibility(View.VISIBLE);
		ApiUtil.getIns().getMessageListUrl(isFirstPage, new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				isNetworking = false;
				if (isFinishing()) return;
				if (isReloadPending) {
					isReloadPending = false;
					loadFirstPage();
					return;
				}
				mProgress.setVisibility(View.GONE);
				InBoxMessagesListVO vo = new InBoxMessagesListVO(ret, isFirstPage);
				List<InBoxMessagesListVO.InBoxMessagesVO> messages = vo.messages != null ? vo.messages : new ArrayList<InBoxMessagesListVO.InBoxMessagesVO>();
				if (isFirstPage) {
					mAdapter.clear();
					setBanner(vo.banner);
					mReceiveAllButton.setVisibility(vo.noReceiveCount > 0 ? View.VISIBLE : View.GONE);
				}
				mAdapter.addAll(messages);
				// 動画リワードの行はページの件数に入れない
				int count = 0;
				for (InBoxMessagesListVO.InBoxMessagesVO m : messages) {
					if (!m.isRewardType) count++;
				}
				if (count == 0) {
					isLastPage = true;
				}
				mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
				isNetworking = false;
				if (isFinishing()) return;
				if (isReloadPending) {
					isReloadPending = false;
					loadFirstPage();
					return;
				}
				mProgress.setVisibility(View.GONE);
				isLastPage = true;
				mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				ToastUtil.showJsonMessage(errorMessage);
			}
		});
	}

	private void setBanner(BannerVO banner) {
		mBanner = banner;
		if (banner != null && !TextUtils.isEmpty(banner.imageUrl)) {
			DefaultImageLoader.getInstance().displayImage(banner.imageUrl, mBannerImage);
			mBannerImage.setVisibility(View.VISIBLE);
		} else {
			mBannerImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 1件の報酬を受け取る。受け取ったメッセージは一覧から消える。
	 */
	private void receive(final InBoxMessagesListVO.InBoxMessagesVO vo) {
		NClickUtil.nclick(NClickUtil.INBOX_GET_BT, "", "", String.valueOf(vo.messageId));
		ApiUtil.getIns().getMessageIncentiveUrl(vo.messageId, new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				if (isFinishing()) return;
				ToastUtil.showJsonMessage(ret);
				mAdapter.remove(vo);
				mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				mReceiveAllButton.setVisibility(mAdapter.hasNotReceived() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
				ToastUtil.showJsonMessage(errorMessage);
			}
		});
	}

	/**
	 * 未受取の報酬をまとめて受け取り、一覧を取り直す。
	 */
	private void receiveAll() {
		ApiUtil.getIns().getMessageIncentiveAllUrl(new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				if (isFinishing()) return;
				ToastUtil.showJsonMessage(ret);
				loadFirstPage();
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
				ToastUtil.showJsonMessage(errorMessage);
			}
		});
	}

	private void delete(final InBoxMessagesListVO.InBoxMessagesVO vo) {
		ApiUtil.getIns().getMessageDeleteUrl(vo.messageId, new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				if (isFinishing()) return;
				mAdapter.remove(vo);
				mEmptyText.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				mReceiveAllButton.setVisibility(mAdapter.hasNotReceived() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
				ToastUtil.showJsonMessage(errorMessage);
			}
		});
	}

	/**
	 * 動画リワードを見終わったら報酬を受け取り、受け取った内容をポップアップで見せる。
	 */
	private void receiveRewardBonus() {
		ApiUtil.getIns().getInboxRewardBonus(InboxRewardManager.rewardkey, new Api.IResponseListener() {
			@Override
			public void onComplete(String ret, @Nullable Object delivery) {
				du.v("##adfurikun## InboxActivity getInboxRewardBonus", ret);
				if (isFinishing()) return;
				try {
					JSONObject json = new JSONObject(ret);
					if (JSONUtil.get(json, "result", 0) == 200 && JSONUtil.has(json, "data")) {
						JSONObject data = json.optJSONObject("data");
						String giftImg = JSONUtil.get(data, "prizeImageURL", "");
						if (!TextUtils.isEmpty(giftImg)) {
							LoginEventFragment f = new LoginEventFragment();
							f.setResult(giftImg, JSONUtil.get(data, "message", ""));
							DialogActivity.startActivity(InboxActivity.this, f, true, false);
						} else {
							ToastUtil.showJsonMessage(ret);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 受け取ったリワードの行は取り直した一覧には出ない
				loadFirstPage();
			}

			@Override
			public void onError(ConnectState state, String errorMessage, String ret, @Nullable Object delivery) {
				ToastUtil.showJsonMessage(errorMessage);
			}
		});
	}

	private final InboxRewardManager.LoginRewardListener mRewardListener = new InboxRewardManager.LoginRewardListener() {
		@Override
		public void onReady() {
			// 準備ができた時にまだリワードの行がなければ一覧を取り直す(行は準備済みの時だけ作られる)
			if (!isFinishing() && !mAdapter.hasRewardItem()) {
				loadFirstPage();
			}
		}

		@Override
		public void onPlayStart(String adnetworkKey) {
		}

		@Override
		public void onPlayComplete() {
		}

		@Override
		public void onAdClose() {
			receiveRewardBonus();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!DrasaviaUtil.enableClickFastCheck()) return;
		InBoxMessagesListVO.InBoxMessagesVO vo = mAdapter.getItem(position);
		if (vo == null || vo.isRewardType) return;
		NClickUtil.nclick(NClickUtil.INBOX_MESSAGE, "", "", String.valueOf(vo.messageId));
		if (!TextUtils.isEmpty(vo.schema)) {
			ActivityUtil.startUrlScheme(this, vo.schema);
		}
	}

	/**
	 * 期限までの残り時間。過ぎていれば空文字。TicketLimitListFragment と同じ単位の選び方。
	 */
	private String getLimitText(Long expireDate) {
		if (expireDate == null) return "";
		long interval = expireDate - System.currentTimeMillis();
		if (interval <= 0) return "";
		if (TimeUnit.MILLISECONDS.toSeconds(interval) < 60) {
			return getString(R.string.inbox_limit_interval_second);
		} else if (TimeUnit.MILLISECONDS.toMinutes(interval) < 60) {
			return getString(R.string.inbox_limit_interval_minute, TimeUnit.MILLISECONDS.toMinutes(interval));
		} else if (TimeUnit.MILLISECONDS.toHours(interval) < 24) {
			return getString(R.string.inbox_limit_interval_hour, TimeUnit.MILLISECONDS.toHours(interval));
		}
		return getString(R.string.inbox_limit_interval_day, TimeUnit.MILLISECONDS.toDays(interval));
	}

	private class MessageListAdapter extends BaseAdapter {
		private final List<InBoxMessagesListVO.InBoxMessagesVO> mItems = new ArrayList<>();

		void clear() {
			mItems.clear();
			notifyDataSetChanged();
		}

		void addAll(List<InBoxMessagesListVO.InBoxMessagesVO> items) {
			mItems.addAll(items);
			notifyDataSetChanged();
		}

		void remove(InBoxMessagesListVO.InBoxMessagesVO item) {
			mItems.remove(item);
			notifyDataSetChanged();
		}

		boolean hasRewardItem() {
			for (InBoxMessagesListVO.InBoxMessagesVO m : mItems) {
				if (m.isRewardType) return true;
			}
			return false;
		}

		boolean hasNotReceived() {
			for (InBoxMessagesListVO.InBoxMessagesVO m : mItems) {
				if (isReceivable(m)) return true;
			}
			return false;
		}

		boolean isReceivable(InBoxMessagesListVO.InBoxMessagesVO m) {
			return !m.isRewardType && m.hasIncentive == 1 && TextUtils.equals(m.incentiveStatus, INCENTIVE_NOT_RECEIVED);
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public InBoxMessagesListVO.InBoxMessagesVO getItem(int position) {
			return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(InboxActivity.this, R.layout.inbox_cell_layout, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			final InBoxMessagesListVO.InBoxMessagesVO vo = mItems.get(position);

			EmptyImageLoader.getInstance().displayImage(vo.messageThumbnail, vh.mThumbnail);
			vh.mMessage.setText(vo.messageText);
			if (vo.isRewardType) {
				// 動画リワードの行: 日付・期限・削除はなく、ボタンで動画を再生する
				vh.mDate.setVisibility(View.GONE);
				vh.mLimit.setVisibility(View.GONE);
				vh.mDelete.setVisibility(View.GONE);
				vh.mReceive.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(vo.buttonText)) {
					vh.mReceive.setText(vo.buttonText);
				}
				vh.mReceive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (DrasaviaUtil.enableClickFastCheck()) {
							NClickUtil.nclick(NClickUtil.AD_REQUEST_POSTBOX, "", "", "", "Reward");
							InboxRewardManager.showMovieReward();
						}
					}
				});
			} else {
				vh.mDate.setVisibility(View.VISIBLE);
				vh.mDate.setText(vo.distDate != null ? DateFormat.format("yyyy.MM.dd", vo.distDate).toString() : "");
				String limit = getLimitText(vo.expireDate);
				vh.mLimit.setText(limit);
				vh.mLimit.setVisibility(TextUtils.isEmpty(limit) ? View.GONE : View.VISIBLE);
				vh.mDelete.setVisibility(View.VISIBLE);
				vh.mDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (DrasaviaUtil.enableClickFastCheck()) {
							delete(vo);
						}
					}
				});
				if (isReceivable(vo)) {
					vh.mReceive.setVisibility(View.VISIBLE);
					vh.mReceive.setText(vh.mReceiveLabel);
					vh.mReceive.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (DrasaviaUtil.enableClickFastCheck()) {
								receive(vo);
							}
						}
					});
				} else {
					vh.mReceive.setVisibility(View.GONE);
					vh.mReceive.setOnClickListener(null);
				}
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		final ImageView mThumbnail;
		final TextView mMessage;
		final TextView mDate;
		final TextView mLimit;
		final TextView mReceive;
		final ImageView mDelete;
		/** レイアウトに書かれた受け取りボタンの文言(リワードの行で書き換えた後に戻すため) */
		final CharSequence mReceiveLabel;

		ViewHolder(View view) {
			mThumbnail = (ImageView) view.findViewById(R.id.inbox_cell_thumbnail);
			mMessage = (TextView) view.findViewById(R.id.inbox_cell_message);
			mDate = (TextView) view.findViewById(R.id.inbox_cell_date);
			mLimit = (TextView) view.findViewById(R.id.inbox_cell_limit);
			mReceive = (TextView) view.findViewById(R.id.inbox_cell_receive);
			mDelete = (ImageView) view.findViewById(R.id.inbox_cell_delete);
			mReceiveLabel = mReceive.getText();
		}
	}
}
