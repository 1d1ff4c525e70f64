/*
 * Fragment that shows a maintenance notice made of an image and a message. A factory puts the
 * message and a division code into the argument bundle. onCreateView inflates the layout and sets
 * dp-based padding, margins, colour and text size on the message view. It then picks the image by
 * resolving the division code through DivisionType, and shows the given message or a default
 * string resource when none is given. DivisionType maps each integer code to a constant by parsing
 * the numeric string that the constant holds.
 */
package jp.drasavia.ui.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.utils.DisplayUtil;
import jp.drasavia.utils.du;

public class MaintenanceFragment extends Fragment {

	private static final String TAG = "MaintenanceFragment";
	TextView mMaintenanceInfoMain;
	RelativeLayout mRelativeLayout;
	EditText mEditText;
	Button mSubmitButton;
	private Handler mHandler;

	/**
	 * Attaches an empty bundle so that getArguments() in onCreateView is not null; with no keys,
	 * the message falls back to the default string and the division reads as 0.
	 */
	public static MaintenanceFragment newInstance() {
		MaintenanceFragment fragment = new MaintenanceFragment();
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The division int must match a DivisionType code; any unknown value falls back to the
	 * non-DRASAVIA image.
	 */
	public static MaintenanceFragment newInstance(String msg, int division) {
		// The keys written here must match the ones read in onCreateView exactly, including their
		// spelling.
		MaintenanceFragment fragment = new MaintenanceFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("KEY_STATE", true);
		bundle.putString("KEY_MASSEGE", msg);
		bundle.putInt("KEY_DIVISION_POSION", division);
		du.v("division", division);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.maintenance_fragment_layout,
				container, false);

		mMaintenanceInfoMain = (TextView) rootView
				.findViewById(R.id.maintenance_main);

		rootView.findViewById(R.id.root_mainte_linearLayout).setPadding(
				DisplayUtil.dpToPx(16, getActivity()), 0,
				DisplayUtil.dpToPx(16, getActivity()), 0);

		// This is the same view already held in mMaintenanceInfoMain, looked up again for styling.
		TextView mainteText = (TextView) rootView.findViewById(R.id.maintenance_main);

		mainteText.setPadding(0, DisplayUtil.dpToPx(24, getActivity()), 0,
				DisplayUtil.dpToPx(24, getActivity()));
		mainteText.setTextColor(getResources().getColor(
				R.color.maintenance_text_color));
		// Without a unit argument, setTextSize treats 16 as sp.
		mainteText.setTextSize(16);

		ViewGroup.LayoutParams lp = mainteText.getLayoutParams();
		// The cast needs the parent to supply margin-capable layout params, otherwise it throws
		// ClassCastException. The left and right margins are kept and only the top and bottom are
		// replaced with 16dp.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
		mlp.setMargins(mlp.leftMargin, DisplayUtil.dpToPx(16, getActivity()),
				mlp.rightMargin, DisplayUtil.dpToPx(16, getActivity()));
		mainteText.setLayoutParams(mlp);

		ImageView maintenceMainImg = (ImageView) rootView.findViewById(R.id.maintenance_main_img);

		// A fragment built by the no-arg factory has no division key, so getInt yields 0, which
		// maps to DRASAVIA.
		int devisionPosition = getArguments().getInt("KEY_DIVISION_POSION");
		// getEnum returns null for an unknown code, and the == comparison handles that null
		// without throwing.
		if (DivisionType.getEnum(devisionPosition) == DivisionType.DRASAVIA) {
			maintenceMainImg.setImageResource(R.drawable.mainte_jp);
		} else {
			maintenceMainImg.setImageResource(R.drawable.mainte_plus_img);
		}

		// A null or empty message shows the maintenance_str resource instead.
		String fullMassage = getArguments().getString("KEY_MASSEGE");
		if (TextUtils.isEmpty(fullMassage)) {
			fullMassage = getResources().getString(R.string.maintenance_str);
		}

		mMaintenanceInfoMain.setText(fullMassage);

		return rootView;
	}

	/**
	 * Each constant stores its numeric code as a string; getEnum parses it back for lookup.
	 */
	public enum DivisionType {
		DRASAVIA("0"), COMICOPLUS("1");

		private String name;

		public String getName() {
			return name;
		}

		private DivisionType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Linear scan that parses each constant's code. For example, 1 gives COMICOPLUS, while 5
		 * matches nothing and gives null.
		 */
		public static DivisionType getEnum(int num) {
			for (DivisionType type : DivisionType.values()) {
				if (num == new Integer(type.name.toString()).intValue()) {
					return type;
				}
			}
			return null;
		}
	}
}
