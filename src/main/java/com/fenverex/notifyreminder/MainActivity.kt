/*
 * Hosts the reminder list screen. On creation it applies the stored theme, registers the
 * notification channel, loads the boot setting, fills the list from NotifyDbHelper and posts the
 * summary notification. A one-time migration keyed by the "version" preference hides every shown
 * reminder. Menu handlers write the "setting" and "theme" preferences that BootReceiver and later
 * onCreate calls read, and they start or stop NotifyService based on its static runningCount.
 * Other app.notify classes call back through getDatabase, refreshNotifyList, updateNotification
 * and updateNotifyItem, which share one lazily created database helper.
 */
package com.fenverex.notifyreminder

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit

import app.notify.AddClickListener
import app.notify.ItemClickListener
import app.notify.NotifyData
import app.notify.NotifyDbHelper
import app.notify.NotifyHelper
import app.notify.NotifyListAdapter
import app.notify.ThemeClickListener

import java.io.BufferedReader
import java.io.InputStreamReader

class MainActivity : AppCompatActivity() {
    /**
     * Created on the first getDatabase call and kept for the activity's lifetime.
     */
    private var notifyDb : NotifyDbHelper? = null
    /**
     * Maps view ids to views that getCachedView has already looked up.
     */
    private val cachedViews = HashMap<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        //set theme and create notification channel
        val theme = getSharedPreferences("theme", MODE_PRIVATE).getInt("theme", 0)
        // Stored values 0, 1 and 2 select light, dark and follow-system modes; any other value
        // leaves the night mode unchanged.
        when(theme) {
            0 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                delegate.applyDayNight()
            }
            1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                delegate.applyDayNight()
            }
            2 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                delegate.applyDayNight()
            }
        }

        // Channels exist only from API 26 on; creating channel "Default" again when it already
        // exists does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //create a channel
            val mNM =  getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                "Default",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Silent channel with no badge, vibration or lights, and private visibility on the
            // lock screen.
            channel.setShowBadge(false)
            channel.description = "Default"
            channel.enableVibration(false)
            channel.enableLights(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            channel.setSound(null, null)
            mNM.createNotificationChannel(channel)
        }

        //load boot strategy
        BootReceiver.loadStartOnBoot(this)

        //refresh notification list
        refreshNotifyList()

        //update notification message
        updateNotification()

        val pref = getSharedPreferences("setting", MODE_PRIVATE)
        // A missing "version" reads as 0, so this block runs once; afterwards "version" is 1.
        if (pref.getInt("version", 0) == 0) {
            //convert all notifications to not-start up notifications
            getDatabase().queryNotifications(true)
                .filter { it.show }
                .forEach {
                    // Each shown item is switched off and saved; since show is now false, it takes
                    // the cancel branch below, which removes the notification posted under the
                    // item's id.
                    it.show = false
                    updateNotifyItem(it)

                    //remove all notification at startup
                    if (it.show) {
                        NotifyHelper.showNotification(this, it.id, it.message)
                    } else {
                        val mNM =  getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                        mNM.cancel(it.id)
                    }
                }
            // Reloads the list so it shows the cleared flags.
            refreshNotifyList()

            pref.edit {
                putInt("version", 1)
            }
        }

        // The AdView comes from the layout set at the top of onCreate.
        MyCommonComponent.initAd(this, this.findViewById(R.id.adView))

        //register list item clicked
        findViewById<ListView>(R.id.notifyListView).setOnItemClickListener(ItemClickListener(this))

        //register add button clicked
        findViewById<Button>(R.id.button).setOnClickListener(AddClickListener(this))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        when(item.itemId) {
            R.id.action_contact -> {
                // Opens a chooser of mail apps with a preset subject line.
                val emailIntent = Intent()
                emailIntent.action = Intent.ACTION_SENDTO
                emailIntent.data = Uri.parse("mailto:contact@mail.example")
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_mail_title))
                startActivity(Intent.createChooser(emailIntent, null))
            }

            R.id.action_about  -> {
                val contentIn = resources.openRawResource(R.raw.about_notify_reminder)
                // use closes the reader, and with it the raw resource stream, even if reading
                // fails.
                val content = BufferedReader(InputStreamReader(contentIn, Charsets.UTF_8)).use {
                    it.readText()
                }
                val txt = TextView(this)
                @Suppress("DEPRECATION")
                txt.setPadding(12, 12, 12, 12)
                // The flags overload of Html.fromHtml exists only from API 24; older devices use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    txt.text = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    txt.text = Html.fromHtml(content)
                }
                // Makes links in the about text respond to taps.
                txt.movementMethod = LinkMovementMethod.getInstance()

                val alertDlg = AlertDialog.Builder(this)
                    .setView(txt)
                    .setNeutralButton("OK", null)
                    .create()
                alertDlg.show()
            }

            R.id.action_use_big_font -> {
                // The check state is flipped here and stored before the notification is re-posted
                // with the new font setting.
                item.isChecked = !item.isChecked
                val bigFont = item.isChecked
                getSharedPreferences("setting", MODE_PRIVATE).edit {
                    putBoolean("notify_big_font_size", bigFont)
                }
                updateNotification()
            }

            R.id.action_boot_on_start -> {
                item.isChecked = !item.isChecked
                val startOnBoot = item.isChecked
                // The static field keeps onPrepareOptionsMenu in step, and the stored key is what
                // BootReceiver reads after a reboot.
                BootReceiver.startOnBoot = startOnBoot

                getSharedPreferences("setting", MODE_PRIVATE).edit {
                    putBoolean("start_on_boot", startOnBoot)
                }

                if (item.isChecked) {
                    // runningCount counts NotifyService instances created but not yet destroyed,
                    // so 0 means no service is running.
                    if (NotifyService.runningCount <= 0) {
                        val intent = Intent(this, NotifyService::class.java)
                        startService(intent)
                    }
                } else {
                    if (NotifyService.runningCount > 0) {
                        val intent = Intent(this, NotifyService::class.java)
                        stopService(intent)

                        // Stopping the service removes its foreground notification, so the summary
                        // is posted again here.
                        updateNotification()
                    }
                }
            }

            R.id.action_choose_theme -> {
                // Label indices match the stored theme values 0 to 2 that onCreate maps to night
                // modes.
                val items = Array(3) {
                    when(it) {
                        0 -> {
                            "Light"
                        }
                        1 -> {
                            "Dark"
                        }
                        2 -> {
                            "System default"
                        }
                        else -> {
                            ""
                        }
                    }
                }
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.menu_choose_theme))

                val theme = getSharedPreferences("theme", MODE_PRIVATE).getInt("theme", 0)
                // The stored value preselects the current option; ThemeClickListener receives the
                // user's choice.
                builder.setSingleChoiceItems(items, theme, ThemeClickListener(this@MainActivity))
                builder.create().show()
            }

            else -> return super.onOptionsItemSelected(item)
        }

        // Returning true marks the item as handled.
        return true
    }

    override fun onPause() {
        val notifyView = findViewById<ListView>(R.id.notifyListView)
        // Clears focus from whichever view inside the list holds it, so no row keeps focus while
        // paused.
        val focusChild = notifyView.findFocus()
        focusChild?.clearFocus()

        super.onPause()
    }


    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            val bootStrategy = menu.findItem(R.id.action_boot_on_start)
            // Syncs the check marks with the stored settings each time the menu is shown; big font
            // defaults to off.
            bootStrategy?.isChecked = BootReceiver.startOnBoot

            val bigFont = menu.findItem(R.id.action_use_big_font)
            bigFont?.isChecked = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("notify_big_font_size", false)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    fun getDatabase() : NotifyDbHelper {
        if (notifyDb == null) {
            notifyDb = NotifyDbHelper(this)
        }

        return notifyDb!!
    }

    fun getCachedView(id: Int) : View {
        // Each id is looked up once; later calls return the cached view.
        return cachedViews.getOrPut(id) { findViewById(id) }
    }

    fun refreshNotifyList() {
        // Every call builds a new adapter from fresh query results instead of updating the old
        // one.
        val notifyList = getDatabase().queryNotifications(false)

        val listAdapter = NotifyListAdapter(this, notifyList)

        val notifyListView = findViewById<ListView>(R.id.notifyListView)
        notifyListView.adapter = listAdapter
        listAdapter.notifyDataSetChanged()
    }

    fun updateNotification() {
        // Posts the text of all messages under id 33333, the same id NotifyService passes to
        // startForeground.
        NotifyHelper.showNotification(this, 33333, getDatabase().getMessagesText())
    }

    fun updateNotifyItem(notify: NotifyData) {
        // Negative ids are skipped: nothing is written and the notification is not refreshed.
        if (notify.id < 0)
            return

        //save to database.
        getDatabase().writableDatabase.use {
            // Values are bound as parameters, with show stored as 1 or 0; for example, a shown
            // item with id 5 runs the update with arguments (message, 1, 5).
            it.execSQL("update NOTIFY_TBL " +
                    "set message = ?, " +
                    "show = ? " +
                    "where id = ?",
                    arrayOf<Any>(notify.message, if (notify.show) 1 else 0, notify.id))
        }
        // Re-posts the summary so it reflects the saved message.
        updateNotification()
    }
}
