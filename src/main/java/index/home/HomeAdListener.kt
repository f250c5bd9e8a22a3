/*
 * Shows an interstitial ad as soon as it loads and records the time under
 * "home_interstitial_time", which showHomeInterstitial reads to space ads; load errors are
 * ignored.
 */
package index.home

import app.lib.ad.AdError
import app.lib.ad.InterstitialAdLoader
import app.lib.common.util.TimeUtils
import com.tencent.mmkv.MMKV

class HomeAdListener : InterstitialAdLoader.Listener {

    override fun onAdLoaded(ad: InterstitialAdLoader.Ad) {
        ad.show()
        MMKV.defaultMMKV().encode("home_interstitial_time", TimeUtils.currentTimeSeconds())
    }

    override fun onAdError(error: AdError) {

    }
}
