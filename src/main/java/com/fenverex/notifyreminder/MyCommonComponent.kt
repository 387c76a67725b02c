/*
 * Sets up Google Mobile Ads through a static entry point that MainActivity calls from onCreate
 * with its AdView.
 */
package com.fenverex.notifyreminder

import android.content.Context

import androidx.annotation.Keep

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

@Keep
class MyCommonComponent {
    companion object {
        /**
         * Registers the test devices, initializes the Mobile Ads SDK and loads an ad into [adView].
         */
        @Keep
        fun initAd(context: Context, adView: AdView) {
            // Ad requests from devices with these ids are served test ads.
            val testIds = listOf(
                "B3EEABB8EE11C2BE770B684D95219ECB",
                "8FA241EB22A99EC5A9A225A46D151007",
                "0C5AB6F1D5490274FC145B255C9B6410")
            val config = RequestConfiguration.Builder().setTestDeviceIds(testIds).build()
            // The configuration is set before initialization and before the ad request below.
            MobileAds.setRequestConfiguration(config)
            MobileAds.initialize(context)

            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }
    }
}
