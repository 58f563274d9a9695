/*
 * Checks a paid order with the game server in steps linked to OrderHandler by message codes:
 * verifyOrder picks the order, shows waiting dialog 1000 and sends 1001; step3_order posts the
 * JSON and sends 1002 only on HTTP 200, else 1005; step4_order_success drops the cached order and
 * sends 1004; step5_cache stores the current order and sends 1003. The steps share
 * currentOrderJson and the cachedOrder preference, and need context to be the running Sanguo.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.quamevo.sanguolua.Sanguo;
import com.quamevo.sanguolua.google_new.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Verifies a paid order with the game server. verifyOrder starts it; OrderHandler runs the steps.
 */
public class UserSDK {
  public static Context context;
  public static String currentOrderJson;

  private static final String CACHED_ORDER = "cachedOrder";
  // Made when Sanguo.onCreate first sets context, so on the UI thread.
  private static final OrderHandler handler = new OrderHandler();

  /** A null orderJson verifies again the order that an earlier failed verification cached. */
  public static void verifyOrder(String orderJson) {
    // With null and nothing cached, currentOrderJson stays null.
    currentOrderJson = orderJson != null ? orderJson : prefs().getString(CACHED_ORDER, null);
    final Sanguo activity = (Sanguo) context;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        activity.showDialog(1000);
      }
    });
    handler.sendEmptyMessage(1001);
  }

  public static void step3_order(String orderJson) throws Exception {
    int code;
    try {
      HttpURLConnection conn =
          (HttpURLConnection) new URL(context.getString(R.string.order_url)).openConnection();
      conn.setDoOutput(true);
      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      OutputStream out = conn.getOutputStream();
      out.write(orderJson.getBytes("UTF-8"));
      out.close();
      code = conn.getResponseCode();
      conn.disconnect();
    } catch (IOException e) {
      ZHGMUtils.printErr(e);
      code = -1;
    }
    // A 201, a 404 or an unreachable server (code -1) all give 1005.
    handler.sendEmptyMessage(code == 200 ? 1002 : 1005);
  }

  public static void step4_order_success() {
    prefs().edit().remove(CACHED_ORDER).commit();
    handler.sendEmptyMessage(1004);
  }

  public static void step5_cache() {
    // commit writes before 1003 is sent; a null currentOrderJson removes the key, as
    // SharedPreferences treats a null value.
    prefs().edit().putString(CACHED_ORDER, currentOrderJson).commit();
    handler.sendEmptyMessage(1003);
  }

  private static SharedPreferences prefs() {
    return context.getSharedPreferences("UserSDK", Context.MODE_PRIVATE);
  }
}
