/*
 * Serializable value holder for one log event: host, project, log type and source, body, send
 * time, and a map of extra string fields. Getters for host, type, source and body substitute
 * defaults when a value is unset, while getProjectName and getProjectVersion return the raw
 * values. Fields enter through addField, which drops entries with an empty key or value, or
 * through putField, which stores an empty value as "-".
 */
package com.pridalio.android.logncrash.internal;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public final class NeloEvent implements Serializable {
  private String host = null;
  private String projectName = null;
  private String projectVersion = null;
  private String logType = null;
  private String logSource = null;
  private String body = null;
  /**
   * A negative value means unset; getSendTime then fixes it to the current time on first read.
   */
  private long sendTime = -1;
  private HashMap fields = null;

  public NeloEvent() {
    fields = new HashMap();
  }

  public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
  }

  public void setHost(String host) { this.host = host;}

  /**
   * Example: addField("os", "") stores nothing, while putField("os", "") stores "-". In both
   * methods an existing key is overwritten.
   */
  public void addField(String key, String value) {
    if (fields == null) {
      fields = new HashMap();
    }

    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
      fields.put(key, value);
    }
  }

  /**
   * Puts each field on its own tab-indented line between a leading and a trailing newline; HashMap
   * iteration gives no fixed entry order.
   */
  private String fieldsToString() {
    StringBuffer result = new StringBuffer();

    result.append("\n");

    for(String key : (Set<String>)fields.keySet()) {
      result.append("\t").append(
          "[ Key : " + key + " / Value : " + ((String)fields.get(key)) +
              " ]").append("\n");
    }

    result.append("\n");

    return result.toString();
  }

  public final String getHost() {
    return StringUtil2.valueOrDefault(host, "localhost");
  }

  public final void setProjectName(String value) {
    this.projectName = value;
  }

  public final void putField(String key, String value) {
    if (fields == null) {
      fields = new HashMap();
    }

    if (!TextUtils.isEmpty(key)) {
      if (TextUtils.isEmpty(value)) {
        fields.put(key, "-");
      } else {
        fields.put(key, value);
      }
    }
  }

  public final String getProjectVersion() {
    return this.projectVersion;
  }

  public final String getProjectName() {
    return this.projectName;
  }

  public final void setProjectVersion(String value) {
    this.projectVersion = value;
  }

  public final String getLogType() {
    return StringUtil2.valueOrDefault(this.logType, "nelo2-android");
  }

  public final void setLogType(String value) {
    this.logType = value;
  }

  public final String getLogSource() {
    return StringUtil2.valueOrDefault(this.logSource, "nelo2-android");
  }

  public final void setLogSource(String value) {
    this.logSource = value;
  }

  public final String getBody() {
    return StringUtil2.valueOrDefault(this.body, "Nelo Log");
  }

  public final void setBody(String value) {
    this.body = value;
  }

  /**
   * The first read of an unset time stamps and stores the current time, so every later read
   * returns that same value.
   */
  public final long getSendTime() {
    if (this.sendTime < 0) {
      this.sendTime = System.currentTimeMillis();
    }
    return this.sendTime;
  }

  /**
   * Never returns null; the live map is returned, so changes made by the caller show up in the
   * event.
   */
  public final HashMap getFields() {
    if (this.fields == null) {
      this.fields = new HashMap();
    }

    return this.fields;
  }

  @Override
  public final String toString() {
    // Prints the raw fields, so unset values appear as null and sendTime as -1 rather than as the
    // getter defaults.
    return "NeloEvent{" +
        "\n\thost=\'" + host + '\'' +
        ",\n\tprojectName=\'" + projectName + '\'' +
        ",\n\tprojectVersion=\'" + projectVersion + '\'' +
        ",\n\tlogType=\'" + logType + '\'' +
        ",\n\tlogSource=\'" + logSource + '\'' +
        ",\n\tbody=\'" + body + '\'' +
        ",\n\tsendTime=" + sendTime +
        ",\n\tfields=" + fieldsToString() +
        "}";
  }
}
