package com.fenverex.notifyreminder

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.notify.NotifyDbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startListsEveryRowNewestFirstAndPostsTheShownOnes() {
        insertRows("first" to true, "second" to false, "third" to true)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val list = activity.findViewById<ListView>(R.id.notifyListView)
        assertEquals(listOf("third", "second", "first"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.msgText).text.toString()
        })
        assertEquals("third\nfirst", notificationText())
        assertNotNull(manager().getNotificationChannel("Default"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(1, activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getInt("version", 0))
    }
}

fun context(): Context = RuntimeEnvironment.getApplication()

fun manager() = context().getSystemService(NotificationManager::class.java)

fun insertRows(vararg rows: Pair<String, Boolean>) {
    NotifyDbHelper(context()).writableDatabase.use { db ->
        for ((message, show) in rows) {
            db.insert("NOTIFY_TBL", null, ContentValues().apply {
                put("message", message)
                put("show", if (show) 1 else 0)
            })
        }
    }
}

/** The text of notification 33333's own view, as the status bar shows it. */
fun notificationText(): String {
    val notification = shadowOf(manager()).getNotification(33333)
    val view = notification.contentView.apply(context(), FrameLayout(context()))
    return view.findViewById<TextView>(R.id.textView).text.toString()
}
