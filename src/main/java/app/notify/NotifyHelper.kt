/*
 * Builds and posts the reminder notification. buildNotification fills a custom RemoteViews layout
 * with the message and an edit icon, and sizes the text from the setting preferences. It wraps the
 * layout with a PendingIntent that reopens MainActivity and carries the id as PARAM. Both API
 * branches mark the result FLAG_NO_CLEAR, so swiping it away or clearing all notifications leaves
 * it in place. showNotification posts it under the same id, so each later call replaces the
 * earlier notification.
 */
package app.notify

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.fenverex.notifyreminder.MainActivity
import com.fenverex.notifyreminder.R

object NotifyHelper {

    fun buildNotification(context: Context, id: Int, msg: String) : Notification {
        // From Android O the builder is given the channel id Default. The other branch uses the
        // builder without a channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("PARAM", id)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            // The request code is the notification id, so each id gets its own PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
            val pendingIntent = PendingIntent.getActivity(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val remoteView = RemoteViews(context.packageName, R.layout.notify_view)
            remoteView.setTextViewText(R.id.textView, msg)
            remoteView.setImageViewResource(R.id.imageView, R.drawable.ic_edit_black_24dp)
            val bigFontSize = context
                    .getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .getBoolean("notify_big_font_size", false)
            // Text is 18sp when notify_big_font_size is true and 14sp otherwise. The preference
            // defaults to false.
            remoteView.setTextViewTextSize(R.id.textView, TypedValue.COMPLEX_UNIT_SP, if(bigFontSize) 18f else 14f)
            // The two branches differ only in the channel given to the builder and in the last
            // fields set on it.
            val builder = NotificationCompat.Builder(context, "Default").apply {
                setSmallIcon(R.drawable.ic_edit_black_24dp)
                setContent(remoteView)
                setCustomContentView(remoteView)
                setContentText(msg)
                setAutoCancel(false)
                setContentIntent(pendingIntent)
                setPriority(3)
            }
            val notification = builder.build()
            // Assigning flags overwrites any flags the builder set, leaving only FLAG_NO_CLEAR.
            notification.flags = Notification.FLAG_NO_CLEAR
            return notification
        }
        else {
            val intent = Intent(context, MainActivity::class.java).apply {
                putExtra("PARAM", id)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
            val pendingIntent = PendingIntent.getActivity(context, id,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val remoteView = RemoteViews(context.packageName, R.layout.notify_view)
            remoteView.setTextViewText(R.id.textView, msg)
            remoteView.setImageViewResource(R.id.imageView, R.drawable.ic_edit_black_24dp)
            val bigFontSize = context
                    .getSharedPreferences("setting", Context.MODE_PRIVATE)
                    .getBoolean("notify_big_font_size", false)
            remoteView.setTextViewTextSize(R.id.textView, TypedValue.COMPLEX_UNIT_SP, if(bigFontSize) 18f else 14f)
            val builder = NotificationCompat.Builder(context).apply {
                setSmallIcon(R.drawable.ic_edit_black_24dp)
                setContent(remoteView)
                setCustomContentView(remoteView)
                setContentText(msg)
                setAutoCancel(false)
                setContentIntent(pendingIntent)
                // Older releases get a timestamp of now, and setDefaults(0) turns off default
                // sound, vibration and lights.
                setWhen(System.currentTimeMillis())
                setDefaults(0)
            }
            val notification = builder.build()
            notification.flags = Notification.FLAG_NO_CLEAR
            return notification
        }
    }

    fun showNotification(context : Context, id : Int, msg : String) {
        // Posting with an id that is already shown updates that notification in place.
        val notification = buildNotification(context, id, msg)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, notification)
    }
}
