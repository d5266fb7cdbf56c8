/*
 * Receives push messages and turns them into system notifications. onMessageReceived makes sure
 * both notification channels exist on Android 8.0 and later. It then hands the data payload to
 * routeMessage, which drops it unless a designer or browser login is stored and otherwise
 * dispatches on the payload's type key to one handler per type. Each handler builds the Intent to
 * open and posts it through showNotification, which opens a single activity, or through
 * showNotificationWithBackStack, which places the target above a root screen chosen by login type.
 * onNewToken stores each new registration token in two preference stores.
 */
package com.garvirio.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.garvirio.R;
import com.garvirio.messaging.NotificationMessageManager;
import com.garvirio.storage.AppPreferences;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.garvirio.browser.DesignerProfileActivity;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.browser.SelectCountryActivity;
import com.garvirio.browser.SelectDesignerActivity;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.CategoryList;
import com.garvirio.model.CategoryModel;
import com.garvirio.model.County;
import com.garvirio.model.Designer;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.NotificationMessage;
import com.garvirio.model.UserLoginModel;
import com.garvirio.ui.activity.DesignerOwnProfileActivity;
import com.garvirio.ui.activity.GetFavouriteDesignerActivity;
import com.garvirio.ui.activity.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MessagingService extends FirebaseMessagingService {

    public static final String TAG                      = MessagingService.class.getSimpleName();
    /**
     * A static list shared across the process; in this class only handleNotificationMessage adds
     * ids to it.
     */
    public static       ArrayList<Integer> notificationIds = new ArrayList<>();

    /**
     * The chat channel is created alongside the general one, but both show methods post on the
     * general channel id.
     */
    public static String chatChannelId   = "com.garvirio.chat";
    public static String chatChannelName = "ChatNotifications";

    private static String generalChannelId   = "com.garvirio.generalnotifications";
    private static String generalChannelName = "General Notifications";

    /**
     * Needs API 26, where NotificationChannel was introduced, and onMessageReceived guards the
     * call with an SDK check. Creating a channel whose id already exists does not reset the
     * importance or other settings the user has changed, so calling this on every message is
     * allowed.
     */
    public static void createNotificationChannels(Context context) {
        NotificationChannel generalChannel = new NotificationChannel(generalChannelId, generalChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        generalChannel.enableLights(true);
        generalChannel.enableVibration(true);
        generalChannel.setLightColor(Color.GREEN);
        generalChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationChannel chatChannel = new NotificationChannel(chatChannelId, chatChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        chatChannel.enableLights(true);
        chatChannel.enableVibration(true);
        chatChannel.setLightColor(Color.GREEN);
        chatChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

        // getSystemService can return null, and the channels are then skipped without any error.
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(generalChannel);
            notificationManager.createNotificationChannel(chatChannel);
        }
    }

    /**
     * Writes the token under the same key to both the default shared preferences and
     * AppPreferences, so readers of either store see the latest value.
     */
    private void saveToken(String token) {
        SharedPreferences sharedPreferences
                = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putString("GCM_TOKEN", token).apply();
        AppPreferences.getInstance( this ).setString("GCM_TOKEN", token);
    }

    // Called with a newly issued registration token.
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Only the fact that a token arrived is logged, never the token value itself.
        Logger.info(TAG, "RegistrationToken received" );
        Log.v("@@@", TAG + "RegistrationToken received" );

        // Save
        saveToken(token);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.debug("Remote Message:::" + remoteMessage.getData() );

        // On API 26 and later a notification posted to a channel that does not exist is not shown,
        // so the channels are created before any handler runs.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            createNotificationChannels(this);
        }

        Map<String, String> data = remoteMessage.getData();
        // Can be null; handlers that fall back to this text when the title is empty then pass null
        // as the notification body.
        String message = data.get("message");

        routeMessage(message, data);
    }

    private void routeMessage(String message, Map<String, String> data) {

        // A missing type skips every handler, and an empty type is handled as a chat message.
        String type = data.get("type");

        // Check if logged in && not sign out
        DesignerLoginModel designerLoginModel = AppUtils.loadObject( this, DesignerLoginModel.class, "app_data");
        BrowserLoginModel browserLoginModel = AppPreferences.getInstance( this ).getBrowserLogin();

        // A message that arrives while neither a designer nor a browser login is stored is dropped
        // before any handler runs.
        if (  designerLoginModel == null && browserLoginModel == null) {
            return;
        }

        if ( type != null ) {

            switch ( type ) {
                case "NOTIFICATION_MESSAGE": {
                    handleNotificationMessage(message, data);
                    break;
                }

                case "designer_type": {
                    handleDesignerMessage(message, data);
                    break;
                }

                case "country_type": {
                    handleCountryMessage(message, data);
                    break;
                }

                // The label has to match the type string in the payload exactly, spelling
                // included, or category messages fall through unhandled.
                case "catrgory_type": {
                    handleCategoryMessage(message, data);
                    break;
                }

                case "feed_message": {
                    handleFeedMessage(message, data);
                    break;
                }

                case "SALE_MODE": {
                    handleSaleMessage(message, data);
                    break;
                }

                case "REGISTER_DESIGNER": {
                    handleRegisterDesigner(message, data);
                    break;
                }

                case "chat_message": {
                    handleChatMessage(data);
                    break;
                }

                case "": {
                    handleChatMessage(data);
                    break;
                }

            }
        }

    }


    /**
     * Ignores the payload text and clears every message stored in the notification message
     * manager.
     */
    private void handleFeedMessage(String message, Map<String, String> data) {
        NotificationMessageManager.getInstance( this ).clearAll();
    }

    private void handleNotificationMessage(String message, Map<String, String> data) {
        NotificationMessage notificationMessage = new NotificationMessage();
        // The payload must carry numeric message_id and timestamp values. Long.parseLong throws on
        // null or on non-digits, which ends the handler before the message is stored or shown.
        notificationMessage.setId( Long.parseLong( data.get("message_id") ) );
        notificationMessage.user_status = ( data.get("user_role") );
        notificationMessage.message_status = ( 0 );
        notificationMessage.setContent( data.get("message") );
        notificationMessage.setTitle( data.get("title") );
        notificationMessage.setTimeStamp( Long.parseLong( data.get("timestamp") ) );

        NotificationMessageManager.getInstance( this ).addMessage( notificationMessage );

        int notificationId = 0;
        String title = notificationMessage.getTitle();
        // An empty or missing title, or an app the base activity reports as stopped, stores the
        // message without posting a notification.
        boolean shouldShowNotification = !TextUtils.isEmpty(title) && !BaseActivity.isAppStopped();
        if ( shouldShowNotification ) {
            Intent intent = new Intent( this, SplashActivity.class);
            try {
                // Casting the millisecond clock to int keeps only its low 32 bits, so the id can
                // be negative.
                notificationId = (int) System.currentTimeMillis();
            } catch ( Exception e ) { e.printStackTrace(); }
            notificationIds.add(notificationId);
            // The app name becomes the notification title and the message title becomes its body
            // text.
            showNotification(getResources().getString(R.string.app_name), title, intent, notificationId );
        }
    }

    private void handleRegisterDesigner(String message, Map<String, String> data) {
        String designerId = data.get("user_id");
        if ( designerId != null ) {
            Intent intent = new Intent( this, DesignerProfileActivity.class );
            // A unique action makes this Intent unequal under Intent.filterEquals to earlier ones.
            // The request-code-0 PendingIntent is then not reused, and older notifications keep
            // their own designer id.
            intent.setAction( String.valueOf( System.currentTimeMillis() ) );
            intent.putExtra("designerid", designerId );

            // Indicate that the activity was run from the notification.
            intent.putExtra("is_from_notification", true);

            int notificationId = 0;
            try {
                // A user_id that is not numeric leaves the id at 0, and the notification is still
                // posted.
                notificationId = Integer.valueOf( designerId );
            } catch ( Exception e ) {}
            showNotification(getResources().getString(R.string.app_name), message, intent, notificationId );
        }
    }

    private void handleSaleMessage(String message, Map<String, String> data) {
        Intent intent = new Intent( this, GetFavouriteDesignerActivity.class );
        // NEW_TASK combined with CLEAR_TASK clears any existing task, so the favourites screen
        // opens as the only activity in it.
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        int notificationId = 0;
        try {
            notificationId = (int) System.currentTimeMillis();
        } catch ( Exception e ) { e.printStackTrace(); }
        showNotification(getResources().getString(R.string.app_name), data.get("message"), intent, notificationId );

    }

    /**
     * Only a non-empty title is shown, and the message field is not used. The Intent carries no
     * payload data, so a tap opens the splash screen.
     */
    private void handleChatMessage(Map<String, String> data) {
        String title = data.get("title");
        Intent intent = new Intent( this, SplashActivity.class );
        intent.setAction( String.valueOf( System.currentTimeMillis() ) );
        if ( !TextUtils.isEmpty( title )  ) {
            showNotification( getString(R.string.app_name), title, intent, 0 );
        }
    }

    /**
     * The designer value is a JSON object. A parse failure is logged, and the notification then
     * opens only the back stack's first screen.
     */
    private void handleDesignerMessage(String message, Map<String, String> data) {
        String designer = data.get("designer");
        if ( designer != null ) {
            Designer designerModel = null;
            Intent intent = null;
            try {
                // If parsing fails, intent stays null and showNotificationWithBackStack posts a
                // notification that opens only the root screen.
                JSONObject jsonObject = new JSONObject( designer );
                designerModel = new Designer();
                designerModel.setData( jsonObject );
                intent = new Intent( this, DesignerProfileActivity.class );
                intent.putExtra( "designerIntentClassData", designerModel );
                intent.setAction( String.valueOf( System.currentTimeMillis() ) );
            } catch ( Exception e) {
                Logger.error( e.getMessage() );
            }

            String title = data.get("title");
            if ( !TextUtils.isEmpty( title )  ) {
                // A non-empty title takes precedence over the message field as the notification
                // body; the same rule holds in the country and category handlers.
                showNotificationWithBackStack(getResources().getString(R.string.app_name), title, intent, 0 );
            } else {
                showNotificationWithBackStack(getResources().getString(R.string.app_name), message, intent, 0 );
            }
        }
    }

    private void handleCountryMessage(String message, Map<String, String> data) {
        String categoryId = data.get("category");
        String countryId = data.get("country");

        String userCategoryName = data.get("category_name");
        String userCountryName = data.get("country_name");

        // The selection is written into the shared UserLoginModel and CategoryList singletons when
        // the message arrives, not when the notification is tapped. The Intent itself carries only
        // filterType 0.
        UserLoginModel userLoginModel = UserLoginModel.getInstance();

        if ( categoryId != null && countryId != null ) {
            Intent intent = new Intent( this, SelectDesignerActivity.class );
            intent.putExtra("filterType", 0 );
            intent.setAction( String.valueOf( System.currentTimeMillis() ) );

            try {
                // Parsing stops at the first non-numeric id. A bad category changes nothing, while
                // a bad country leaves the new categoryId set but the old country in place. The
                // notification is posted either way.
                userLoginModel.categoryId = Integer.parseInt( categoryId );

                County selectedCountry = new County();
                selectedCountry.id = Integer.parseInt( countryId );
                selectedCountry.name = userCountryName;
                userLoginModel.selectedCountry = selectedCountry;

                CategoryList.getInstance().addCategoryModel( new CategoryModel( userLoginModel.categoryId, userCategoryName ) );

            } catch ( Exception e) {
                Logger.error( "Exception Notification Country" + e.getLocalizedMessage() );
            }

            String title = data.get("title");
            if ( !TextUtils.isEmpty( title )  ) {
                showNotificationWithBackStack(getResources().getString(R.string.app_name), title, intent, 0 );
            } else {
                showNotificationWithBackStack(getResources().getString(R.string.app_name), message, intent, 0 );
            }

        }
    }

    private void handleCategoryMessage(String message, Map<String, String> data) {
        String categoryId = data.get("category");
        String title = data.get("title");

        if ( categoryId != null ) {
            int category = 0;
            try {
                // A category that is not numeric leaves 0 in the extra; for example, "abc"
                // produces a category_id of 0.
                category = Integer.parseInt( categoryId );
            } catch ( Exception e) {
                Logger.error( e.getMessage() );
            }
            Intent intent = new Intent( this, SelectCountryActivity.class );
            intent.setAction( String.valueOf( System.currentTimeMillis() ) );
            intent.putExtra("category_id", category );

            if ( !TextUtils.isEmpty( title )  ) {
                showNotificationWithBackStack(getResources().getString(R.string.app_name), title, intent, 0 );
            } else {
                showNotificationWithBackStack(getResources().getString(R.string.app_name), message, intent, 0 );
            }
        }
    }


    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means two notifications whose Intents are equal
     * under filterEquals share one PendingIntent that carries the latest extras. The unique
     * actions set by some callers keep their notifications apart.
     */
    private void showNotification(String title, String message, Intent intent, int notificationId) {

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.app_icon);

        PendingIntent pendingIntent = PendingIntent.getActivity( this,
                0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT );

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder notificationBuilder;

        // Before API 26 the builder has no channel and setPriority decides how urgently the
        // notification appears; from API 26 the general channel's importance decides it.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){

            notificationBuilder = new Notification.Builder(this, generalChannelId);

        } else {

            notificationBuilder = new Notification.Builder(this);

        }

        notificationBuilder.setSmallIcon(R.drawable.notification_statusbar_icon)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(message))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

        try {
            // The id is the low 32 bits of the clock, so notifications posted at different
            // milliseconds get different ids and appear side by side instead of replacing each
            // other. On failure the notification is posted with id 0.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        } catch ( Exception e ) {
            notificationManager.notify(0, notificationBuilder.build());
        }
    }


    // Shows a notification whose target activity gets a back stack for the logged-in user type.
    private void showNotificationWithBackStack(String title, String message, Intent intent, int notificationId) {

        // Create the TaskStackBuilder and add the intent, which inflates the designer activity
        // to the top of the stack

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // The login is checked again here, and nothing is posted when neither login is stored.
        // When both are stored, the browser login wins and its category picker becomes the root
        // screen.
        boolean isBrowser = AppPreferences.getInstance( this ).getBrowserLogin() != null;
        DesignerLoginModel designerLoginModel = AppUtils.loadObject( this, DesignerLoginModel.class, "app_data");
        boolean isDesigner = designerLoginModel != null;
        if (!isBrowser && !isDesigner) {
            return;
        }
        // Adds the back stack
        if ( isBrowser ) {
            Intent backIntent = new Intent( this, SelectCategoryActivity.class );
            stackBuilder.addNextIntent( backIntent );
        } else {
            Intent backIntent = new Intent( this, DesignerOwnProfileActivity.class );
            // A designer gets their own profile screen as the root, with the stored login model
            // passed in as an extra.
            backIntent.putExtra("designerowndata", designerLoginModel );
            stackBuilder.addNextIntent( backIntent );
        }

        // The target goes on top of the back-stack root, so Back from it returns to that root
        // screen instead of leaving the app. Without a target the root screen alone opens.
        if ( intent != null ) stackBuilder.addNextIntent( intent );

        // Gets a PendingIntent containing the entire back stack
        PendingIntent pendingIntent =
                stackBuilder.getPendingIntent(0,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Apart from the stacked PendingIntent built above, the notification is set up exactly as
        // in showNotification.
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.app_icon);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder notificationBuilder;

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){

            notificationBuilder = new Notification.Builder(this, generalChannelId);

        } else {

            notificationBuilder = new Notification.Builder(this);

        }

        notificationBuilder.setSmallIcon(R.drawable.notification_statusbar_icon)
                .setLargeIcon(icon)
                .setContentTitle(title)
                .setContentText(message)
                    .setStyle(new Notification.BigTextStyle()
                            .bigText(message))
                .setAutoCancel(true)
                .setSound(soundUri)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

        // The notification id follows the same clock rule as in showNotification, with 0 used if
        // the first post throws.
        try {
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        } catch ( Exception e ) {
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

}
