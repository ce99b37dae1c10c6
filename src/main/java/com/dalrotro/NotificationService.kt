/*
 * Turns push messages into system notifications. Only messages with a notification part are shown;
 * data-only messages are dropped. Tapping a notification opens a market details page when the data
 * holds "packageName", and opens SplashActivity otherwise. Every message posts under the same ID,
 * so a new one replaces the one before.
 */
package com.dalrotro

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class NotificationService : FirebaseMessagingService() {

    /**
     * The new token is neither stored nor sent anywhere.
     */
    override fun onNewToken(newToken: String) {
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        val data = remoteMessage.data
        val notification = remoteMessage.notification

        if (notification != null) {
            sendNotification(notification, data)
        }
    }

    private fun sendNotification(notification: RemoteMessage.Notification, data: Map<String, String>) {
        val intent: Intent

        // Any non-null value, including an empty one, is put straight into the market URI.
        val packageName = data["packageName"]

        if (packageName != null){
            intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        }else{
            intent = Intent(this, SplashActivity::class.java)
        }

        // If SplashActivity is already in the task, the activities above it are cleared instead of
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)

        val channelId = "cloud_notification_channel"

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.notification_icon)
            .setColor(ContextCompat.getColor(this, R.color.colorSeven))
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs a channel. Creating one whose ID already exists
            // does not add a second channel, so this runs for every message.
            val channel = NotificationChannel(channelId, "Dalrotro", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "Cloud Notifications"
            channel.enableLights(true)
            channel.enableVibration(true)
            channel.setShowBadge(true)
            channel.lightColor = Color.BLUE
            notificationManager.createNotificationChannel(channel)
        }

        // BigTextStyle with no text of its own lets a long body expand instead of being cut to one
        // line.
        notificationBuilder.setStyle(NotificationCompat.BigTextStyle())

        // The fixed ID 0 makes each notification replace the previous one instead of adding
        // another.
        notificationManager.notify(0, notificationBuilder.build())
    }
}
