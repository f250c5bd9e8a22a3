/*
 * Keeps at most one shared value per class; getInstance returns one Global per application through
 * NovelApplication.single.
 */
package app.lib.common.global

import com.lanlatra.novel.NovelApplication

/** Values the whole app shares, one per class. */
class Global {

    private val values = HashMap<Class<*>, Any>()

    fun <T : Any> get(type: Class<T>): T? = values[type]?.let(type::cast)

    fun <T : Any> put(type: Class<T>, value: T) {
        values[type] = value
    }

    companion object {
        fun getInstance() = NovelApplication.single(Global::class.java) { Global() }
    }
}
