package com.lanlatra.repository.bean

import com.lanlatra.novel.NovelApplication
import com.lanlatra.repository.NovelApi

/** The app's settings from the API; ads stay off until they have loaded. */
class AppConfig(
    val isAdEnabled: Boolean = false,
    val adPlatform: String? = null,
    val allAdConfig: AllAdConfig? = null,
) {
    /** [homePageInterstitialTime]: minutes between two home interstitials. */
    class AllAdConfig(val homePageInterstitialTime: Int = 0)

    companion object {
        fun getAppConfig() = NovelApplication.single(AppConfig::class.java) { AppConfig() }

        fun load() = NovelApi.get<AppConfig>("config") { config ->
            config?.let { NovelApplication.replace(AppConfig::class.java, it) }
        }
    }
}
