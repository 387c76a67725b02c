/*
 * Checks what a fresh start of MainActivity does with rows already in the database. The list shows
 * every row newest first, the notification lists only the shown ones, the "Default" channel
 * exists, night mode is off and version 1 is saved. The second test sets the saved version back to
 * 0 to show that a start after an upgrade marks every row hidden, both in the database and on the
 * switches, which leaves the notification text empty.
 */
package com.fenverex.notifyreminder

import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import app.notify.NotifyDbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startListsEveryRowNewestFirstAndPostsTheShownOnes() {
        // Inserted oldest to newest, so the list is expected in reverse order.
        insertRows("first" to true, "second" to false, "third" to true)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val list = activity.findViewById<ListView>(R.id.notifyListView)
        assertEquals(listOf("third", "second", "first"), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<TextView>(R.id.msgText).text.toString()
        })
        // "second" is hidden, so it is left out of the notification.
        assertEquals("third\nfirst", notificationText())
        assertNotNull(manager().getNotificationChannel("Default"))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // After the start, version is 1, the same value insertRows writes.
        assertEquals(1, settings().getInt("version", 0))
    }

    @Test
    fun firstLaunchAfterUpgradeSavesEveryRowAsHidden() {
        insertRows("first" to true, "second" to false)
        // commit() writes at once, so the activity reads 0 on start in place of the 1 that
        // insertRows just stored.
        settings().edit().putInt("version", 0).commit()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(listOf(false, false), NotifyDbHelper(context()).queryNotifications(false).map { it.show })
        val list = activity.findViewById<ListView>(R.id.notifyListView)
        assertEquals(listOf(false, false), (0 until list.childCount).map {
            list.getChildAt(it).findViewById<Switch>(R.id.showSwitch).isChecked
        })
        assertEquals("", notificationText())
    }
}
