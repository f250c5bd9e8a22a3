/*
 * Stores one preference object per class as JSON in a shared preferences file keyed by the class
 * name, and keeps a listener list per class. put saves with apply and then calls that class's
 * listeners at once with the new value; register can call a new listener straight away with the
 * stored value, null if none was saved.
 */
package basic.pref

import com.google.gson.Gson
import com.lanlatra.novel.NovelApplication

/** Preferences stored by their class, with listeners told of each new value. */
class PrefManager {

    interface PrefListener<T> {
        fun onReadingPrefChanged(value: T?)
    }

    private val listeners = HashMap<Class<*>, MutableList<PrefListener<*>>>()
    private val prefs get() = NovelApplication.app.getSharedPreferences("prefs", 0)
    private val gson = Gson()

    fun <T> get(type: Class<T>): T? = prefs.getString(type.name, null)?.let { gson.fromJson(it, type) }

    /** Stores [value] under its class and tells that class's listeners. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> put(value: T) {
        prefs.edit().putString(value.javaClass.name, gson.toJson(value)).apply()
        // Listeners are found by the value's runtime class and called on a copy of the list, so
        // one may unregister mid-call.
        listeners[value.javaClass]?.toList()?.forEach { (it as PrefListener<T>).onReadingPrefChanged(value) }
    }

    fun <T> register(type: Class<T>, listener: PrefListener<T>, notifyNow: Boolean) {
        listeners.getOrPut(type) { ArrayList() }.add(listener)
        if (notifyNow) listener.onReadingPrefChanged(get(type))
    }

    fun <T> unregister(type: Class<T>, listener: PrefListener<T>) {
        listeners[type]?.remove(listener)
    }

    companion object {
        fun getInstance() = NovelApplication.single(PrefManager::class.java) { PrefManager() }
    }
}
