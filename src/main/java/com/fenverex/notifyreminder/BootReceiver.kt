/*
 * Starts NotifyService as a foreground service after device boot or an app update, unless the
 * stored "start_on_boot" setting is off. The companion keeps that setting in a static field that
 * MainActivity reads and writes.
 */
package com.fenverex.notifyreminder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent === null || context === null) {
            return
        }

        // Read from preferences on every broadcast, because after a reboot the static field holds
        // only its default of true.
        startOnBoot = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("start_on_boot", true)
        if (!startOnBoot) {
            return
        }

        if (intent.action == Intent.ACTION_BOOT_COMPLETED
            || intent.action == Intent.ACTION_MY_PACKAGE_REPLACED) {
            val serviceIntent = Intent(context, NotifyService::class.java)
            ContextCompat.startForegroundService(context, serviceIntent)
        }
    }

    companion object {
        var startOnBoot : Boolean = true
        fun loadStartOnBoot(context: Context) {
            startOnBoot = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("start_on_boot", true)
        }
    }
}
