/*
 * Opens the NotifyDB SQLite store and reads its reminders. queryNotifications returns rows newest
 * first, and getMessagesText joins the shown ones into one text.
 */
package app.notify

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class NotifyDbHelper(context : Context, dbName : String = "NotifyDB") : SQLiteOpenHelper(context, dbName, null, 1) {

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL("CREATE TABLE NOTIFY_TBL (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "message TEXT, " +
                "priority INTEGER, " +
                "show INTEGER" +
                ")")
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    fun queryNotifications(showOnly : Boolean) : ArrayList<NotifyData> {
        val data = ArrayList<NotifyData>()
        readableDatabase.use {
            // With showOnly set, only rows whose show is 1 are returned. Ordering by id desc puts
            // the latest insert first.
            it.query("NOTIFY_TBL", arrayOf("id", "message", "priority", "show"), if(showOnly) "show == 1" else null,
                    null, null, null, "id desc").use {
                if(it.moveToFirst()) {
                    do {
                        val id = it.getInt(0)
                        val msg = it.getString(1)
                        // Index 3 is show in the projection, and any nonzero value counts as
                        // shown.
                        val show = it.getInt(3)
                        data.add(NotifyData(id, msg, show != 0))
                    } while (it.moveToNext())
                }
            }
        }
        return data
    }

    fun getMessagesText() : String {
        val builder = StringBuilder()
        for((i, data) in queryNotifications(true).withIndex()) {
            // A newline goes between messages, not after the last, so two rows "b" and "a" give
            // "b\na".
            if(i > 0) builder.append('\n')
            builder.append(data.message)
        }
        return builder.toString()
    }
}
