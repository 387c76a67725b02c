/*
 * Turns a click into a new reminder: it reads and clears the input field, inserts the text into
 * NOTIFY_TBL as shown (show = 1), reloads the list, then refreshes the notification.
 */
package app.notify

import android.content.ContentValues
import android.view.View
import android.widget.EditText
import com.fenverex.notifyreminder.MainActivity
import com.fenverex.notifyreminder.R

class AddClickListener(val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val messageText = (activity.getCachedView(R.id.addText) as EditText).text.toString()
        (activity.getCachedView(R.id.addText) as EditText).text.clear()
        activity.getDatabase().writableDatabase.use {
            val values = ContentValues()
            values.put("message", messageText)
            values.put("show", 1)
            it.insert("NOTIFY_TBL", null, values)
            activity.refreshNotifyList()
        }
        // This runs after use has closed the database.
        activity.updateNotification()
    }
}
