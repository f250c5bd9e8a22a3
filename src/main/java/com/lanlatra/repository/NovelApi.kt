package com.lanlatra.repository

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.net.URL
import java.util.concurrent.Executors

/** The novel API's client: GETs JSON off the main thread, one request at a time, in order. */
object NovelApi {

    /** The API's base URL: the system property novel.api.url, else port 8765 of this machine. */
    var baseUrl: String = System.getProperty("novel.api.url") ?: "http://localhost:8765/"

    private val gson = Gson()
    private val executor = Executors.newSingleThreadExecutor()

    /** Hands [callback] the answer to [path] on the main thread, or null when the request failed. */
    fun <T> get(path: String, type: Type, callback: (T?) -> Unit) {
        val url = baseUrl + path
        executor.execute {
            val result = try {
                URL(url).openStream().reader().use { gson.fromJson<T>(it, type) }
            } catch (e: Exception) {
                Log.w("NovelApi", "GET $url failed", e)
                null
            }
            Handler(Looper.getMainLooper()).post { callback(result) }
        }
    }

    inline fun <reified T> get(path: String, noinline callback: (T?) -> Unit) =
        get(path, object : TypeToken<T>() {}.type, callback)
}
