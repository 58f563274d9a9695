/*
 * Dispatches messages by code: 1001, 1002 and 1005 each run a UserSDK order step on a new thread,
 * while 1003 and 1004 show a toast and close the dialog on the handler's own thread.
 */
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quamevo.sanguolua.Sanguo;

class OrderHandler extends Handler {
  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 1001:
      // A new thread per message keeps the step off the handler's looper, and exceptions are only
      // logged, so no failure message follows.
      new Thread() {
        @Override
        public void run() {
          try {
            UserSDK.step3_order(UserSDK.currentOrderJson);
          } catch (Exception e) {
            ZHGMUtils.printErr(e);
          }
        }
      }.start();
      break;
    case 1002:
      new Thread() {
        @Override
        public void run() {
          try {
            UserSDK.step4_order_success();
          } catch (Exception e) {
            ZHGMUtils.printErr(e);
          }
        }
      }.start();
      break;
    case 1003:
      Toast.makeText(UserSDK.context, "訂單校驗失敗，重新點擊再次校驗。", Toast.LENGTH_LONG).show();
      ((Sanguo) UserSDK.context).dismissDialogNow(1000);
      break;
    case 1004:
      Toast.makeText(UserSDK.context, "訂單校驗成功！", Toast.LENGTH_SHORT).show();
      ((Sanguo) UserSDK.context).dismissDialogNow(1000);
      // A null current order skips the payResult callback, but the toast and dismissal above still
      // happen.
      if (UserSDK.currentOrderJson != null) {
        ((Sanguo) UserSDK.context).doCallbackByName("payResult",
            UserSDK.currentOrderJson);
      }
      break;
    case 1005:
      new Thread() {
        @Override
        public void run() {
          try {
            UserSDK.step5_cache();
          } catch (Exception e) {
            ZHGMUtils.printErr(e);
          }
        }
      }.start();
      break;

    }
  }
}
