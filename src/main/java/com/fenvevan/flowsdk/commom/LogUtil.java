/*
 * Wraps android.util.Log under one tag and lets each call through only when its level constant is
 * at or above LOG_LEVEL. disableLog and enableLog switch LOG_LEVEL between the two extremes.
 */
package com.fenvevan.flowsdk.commom;

import android.util.Log;

public class LogUtil {

  private static final String TAG = "WZ_SDK";

  /**
   * -0xFF is -255, which is below every level constant, so all four methods log.
   */
  private static final int LEVEL_ENABLE = -0xFF;

  private static final int LEVEL_INFO = 0x00;

  private static final int LEVEL_DEBUG = 0x10;

  private static final int LEVEL_WARNING = 0x20;

  private static final int LEVEL_ERROR = 0x30;

  /**
   * 0xff is 255, which is above LEVEL_ERROR's 0x30 (48), so nothing logs.
   */
  private static final int LEVEL_DISABLE = 0xff;

  private static int LOG_LEVEL = LEVEL_ENABLE;

  public static void setLOG_LEVEL(int LOG_LEVEL) {
  }

  public static void disableLog() {
    LOG_LEVEL = LEVEL_DISABLE;
  }

  public static void enableLog() {
    LOG_LEVEL = LEVEL_ENABLE;
  }

  public static void i(String msg) {
    if (LEVEL_INFO >= LOG_LEVEL) {
      Log.i(TAG, msg);
    }
  }

  public static void d(String msg) {
      if (LEVEL_DEBUG >= LOG_LEVEL) {
          Log.d(TAG, msg);
      }
  }

  public static void w(String msg) {
    if (LEVEL_WARNING >= LOG_LEVEL) {
      Log.w(TAG, msg);
    }
  }

  public static void e(String msg) {
    if (LEVEL_ERROR >= LOG_LEVEL) {
      Log.e(TAG, msg);
    }
  }
}
