/*
 * Handles list item clicks by the id of the clicked child view, which NotifyListAdapter passes
 * through performItemClick. Text and switch clicks hand the row's NotifyData to the activity, and
 * the remove button deletes the row.
 */
package app.notify

import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import com.fenverex.notifyreminder.MainActivity
import com.fenverex.notifyreminder.R

class ItemClickListener(val activity: MainActivity) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        when (view.id) {
            R.id.msgText -> {
                val data = (activity.getCachedView(R.id.notifyListView) as ListView).getItemAtPosition(position) as NotifyData
                activity.updateNotifyItem(data)
            }
            R.id.removeButton -> {
                val data = (activity.getCachedView(R.id.notifyListView) as ListView).getItemAtPosition(position) as NotifyData
                val dataId = data.id
                // Rows without a stored id (negative) skip the delete and the notification update,
                // but the list is still reloaded.
                if (dataId >= 0) {
                    activity.getDatabase().writableDatabase.use {
                        // dataId is an Int, so it goes into the SQL as a plain number.
                        it.execSQL("delete from NOTIFY_TBL where id = $dataId")
                    }
                    activity.updateNotification()
                }
                activity.refreshNotifyList()
            }
            R.id.showSwitch -> {
                val data = (activity.getCachedView(R.id.notifyListView) as ListView).getItemAtPosition(position) as NotifyData
                activity.updateNotifyItem(data)
            }
        }
    }
}
