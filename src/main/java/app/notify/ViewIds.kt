package app.notify

import com.fenverex.notifyreminder.R

/**
 * The ids of activity_main's views. msgText is the add field, which has an id of its own so that
 * it is never taken for a row's msgText.
 */
object ViewIds {
    const val toolbar = R.id.toolbar
    const val adView = R.id.adView
    const val notifyListView = R.id.notifyListView
    const val msgText = R.id.addText
    const val button = R.id.button
}
