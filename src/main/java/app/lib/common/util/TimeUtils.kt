package app.lib.common.util

import android.content.Context
import android.net.ConnectivityManager
import com.lanlatra.repository.NovelApi

/** The time in seconds, set by the server's clock once synced. */
object TimeUtils {

    private var offsetSeconds = 0L
    private var syncedAtMillis = 0L

    fun currentTimeSeconds() = System.currentTimeMillis() / 1000 + offsetSeconds

    /** A sync is due when the last was over an hour ago and a network is up. */
    fun shouldSync(context: Context) = System.currentTimeMillis() - syncedAtMillis > 3_600_000L &&
        context.getSystemService(ConnectivityManager::class.java).activeNetwork != null

    fun sync() = NovelApi.get<Long>("time") { serverSeconds ->
        if (serverSeconds != null) {
            offsetSeconds = serverSeconds - System.currentTimeMillis() / 1000
            syncedAtMillis = System.currentTimeMillis()
        }
    }
}

object AppUtils {
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
