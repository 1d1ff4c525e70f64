/*
 * Fills one pager tab from data already held by the hosting ContestFeatureListActivity instead of
 * fetching its own. The Order read from the arguments decides whether onCreateView adds a header
 * that loadData fills, or whether loadData hands a list to the adapter. loadData runs once when
 * the view is built and again on each "responsecontest" event. onDestroyView unregisters the
 * listener and drops the views, so a late call finds mListView null and returns.
 */
package jp.drasavia.plus.ui.challenge;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import jp.drasavia.manager.EventManager;
import jp.drasavia.manager.PreferenceManager;
import jp.drasavia.plus.R;
import jp.drasavia.plus.data.BestChallengeFeatureDetailListVO;
import jp.drasavia.plus.ui.challenge.BestChallengeFeatureListActivity.DeviceType;
import jp.drasavia.plus.ui.common.fragment.BaseFragment;
import jp.drasavia.plus.ui.common.view.ThumbnailImageView;

/**
 * One tab of ContestFeatureListActivity. The OutLine tab shows the contest's banner, title and
 * description; the other tabs list the contest's titles in their Order. The data is the
 * activity's mVo, taken when the view is made and again on every "responsecontest".
 */
public class ContestFeatureListFragment extends BaseFragment implements EventManager.IEventListener {

	/**
	 * Bundle key under which newInstance stores the Order and onCreateView reads it back; enums
	 * are Serializable, so the value survives the fragment being recreated from its arguments.
	 */
	private static final String PARAM_ORDER = "order";

	private ContestPagerAdapter.Order mOrder;
	private ListView mListView;
	private View mHeaderView;
	private BestChallengeFeatureListAdapter mAdapter;

	public static ContestFeatureListFragment newInstance(ContestPagerAdapter.Order order) {
		ContestFeatureListFragment fragment = new ContestFeatureListFragment();
		Bundle args = new Bundle();
		args.putSerializable(PARAM_ORDER, order);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The Order is read here, before anything else, because the header choice, the adapter and
		// loadData below all depend on it.
		mOrder = (ContestPagerAdapter.Order) getArguments().getSerializable(PARAM_ORDER);
		View view = inflater.inflate(R.layout.contest_feature_list_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.contest_feature_list_view);

		if (mOrder == ContestPagerAdapter.Order.OutLine) {
			// Passing mListView as parent with attach false gives the header the list's layout
			// params; addHeaderView with isSelectable false keeps taps on it from counting as row
			// clicks, and the header is added before setAdapter.
			mHeaderView = inflater.inflate(R.layout.challenge_feature_list_page_header, mListView, false);
			mListView.addHeaderView(mHeaderView, null, false);
		}
		mAdapter = new BestChallengeFeatureListAdapter(getActivity(), getDeviceType(), mOrder);
		mListView.setAdapter(mAdapter);

		// Registering before the first loadData means a response that arrives later still
		// refreshes this tab, while the direct call shows any data the activity already has.
		EventManager.instance.addEventListener("responsecontest", this);
		loadData();
		return view;
	}

	/**
	 * Titles per row follow the device, as in BestChallengeFeatureListActivity.
	 */
	private DeviceType getDeviceType() {
		// Any other stored value, including a missing one, falls through to Phone.
		String prefIsTablet = PreferenceManager.instance.pref("device.dat").getString("tablet");
		if ("tablet7".equals(prefIsTablet))
			return DeviceType.Seven;
		else if ("tablet10".equals(prefIsTablet))
			return DeviceType.Ten;
		return DeviceType.Phone;
	}

	/**
	 * Shows the activity's current data; nothing happens before the activity has it.
	 */
	@Override
	public void loadData() {
		// Returns when hosted by another activity, and when an event arrives after onDestroyView
		// has cleared mListView.
		if (!(getActivity() instanceof ContestFeatureListActivity) || mListView == null) return;
		BestChallengeFeatureDetailListVO vo = ((ContestFeatureListActivity) getActivity()).mVo;
		if (vo == null) return;

		// The OutLine tab only fills its header and never sets a list; when area is null the
		// header keeps whatever it showed before.
		if (mOrder == ContestPagerAdapter.Order.OutLine) {
			if (vo.area != null) {
				((ThumbnailImageView) mHeaderView.findViewById(R.id.thumbnail_image_view)).setThumbnail(vo.area.bannerLargePath);
				((TextView) mHeaderView.findViewById(R.id.title_text_view)).setText(vo.area.title);
				((TextView) mHeaderView.findViewById(R.id.synopsis_text_view)).setText(vo.area.desc);
			}
		} else if (vo.list != null) {
			// getList returns the titles in the ordering for this tab's Order.
			mAdapter.setList(vo.getList(mOrder));
		}
	}

	@Override
	public void onEventListener(String type, Object obj) {
		if ("responsecontest".equals(type)) {
			loadData();
		}
	}

	@Override
	public void onDestroyView() {
		// Undoes the registration made in onCreateView, which runs again each time the fragment's
		// view is recreated.
		EventManager.instance.removeEventListener("responsecontest", this);
		if (mListView != null) {
			mListView.setAdapter(null);
			mListView = null;
		}
		mAdapter = null;
		mHeaderView = null;
		super.onDestroyView();
	}
}
