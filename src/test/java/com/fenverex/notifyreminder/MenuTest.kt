/*
 * Drives the toolbar menu of a freshly started activity and checks three actions: the theme
 * picker, the about dialog and the contact action. start() builds and fully sets up a new activity
 * on each call, which the theme test uses to show that a saved choice is applied again on the next
 * start. Dialogs are read through ShadowDialog's latest dialog, and the chooser is read through
 * the activity's next started intent.
 */
package com.fenverex.notifyreminder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun chosenThemeIsSavedAppliedAndKeptForTheNextStart() {
        val activity = start()
        select(activity, R.id.action_choose_theme)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        assertEquals(listOf("Light", "Dark", "System default"), (0 until list.count).map { list.getItemAtPosition(it) })
        // With no saved choice, the first entry, "Light", is the checked one.
        assertEquals(0, list.checkedItemPosition)

        // Choosing index 1, "Dark", should store 1 under "theme" in the "theme" preferences,
        // switch night mode to yes and close the dialog.
        list.performItemClick(list.getChildAt(1), 1, 1L)
        assertEquals(1, context().getSharedPreferences("theme", Context.MODE_PRIVATE).getInt("theme", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertFalse(dialog.isShowing)

        // Resetting the process-wide night mode before restarting proves that the next start reads
        // the saved value back, instead of keeping the mode the click had set.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        start()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun aboutShowsTheRenderedText() {
        select(start(), R.id.action_about)
        val dialog = ShadowDialog.getLatestDialog()
        // The about text is the first child of the dialog's custom frame.
        val text = (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom).getChildAt(0) as TextView).text

        assertTrue(text.startsWith("Notify Reminder"))
        assertTrue(text.contains("Type a reminder and press Add."))
        // The absence of "<" shows the markup was rendered into styled text rather than shown raw.
        assertFalse(text.contains("<"))
    }

    @Test
    fun contactOpensAChooserForAMailWithASubject() {
        val activity = start()
        select(activity, R.id.action_contact)
        val chooser = shadowOf(activity).nextStartedActivity
        // The mail intent is wrapped inside the chooser as EXTRA_INTENT, and !! fails the test if
        // it is absent.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!

        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Uri.parse("mailto:contact@mail.example"), mail.data)
        assertEquals(activity.getString(R.string.contact_mail_title), mail.getStringExtra(Intent.EXTRA_SUBJECT))
    }
}
