package com.pridalio.android.logncrash.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Put on the Application class to configure the library; NeloManager reads it with getAnnotation,
 * and Nelo2Configuration falls back to it.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigSource {
	/**
	 * Read by reflection at run time. Only RUNTIME retention makes the annotation visible to
	 * getAnnotation.
	 */
	String getCollectorUrl();

	int getServerPort();

	String getProjectName();

	String getProjectVersion();

	String getLogType();

	String getLogSource();

	CrashHandlingMode getMode();

	SendMode getSendMode();

	int getResDialogIcon();

	int getResDialogText();

	int getResDialogTitle();

	boolean getEnableSendLogCatMain();

	boolean getEnableSendLogCatRadio();

	boolean getEnableSendLogCatEvents();

	boolean getDebug();

	boolean getSendInitLog();
}
