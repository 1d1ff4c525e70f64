package com.pridalio.android.logncrash.internal;

/**
 * Configuration that reads its values from a fallback {@link ConfigSource}
 * and uses built-in defaults when there is none.
 */
public final class Nelo2Configuration implements ConfigSource {
	/**
	 * Each getter returns the fallback's value unchanged, even null. The built-in defaults apply
	 * only when there is no fallback.
	 */
	private ConfigSource fallback;
	private int resDialogIcon = 0;
	private int resDialogText = 0;
	private int resDialogTitle = 0;
	private String logType = null;
	private int serverPort = -1;
	private String logSource = null;
	private String projectName = null;
	private String projectVersion = null;
	private String collectorUrl = null;
	private CrashHandlingMode mode = null;
	private SendMode sendMode = null;

	/**
	 * Compose a configuration with a fallback config.
	 * 
	 * @param fallback
	 *            a fallback configure. it can be null.
	 */
	public Nelo2Configuration(ConfigSource fallback) {
		this.fallback = fallback;
	}

	public String getCollectorUrl() {
		return fallback != null ? fallback.getCollectorUrl() : "collector.example";
	}

	/**
	 * Server port number. Default : 10006
	 */
	public int getServerPort() {
		// Only a positive serverPort overrides the fallback. The initial -1 leaves the fallback
		// value, or 10006, in effect.
		return (serverPort > 0) ? serverPort : (fallback != null ? fallback.getServerPort() : 10006);
	}

	/**
	 * Project name. Default : __app_key__
	 */
	public String getProjectName() {
		return fallback != null ? fallback.getProjectName() : "__app_key__";
	}

	public String getProjectVersion() {
		return fallback != null ? fallback.getProjectVersion() : "1.0.0";
	}

	/**
	 * Category of saved logs. Default : logncrash-logType
	 */
	public String getLogType() {
		return fallback != null ? fallback.getLogType() : "logncrash-logType";
	}

	/**
	 * Source of saved logs. Default : logncrash-logSource
	 */
	public String getLogSource() {
		return fallback != null ? fallback.getLogSource() : "logncrash-logSource";
	}

	/**
	 * Crash handling mode. Default: SLIENT
	 */
	public CrashHandlingMode getMode() {
		return fallback != null ? fallback.getMode() : CrashHandlingMode.SLIENT;
	}

	public SendMode getSendMode() {
		return fallback != null ? fallback.getSendMode() : SendMode.ALL;
	}

	/**
	 * Resource ID of the icon shown in the crash dialog.
	 * <p>
	 * Default: android system alert icon
	 */
	public int getResDialogIcon() {
		// The platform alert icon is used when no fallback gives one.
		return fallback != null ? fallback.getResDialogIcon() : android.R.drawable.ic_dialog_alert;
	}

	/**
	 * Resource ID of the text shown in the crash dialog.
	 * <p>
	 * Default: 0
	 */
	public int getResDialogText() {
		// 0 is not a valid resource ID, so there is no text resource unless a fallback supplies
		// one.
		return fallback != null ? fallback.getResDialogText() : 0;
	}

	/**
	 * Resource ID of the title shown in the crash dialog.
	 * <p>
	 * Default: 0
	 */
	public int getResDialogTitle() {
		// As with the text, 0 means no title resource unless a fallback supplies one.
		return fallback != null ? fallback.getResDialogTitle() : 0;
	}

	/**
	 * Whether main category logs from LogCat are sent.
	 * <p>
	 * Default: false
	 */
	public boolean getEnableSendLogCatMain() {
		return fallback != null ? fallback.getEnableSendLogCatMain() : false;
	}

	/**
	 * Whether radio category logs from LogCat are sent.
	 * <p>
	 * Default: false
	 */
	public boolean getEnableSendLogCatRadio() {
		return fallback != null ? fallback.getEnableSendLogCatRadio() : false;
	}

	/**
	 * Whether events category logs from LogCat are sent.
	 * <p>
	 * Default: false
	 */
	public boolean getEnableSendLogCatEvents() {
		return fallback != null ? fallback.getEnableSendLogCatEvents() : false;
	}

	/**
	 * Whether debugging information is logged.
	 * <p>
	 * Default: false
	 */
	public boolean getDebug() {
		return fallback != null ? fallback.getDebug() : false;
	}

	public boolean getSendInitLog() {
		// Unlike the other flags, this one defaults to true.
		return fallback != null ? fallback.getSendInitLog() : true;
	}

	@Override
	public String toString() {
		// Prints the resolved getter values, not the raw fields, so the output shows what will
		// actually be used.
		final StringBuilder sb = new StringBuilder();
		sb.append("Nelo2Configuration{");
		sb.append("\n");
		sb.append("collectorUrl='").append(getCollectorUrl()).append('\'');
		sb.append(", serverPort=").append(getServerPort());
		sb.append(", projectName='").append(getProjectName()).append('\'');
		sb.append(", projectVersion='").append(getProjectVersion()).append('\'');
		sb.append(", logType='").append(getLogType()).append('\'');
		sb.append(", logSource='").append(getLogSource()).append('\'');
		sb.append(", mode=").append(getMode());
		sb.append(", sendMode=").append(getSendMode());
		sb.append(", resDialogIcon=").append(getResDialogIcon());
		sb.append(", resDialogText=").append(getResDialogText());
		sb.append(", resDialogTitle=").append(getResDialogTitle());
		sb.append(", enableSendLogCatMain=").append(getEnableSendLogCatMain());
		sb.append(", enableSendLogCatEvents=").append(getEnableSendLogCatEvents());
		sb.append(", enableSendLogCatRadio=").append(getEnableSendLogCatRadio());
		sb.append(", debug=").append(getDebug());
		sb.append(", sendInitLog=").append(getSendInitLog());
		sb.append("\n");
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Required by ConfigSource. There is no annotation type, so this returns null.
	 */
	@Override
	public Class annotationType() {
		return null;
	}
}
