/*
 * Checks, under Robolectric, that edits made on the main screen's list reach both the notification
 * database and the posted notification: adding, editing, toggling and removing rows. Each test
 * starts one activity through the lazy controller, acts on the row views, then compares three
 * things: the saved (message, show) pairs, the row views and the notification text. Rows read back
 * newest first, so a new row sits at position 0, and the notification joins the shown messages in
 * that same order with newlines.
 */
package com.fenverex.notifyreminder

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import app.notify.NotifyDbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ListTest {
    /**
     * Built lazily so a test can call insertRows first and the activity then starts on rows
     * already in the database; setup() takes it through create, start and resume.
     */
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity by lazy { controller.get() }

    private fun list(): ListView {
        // Runs the work queued on the main thread so that list changes are applied before any row
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.notifyListView)
    }

    /**
     * Looks up a view inside the laid-out row at position; in these tests position 0 is the newest
     * row.
     */
    private fun <T : View> rowView(position: Int, id: Int): T = list().getChildAt(position).findViewById(id)

    /**
     * Reads the rows back through a fresh helper as (message, show) pairs, in the order the query
     * returns them, which the assertions expect to be newest first.
     */
    private fun saved() = NotifyDbHelper(context()).queryNotifications(false).map { it.message to it.show }

    @Test
    fun addInsertsAShownRowAndClearsTheField() {
        val field = activity.findViewById<EditText>(R.id.addText)
        field.setText("milk")
        activity.findViewById<View>(R.id.button).performClick()
        field.setText("bread")
        // A second add checks ordering: "bread", added last, must come first in the database, the
        // list and the notification.
        activity.findViewById<View>(R.id.button).performClick()

        assertEquals("", field.text.toString())
        assertEquals(listOf("bread" to true, "milk" to true), saved())
        assertEquals("bread", rowView<EditText>(0, R.id.msgText).text.toString())
        assertEquals("bread\nmilk", notificationText())
    }

    @Test
    fun editSavesTheTextAndHidesAShownRow() {
        insertRows("old" to true)
        val text = rowView<EditText>(0, R.id.msgText)
        text.requestFocus()
        text.setText("new")
        // The test relies on the pause to commit the typed text, and it expects the save to also
        // clear show, so the row drops out of the notification.
        controller.pause()

        assertEquals(listOf("new" to false), saved())
        assertFalse(rowView<Switch>(0, R.id.showSwitch).isChecked)
        assertEquals("", notificationText())
    }

    @Test
    fun switchSavesShowAndTheNotificationListsOnlyShownRows() {
        insertRows("a" to true, "b" to false)
        // "b" was inserted after "a", so it is at position 0, and clicking its switch turns it
        // from hidden to shown.
        rowView<Switch>(0, R.id.showSwitch).performClick()
        assertEquals(listOf("b" to true, "a" to true), saved())
        assertEquals("b\na", notificationText())

        rowView<Switch>(0, R.id.showSwitch).performClick()
        // Turning off "b" again and then "a" leaves no shown row, so the notification text is
        // empty.
        rowView<Switch>(1, R.id.showSwitch).performClick()
        assertEquals(listOf("b" to false, "a" to false), saved())
        assertEquals("", notificationText())
    }

    @Test
    fun removeDeletesTheRow() {
        insertRows("a" to true, "b" to true)
        // Position 0 holds "b", the newer row, so only "a" remains.
        rowView<View>(0, R.id.removeButton).performClick()

        assertEquals(listOf("a" to true), saved())
        assertEquals(1, list().childCount)
        assertEquals("a", rowView<EditText>(0, R.id.msgText).text.toString())
        assertEquals("a", notificationText())
    }
}
