/*
 * Carries a crash's throwable and the crash handler's settings through a Parcel so another
 * component can rebuild them. writeToParcel and the private Parcel constructor must handle the
 * fields in exactly the same order, because the parcel stores only values in sequence, not names.
 * CREATOR rebuilds instances through that constructor. Objects and boxed Booleans go through
 * writeValue and readValue, which keep null, while strings and ints use their typed calls.
 */
package com.pridalio.android.logncrash.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What CrashHandler hands to CrashReportDialog: the throwable and the settings at crash time. A
 * null Boolean means "not captured"; icon, title and message are resource ids, 0 for none.
 */
public final class BrokenInfo implements Parcelable {
	/**
	 * Throwable is not Parcelable, so writeValue stores it as a Serializable.
	 */
	private Throwable throwable = null;
	private String logType = null;
	private String logSource = null;
	private String projectName = null;
	private CrashHandlingMode reportMode = null;
	private SendMode sendPolicy = null;
	private Boolean enabled = null;
	private Boolean debugMode = null;
	/**
	 * Stays 0 until setMaxFileSize is called.
	 */
	private int maxFileSize = 0;
	private Boolean sessionEnabled = null;
	private int icon = 0;
	private int title = 0;
	private int message = 0;

	public static final Creator<BrokenInfo> CREATOR = new Creator<BrokenInfo>() {
		@Override
		public BrokenInfo createFromParcel(Parcel in) {
			return new BrokenInfo(in);
		}

		@Override
		public BrokenInfo[] newArray(int size) {
			return new BrokenInfo[size];
		}
	};

	public BrokenInfo() {
	}

	private BrokenInfo(Parcel in) {
		// readValue needs a class loader to resolve the enum and throwable classes it reads back,
		// so the library's own loader is used.
		ClassLoader loader = BrokenInfo.class.getClassLoader();
		// Each read here must match the write at the same position in writeToParcel; if one is
		// moved, every later field reads the wrong bytes.
		throwable = (Throwable) in.readValue(loader);
		logType = in.readString();
		logSource = in.readString();
		projectName = in.readString();
		reportMode = (CrashHandlingMode) in.readValue(loader);
		sendPolicy = (SendMode) in.readValue(loader);
		enabled = (Boolean) in.readValue(loader);
		debugMode = (Boolean) in.readValue(loader);
		maxFileSize = in.readInt();
		sessionEnabled = (Boolean) in.readValue(loader);
		icon = in.readInt();
		title = in.readInt();
		message = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order here defines the parcel layout that the Parcel constructor reads back.
		out.writeValue(throwable);
		out.writeString(logType);
		out.writeString(logSource);
		out.writeString(projectName);
		out.writeValue(reportMode);
		out.writeValue(sendPolicy);
		out.writeValue(enabled);
		out.writeValue(debugMode);
		out.writeInt(maxFileSize);
		out.writeValue(sessionEnabled);
		out.writeInt(icon);
		out.writeInt(title);
		out.writeInt(message);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special contents to flag.
		return 0;
	}

	public Throwable getThrowable() { return throwable; }

	public void setThrowable(Throwable throwable) { this.throwable = throwable; }

	public String getLogType() { return logType; }

	public void setLogType(String logType) { this.logType = logType; }

	public String getLogSource() { return logSource; }

	public void setLogSource(String logSource) { this.logSource = logSource; }

	public void setProjectName(String projectName) { this.projectName = projectName; }

	public void setReportMode(CrashHandlingMode reportMode) { this.reportMode = reportMode; }

	public void setSendPolicy(SendMode sendPolicy) { this.sendPolicy = sendPolicy; }

	/**
	 * Returns null until setEnabled or a parcel sets the field; assigning that null to a boolean
	 * throws NullPointerException.
	 */
	public Boolean isEnabled() { return enabled; }

	/**
	 * The primitive parameter is boxed, so once set the field cannot return to null.
	 */
	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public Boolean isDebugMode() { return debugMode; }

	public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }

	public int getMaxFileSize() { return maxFileSize; }

	public void setMaxFileSize(int maxFileSize) { this.maxFileSize = maxFileSize; }

	public Boolean isSessionEnabled() { return sessionEnabled; }

	public void setSessionEnabled(boolean sessionEnabled) { this.sessionEnabled = sessionEnabled; }

	public int getIcon() { return icon; }

	public int getTitle() { return title; }

	public int getMessage() { return message; }
}
