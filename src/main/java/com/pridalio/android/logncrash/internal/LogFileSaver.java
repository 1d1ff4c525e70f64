/*
 * Stores events on disk in a FileQueue and moves them back into the in-memory LogQueue when
 * checkExistingLog is called. The constructor opens a per-project file under the app's files
 * directory and leaves fileQueue null if that fails; in that case the other methods only log.
 * saveNeloEventToDevice writes one event and then drains everything still waiting in LogQueue to
 * the file. checkExistingLog takes each stored event in turn, stamps the current IP address on it
 * and puts it on LogQueue.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;

import java.io.File;

public final class LogFileSaver {

	public FileQueue fileQueue = null;

	private final boolean debug;

	public LogFileSaver(boolean debug) {
		this.debug = debug;

		String path = null;
		try {
			// The file name is project name, "_", version and ".nelocrash", with "nelo2" and
			// "project" as the orDefault fallbacks; for example, project "app" and version "1.2"
			// give app_1.2.nelocrash in the files directory.
			path = NeloManager.getFilesDirPath() + File.separator + StringUtil2.orDefault(NeloManager.getProjectName(), "nelo2") + "_"
					+ StringUtil2.orDefault(NeloManager.getProjectVersion(), "project") + ".nelocrash";

			android.util.Log.i("LOGNCRASH", "[FileHandler] path : " + path);

			File logFile = new File(path);
			fileQueue = new FileQueue(logFile, new EventSerializer(this), debug);
			log("[FileHandler] queue Header : " + fileQueue.header());
		}
		catch (Exception e) {
			android.util.Log.e("LOGNCRASH", "[FileHandler] init failed : " + e.toString() + " / message : " + e.getMessage());
			fileQueue = null;

			// A file that failed to open as a queue is deleted, so a later attempt does not meet
			// the same file again.
			if (path != null) {
				try {
					File logFile = new File(path);
					if (logFile.exists()) {
						boolean delete = logFile.delete();
						if (delete) {
							log("[FileHandler] delete file success");
						}
						else {
							log("[FileHandler] delete file failed");
						}
					}
				}
				catch (Exception ex) {
					android.util.Log.e("LOGNCRASH", "[FileHandler] init failed and failed to delete file : " + ex.getMessage());
				}
			}

		}

	}

	private void log(String msg) {
		if (debug) {
			android.util.Log.d("LOGNCRASH", msg);
		}
	}

	public final void setMaxFileSize(int size) {
		if (fileQueue != null) {
			log("[FileHandler] setMaxFileSize : " + size);
			fileQueue.setMaxFileSize(size);
		}
		else {
			log("[FileHandler] neloFileQueue is null, Cann't set Max File Size");
		}
	}

	public final void checkExistingLog(Context context) {
		if (fileQueue != null && fileQueue.size() > 0) {
			int size = fileQueue.size();
			android.util.Log.i("LOGNCRASH", "[FileHandler] checkExistingLog Queue Size : " + size);

			// The count is read once and each pass handles the head of the queue. The head is
			// removed only after it is put on LogQueue, so a null peek or a NeloException leaves
			// it in place for the next pass.
			for (int i = 0; i < size; ++i) {
				try {
					NeloEvent event = fileQueue.peek();
					if (null != event) {
						String ipAdress = NetworkUtil.getIpAddress(context);
						event.setHost(ipAdress);
						LogQueue queue = NeloManager.getLogQueue();
						queue.put(event);
						fileQueue.remove();
					}
				}
				catch (NeloException e) {
					android.util.Log.e("LOGNCRASH", "[FileHandler] checkExistingLog error occur : " + e.toString());
				}

			}
		}
		else {
			android.util.Log.w("LOGNCRASH", "[FileHandler] checkExistingLog neloFileQueue is not initialized or empty");
		}

	}

	public final void saveNeloEventToDevice(NeloEvent data) {
		try {

			if (fileQueue == null) {
				android.util.Log.w("LOGNCRASH", "[FileHandler] saveNeloEventToDevice neloFileQueue is not initialized");
				return;
			}
			if (data != null) {
				// A null argument is skipped, but the LogQueue drain below still runs.
				fileQueue.add(data);
			}

			LogQueue queue = NeloManager.getLogQueue();
			// Size is checked first because take() blocks on an empty queue; the queue's lock is
			// held over both, so the send thread cannot take the last event in between.
			synchronized (queue) {
				while (queue.size() != 0) {
					data = queue.take();
					fileQueue.add(data);
				}
			}

			log("[saveNeloEventToDevice] queue : " + fileQueue.header());
		}
		catch (NeloException e) {
			android.util.Log.e("LOGNCRASH", "[FileHandler] saveNeloEventToDevice error occur : " + e.toString());
		}
	}

}
