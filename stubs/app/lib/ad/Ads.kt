// Stand-in for the ad service: an interstitial loads at once and shows a plain placeholder.
package app.lib.ad

import android.app.Activity
import android.app.AlertDialog

class AdError

class InterstitialAdLoader(private val platform: String?) {

    interface Listener {
        fun onAdLoaded(ad: Ad)
        fun onAdError(error: AdError)
    }

    interface Ad {
        fun show()
    }

    fun load(activity: Activity, placement: String, listener: Listener) = listener.onAdLoaded(object : Ad {
        override fun show() {
            AlertDialog.Builder(activity).setTitle("广告").setMessage("$platform: $placement")
                .setPositiveButton("关闭", null).show()
        }
    })
}

class AdManager private constructor(private val platform: String?) {

    fun interstitial() = InterstitialAdLoader(platform)

    companion object {
        fun of(platform: String?) = AdManager(platform)
    }
}
