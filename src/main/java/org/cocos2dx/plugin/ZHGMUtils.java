/*
 * Logs an exception and its stack trace at error level.
 */
package org.cocos2dx.plugin;

import android.util.Log;

public class ZHGMUtils {
  public static void printErr(Exception e) {
    Log.e("ZHGMUtils", e.toString(), e);
  }
}
