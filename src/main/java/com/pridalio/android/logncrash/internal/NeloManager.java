/*
 * Runs crash and log reporting through static methods that all act on one private singleton, plus
 * static queue, thread and session state. init2 must run first. It records the application and
 * context, builds the NeloTransport, starts a LogSendThread over a fresh LogQueue, installs a
 * CrashHandler, may queue a one-time session event, and checks for saved log files. Later calls
 * pass checkInitialized, then the enabled flag and the level filter. They then either queue a
 * NeloEvent for the sender thread or hand a crash report straight to the transport. Unset settings
 * are null and resolve to the DEFAULT_ constants.
 */
package com.pridalio.android.logncrash.internal;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

public final class NeloManager {
    /**
     * Custom-message keys must start with a letter and continue with letters, digits, '_' or '-':
     * "user_id" and "a-1" match, while "1abc" and "my key" do not.
     */
    private static Pattern keyPattern = Pattern.compile("[a-zA-Z]+[a-zA-Z0-9_-]*");
    /**
     * Static, created by init and handed to the sender thread; null until init runs.
     */
    private static LogQueue logQueue = null;
    private static LogSendThread logSenderThread = null;
    private static String projectName = null;
    private static String projectVersion = null;
    /**
     * Held uppercased; init sets it through setSessionId.
     */
    private static String sessionId = null;
    /**
     * Static, so the session event is queued at most once per process even if init2 runs again,
     * unless setSessionCreated resets it.
     */
    private static boolean sessionCreated = false;
    /**
     * Fallbacks used while the matching nullable instance setting below has not been set.
     */
    private static final Boolean DEFAULT_ENABLED = true;
    private static final Boolean DEFAULT_DEBUG_MODE = false;
    private static final Boolean DEFAULT_OFF = false;
    private static final Boolean DEFAULT_SESSION_ENABLED = true;
    private static final CrashType DEFAULT_LOG_LEVEL = CrashType.DEBUG;
    private static final SendMode DEFAULT_SEND_POLICY = SendMode.ALL;
    private static final CrashHandlingMode DEFAULT_REPORT_MODE = CrashHandlingMode.SLIENT;
    /**
     * Built lazily by getConfiguration and then kept.
     */
    private static Nelo2Configuration config = null;
    private static Application application = null;
    private static Context context = null;
    private static CrashHandler crashHandler = null;
    /**
     * putCustomMessage rejects keys equal to any of these, ignoring case; "BODY" is refused just
     * like "body".
     */
    private String[] reservedKeywords = new String[] {
        "projectName",
        "projectVersion",
        "body",
        "logSource",
        "logType",
        "host",
        "sendTime",
        "logLevel",
        "DmpData",
        "Platform",
        "SessionID",
        "UserID",
        "Carrier",
        "CountryCode",
        "DeviceModel",
        "Locale",
        "LogcatEvents",
        "LogcatMain",
        "LogcatRadio",
        "NetworkType",
        "Rooted"
    };
    /**
     * Created by init and null before it, so the methods that reach it call checkInitialized
     * first.
     */
    private NeloTransport eventFactory = null;
    private boolean initialized = false;
    /**
     * Null means never set; the resolve and is methods then return the DEFAULT_ value, so setters
     * may be called before init and are still honoured.
     */
    private Boolean enabled = null;
    private Boolean debugMode = null;
    private Boolean logcatMain = null;
    private Boolean logcatRadio = null;
    private Boolean logcatEvents = null;
    private Boolean sessionEnabled = null;
    private CrashType logLevel = null;
    private SendMode sendPolicy = null;
    private CrashHandlingMode reportMode = null;
    /**
     * 1048576 bytes is 1024 × 1024, one MiB; it is only stored here and read through
     * getMaxFileSize.
     */
    private int maxFileSize = 1048576;
    /**
     * Built eagerly when the class loads; the constructor runs only the instance field
     * initializers.
     */
    private static NeloManager instance = new NeloManager();

    /**
     * Throws an unchecked RuntimeException. The public methods that call this catch it in their
     * catch (Exception) branch, so before init they log an error instead of failing.
     */
    private void checkInitialized() {
        if(this.initialized) {
            return;
        }

        throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
    }

    private boolean resolveDebugMode() {
        return this.debugMode != null?this.debugMode.booleanValue():DEFAULT_DEBUG_MODE.booleanValue();
    }

    private CrashHandlingMode resolveReportMode() {
        return this.reportMode != null?this.reportMode:DEFAULT_REPORT_MODE;
    }

    /**
     * get() blocks the calling thread until the background clear finishes; interruption or a
     * failure inside the task yields false.
     */
    private Boolean runLogcatClearTask() {
        Boolean result;
        try {
            result = (new LogCatClearTask(this)).execute(new Void[0]).get();
        } catch (InterruptedException | ExecutionException e) {
            return false;
        }

        return result;
    }

    private Boolean resolveLogcatMain() {
        return this.logcatMain != null?this.logcatMain:DEFAULT_OFF;
    }

    private Boolean resolveLogcatRadio() {
        return this.logcatRadio != null?this.logcatRadio:DEFAULT_OFF;
    }

    private Boolean resolveLogcatEvents() {
        return this.logcatEvents != null?this.logcatEvents:DEFAULT_OFF;
    }

    /**
     * Before init, checkInitialized throws and the exception is caught here. The path then falls
     * back to the system data directory, as it also does when no files directory is available.
     */
    private String resolveFilesDirPath() {
        try {
            this.checkInitialized();
            if(context != null && context.getFilesDir() != null) {
                return context.getFilesDir().getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[Nelo2] Init failed " + e.toString() + " / message : " + e.getMessage());
        }

        return Environment.getDataDirectory().getAbsolutePath();
    }

    /**
     * The first call fixes the configuration. With an application it is built from the
     * ConfigSource annotation on the application's class, or null if that annotation is absent;
     * without one it is built from null. A call made before init therefore caches a configuration
     * that init does not rebuild.
     */
    protected static Nelo2Configuration getConfiguration() {
        if(config == null) {
            if(application == null) {
                Log.i("LOGNCRASH", "[NeloLog] getConfig : empty nelo2Configuration");
            }

            if(application != null) {
                ConfigSource configSource = application.getClass().getAnnotation(ConfigSource.class);
                config = new Nelo2Configuration(configSource);
            } else {
                config = new Nelo2Configuration(null);
            }
        }

        return config;
    }

    public static void setMaxFileSize(int maxFileSize) { instance.maxFileSize = maxFileSize; }

    /**
     * Always reported as FATAL and passed to the transport's sendCrashReport with the broken
     * info's throwable, bypassing the queue.
     */
    public static void sendCrashLog(BrokenInfo brokenInfo, String location, String body, String detail, String extra) {
        String levelName;
        levelName = CrashType.FATAL.name();

        try {
            instance.checkInitialized();
            if(!isEnabled()) {
                Log.w("LOGNCRASH", "diasbled. don\'t send Log");
            } else if(getLogLevel().getLevel() > CrashType.FATAL.getLevel()) {
                Log.d("LOGNCRASH", "Log did\'t send. because LogLevel filterd, LogLevelFilter : " + getLogLevel().name() + " / now LogLevel : " + levelName);
            } else {
                instance.eventFactory.sendCrashReport(CrashType.FATAL, null, location, body, extra, brokenInfo.getThrowable());
            }
        } catch (NeloException e) {
            Log.e("LOGNCRASH", "[sendCrashInteranl] : " + e.getMessage());
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[sendCrashInteranl] : " + e.getMessage());
        }

    }

    /**
     * The old handler is stopped only if it is still the default uncaught-exception handler, and
     * the reference is cleared only when stopCrashHandler reports success. If the reference stays
     * set, the startCrashHandler call below returns without installing a new handler.
     */
    public static void setReportMode(CrashHandlingMode mode) {
        if(crashHandler != null && crashHandler == Thread.getDefaultUncaughtExceptionHandler()) {
            boolean ret = crashHandler.stopCrashHandler();
            if(ret) {
                crashHandler = null;
            }
        }

        instance.reportMode = mode;
        // Before init only the mode is stored; init later reads it through resolveReportMode.
        if(instance.initialized) {
            instance.startCrashHandler(application, mode);
        }
    }

    public static void setLogLevel(CrashType level) {
        instance.logLevel = level;
    }

    /**
     * Builds the event through the transport's getNeloEvent with "Log" as fallback body and queues
     * it, so delivery happens on the sender thread rather than the caller's.
     */
    private static void sendLogInternal(CrashType level, String location, String body, String detail) {
        String levelName = level.name();

        try {
            instance.checkInitialized();
            if(!isEnabled()) {
                Log.w("LOGNCRASH", "diasbled. don\'t send Log");
            } else if(getLogLevel().getLevel() > level.getLevel()) {
                Log.d("LOGNCRASH", "Log did\'t send. because LogLevel filterd, LogLevelFilter : " + getLogLevel().name() + " / now LogLevel : " + levelName);
            } else {
                NeloEvent event = instance.eventFactory.getNeloEvent(StringUtil2.valueOrDefault(body, "Log"), levelName, System.currentTimeMillis(), null);
                logQueue.put(event);
            }
        } catch (NeloException e) {
            Log.e("LOGNCRASH", "[sendInteranl] : " + e.getMessage());
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[sendInteranl] : " + e.getMessage());
        }

    }

    /**
     * Same checks as sendLogInternal, but the report goes straight to the transport's
     * sendCrashReport with the tag and throwable instead of through the queue.
     */
    private void sendLogEvent(CrashType level, String location, String body, String tag, String extra, Throwable throwable) {
        String levelName = level.name();

        try {
            this.checkInitialized();
            if(!isEnabled()) {
                Log.w("LOGNCRASH", "diasbled. don\'t send Log");
            } else if(getLogLevel().getLevel() > level.getLevel()) {
                Log.d("LOGNCRASH", "Log did\'t send. because LogLevel filterd, LogLevelFilter : " + getLogLevel().name() + " / now LogLevel : " + levelName);
            } else {
                this.eventFactory.sendCrashReport(level, tag, location, body, null, throwable);
            }
        } catch (NeloException e) {
            Log.e("LOGNCRASH", "[sendCrashInteranl] : " + e.getMessage());
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[sendCrashInteranl] : " + e.getMessage());
        }

    }

    /**
     * Events carrying a throwable are marked with log type HANDLED; without one they keep whatever
     * type getNeloEvent gave them.
     */
    public static void logThrowable(CrashType level, String body, Throwable t) {
        String levelName = level.name();

        try {
            instance.checkInitialized();
            if(!isEnabled()) {
                Log.w("LOGNCRASH", "diasbled. don\'t send Log");
            } else if(getLogLevel().getLevel() > level.getLevel()) {
                Log.d("LOGNCRASH", "logLevel Filtered: " + getLogLevel().name() + " > " + level.getLevel());
            } else {
                NeloEvent event = instance.eventFactory.getNeloEvent(StringUtil2.valueOrDefault(body, "Log"), levelName, System.currentTimeMillis(), t);
                if(t != null) {
                    event.setLogType("HANDLED");
                }

                logQueue.put(event);
            }
        } catch (NeloException e) {
            Log.e("LOGNCRASH", e.getMessage());
        } catch (Exception e) {
            Log.e("LOGNCRASH", e.getMessage());
        }

    }

    public static void setSendPolicy(SendMode p) {
        instance.sendPolicy = p;
    }

    /**
     * A null or empty type raises a NeloException that is caught below, leaving the existing type
     * in place.
     */
    public static void setLogType(String t) {
        try {
            instance.checkInitialized();
            instance.logDebugMessage("[NeloLog] setLogType logType : " + t);
            NeloTransport transport = instance.eventFactory;
            if(t == null || t.length() == 0) {
                throw new NeloException("Log Type  is invalid");
            }
            transport.config.logType = t;
        } catch (NeloException e) {
            Log.e("LOGNCRASH", "[setLogTypeInternal] : " + e.getMessage());
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[setLogTypeInternal] : " + e.getMessage());
        }

    }

    /**
     * Key validation runs before the initialization check. Example: "userid" matches the pattern
     * but equals the reserved "UserID" ignoring case, so it is dropped, while "user_name" passes
     * both checks. Null and empty keys are refused as well.
     */
    public static void putCustomMessage(String k, String v) {
        boolean isValidKey = false;
        if(!TextUtils.isEmpty(k)) {
            String[] keywords = instance.reservedKeywords;
            int count = keywords.length;

            isValidKey = keyPattern.matcher(k).matches();
            for(int index = 0; index < count; ++index) {
                String reservedKeyword = keywords[index];
                if(k.equalsIgnoreCase(reservedKeyword)) {
                    instance.logDebugMessage("[NeloLog] checkCustomMessageKey key equal reservedKeyword : " + reservedKeyword);
                    isValidKey = false;
                    break;
                }
            }
        } else {
            instance.logDebugMessage("[NeloLog] checkCustomMessageKey key is Empty");
        }

        if(!isValidKey) {
            instance.logDebugMessage("[NeloLog] putCustomMessage checkCustomMessageKey is false >> return ");
            return;
        }

        try {
            instance.checkInitialized();
            instance.logDebugMessage("[NeloLog] putCustomMessage key : " + k + " / valie : " + v);
            NeloTransport transport = instance.eventFactory;
            if(TextUtils.isEmpty(k)) {
                throw new NeloException("CustomMessage Key is invalid");
            }
            // The map is created on first use, so removeCustomMessage and clearCustomMessage treat
            // a null map as nothing to do; a null value is stored as given.
            if(transport.config.customMessages == null) {
                transport.config.customMessages = new HashMap();
            }
            transport.config.customMessages.put(k, v);
        } catch (NeloException e) {
            Log.e("LOGNCRASH", "[putCustomMessageInternal] : " + e.getMessage());
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[putCustomMessageInternal] : " + e.getMessage());
        }

    }

    public static void debug(String location, String body, String detail) {
        sendLogInternal(CrashType.DEBUG, location, body, detail);
    }

    public static void fatal(Throwable t, String location, String body) {
        instance.sendLogEvent(CrashType.FATAL, location, body, null, null, t);
    }

    public static void fatalWithTag(Throwable t, String location, String body, String tag) {
        instance.sendLogEvent(CrashType.FATAL, location, body, tag, null, t);
    }

    protected static void setSessionCreated(boolean created) {
        sessionCreated = created;
    }

    /**
     * Returns false without building a handler when this manager already holds one, or when the
     * current default uncaught-exception handler is any CrashHandler. Otherwise it builds one from
     * the transport, the mode and the debug flag, and returns true.
     */
    private boolean startCrashHandler(Application app, CrashHandlingMode reportMode) {
        boolean ret = false;
        if(crashHandler != null) {
            Log.e("LOGNCRASH", "crashHandler != null " + isInitialized());
            return ret;
        }

        if(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            return ret;
        }

        Log.e("LOGNCRASH", " startCrashHandler neloinit before : " + isInitialized());
        crashHandler = new CrashHandler(this.eventFactory, app, reportMode, this.resolveDebugMode());
        Log.e("LOGNCRASH", " startCrashHandler neloinit after : " + isInitialized());
        ret = true;
        return ret;
    }

    /**
     * Returns false only when init catches a NeloException; other exceptions, such as those caused
     * by a null app, reach the caller.
     */
    public static boolean init2(Application app, String reportServer, int serverPort, String pn, String pv, String userId) {
        return instance.init(app, reportServer, serverPort, pn, pv, userId);
    }

    public static void setLogSource(String ls) {
        try {
            instance.checkInitialized();
            instance.logDebugMessage("[NeloLog] setLogSource logSource : " + ls);
            NeloTransport transport = instance.eventFactory;
            if(ls == null || ls.length() == 0) {
                throw new NeloException("Log Source  is invalid");
            }
            transport.config.logSource = ls;
        } catch (NeloException e) {
            Log.e("LOGNCRASH", "[setLogSourceInternal] : " + e.getMessage());
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[setLogSourceInternal] : " + e.getMessage());
        }

    }

    public static void debug(String location, String body) {
        sendLogInternal(CrashType.DEBUG, location, body, null);
    }

    public static void info(String location, String body, String detail) {
        sendLogInternal(CrashType.INFO, location, body, detail);
    }

    public static void setLogcatMain(boolean enabled) {
        instance.logcatMain = Boolean.valueOf(enabled);
        if(instance.eventFactory != null) {
            instance.eventFactory.logcatMainEnabled = enabled;
        }

    }

    public static boolean isInitialized() {
        return instance.initialized;
    }

    private boolean init(Application app, String reportServer, int serverPort, String pn, String pv, String userId) {
        boolean result = true;

        try {
            Log.i("LOGNCRASH", "init() -- try to init");
            Log.i("LOGNCRASH", "Application : " + app);
            Log.i("LOGNCRASH", "Context : " + app.getApplicationContext());
            Log.i("LOGNCRASH", "reportServer : " + reportServer);
            Log.i("LOGNCRASH", "serverPort : " + serverPort);
            Log.i("LOGNCRASH", "projectName : " + pn);
            Log.i("LOGNCRASH", "projectVersion : " + pv);
            Log.i("LOGNCRASH", "userId : " + userId);
            // The application must be set before getConfiguration runs, or the configuration is
            // built without its annotation.
            application = app;
            context = application.getApplicationContext();
            config = getConfiguration();
            // Must already be true for the session block below, whose checkInitialized would
            // otherwise throw.
            this.initialized = true;
            projectName = pn;
            projectVersion = pv;
            // eventFactory is not built yet, so setSessionId only updates the static id; the
            // transport receives that id through its constructor on the next line.
            setSessionId(StringUtil2.valueOrDefault(UUID.randomUUID(), "-"));
            this.eventFactory = new NeloTransport(context, pn, pv, reportServer, serverPort, userId, StringUtil2.valueOrDefault(getSessionId(), "-"), this.resolveDebugMode());
            // Logcat flags set with the setLogcat methods before init are applied here; later
            // calls to those setters update the transport directly.
            this.eventFactory.logcatMainEnabled = this.resolveLogcatMain();
            this.eventFactory.logcatRadioEnabled = this.resolveLogcatRadio();
            this.eventFactory.logcatEventsEnabled = this.resolveLogcatEvents();
            this.eventFactory.rooted = DeviceInfo.isRooted();
            this.eventFactory.locale = DeviceInfo.getLocale();
            // "phone" is the value of Context.TELEPHONY_SERVICE; carrier and country code stay
            // unset when the service is unavailable.
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
            if(telephonyManager != null) {
                this.eventFactory.carrier = StringUtil2.valueOrDefault(telephonyManager.getNetworkOperatorName(), "Unknown");
                this.eventFactory.countryCode = DeviceInfo.getCountryCode(telephonyManager);
            }

            // The queue must exist before the sender thread is built with it and before the
            // session event below is queued.
            logQueue = new LogQueue();
            this.resolveDebugMode();
            logQueue.flush();
            logSenderThread = new LogSendThread(logQueue, this.eventFactory);
            logSenderThread.setDebug(this.resolveDebugMode());
            logSenderThread.start();
            // Uses the mode given to setReportMode, or SLIENT by default.
            this.startCrashHandler(application, this.resolveReportMode());
            // Calling setSessionEnabled(false) before init skips this block. Otherwise the block
            // applies the same enabled and level checks as the logging methods and queues the
            // event with log type SESSION.
            if(!sessionCreated && isSessionEnabled()) {
                String levelName = CrashType.DEBUG.name();

                try {
                    this.checkInitialized();
                    if(!isEnabled()) {
                        Log.w("LOGNCRASH", "diasbled. don\'t send Log");
                    } else if(getLogLevel().getLevel() > CrashType.DEBUG.getLevel()) {
                        Log.d("LOGNCRASH", "logLevel Filtered: " + getLogLevel().name() + " > " + CrashType.DEBUG.getLevel());
                    } else {
                        String message = "Session created";
                        NeloEvent event = this.eventFactory.getNeloEvent(StringUtil2.valueOrDefault(message, "Log"), levelName, System.currentTimeMillis(), null);
                        event.setLogType("SESSION");
                        logQueue.put(event);
                    }
                } catch (NeloException e) {
                    Log.e("LOGNCRASH", e.getMessage());
                } catch (Exception e) {
                    Log.e("LOGNCRASH", e.getMessage());
                }

                // Set even when the event was filtered or logging is disabled, so no session event
                // is attempted on a later init.
                sessionCreated = true;
            }

            // Saved logs are checked only when NetworkUtil.isSendable accepts the context and the
            // current send policy, which is ALL by default.
            if(NetworkUtil.isSendable(context, this.getSendPolicy())) {
                LogFileSaver fileSaver = new LogFileSaver(resolveDebugMode());
                fileSaver.checkExistingLog(context);
            }
        } catch (NeloException e) {
            Log.e("LOGNCRASH", "[Init] : " + e.getMessage());
            result = false;
        }

        return result;
    }

    protected static LogQueue getLogQueue() {
        return logQueue;
    }

    public static void removeCustomMessage(String k) {
        try {
            instance.checkInitialized();
            instance.logDebugMessage("[NeloLog] removeCustomMessage key : " + k);
            NeloTransport transport = instance.eventFactory;
            if(transport.config.customMessages != null) {
                transport.config.customMessages.remove(k);
            }
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[removeCustomMessageInternal] : " + e.getMessage());
        }

    }

    public static void info(String location, String body) {
        sendLogInternal(CrashType.INFO, location, body, null);
    }

    public static void warn(String location, String body, String detail) {
        sendLogInternal(CrashType.WARN, location, body, detail);
    }

    public static void setLogcatRadio(boolean enabled) {
        instance.logcatRadio = Boolean.valueOf(enabled);
        if(instance.eventFactory != null) {
            instance.eventFactory.logcatRadioEnabled = enabled;
        }

    }

    public static String getProjectName() {
        return projectName;
    }

    /**
     * Stores the id uppercased; a null id throws in toUpperCase, and the stored id falls back to
     * "-". The transport config receives the id as passed, without uppercasing.
     */
    protected static void setSessionId(String sessionId) {
        try {
            NeloManager.sessionId = sessionId.toUpperCase();
            if(instance != null && instance.eventFactory != null) {
                instance.eventFactory.config.sessionId = sessionId;
            }
        } catch (Exception e) {
            Log.e("LOGNCRASH", "setSessionID occur error");
            NeloManager.sessionId = "-";
        }

    }

    public static void warn(String location, String body) {
        sendLogInternal(CrashType.WARN, location, body, null);
    }

    public static void error(String location, String body, String detail) {
        sendLogInternal(CrashType.ERROR, location, body, detail);
    }

    public static void setLogcatEvents(boolean enabled) {
        instance.logcatEvents = Boolean.valueOf(enabled);
        if(instance.eventFactory != null) {
            instance.eventFactory.logcatEventsEnabled = enabled;
        }

    }

    /**
     * Output appears only when debug mode resolves to true; it is off by default.
     */
    private void logDebugMessage(String message) {
        if(this.resolveDebugMode()) {
            Log.d("LOGNCRASH", message);
        }

    }

    public static void error(String location, String body) {
        sendLogInternal(CrashType.ERROR, location, body, null);
    }

    public static void fatal(String location, String body, String detail) {
        sendLogInternal(CrashType.FATAL, location, body, detail);
    }

    public static void setDebugMode(boolean debug) {
        instance.debugMode = Boolean.valueOf(debug);
    }

    protected static boolean isSessionCreated() {
        return sessionCreated;
    }

    public static String getProjectVersion() {
        return projectVersion;
    }

    public static void fatal(String location, String body) {
        sendLogInternal(CrashType.FATAL, location, body, null);
    }

    public static void setSessionEnabled(boolean enabled) {
        instance.sessionEnabled = Boolean.valueOf(enabled);
    }

    public static int getMaxFileSize() { return instance.maxFileSize; }

    public static void setEnabled(boolean enabled) {
        instance.enabled = Boolean.valueOf(enabled);
    }

    protected static String getFilesDirPath() {
        return instance.resolveFilesDirPath();
    }

    public static String getLogType() {
        return instance.getLogTypeInternal();
    }

    public static String getLogSource() {
        return instance.getLogSourceInternal();
    }

    public static void clearCustomMessage() {
        try {
            instance.checkInitialized();
            instance.logDebugMessage("[NeloLog] clearCustomMessage");
            NeloTransport transport = instance.eventFactory;
            if(transport.config.customMessages != null) {
                transport.config.customMessages.clear();
            }
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[clearCustomMessageInternal] :  " + e.getMessage());
        }

    }

    public static boolean clearLogcat() {
        return instance.runLogcatClearTask().booleanValue();
    }

    protected static String getSessionId() {
        // When no id is set, each call returns a new random uppercased id without storing it, so
        // two calls made before init return different ids.
        return sessionId == null?StringUtil2.valueOrDefault(UUID.randomUUID(), "-").toUpperCase():sessionId;
    }

    public static boolean isLogcatMainEnabled() {
        return instance.resolveLogcatMain().booleanValue();
    }

    public static boolean isLogcatRadioEnabled() {
        return instance.resolveLogcatRadio().booleanValue();
    }

    public static boolean isLogcatEventsEnabled() {
        return instance.resolveLogcatEvents().booleanValue();
    }

    public static boolean isSessionEnabled() {
        return instance.sessionEnabled != null?instance.sessionEnabled.booleanValue():DEFAULT_SESSION_ENABLED.booleanValue();
    }

    public static boolean isEnabled() {
        return instance.enabled != null?instance.enabled.booleanValue():DEFAULT_ENABLED.booleanValue();
    }

    public static SendMode getSendPolicy() {
        return instance.sendPolicy != null?instance.sendPolicy:DEFAULT_SEND_POLICY;
    }

    public static CrashHandlingMode getReportMode() {
        return instance.resolveReportMode();
    }

    public static CrashType getLogLevel() {
        return instance.logLevel != null?instance.logLevel:DEFAULT_LOG_LEVEL;
    }

    /**
     * Returns null before init; the error is only logged.
     */
    public static String getCollectorAddress() {
        String retVal = null;

        try {
            instance.checkInitialized();
            retVal = instance.eventFactory.config.collectorAddress;
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[getCollectorAddr] : " + e.getMessage());
        }

        return retVal;
    }

    /**
     * Returns 0 before init; the error is only logged.
     */
    public static int getCollectorPort() {
        int retVal = 0;

        try {
            instance.checkInitialized();
            retVal = instance.eventFactory.config.collectorPort;
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[getCollectorPort] : " + e.getMessage());
        }

        return retVal;
    }

    public static boolean isDebugMode() {
        return instance.resolveDebugMode();
    }

    /**
     * Returns the placeholder "logncrash-logType" before init, and the transport's value after it.
     */
    private String getLogTypeInternal() {
        String retVal = "logncrash-logType";

        try {
            instance.checkInitialized();
            retVal = instance.eventFactory.getLogType();
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[getLogTypeInternal] : + " + e.getMessage());
        }

        return retVal;
    }

    private String getLogSourceInternal() {
        String retVal = "logncrash-logSource";

        try {
            instance.checkInitialized();
            retVal = instance.eventFactory.getLogSource();
        } catch (Exception e) {
            Log.e("LOGNCRASH", "[getLogSourceInternal] : + " + e.getMessage());
        }

        return retVal;
    }
}
