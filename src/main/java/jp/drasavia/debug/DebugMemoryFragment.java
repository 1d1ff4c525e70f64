/*
 * Memory tab of the debug screen: shows in one text view the string from getActivityInsString of
 * the CheckManager instance, rendered as HTML. The text is read once when the view is created and
 * isn't refreshed afterwards.
 */
package jp.drasavia.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.drasavia.common.R;
import jp.drasavia.manager.CheckManager;

public class DebugMemoryFragment extends Fragment
{
	public static DebugMemoryFragment newInstance()
	{
		DebugMemoryFragment fragment = new DebugMemoryFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_debug_memory, container, false);

		TextView tvText = (TextView)view.findViewById(R.id.frag_debug_memory_tv);
		tvText.setText(Html.fromHtml(CheckManager.getIns().getActivityInsString()));
		return view;
	}
}
