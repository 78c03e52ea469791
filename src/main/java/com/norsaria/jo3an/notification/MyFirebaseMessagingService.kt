package com.norsaria.jo3an.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.util.Log
import com.bumptech.glide.Glide
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.norsaria.jo3an.R
import com.norsaria.jo3an.account.activation.model.RegisterResult
import com.norsaria.jo3an.main.MainActivity
import com.norsaria.jo3an.utils.setToken
import com.orhanobut.hawk.Hawk
import com.zoho.livechat.android.ZohoLiveChat
import io.intercom.android.sdk.push.IntercomPushClient
import org.greenrobot.eventbus.EventBus
import kotlin.random.Random

/**
 * Receives push messages, passes Intercom pushes to Intercom and all other messages to Zoho, and,
 * for a logged-in user who has notifications on, shows a local notification built from the
 * message's data map. It also sends refreshed tokens to Zoho, Intercom and the backend.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Holds the last ID from getNotificationID; publishNotification overwrites it before each use,
     * so the starting value of 1 is never used for a notification.
     */
    private var notificationID = 1
    /**
     * Assigned at the start of every onMessageReceived call, so getNotificationID only works once
     * a message has arrived; calling it earlier would throw an uninitialized-property exception.
     */
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    /**
     * One client is used both to detect Intercom pushes and to register refreshed tokens with
     * Intercom.
     */
    private val intercomPushClient = IntercomPushClient()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Preferences and editor are fetched again on every message and hold the persistent
        // notification ID counter.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        editor = sharedPreferences.edit()
        editor.apply()

        // Intercom pushes stop here: they never reach Zoho or the app's own notification path.
        if (intercomPushClient.isIntercomPush(remoteMessage.data))
        {
            intercomPushClient.handlePush(application, remoteMessage.data)
        }
        else
        {

            // Zoho sees every non-Intercom message, whether or not the app then shows its own
            // notification.
            ZohoLiveChat.Notification.handle(applicationContext, remoteMessage.data, R.mipmap.ic_launcher_round)
            // A blank or missing stored user means nobody is logged in, so no notification is
            // shown; "IsNotification" defaults to true when the user never set it.
            if (!Hawk.get<CharSequence>("User").isNullOrBlank()) {
                if (Hawk.get("IsNotification", true)) {

                    // A missing key makes map lookup return null, and toString turns it into the
                    // text "null". This is why later code compares sub_type and image to "null"
                    // rather than to null.
                    publishNotification(
                        NotificationBody(
                            remoteMessage.data["status"].toString(),
                            remoteMessage.data["by_user_id"].toString(),
                            remoteMessage.data["by_user_name"].toString(),
                            remoteMessage.data["by_user_image"].toString(),
                            remoteMessage.data["to_user_id"].toString(),
                            remoteMessage.data["to_user_name"].toString(),
                            remoteMessage.data["to_user_image"].toString(),
                            remoteMessage.data["title"].toString(),
                            remoteMessage.data["content_title"].toString(),
                            remoteMessage.data["body"].toString(),
                            remoteMessage.data["icon"].toString(),
                            remoteMessage.data["vibrate"].toString(),
                            remoteMessage.data["sound"].toString(),
                            remoteMessage.data["notId"].toString(),
                            remoteMessage.data["notify_type"].toString(),
                            remoteMessage.data["sub_type"].toString(),
                            remoteMessage.data["entity_id"].toString(),
                            remoteMessage.data["entity_type"].toString(),
                            remoteMessage.data["badge"].toString(),
                            remoteMessage.data["image"].toString(),
                            remoteMessage.data["updated_at"].toString()
                        )
                    )
                }
            }
        }
    }

    private fun publishNotification(notification: NotificationBody) {

        val intent = Intent(this, MainActivity::class.java)
        val json = Hawk.get<String>("User")
        val gson = Gson()
        // The stored user JSON is parsed on every notification so that the current
        // receive_notifications and notification_mode settings apply.
        val user: RegisterResult.Data.User = gson.fromJson(json, RegisterResult.Data.User::class.java)
        val mNotification: android.app.Notification.Builder
        var defaultSound: Uri? = null


        // A message with no sub_type arrives as "null" and is dropped without showing anything.
        if (user.receive_notifications != "0" && notification.sub_type != "null") {


            var audioAttributes: AudioAttributes? = null
            // Each branch records the type in Hawk under "Notify_type" for the app to read when
            // the user opens it. Order-related types also post a MessageEvent so any active
            // EventBus subscriber can refresh that order's status at once.
            when (notification.sub_type) {

                "NEW_ORDER_CREATED" -> {
                    Hawk.put("Notify_type", "NEW_ORDER_CREATED")
                }

                "ORDER_DELIVERED" -> {
                    Hawk.put("Notify_type", "ORDER_DELIVERED")
                    EventBus.getDefault().post(MessageEvent(notification.entity_id, notification.status))

                }

                "ORDER_CANCELED" -> {
                    Hawk.put("Notify_type", "ORDER_CANCELED")
                    EventBus.getDefault().post(MessageEvent(notification.entity_id, notification.status))

                }

                "ORDERS_READY_TO_START_TRIP" -> {
                    Hawk.put("Notify_type", "ORDERS_READY_TO_START_TRIP")
                    EventBus.getDefault().post(MessageEvent(notification.entity_id, notification.status))

                }

                "ORDER_NOT_DELIVERED" -> {
                    Hawk.put("Notify_type", "ORDER_NOT_DELIVERED")
                    EventBus.getDefault().post(MessageEvent(notification.entity_id, notification.status))

                }

                "COUPON" -> {
                    Hawk.put("Notify_type", "COUPON")

                }

                "DISH" -> {
                    Hawk.put("Notify_type", "DISH")
                    // The entity ID is split on dashes and stored with its pieces swapped: "12-34"
                    // gives ENTITY_ID "34" and ENTITY_ID2 "12".
                    val entityIdParts = notification.entity_id.split("-")
                    Hawk.put("ENTITY_ID", entityIdParts[1])
                    Hawk.put("ENTITY_ID2", entityIdParts[0])
                }

                "BRANCH" -> {
                    Hawk.put("Notify_type", "BRANCH")
                    Hawk.put("ENTITY_ID", notification.entity_id)

                }

                "ORDER_UPDATED" -> {
                    Hawk.put("Notify_type", "ORDER_UPDATED")
                    EventBus.getDefault().post(MessageEvent(notification.entity_id, notification.status))

                }

                "BRANCH_LIST" -> {
                    Hawk.put("Notify_type", "BRANCH_LIST")
                }

                else -> {
                    Hawk.put("Notify_type", "GENERAL")
                }
            }

            // nextInt(13) returns 0..12, so the key is 1..13 and one of the tunes s001 to s013 is
            // picked with equal chance.
            val randomNotificationTune = when (Random.nextInt(13) + 1) {
                1 -> "android.resource://" + packageName + "/raw/s001"
                2 -> "android.resource://" + packageName + "/raw/s002"
                3 -> "android.resource://" + packageName + "/raw/s003"
                4 -> "android.resource://" + packageName + "/raw/s004"
                5 -> "android.resource://" + packageName + "/raw/s005"
                6 -> "android.resource://" + packageName + "/raw/s006"
                7 -> "android.resource://" + packageName + "/raw/s007"
                8 -> "android.resource://" + packageName + "/raw/s008"
                9 -> "android.resource://" + packageName + "/raw/s009"
                10 -> "android.resource://" + packageName + "/raw/s010"
                11 -> "android.resource://" + packageName + "/raw/s011"
                12 -> "android.resource://" + packageName + "/raw/s012"
                13 -> "android.resource://" + packageName + "/raw/s013"
                else -> "android.resource://" + packageName + "/raw/s014"
            }

            // The ID serves three roles: PendingIntent request code, channel suffix and notify ID.
            // Each notification therefore gets its own intent, its own channel and does not
            // replace an earlier one, until the counter wraps.
            notificationID = getNotificationID()
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


            // CLEAR_TOP brings an existing MainActivity to the front and removes the activities
            // above it, instead of stacking a new copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Android 12 and later require an explicit mutability flag; ONE_SHOT lets the intent
            // fire only once.
            val pendingIntent = PendingIntent.getActivity(this, notificationID, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_ONE_SHOT)


            // "DEFAULT" uses the system notification sound, "JO3AAN" uses the random tune, and any
            // other mode leaves the sound null, which makes the notification and its channel
            // silent.
            when (user.notification_mode) {
                "DEFAULT" -> defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                "JO3AAN" -> defaultSound = Uri.parse(randomNotificationTune)

                else -> {
                    defaultSound = null
                    audioAttributes = null
                }

            }


            var bitmap: Bitmap? = null
            val imageUrl = notification.image

            // Only a real URL string triggers a download; an empty, blank or absent ("null") image
            // skips it.
            if (imageUrl.isNotEmpty() && imageUrl.trim() != "" && imageUrl != "null") {
                bitmap = getBitmapFromURL(imageUrl)

            }


            // A downloaded image gives a big-picture layout. Otherwise, or if the download failed,
            // the body is shown as expandable big text.
            if (bitmap != null) {

                mNotification = android.app.Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(notification.content_title)
                    .setSubText(resources.getString(R.string.slogan))
                    .setContentText(notification.body)
                    .setLargeIcon(bitmap)
                    .setStyle(Notification.BigPictureStyle().bigPicture(bitmap))
                    .setShowWhen(true)
                    .setContentIntent(pendingIntent)

            } else {

                mNotification = android.app.Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setContentTitle(notification.content_title)
                    .setSubText(resources.getString(R.string.slogan))
                    .setContentText(notification.body)
                    .setStyle(Notification.BigTextStyle().bigText(notification.body))
                    .setShowWhen(true)

                    .setContentIntent(pendingIntent)

            }


            // Sets an ID for the notification, so it can be updated.
            val notifyID = notificationID
            // A channel's sound cannot be changed after the channel is created, so a separate
            // channel per ID lets each notification carry the sound chosen for it.
            val CHANNEL_ID = "notification_channel_$notifyID"


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                mNotification.setChannelId(CHANNEL_ID)
            }
            // On Android 8 and later the channel's sound applies; this builder sound and default
            // vibration apply on older versions.
            mNotification.setSound(defaultSound)
            mNotification.setDefaults(android.app.Notification.DEFAULT_VIBRATE)
            mNotification.setAutoCancel(true)


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(CHANNEL_ID, notification.content_title, NotificationManager.IMPORTANCE_HIGH)
                // When a sound is set, it plays with notification usage. Otherwise audioAttributes
                // is still null here, so the channel has no sound.
                channel.setSound(defaultSound, if (defaultSound != null) AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build() else audioAttributes)
                notificationManager.createNotificationChannel(channel)
            }

            // Posting with an ID already on screen replaces that notification.
            notificationManager.notify(notifyID, mNotification.build())

        }
    }

    /**
     * Downloads the image synchronously; this blocks the calling thread, which is allowed because
     * FCM calls onMessageReceived off the main thread. Any failure, including a bad URL or a
     * network error, returns null, so the caller falls back to the text layout.
     */
    private fun getBitmapFromURL(strURL: String): Bitmap? {
        return try {
            val futureTarget = Glide.with(applicationContext)
                .asBitmap()
                .load(strURL)
                .submit()
            val bitmap = futureTarget.get()
            // Releases the request's resources once the bitmap has been taken.
            Glide.with(applicationContext).clear(futureTarget)
            bitmap

        } catch (e: Throwable) {

            null
        }
    }

    /**
     * Keeps a persistent counter that rises by one per notification and wraps to 1. The first call
     * sees no stored value and returns 2. A stored 1000 becomes 1001, and the next call resets it
     * to 1.
     */
    private fun getNotificationID(): Int {

        // Wraps the stored id back to 1 once it passes 1000
        if (sharedPreferences.getInt("NotifyId", 0) > 1000) {
            editor.putInt("NotifyId", 1)
        } else {
            editor.putInt("NotifyId", sharedPreferences.getInt("NotifyId", 1) + 1)
        }

        editor.apply()
        // apply updates the in-memory preferences at once, so this read returns the value just
        // written even though the disk write is still pending.
        return sharedPreferences.getInt("NotifyId", 0)
    }

    /**
     * The passed token is not used. The current token is fetched again and then stored in Hawk,
     * Zoho and Intercom, and sent to the backend.
     */
    override fun onNewToken(token: String) {
        val firebaseMessaging = FirebaseMessaging.getInstance()
        // The token arrives asynchronously, so the stores below run after onNewToken has returned;
        // on failure nothing is stored and the old token stays in Hawk.
        firebaseMessaging.token.addOnCompleteListener { task->
            if (!task.isSuccessful){
                Log.d("FCM Token",  "Failed")
                return@addOnCompleteListener
            }
                val refreshedToken = task.result
                Hawk.put("FCMTOKEN",refreshedToken)
                ZohoLiveChat.Notification.enablePush(refreshedToken,false)
                intercomPushClient.sendTokenToIntercom(application,refreshedToken.toString()) // save token in Intercom
                // Sends the token to the backend using whatever setToken reads from this context.
                setToken(this)

        }

    }
}
