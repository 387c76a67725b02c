/*
 * Applies the night mode chosen in a dialog and stores the choice under theme in the theme
 * preferences. Indexes 0, 1 and 2 mean never night, always night and follow the system. Each of
 * them reapplies day/night and dismisses the dialog.
 */
package app.notify

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDelegate
import com.fenverex.notifyreminder.MainActivity

class ThemeClickListener(val activity: MainActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val theme = activity.getSharedPreferences("theme", Context.MODE_PRIVATE)
        // The index is saved before it is checked, so any other value is stored but changes
        // nothing and leaves the dialog open.
        theme.edit().putInt("theme", which).apply()
        when(which) {
            0 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                activity.delegate.applyDayNight()
                dialog!!.dismiss()
            }
            1 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                activity.delegate.applyDayNight()
                dialog!!.dismiss()
            }
            2 -> {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                activity.delegate.applyDayNight()
                dialog!!.dismiss()
            }
        }
    }
}
