/*
 * Receives Firebase Cloud Messaging token refreshes and data messages, and turns each message that
 * names an event into either an in-app dialog or a system notification. onMessageReceived reads
 * the data map, stores the event's message count in shared preferences, and passes the parsed
 * fields to the first addNotification overload. That method starts or queues a data sync when a
 * collapse key is present, then decides whether the app is visible. If it is visible, it hands a
 * View/Cancel dialog to the app's queue. If not, it builds a launch intent and posts through the
 * second overload, after an optional image download on an AsyncTask. createNotificationChannel
 * registers "PushChannel" before each builder targets it.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.VersionMgr;
import renvolia.mobile.framework.ui.PubSubManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;
import java.util.Vector;

/**
 * Firebase calls both callbacks off the main thread, so the dialog below is built inside a
 * Runnable given to the app's Enqueue rather than shown from here.
 */
public class ADDFCMIntentService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.d("BTFCM", "Refreshed token: " + token);
        // A token that arrives while no application object exists is only logged and is not
        // forwarded; the 0 and -1 arguments are passed as they stand.
        if (Application.getTheApp() != null) {
            Application.getTheApp().handlePNRegRequest(0, token, -1, Application.getMasterEventId());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.e("onMessageReceived", "---------------------Received Message-----------------------------");
        String sCollapse;
        String sCount;
        String sConf;
        String sTitle;
        String sDesc;
        String sAnn;
        String sTid;
        String sImage;

        // The collapse key comes from the message metadata, not the data map; later it chooses the
        // sync path, the dialog's target layout, the notification id and half of the notification
        // tag.
        sCollapse = message.getCollapseKey();
        Map<String, String> map = message.getData();
        sCount = map.get("count");
        sConf = map.get("conference");
        sTitle = map.get("title");
        sDesc = map.get("message");
        sAnn = map.get("instance");
        sTid = map.get("attendee");
        sImage = map.get("image-url");

        // A missing or empty count is treated as zero, so the parse below fails only on a
        // non-numeric value.
        if (sCount == null || sCount.isEmpty()) { //just to make sure!
            sCount = "0";
        }
        int count = Integer.parseInt(sCount);
        // A message without a conference value changes no preferences and shows nothing.
        if (sConf != null && !sConf.isEmpty()) {
            SharedPreferences prefs = getSharedPreferences(
                    getApplicationContext().getPackageName(),
                    Context.MODE_PRIVATE);
            Editor e = prefs.edit();
            // The flag and the message's count for its event (its "<event>-<count>" pair among the
            // space-separated pairs of PN_EVS, in place of an earlier one) are committed before the
            // notification is built, so they are set even if building or posting later fails.
            e.putBoolean(ConstantString.Misc.Reset_PN_COUNT, true);
            // Parsing normalises the event id, so "012" and "12" give the same "12-" prefix.
            // Example: a stored "7-1 12-2" with event 12 and count 3 becomes " 7-1 12-2". The
            // regex removes " 12-2", leaving " 7-1", and appending gives "7-1 12-3".
            String evPair = Integer.parseInt(sConf) + "-";
            // The leading space lets the first pair match too, and because each pattern starts
            // with a space, "12-" never matches inside "112-5".
            String otherPairs = (" " + prefs.getString(ConstantString.Misc.PN_EVS, "")).replaceAll(" " + evPair + "\\d*", "");
            e.putString(ConstantString.Misc.PN_EVS, (otherPairs + " " + evPair + count).trim());
            // commit writes synchronously, so the values are on disk before the notification work
            // starts.
            e.commit();
            // The instance and attendee values are parsed only here, so they must be integers
            // whenever a conference is sent; a NumberFormatException leaves onMessageReceived
            // after the preferences were already committed.
            addNotification(sTitle, sDesc, sCollapse, Integer.parseInt(sConf), count, Integer.parseInt(sAnn),Integer.parseInt(sTid), sImage);
        }
    }

    /**
     * Create and show a custom notification containing the received FCM message.
     *
     * @param title       PN title received.
     * @param desc        PN message received.
     * @param collapseKey PN group id.
     * @param confid      Event Id.
     * @param sCount      No Of Notifications received.
     */
    private void addNotification(String title, String desc, String collapseKey,int confid, int sCount, int sAnn, int sTid, String sImage) {
        try {
            // This manager may be null; the second overload then falls back to the system
            // notification service.
            NotificationManager mNotificationManager = ADDApp.getTheApp().getNotificationManager();

            Activity curActivity = null;
            boolean isForeground = false;
            try {
                // Visibility is checked only when the current activity is an ADDActivity or
                // ADDScreenActivity, and then comes from ADDApp.isActVisible(). Any other
                // activity, no activity, or an exception counts as background.
                curActivity = ADDScreenActivity._currentActivity;
                if(curActivity == null)
                    curActivity = ADDApp.getTheApp().getActivity();
                if (curActivity != null && curActivity instanceof ADDActivity)
                    isForeground = ADDApp.isActVisible();
                else if (curActivity != null && curActivity instanceof ADDScreenActivity)
                    isForeground = ADDApp.isActVisible();
                else
                    isForeground = false;
            } catch (Exception ex)
            {
                isForeground = false;
            }

            final Context context = getApplicationContext();
            long when = System.currentTimeMillis();
            // A final copy is needed so the dialog Runnable can use this activity as the dialog's
            // owner.
            final Activity dlgactivity = curActivity;

            // The pattern alternates off and on times in milliseconds: no delay, vibrate 100,
            // pause 200, vibrate 300.
            long[] vibrateConfig = new long[]{0, 100, 200, 300};

            String smallIconRes = "app_icon_transparent.PNG";
            int defaultsProperties = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

            int smallIcon = ADDUtil.getResource(smallIconRes);

            // Runs for every message; creating a channel with an id that already exists does not
            // reset it.
            createNotificationChannel(mNotificationManager);
            // Build the notification
            final NotificationCompat.Builder nbuilder = new NotificationCompat.Builder(this,"PushChannel")
                    .setSmallIcon(smallIcon).setContentTitle(title)
                    .setContentText(desc)
                    .setNumber(sCount)
                    .setWhen(when)
                    .setTicker(title)
                    .setDefaults(defaultsProperties)
                    .setVibrate(vibrateConfig)
                    .setAutoCancel(true);
            try{
                VersionMgr theVM = Application.getTheVM();
                // Syncing happens only for a non-empty collapse key. With a version manager, the
                // sync groups come from global config entry 2215 as a comma-separated list and run
                // for this event. Without one, the collapse key is queued as a pending object sync
                // for the event.
                if(collapseKey != null && collapseKey.length() > 0)
                {
                    if(theVM != null)
                    {
                        String SyncGroupsConfigKey = Integer.toString(2215);
                        String val = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue(SyncGroupsConfigKey);
                        theVM.SyncDataOnPN(Utilities.split_Int(val, ","), confid);
                    }
                    else
                    {

                        Application.addPendingObjectSync(Integer.parseInt(collapseKey), confid);
                    }
                }
            }
            catch (Exception ex)
            {
                // Sync failures are only logged, so the notification or dialog below is still
                // shown.
                Log.e("---Renvolia Exception---", "custom " + ex.getMessage());
            }
            // In the foreground, the push count for the visible layout's event is reset, errors
            // there are ignored, and no system notification is posted.
            if (isForeground) {
                try {
                    int eid = Application.getTheLM().getActiveLayout().getEventId();
                    Application.getTheApp().GetDeviceFactory().ResetPN(eid,false);
                } catch (Exception ex) {

                }
                // App is visible: ask the user instead of posting a notification
                Runnable rn = new Runnable(){
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(dlgactivity);
                        builder.setMessage(title + "\n" + desc)
                                .setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        //displaying selected PN
                                        try {
                                            // Only collapse keys 23016 and 23007 open a layout.
                                            // The instance id goes into the layout context, and
                                            // the layout loads under the message's event. Any
                                            // other key just closes the dialog.
                                            if (collapseKey.equals(String.valueOf(23016))) {
                                                Vector cNav = new Vector<>();
                                                cNav.add(PubSubManager.createLayoutContext(-1, 2301501, sAnn, -1, Integer.toString(12003292), -1));

                                                Application.getTheLM().Load(12003292, cNav, confid);
                                            }
                                            if (collapseKey.equals(String.valueOf(23007))) {
                                                Vector cNav = new Vector<>();
                                                cNav.add(PubSubManager.createLayoutContext(-1, 2300601, sAnn, -1, Integer.toString(12000595), -1));

                                                Application.getTheLM().Load(12000595, cNav, confid);
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                           ex.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                };
                // With no application object there is nowhere to queue the dialog, so the whole
                // method returns without showing anything.
                if(Application.getTheApp() == null)
                    return;
                Application.getTheApp().Enqueue(rn);
            } else {

                // CLEAR_TOP with SINGLE_TOP reuses a running ADDActivity, which then gets this
                // intent through onNewIntent instead of a new instance.
                Intent intent = new Intent(context, ADDActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                // The extra joins collapse key, instance, event and attendee with underscores, for
                // example "23016_45_12_7".
                intent.putExtra(ConstantString.Misc.SELECTED_PN,
                        collapseKey + "_" + Integer.toString(sAnn)
                                + "_" + Integer.toString(confid)
                        + "_" + Integer.toString(sTid));

                // Android 12 and later require a mutability flag on PendingIntents; the request code
                // follows the extra, so each notification's intent keeps its own target.
                int requestCode = intent.getStringExtra(ConstantString.Misc.SELECTED_PN).hashCode();
                nbuilder.setContentIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                        : PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                // Key 23016 and key 23006 each get their own id, and every other key shares the
                // default id. Together with the "collapseKey_instance" tag, a later message with
                // the same key and instance replaces the earlier notification.
                int notifId = ADDConstants.CustomR.id.CK_notifId();
                if (collapseKey.equals(String.valueOf(23016))) {
                    notifId = ADDConstants.CustomR.id.CK_ancId();
                } else if (collapseKey.equals(String.valueOf(23006))) {
                    notifId = ADDConstants.CustomR.id.CK_msgId();
                }

                // With an image URL, posting waits for the download. onPostExecute runs on the
                // main thread, and a failed download gives a null bitmap, so the notification is
                // posted without a large icon.
                if(sImage != null && sImage.length() > 0) {
                    final boolean finalIsForeground = isForeground;
                    final int finalNotifId = notifId;
                    new AsyncTask<String, Void, Bitmap>()
                    {
                        // Download Image from URL
                        @Override
                        protected Bitmap doInBackground(String... input) {
                            String imageURL = input[0];
                            Bitmap bitmap = null;
                            try {
                                // Download Image from URL
                                InputStream inputStream = new URL(imageURL).openStream();
                                // Decode Bitmap
                                bitmap = BitmapFactory.decodeStream(inputStream);
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            return bitmap;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result)
                        {
                            if(result != null) {
                                nbuilder.setLargeIcon(result);
                            }
                            addNotification(context, mNotificationManager, nbuilder, finalIsForeground, finalNotifId, collapseKey, sCount, sAnn);
                        }
                    }.execute(sImage);
                }
                else
                    addNotification(context, mNotificationManager, nbuilder, isForeground, notifId, collapseKey, sCount, sAnn);


            }
        } catch (Exception ex) {
            Log.e("---Renvolia Exception---", "custom" + ex.getMessage());
            RenvoliaException.InnerException(ex);
            ex.printStackTrace();
        }
    }

    private void addNotification(Context context, NotificationManager mNotificationManager, NotificationCompat.Builder nbuilder, boolean isForeground, int notifId, String collapseKey, int sCount, int sAnn)
    {
        try {
            Notification notification = nbuilder.build();
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            if (isForeground)
                notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager tmgr = mNotificationManager;
            if(tmgr == null)
                tmgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // notify replaces any shown notification that has the same tag and id.
            tmgr.notify(collapseKey + "_" + Integer.toString(sAnn), notifId, notification);
        }
        catch (Exception ex)
        {
            Log.e("---Renvolia Exception---", "custom" + ex.getMessage());
            RenvoliaException.InnerException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * On releases without NotificationChannel the class lookup throws and the failure is only
     * logged. Posting still works there, because the compat builder's channel id is ignored before
     * channels existed.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {
        try{
            // NotificationChannel is looked up reflectively
            Class notificationChannelClass = Class.forName("android.app.NotificationChannel");

            Constructor notificationChannelConst = notificationChannelClass.getDeclaredConstructor(String.class, CharSequence.class, Integer.TYPE);

            String channelId = "PushChannel";
            CharSequence channelName = "Notifications";
            // Default importance makes sound but does not show the notification as a heads-up
            // banner.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            Object newInstance = notificationChannelConst.newInstance(channelId, channelName, importance);

            Method create = notificationManager.getClass().getDeclaredMethod("createNotificationChannel", notificationChannelClass);
            create.invoke(notificationManager, newInstance);
            Log.d("MyApp", "Notification channel created successfully");
        }
        catch(Exception ex){
            Log.e("MyApp", "Creating notification channel failed", ex);
        }
    }

}
