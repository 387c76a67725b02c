package com.fenverex.notifyreminder

import android.app.Notification
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.notify.NotifyDbHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun context(): Context = RuntimeEnvironment.getApplication()

fun manager() = context().getSystemService(NotificationManager::class.java)

/** Rows saved by an earlier run, which has already made its first-launch conversion. */
fun insertRows(vararg rows: Pair<String, Boolean>) {
    settings().edit().putInt("version", 1).commit()
    NotifyDbHelper(context()).writableDatabase.use { db ->
        for ((message, show) in rows) {
            db.insert("NOTIFY_TBL", null, ContentValues().apply {
                put("message", message)
                put("show", if (show) 1 else 0)
            })
        }
    }
}

fun settings(): SharedPreferences = context().getSharedPreferences("setting", Context.MODE_PRIVATE)

/** The text view of a notification's own view, as the status bar shows it. */
fun notificationView(notification: Notification = shadowOf(manager()).getNotification(33333)): TextView =
    notification.contentView.apply(context(), FrameLayout(context())).findViewById(R.id.textView)

fun notificationText() = notificationView().text.toString()

/** The toolbar's menu item, once the menu has been created and prepared. */
fun menuItem(activity: MainActivity, id: Int): MenuItem {
    shadowOf(Looper.getMainLooper()).idle()
    return activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)
}

/** Selects a menu item as a tap on it does. */
fun select(activity: MainActivity, id: Int) {
    activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(id, 0)
}
