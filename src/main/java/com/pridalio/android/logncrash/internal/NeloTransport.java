/*
 * Turns log messages and crashes into NeloEvent records and delivers them to a collector through a
 * Thrift connector, or saves them to a device file when the send policy rules out the network. The
 * constructor validates the version, fills the NeloConfig and builds the connector factory.
 * getNeloEvent then stamps each event with project, device, network and user fields; for a
 * throwable it also adds a Base64 crash dump and any enabled logcat captures. sendCrashReport
 * builds such an event and puts it on NeloManager's queue, while sendNeloEvent does the actual
 * delivery with at most one retry.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public final class NeloTransport {
    /**
     * Holds the device host name so that getNeloEvent resolves it through NetworkUtil only when no
     * cached entry is found.
     */
    private final TimedCache cache;

    NeloConfig config = new NeloConfig();
    private ThriftConnectorFactory connectorFactory = null;
    /**
     * Used whenever the requested port is zero or below; for example, port 0 connects to 10006.
     */
    private int defaultPort = 10006;
    /**
     * Handed as the timeout argument to the ThriftConnectorFactory this object creates.
     */
    private int connectionTimeout = 10000;
    private boolean debug = false;
    /**
     * Each flag, when true, adds the matching logcat buffer to events that carry a throwable;
     * events without one never read logcat.
     */
    boolean logcatMainEnabled = false;
    boolean logcatRadioEnabled = false;
    boolean logcatEventsEnabled = false;
    /**
     * These device descriptors are copied verbatim into every event and keep the initial values
     * shown here unless package code assigns them.
     */
    boolean rooted = false;
    String carrier = "Unknown";
    String countryCode = "Unknown";
    String locale = "Unknown";

    public NeloTransport(Context context, String projectName, String projectVersion, String serverAddress, int serverPort, String userId, String sessionId, boolean debug) throws NeloException {
        // Validation runs first, so a bad version throws NeloException before any config field is
        // set or any connector is built.
        validateVersion(projectVersion);
        this.debug = debug;
        debugLog("[Transport] start create");
        this.config.projectName = projectName;
        this.config.projectVersion = projectVersion;
        this.config.collectorAddress = serverAddress;
        this.config.collectorPort = serverPort;
        this.config.userId = userId;
        this.config.sessionId = sessionId;
        this.config.context = context;
        this.cache = new TimedCache(10000L, 500L);
        // Host and port are passed through as given; the fallbacks for an empty host or a
        // non-positive port are applied inside initConnectorFactory.
        initConnectorFactory(serverAddress, serverPort, debug);
        debugLog("[Transport] initConnectorFactory finish");
    }

    private String getLogcatInfo(String buffer) {
        String result = "-";
        try {
            // Blocks the calling thread until the task finishes. The one-element String[] becomes
            // the task's parameter array itself. An interrupt or a task failure leaves the result
            // at "-".
            result = StringUtil2.defaultIfEmpty((String) new LogcatTask(this).execute(new String[]{buffer}).get(), "-");
        } catch (InterruptedException e) {
            Log.w("LOGNCRASH", "[getLogcatInfo] InterruptedException occur : " + e);
        } catch (ExecutionException e2) {
            Log.w("LOGNCRASH", "[getLogcatInfo] ExecutionException occur : " + e2);
        }
        return result;
    }

    private void initConnectorFactory(String host, int port, boolean debug) {
        // Locking on this makes the null check and the creation one step, so the constructor and
        // the lazy call in sendNeloEvent build at most one factory.
        synchronized (this) {
            if (this.connectorFactory != null) {
                debugLog("[Transport] initConnectorFactory : connectorFactory is not null");
                return;
            }
            String targetHost;
            int targetPort = this.defaultPort;
            if (host == null || host.length() <= 0) {
                targetHost = "127.0.0.1";
            } else {
                targetHost = host;
            }
            if (port > 0) {
                targetPort = port;
            }
            this.connectorFactory = new ThriftConnectorFactory(targetHost, targetPort, Charset.forName("UTF-8"), this.connectionTimeout, "thrift");
            this.connectorFactory.debug = debug;
            debugLog("[Transport] initConnectorFactory : ThriftConnectorFactory created");
        }
    }

    // A version must start with a digit and contain only digits and dots
    private static void validateVersion(String version) throws NeloException {
        // Traced examples: "1.2.3" passes, "v1.0" fails on its first character, and "1.0-beta"
        // fails at the hyphen. "1..2" and "1." also pass, because each character is checked on its
        // own, not the overall pattern.
        if (TextUtils.isEmpty(version)) {
            throw new NeloException("Version string is invalid.");
        } else if (!StringUtil2.isDigit(version.charAt(0))) {
            throw new NeloException("Version string is invalid.");
        } else {
            int index = 1;
            while (index < version.length()) {
                char charAt = version.charAt(index);
                if (charAt != '.' && !StringUtil2.isDigit(charAt)) {
                    throw new NeloException("Version string is invalid.");
                }
                index++;
            }
        }
    }

    private void debugLog(String message) {
        if (this.debug) {
            Log.d("LOGNCRASH", message);
        }
    }

    /**
     * Builds a complete event without sending it. It throws NeloException when there is no
     * context, because both the host name and the network type need one.
     */
    public final NeloEvent getNeloEvent(String message, String logLevel, long logTime, Throwable throwable) throws NeloException {
        if (this.config == null || this.config.context == null) {
            Log.e("LOGNCRASH", "[Transport] getThriftNeloEvent : Nelo Handle / Context is null");
            throw new NeloException("[Init Error]", " Nelo Handle / Context is null");
        }
        NeloEvent neloEvent = new NeloEvent();
        neloEvent.setProjectName(this.config.projectName);
        neloEvent.setProjectVersion(this.config.projectVersion);
        neloEvent.setLogType(getLogType());
        neloEvent.setLogSource(getLogSource());
        neloEvent.putField("logVersion", "v2");
        neloEvent.putField("SymMethod", "proguard");
        neloEvent.putField("CrashStyle", "android-java");
        // On a miss, the host name is resolved and stored, so later events reuse it while the
        // cache still holds the entry.
        String host = (String) this.cache.get("host");
        if (host == null) {
            Log.e("LOGNCRASH", "[getNeloEvent] Cache is null");
            String hostName = NetworkUtil.getHostName(this.config.context);
            this.cache.put("host", hostName);
            host = hostName;
        }
        neloEvent.setHost(host);
        neloEvent.setBody(message);
        neloEvent.setSendTime(logTime);
        neloEvent.putField("logLevel", logLevel);
        neloEvent.putField("UserID", this.config.userId);
        neloEvent.putField("SessionID", this.config.sessionId);
        neloEvent.putField("Platform", "Android " + Build.VERSION.RELEASE);
        neloEvent.putField("DeviceModel", Build.MODEL);
        neloEvent.putField("NetworkType", NetworkUtil.getNetworkType(this.config.context));
        neloEvent.putField("Rooted", this.rooted ? "Rooted" : "Not Rooted");
        neloEvent.putField("Carrier", this.carrier);
        neloEvent.putField("CountryCode", this.countryCode);
        neloEvent.putField("Locale", this.locale);
        if (throwable != null) {
            String dumpData;
            try {
                // Flag 2 is Base64.NO_WRAP, which keeps the dump on one line; if UTF-8 were
                // unsupported, the field would be stored as null.
                dumpData = new String(Base64.encode(StringUtil2.toCrashDump(this.config, throwable), 2), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
                dumpData = null;
            }
            neloEvent.putField("DmpData", dumpData);
            // A throwable replaces the configured log source with "CrashDump". Only then are the
            // enabled logcat buffers read, and each read blocks until its LogcatTask finishes.
            neloEvent.setLogSource("CrashDump");
            if (this.logcatMainEnabled) {
                neloEvent.putField("LogcatMain", getLogcatInfo("main"));
            }
            if (this.logcatRadioEnabled) {
                neloEvent.putField("LogcatRadio", getLogcatInfo("radio"));
            }
            if (this.logcatEventsEnabled) {
                neloEvent.putField("LogcatEvents", getLogcatInfo("events"));
            }
        }
        // Custom key/value pairs are added last, after every built-in field.
        if (this.config.customMessages != null) {
            for (String key : (Set<String>) this.config.customMessages.keySet()) {
                String value = (String) this.config.customMessages.get(key);
                neloEvent.addField(key, value);
            }
        }
        return neloEvent;
    }

    public final String getLogSource() {
        return TextUtils.isEmpty(this.config.logSource) ? "logncrash-logSource" : this.config.logSource;
    }

    /**
     * Delivers one event synchronously. With retry true, a NeloException allows exactly one more
     * full attempt, while any other exception is only logged. When a connector was obtained, the
     * finally block closes it.
     */
    public final void sendNeloEvent(NeloEvent neloEvent, boolean retry) {
        LogSender logSender = null;
        try {
            // These validation failures throw NeloException, so they reach the retry branch below
            // just as connector errors do.
            if (neloEvent == null) {
                Log.e("LOGNCRASH", "[Transport] sendNeloEvent : logData is null");
                throw new NeloException("Log Information is null.");
            }
            // Rebuilds the factory lazily from config, applying the same host and port fallbacks
            // as the constructor.
            if (this.connectorFactory == null) {
                Log.w("LOGNCRASH", "[Transport] sendNeloEvent : connectorFactory is null");
                initConnectorFactory(this.config.collectorAddress, this.config.collectorPort, this.debug);
            }
            if (this.connectorFactory == null) {
                Log.e("LOGNCRASH", "[Transport] sendNeloEvent : connectorFactory create failed");
                throw new NeloException("connectorFactory is null");
            }
            if (this.config.projectName == null || this.config.projectVersion == null) {
                Log.e("LOGNCRASH", "[Transport] sendNeloEvent : required field is missing > projectName : " + this.config.projectName + " / projectVersion : " + this.config.projectVersion);
                throw new NeloException("Project Information is null");
            }
            debugLog("[Transport] check network and nelo send mode");
            if (!NetworkUtil.isSendable(this.config.context, NeloManager.getSendPolicy())) {
                // Without a usable network the event is saved to a file, unless the send mode forbids it
                if (NeloManager.getSendPolicy() != SendMode.ONLY_WIFI_WITHOUT_FILE_SAVE) {
                    LogFileSaver logFileSaver = new LogFileSaver(this.debug);
                    logFileSaver.setMaxFileSize(NeloManager.getMaxFileSize());
                    logFileSaver.saveNeloEventToDevice(neloEvent);
                }
                return;
            }
            logSender = this.connectorFactory.getConnector();
            if (logSender != null) {
                // Project name and version are stamped again from config just before sending,
                // replacing any values already on the event.
                neloEvent.setProjectName(this.config.projectName);
                neloEvent.setProjectVersion(this.config.projectVersion);
                logSender.sendMessage(neloEvent, retry);
                debugLog("[Transport] sending log data  [server : " + this.config.collectorAddress + " / port : " + this.config.collectorPort + "] :  \n" + neloEvent);
            }
        } catch (NeloException e) {
            if (retry) {
                debugLog("[NELO2] sendNeloEvent Retry (" + System.currentTimeMillis() + ") : Error Occur Retry to Send log..   \n" + e.getMessage());
                // Recursing with retry false caps the attempts at two; a second NeloException is
                // only logged.
                sendNeloEvent(neloEvent, false);
            } else {
                Log.e("LOGNCRASH", "[NELO2] sendNeloEvent (" + System.currentTimeMillis() + ") : Retry Error..   \n" + e.getMessage());
            }
        } catch (Exception e2) {
            Log.e("LOGNCRASH", "[NELO2] (" + System.currentTimeMillis() + ") : error occurred.." + e2.toString() + " / message : " + e2.getMessage());
        } finally {
            if (logSender != null) {
                logSender.close();
            }
        }
    }

    public final boolean sendCrashReport(CrashType crashType, String source, String detail, String message, String sessionId, Throwable throwable) throws NeloException {
        // Checks run in this order and stop at the first failure; for example, an empty address is
        // reported even when the port is also invalid.
        if (TextUtils.isEmpty(this.config.collectorAddress)) {
            throw new NeloException("Report Server address is invalid");
        } else if (this.config.collectorPort <= 0) {
            throw new NeloException("Report Server port is invalid");
        } else if (TextUtils.isEmpty(this.config.projectName)) {
            throw new NeloException("Application id is invalid");
        } else if (this.config.timeoutMillis < 0) {
            throw new NeloException("Timeout is negative");
        } else {
            debugLog("[Transport] sendCrashReport start");
            // The crash type's enum name becomes the logLevel field, and the message passes
            // through StringUtil2.defaultIfEmpty with "CrashLog" as its default.
            NeloEvent neloEvent = getNeloEvent(StringUtil2.defaultIfEmpty(message, "CrashLog"), crashType.name(), System.currentTimeMillis(), throwable);
            // A non-null sessionId overrides the SessionID field that getNeloEvent copied from
            // config.
            if (sessionId != null) {
                neloEvent.putField("SessionID", StringUtil2.defaultIfEmpty(sessionId, "-"));
            }
            // The log type is forced to "CRASH" after getNeloEvent has applied the configured
            // type.
            neloEvent.setLogType("CRASH");
            debugLog("[Transport] sendCrashReport after set Logcat");
            // The event is only queued on NeloManager, so true means it was queued, not that it
            // reached the collector.
            NeloManager.getLogQueue().put(neloEvent);
            return true;
        }
    }

    public final String getLogType() {
        return TextUtils.isEmpty(this.config.logType) ? "logncrash-logType" : this.config.logType;
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
    }
}
