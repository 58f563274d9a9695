/*
 * Receives the alarm intents built by AlarmHelper and turns each into a status-bar notification.
 * onStartCommand hands every non-null intent to showNotificaiton, which reads the extras under
 * this class's key constants and builds a notification whose tap opens the Sanguo activity. It
 * posts the notification under the numeric id, so a later alarm with the same id replaces it.
 */
package com.quamevo.sanguolua.cdxLocalNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.quamevo.sanguolua.Sanguo;
import com.quamevo.sanguolua.google_new.R;

import java.util.Calendar;

public class MyAlarmService extends Service {

    /**
     * Extra keys shared with AlarmHelper, which writes TITLE, SUBTITLE, TICKER_TEXT,
     * NOTIFICATION_ID and TIMESTAMP.
     */
    public static final String TITLE = "ALARM_TITLE";
    public static final String SUBTITLE = "ALARM_SUBTITLE";
    public static final String TICKER_TEXT = "ALARM_TICKER";
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
    public static final String MINUTE = "MINUTES";
    public static final String HOUR_OF_DAY = "HOUR_OF_DAY";
    public static final String TIMESTAMP = "TIMESTAMP";

    public static String intentTest = "just";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is reached through start requests.
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * If the intent has no extras, bundle is null and the next line throws; onStartCommand catches
     * it.
     */
    public void showNotificaiton(Intent intent) {
        Bundle bundle = intent.getExtras();

        String ticker = bundle.getString(TICKER_TEXT);
        String title = bundle.getString(TITLE);
        String subtitle = bundle.getString(SUBTITLE);
        String idString = bundle.getString(NOTIFICATION_ID);
        // getLong returns 0 when the key is absent; the value is only printed next to the current
        // time.
        Long millisecondes = bundle.getLong(TIMESTAMP);
        Calendar calNow = Calendar.getInstance();
        long nowTimeStamp = calNow.getTimeInMillis();
        System.out.println("当前事件 " + nowTimeStamp);
        System.out.println("闹钟事件 " + millisecondes.toString());
        NotificationManager mNotificationManager = (NotificationManager) getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // SINGLE_TOP plus BROUGHT_TO_FRONT reuse a running Sanguo instance instead of stacking a
        // new one.
        Intent notificationIntent = new Intent(getApplication(), Sanguo.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // The same id is the PendingIntent request code and the notify id, keeping one
        // notification per alarm id.
        int id = Integer.parseInt(idString);
        /* int FLAG_CANCEL_CURRENT       -- 如果有同样操作的话，则先把旧的取消，发一个新的。即不同时存在两个相同的。
         * int FLAG_NO_CREATE            -- 如果该intent不存在，则不新建，返回为空。
         * int FLAG_ONE_SHOT             -- 该intent只能用一次（new intent）,跟token那个参数有关。
         * int FLAG_UPDATE_CURRENT       -- 如果该intent存在，则更新它。
         */

        PendingIntent contentIntent = PendingIntent.getActivity(getApplication(),
                id, notificationIntent, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        int iconId = R.drawable.icon;

        // The displayed time is delivery time, not the scheduled TIMESTAMP.
        long when = System.currentTimeMillis();

        // 采用builder方法
        Notification.Builder builder = new Notification.Builder(this);
        Notification notification = builder.setSmallIcon(iconId)
                .setTicker(ticker) // 状态栏显示的提示
                .setWhen(when)
                .setContentTitle(title) // 标题
                .setContentText(subtitle)
                .setContentIntent(contentIntent)
                .build();
        mNotificationManager.notify(id, notification);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Toast.makeText(this, "MyAlarmService.onUnbind()", Toast.LENGTH_LONG).show();

        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean mStartCompatibility = false;
        // A target SDK below ECLAIR (API 5) selects START_STICKY_COMPATIBILITY; any newer target
        // returns START_STICKY.
        mStartCompatibility = this.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.ECLAIR;

        // A sticky service restarted by the system receives a null intent, which is skipped.
        if (intent != null) {
            // Missing extras or a non-numeric id are only printed, so the service still returns
            // normally.
            try {
                showNotificaiton(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return !mStartCompatibility ? START_STICKY : START_STICKY_COMPATIBILITY;
    }
}
