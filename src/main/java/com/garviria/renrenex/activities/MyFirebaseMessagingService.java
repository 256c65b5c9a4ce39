/*
 * Receives Firebase Cloud Messaging pushes, turns each into a Bundle of string extras and hands it
 * to NotificationRouter together with a deep-link Uri built from that bundle. handleIntent runs
 * first on the raw intent and rewrites custom "cb_push" pushes so the library's own display path
 * shows them. onMessageReceived then normalizes the "message" key, optionally appends the bundle
 * to a log file, routes it, sets the launcher badge, logs an analytics event and reports the badge
 * to the server in the background. onCreate must run before any message arrives, because it
 * creates the router and the log file path that later calls use.
 */
package com.garviria.renrenex.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.garviria.renrenex.NotificationRouter;
import com.garviria.renrenex.api.repo.NotificationAPIKt;
import com.garviria.util.ActivityHelper;
import com.garviria.util.DebugFlags;
import com.garviria.util.ServiceLocator;
import com.garviria.util.StringUtil;
import com.garviria.util.android.AppHolder;
import com.garviria.util.config.ConfigPrefs;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import deeplink.NotificationLink;

import app.network2.DeviceApi;
import app.network2.NotificationApi;

import logging.EventLogger;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import network.ApiClients;

import retrofit2.Retrofit;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String logTag = "MyFirebaseMessagingService";

    /**
     * Resolved through ServiceLocator with the pc Retrofit qualifier during construction; both API
     * interfaces below are built from it before onCreate runs.
     */
    private Retrofit retrofit = ServiceLocator.getQualified(Retrofit.class, ApiClients.getPcRetrofit());

    private DeviceApi pushApi = retrofit.create(DeviceApi.class);
    private NotificationApi reportApi = retrofit.create(NotificationApi.class);

    private NotificationRouter notificationHandler;
    /**
     * Used only by appendLog to stamp each entry; the time part uses underscores rather than
     * colons.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss", Locale.US);

    // received pushes are appended to this file when the debug flag is on
    private static File notificationLogFile;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationHandler = new NotificationRouter(this);
        // The field is static, so every instance shares the path set by the most recently created
        // service.
        notificationLogFile = new File(getExternalFilesDir(null) + "/notifications_logs.txt");
    }

    private void routeNotification(Bundle bundle) {

        // The router receives both the Uri derived from the bundle and the bundle itself.
        Uri uri = NotificationLink.fromBundle(bundle).getUri();
        notificationHandler.route(uri, bundle);
    }

    @Override
    public void handleIntent(Intent intent) {

        // Objects.equals treats a missing "cb_push" extra (null) as not matching, so only pushes
        // carrying the string "true" are rewritten.
        final String customPushTag = "cb_push";
        Bundle intentBundle = intent.getExtras();
        if (intentBundle != null) {
            Log.d(logTag, "Handle intent: " + intentBundle);
            if (Objects.equals(intentBundle.getString(customPushTag), "true")) {
                String message = intentBundle.getString("message");
                // A missing or empty message leaves the intent untouched, so the push goes through
                // the library's normal handling unchanged.
                if (!StringUtil.isNullOrEmpty(message)) {

                    // FCM will show notification_bar based on the following key value.
                    intentBundle.putString("gcm.notification.e", "1");
                    // The title is fixed and the body is the push's message text.
                    intentBundle.putString("gcm.notification.title", "RenreNex");
                    intentBundle.putString("gcm.notification.body", message);

                    // getExtras returns a copy, so the edited bundle has to be merged back into
                    // the intent for the rewrite to take effect.
                    intent.putExtras(intentBundle);
                }
            }
        }

        // Always delegates, so pushes of every kind still reach the library's dispatch, including
        // onMessageReceived.
        super.handleIntent(intent);
    }

    /**
     * Copies the "body" data value into "message" when the bundle has no message yet.
     **/
    @Deprecated
    private boolean copyBodyToMessage(Map<String,String> rawData, Bundle bundle) {

        // Example: data {"body":"Hi"} with no "message" in the bundle sets message to "Hi" and
        // returns true; an existing message is kept and false is returned.
        String body = rawData.get("body");
        if (!TextUtils.isEmpty(body) && TextUtils.isEmpty(bundle.getString("message"))) {
            bundle.putString("message", body);
            return true;
        }
        return false;
    }

    private void sendPushToken(String newToken){
        // The device registration call is fire-and-forget and receives no token argument; the new
        // token only goes to AppEventsLogger.
        pushApi.registerDevice()
                .subscribe();
        AppEventsLogger.setPushNotificationsRegistrationId(newToken);
    }

    private void appendLog(Bundle bundle, File file ) {
        FileWriter fw = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // Appends each entry as a timestamp line, the bundle's string form and a blank line,
            // all with CRLF endings.
            fw = new FileWriter(file, /*append*/true);

            String date = dateFormat.format(new Date());
            fw.write(date + "\r\n");
            fw.write(bundle + "\r\n");
            fw.write("\r\n");
        } catch (IOException e) {
            // Write failures are reported rather than thrown, so a logging problem never stops
            // message handling.
            ServiceLocator.get(EventLogger.class).logException(e);
        } finally {
            if(fw != null) {
                // flush and close the buffer...
                try {
                    fw.flush();
                    fw.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if(remoteMessage.getData() == null)
            return;

        Bundle bundle = new Bundle();

        Map<String, String> data = remoteMessage.getData();

        // copy the data payload into the bundle.
        Set<String> keys = data.keySet();
        for (String key : keys ) {
            // Every data value is a string and is copied under its own key.
            bundle.putString(key, data.get(key));
        }

        if(remoteMessage.getNotification()!=null) {
            RemoteMessage.Notification messageBody = remoteMessage.getNotification();
            // The notification body only fills "message" when the data payload lacks that key, so
            // data wins: data message "A" with body "B" keeps "A".
            if(!bundle.containsKey("message") && !TextUtils.isEmpty(messageBody.getBody())) {
                bundle.putString("message", messageBody.getBody());
            }
        }

        // the app reads the 'message' attribute, which a notification push may only carry as 'body'
        copyBodyToMessage(data, bundle);

        // The debug flag is read on every message, so turning it on or off takes effect without
        // restarting the service.
        boolean isDebugEnabled = DebugFlags.isDebugEnabled(AppHolder.getAppContext());
        if(isDebugEnabled) {
            appendLog(bundle, notificationLogFile);
        }

        // Routing sees the bundle after "message" has been filled from the notification body or
        // from "body".
        routeNotification(bundle);

        // Show badge
        if(NotificationManagerCompat.from(this).areNotificationsEnabled()){
            // App can show notification, so show badge
            ConfigPrefs.putBoolean(
                AppHolder.getAppContext(), "pref_has_notification_badge", true
            );

            // The badge count is always set to 1, however many pushes have arrived.
            ShortcutBadger.applyCount(this, 1);
        }

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
        if(analytics != null) {
            // The whole normalized bundle is passed as the event parameters.
            analytics.logEvent("Received_pc_notification", bundle);
        }

        // Because of subscribeOn, the JSON conversion and the badge-shown post both run on the io
        // scheduler; the result is not observed.
        Single.fromCallable(() -> {
                    String payload = ActivityHelper.toJson(bundle).toString();
                    Log.d("pc", String.format("Report that red-badge is showed, %s", payload));
                    return NotificationAPIKt.createPayload(payload);
                })
                .flatMapCompletable(reportApi::postBadgeShown)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    @Override
    public void onNewToken(String registrationId) {
        super.onNewToken(registrationId);
        sendPushToken(registrationId);

        // Runs on every token change, after the device registration request has been started.
        FirebaseMessaging.getInstance().subscribeToTopic("global");

    }
}
