/*
 * Checks the ongoing notification: its content and flags, the big-font and start-on-boot menu
 * toggles, and the path from the boot receiver to NotifyService posting the notification in the
 * foreground. The notification is looked up under id 33333 on the shadow notification manager, and
 * its content view is inflated to read its text and size. Text sizes are compared in pixels
 * converted from sp, and the tap target is read from the saved intent of the PendingIntent shadow.
 */
package com.fenverex.notifyreminder

import android.app.Notification
import android.content.Intent
import android.os.Looper
import android.util.TypedValue
import androidx.core.content.edit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    private val activity by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /**
     * Converts sp to pixels using the test display metrics, the unit TextView.textSize reports, so
     * sp(14f) matches a view sized at 14sp.
     */
    private fun sp(size: Float) =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context().resources.displayMetrics)

    /** The intent that tapping the notification starts. */
    private fun tapIntent(notification: Notification) = shadowOf(notification.contentIntent).savedIntent

    @Test
    fun notificationListsTheShownMessagesCannotBeClearedAndOpensMainActivity() {
        insertRows("a" to true, "b" to true)
        // Touching the lazy property starts the activity, which posts the notification from the
        // inserted rows.
        activity
        val notification = shadowOf(manager()).getNotification(33333)

        assertEquals("b\na", notificationText())
        assertEquals(sp(14f), notificationView().textSize)
        // Equality requires FLAG_NO_CLEAR to be the only flag set.
        assertEquals(Notification.FLAG_NO_CLEAR, notification.flags)
        assertEquals(MainActivity::class.java.name, tapIntent(notification).component!!.className)
        // The tap intent carries the notification id under "PARAM".
        assertEquals(33333, tapIntent(notification).getIntExtra("PARAM", 0))
        // Checked by masking, so other launch flags may be set as well.
        assertTrue(tapIntent(notification).flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
    }

    @Test
    fun bigFontIsSavedAndRepostsTheNotification() {
        // Written before the lazy activity is first touched, so the menu is built with the item
        // already checked.
        settings().edit { putBoolean("notify_big_font_size", true) }
        assertTrue(menuItem(activity, R.id.action_use_big_font).isChecked)

        // Each select flips the saved flag and reposts: false gives 14sp, and true gives 18sp.
        select(activity, R.id.action_use_big_font)
        assertFalse(settings().getBoolean("notify_big_font_size", true))
        assertEquals(sp(14f), notificationView().textSize)

        select(activity, R.id.action_use_big_font)
        assertTrue(settings().getBoolean("notify_big_font_size", false))
        assertEquals(sp(18f), notificationView().textSize)
    }

    @Test
    fun startOnBootIsSavedAndStartsOrStopsTheService() {
        // With nothing saved, start on boot defaults to checked.
        assertTrue(menuItem(activity, R.id.action_boot_on_start).isChecked)
        // A created instance gives the stop something to act on; it is destroyed once the stop has
        // been recorded.
        val service = Robolectric.buildService(NotifyService::class.java).create()

        select(activity, R.id.action_boot_on_start)
        assertFalse(settings().getBoolean("start_on_boot", true))
        assertEquals(NotifyService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStoppedService.component!!.className)
        service.destroy()

        select(activity, R.id.action_boot_on_start)
        assertTrue(settings().getBoolean("start_on_boot", false))
        assertEquals(NotifyService::class.java.name, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService.component!!.className)
    }

    @Test
    fun bootStartsTheServiceWhichPostsTheNotificationInTheForeground() {
        insertRows("a" to true, "b" to false)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Idling after the broadcast lets the receiver run before the started services are
        // checked.
        fun boot(action: String) {
            context().sendBroadcast(Intent(action))
            shadowOf(Looper.getMainLooper()).idle()
        }

        boot(Intent.ACTION_BOOT_COMPLETED)
        val started = app.nextStartedService
        assertEquals(NotifyService::class.java.name, started.component!!.className)
        boot(Intent.ACTION_MY_PACKAGE_REPLACED)
        assertEquals(started.component, app.nextStartedService.component)
        boot(Intent.ACTION_SCREEN_ON)
        // Boot completed and package replaced both start the service, screen on does not, and a
        // false start_on_boot setting blocks even boot completed.
        assertNull(app.nextStartedService)
        settings().edit { putBoolean("start_on_boot", false) }
        boot(Intent.ACTION_BOOT_COMPLETED)
        assertNull(app.nextStartedService)

        // Built from the intent the receiver sent, so the service starts as it would after boot;
        // its shadow records what startForeground received.
        val service = Robolectric.buildService(NotifyService::class.java, started).create().startCommand(0, 1)
        val id = shadowOf(service.get()).lastForegroundNotificationId
        val notification = shadowOf(service.get()).lastForegroundNotification
        service.destroy()
        assertEquals(33333, id)
        // Only "a" is shown, so the foreground notification lists just that message.
        assertEquals("a", notificationView(notification).text.toString())
        assertEquals(MainActivity::class.java.name, tapIntent(notification).component!!.className)
    }
}
