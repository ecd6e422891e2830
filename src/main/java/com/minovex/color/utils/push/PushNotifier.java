/*
 * Builds and posts system notifications for the push handlers. On Android 8.0 and later the
 * constructor registers channel "default", which both builders target; older versions set a
 * priority instead. Each send method builds a notification whose tap intent comes from
 * RouterUtils. It downloads the image synchronously through loadBitmap, falls back to a bundled
 * drawable, and posts the result under the caller's id.
 */
package com.minovex.color.utils.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.minovex.color.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PushNotifier extends ContextWrapper {
    /**
     * Used for resources and for the tap intent; the builders themselves receive
     * getApplicationContext().
     */
    private Context context;

    public PushNotifier(Context base) {
        super(base);
        this.context = base;
        // Must run before any notify on API 26 and later, because both builders post to channel
        // "default".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Once the system has registered a channel, its importance, lights and vibration can no
        // longer be changed by the app, so edits here reach only fresh installs.
        NotificationChannel channel = new NotificationChannel("default",
                "Default Channel", NotificationManager.IMPORTANCE_DEFAULT);

        channel.canBypassDnd();
        channel.enableLights(true);
        // VISIBILITY_SECRET hides these notifications on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setLightColor(Color.RED);
        channel.canShowBadge();
        channel.enableVibration(true);
        channel.getAudioAttributes();
        channel.getGroup();
        channel.setBypassDnd(true);
        // The first value is the delay and the values then alternate vibrate and pause: wait 100
        // ms, vibrate 100 ms, pause 200 ms.
        channel.setVibrationPattern(new long[]{100, 100, 200});
        channel.shouldShowLights();

        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * 获取系统的通知管理器
     */
    private NotificationManager notificationManager;

    /**
     * Fetched lazily and cached; the first call usually comes from createNotificationChannel in
     * the constructor.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    private NotificationCompat.Builder buildNotification(String title, String body, String bitmapUrl, String routerUrl, String type) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 适配安卓8.0
            builder = new NotificationCompat.Builder(getApplicationContext(), "default");
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            // Before API 26 there is no channel, so the priority is set on the builder instead.
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(RouterUtils.INSTANCE.getPendingIntent(context, routerUrl, type));
        builder.setSmallIcon(R.drawable.ic_push_logo);

        // loadBitmap blocks until the download ends. A null result, from a bad URL or a failed
        // download, selects the bundled default image as the large icon.
        Bitmap bmap = loadBitmap(bitmapUrl);

        if (bmap != null) {
            builder.setLargeIcon(bmap);
        } else {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_big_default));
        }

        builder.setAutoCancel(true);
        builder.setAutoCancel(true);

        return builder;
    }

    /**
     * 类似上面的构建的方法
     */
    private NotificationCompat.Builder buildBigPictureNotification(String title, String body, String bitmapUrl, String routerUrl, String type) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 适配安卓8.0
            builder = new NotificationCompat.Builder(getApplicationContext(), "default");
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(RouterUtils.INSTANCE.getPendingIntent(context, routerUrl, type));
        builder.setSmallIcon(R.drawable.ic_push_logo);


        // Expanded layout: title and body are repeated as the expanded title and summary, and the
        // image becomes the big picture rather than the large icon.
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        bigPictureStyle.setSummaryText(body);

        Bitmap bmap = loadBitmap(bitmapUrl);

        if (bmap != null) {
            bigPictureStyle.bigPicture(bmap);
        } else {
            bigPictureStyle.bigPicture(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_big_default));
        }

        builder.setStyle(bigPictureStyle);

        builder.setAutoCancel(true);
        builder.setAutoCancel(true);

        return builder;
    }


    /**
     * Posting again with the same id replaces the notification already shown under that id.
     */
    public void sendNotification(int id, String title, String content, String bitmapUrl, String routerUrl, String type) {
        NotificationCompat.Builder builder = buildNotification(title, content, bitmapUrl, routerUrl, type);
        getNotificationManager().notify(id, builder.build());
    }

    public void sendBigPictureNotification(int id, String title, String content, String bitmapUrl, String routerUrl, String type) {
        NotificationCompat.Builder builder = buildBigPictureNotification(title, content, bitmapUrl, routerUrl, type);
        getNotificationManager().notify(id, builder.build());
    }

    /**
     * Downloads and decodes an image on the calling thread and returns null on any failure. A
     * malformed URL leaves fileUrl null, so openConnection then throws in the second try, where
     * that error is also caught.
     */
    public Bitmap loadBitmap(String url) {
        URL fileUrl = null;
        Bitmap bitmap = null;

        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream input = conn.getInputStream();// 下载图片
            // decodeStream returns null when the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();// 关闭输入流
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
