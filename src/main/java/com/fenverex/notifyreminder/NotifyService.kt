/*
 * Runs the app's foreground service, which keeps a notification built from all stored messages on
 * screen. onStartCommand reads the text through a lazily created NotifyDbHelper, makes sure the
 * "Default" channel exists, and promotes the service with notification id 33333. The static
 * runningCount tracks live instances for MainActivity's boot toggle.
 */
package com.fenverex.notifyreminder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log

import app.notify.NotifyDbHelper
import app.notify.NotifyHelper

class NotifyService : Service() {
    private var notifyDb : NotifyDbHelper? = null

    override fun onBind(intent: Intent): IBinder? {
        Log.i("NotifyService", "service bind")
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        // Incremented on each creation and decremented in onDestroy, so it equals the number of
        // live instances.
        Log.i("NotifyService", "create:${++runningCount}")
    }

    override fun onDestroy() {
        Log.i("NotifyService", "service destroy${--runningCount}")
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i("NotifyService", "service start")
        if (notifyDb == null) {
            notifyDb = NotifyDbHelper(this)
        }

        // Messages are read on every start command, so each start refreshes the text.
        val text = notifyDb!!.getMessagesText()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //create a channel
            val mNM =  getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                "Default",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setShowBadge(false)
            channel.description = "Default"
            channel.enableVibration(false)
            channel.enableLights(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.setSound(null, null)
            mNM.createNotificationChannel(channel)
        }

        // Tapping the notification opens MainActivity.
        val notification = NotifyHelper.buildNotification(this, 0, text)
        val intent = Intent(this, MainActivity::class.java)
        val pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        notification.contentIntent = pIntent
        // A service started with startForegroundService, as BootReceiver does, must call this
        // promptly or the system stops the app.
        startForeground(33333, notification)

        // Asks the system to recreate the service after killing it, passing a null intent.
        return START_STICKY
    }

    inner class LocalBinder : Binder()

    private val binder = LocalBinder()

    companion object {
        var runningCount = 0
    }
}
