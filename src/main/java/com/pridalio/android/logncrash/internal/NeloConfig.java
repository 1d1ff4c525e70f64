/*
 * Mutable bag of collector, project and session settings whose public fields are read and written
 * directly; unset strings stay null.
 */
package com.pridalio.android.logncrash.internal;

import android.content.Context;

import java.util.HashMap;

final class NeloConfig {
  public String userId = null;
  public String projectName = null;
  public String collectorAddress = null;
  /**
   * -1 marks a port that was never set.
   */
  public int collectorPort = -1;
  public String projectVersion = null;
  /**
   * 10000 ms, that is ten seconds.
   */
  public int timeoutMillis = 10000;
  public String logType = null;
  public String logSource = null;
  public HashMap customMessages = null;
  public Context context = null;
  public String sessionId = null;

  public NeloConfig() {
  }
}
