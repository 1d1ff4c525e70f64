/*
 * Log tab of the debug screen: lists the files in the application's log folder, newest first, and
 * lets the user open, delete or send each one. initData reads the folder on a background thread
 * and stores the sorted list in the adapter. It then posts to the list view so the adapter is
 * attached or refreshed on the UI thread. onDestroy empties the adapter and drops the view
 * reference.
 */
package jp.drasavia.debug;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import jp.drasavia.common.R;
import jp.drasavia.core.BaseDrasaviaApplication;

public class DebugLogFragment extends Fragment
{
	private ListView mListView = null;
	private LogFileAdapater mAdapter = null;

	public static DebugLogFragment newInstance()
	{
		DebugLogFragment fragment = new DebugLogFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_debug_log, container, false);

		mListView = (ListView)view.findViewById(R.id.frag_debug_log_listview);


		// Runs after the list view is found, so the posted refresh has a view to target.
		initData();

		return view;
	}

	public void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<LogFileData> list = new ArrayList<LogFileData>();

				File folder = new File(BaseDrasaviaApplication.getPathLogFile());
				File[] fileList = folder.listFiles();
				// listFiles gives null when the folder is missing or unreadable, and the list is
				// then left with no adapter; an empty folder still goes on and shows zero rows.
				if (fileList == null){
					return;
				}
				for (File logFile : folder.listFiles()) {
					String path = logFile.getAbsolutePath();
					String name = logFile.getName();
					long list_modified_time = logFile.lastModified();
					LogFileData data = new LogFileData(path, name, list_modified_time);
					list.add(data);
				}

				// newest first
				Collections.sort(list, new Comparator<LogFileData>() {
					public int compare(LogFileData item1, LogFileData item2) {
						// Comparing item2 to item1 reverses the order: modified times 100 and 300
						// put the 300 file first.
						return Long.valueOf(item2.mListModifiedTime).compareTo(item1.mListModifiedTime);
					}
				});

				// The adapter is created on the first run and later only has its list replaced;
				// the view itself is updated in the posted runnable.
				if (mAdapter == null) {
					mAdapter = new LogFileAdapater(list);
				} else {
					mAdapter.setData(list);
				}
				if (mListView != null) {
					mListView.post(new Runnable() {
						@Override
						public void run() {
							// If this adapter is already attached, only a refresh is needed;
							// otherwise it is attached now.
							if (mListView.getAdapter() != null && mListView.getAdapter().equals(mAdapter)) {
								mAdapter.notifyDataSetChanged();
							} else {
								if (mListView != null) {
									mListView.setAdapter(mAdapter);
								}
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	public void onDestroy()
	{
		if( mAdapter != null ){
			mAdapter.destroy();
			mAdapter = null;
		}
		mListView = null;
		super.onDestroy();
	}

	class LogFileAdapater extends BaseAdapter {
		ArrayList<LogFileData> LogFiles = null;

		LogFileAdapater(ArrayList<LogFileData> list) {
			LogFiles = list;
		}

		public void setData(ArrayList<LogFileData> data) {
			this.LogFiles = data;
		}

		@Override
		public int getCount() {
			return LogFiles == null? 0 : LogFiles.size();
		}

		@Override
		public LogFileData getItem(int position) {
			return LogFiles == null? null : LogFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LogFileViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.cell_list_log_file, null);
				holder = new LogFileViewHolder();
				holder.tvDate = (TextView)convertView.findViewById(R.id.cell_list_log_file_tv_date);
				holder.tvName = (TextView)convertView.findViewById(R.id.cell_list_log_file_tv_name);
				holder.btnDelete = (Button)convertView.findViewById(R.id.cell_list_log_file_btn_delete);
				holder.btnSend = (Button)convertView.findViewById(R.id.cell_list_log_file_btn_send);
				convertView.setTag(holder);
			}
			else
			{
				holder = (LogFileViewHolder) convertView.getTag();
			}

			// Shows the file's last-modified time as year/month/day with 24-hour time.
			SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String str_date = df.format(new Date(getItem(position).mListModifiedTime));
			holder.tvDate.setText(str_date);
			holder.tvName.setText(getItem(position).mNameFile);

			// Both colours are set because rows are recycled and would otherwise keep the red of
			// an earlier CRASH row.
			if (getItem(position).mNameFile.startsWith("CRASH")) {
				holder.tvName.setTextColor(android.graphics.Color.RED);
			}
			else{
				holder.tvName.setTextColor(android.graphics.Color.WHITE);
			}

			// position is captured when the row is bound; after a delete, notifyDataSetChanged
			// rebinds the rows so later clicks use the shifted indexes.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeleteLogFile(getItem(position), position);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			});
			holder.btnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SendLogFile(getContext(), getItem(position).mPathFile);
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens LogViewerActivity with the file's name and path under these two extra
					// keys.
					Intent intent = new Intent(getActivity(), LogViewerActivity.class);
					intent.putExtra("LogViewerActivity_KEY_NAME", getItem(position).mNameFile);
					intent.putExtra("LogViewerActivity_KEY_PATH", getItem(position).mPathFile);
					getActivity().startActivity(intent);

				}
			});

			return convertView;
		}

		/**
		 * Removes the entry from the list by index, then deletes the file at its path; the caller
		 * refreshes the list.
		 */
		private void DeleteLogFile(LogFileData file, int position) {
			if (LogFiles != null){
				LogFiles.remove(position);
			}
			File temp = new File(file.mPathFile);
			temp.delete();
		}

		/**
		 * Clears the list and notifies before dropping it, so an attached list view sees zero
		 * rows; once LogFiles is null, getCount returns 0 and getItem returns null.
		 */
		public void destroy()
		{
			if( LogFiles != null ){
				LogFiles.clear();
				notifyDataSetChanged();
			}
			LogFiles = null;
		}
	}

	private static class LogFileViewHolder {
		TextView tvDate;
		TextView tvName;
		Button btnDelete;
		Button btnSend;
	}

	/**
	 * Holds a log file's absolute path, its name and its last-modified time in milliseconds.
	 */
	private static class LogFileData {
		public LogFileData(String path, String name, long list_modified_time) {
			mPathFile = path;
			mNameFile = name;
			mListModifiedTime = list_modified_time;
		}
		String mPathFile = null;
		String mNameFile = null;
		long mListModifiedTime = 0;
	}

	/**
	 * Shares one file as a single-entry file: URI list in a SEND_MULTIPLE intent of type
	 * plain/text, offered through a chooser.
	 */
	public static void SendLogFile(Context context, String pathFile)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("plain/text");
		ArrayList<Uri> uris = new ArrayList<Uri>();
		File fileIn = new File(pathFile);
		Uri u = Uri.fromFile(fileIn);
		uris.add(u);

		emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
		context.startActivity(Intent.createChooser(emailIntent, "Send file..."));
	}

}
