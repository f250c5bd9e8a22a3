package skin

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.lanlatra.novel.NovelApplication
import java.util.WeakHashMap

/** A skin: light or dark, with its palette; colour 1 is the accent, 5 the selected indicator. */
class Skin(val isLightMode: Boolean, private val colors: IntArray) {

    fun getColor(index: Int) = colors[index]

    companion object {
        val LIGHT = Skin(true, intArrayOf(0xFFFFFFFF.toInt(), 0xFFE8554E.toInt(), 0xFF222222.toInt(), 0xFF777777.toInt(), 0xFFF2F2F2.toInt(), 0xFFE8554E.toInt()))
        val DARK = Skin(false, intArrayOf(0xFF1E1E1E.toInt(), 0xFFB23A35.toInt(), 0xFFEEEEEE.toInt(), 0xFF999999.toInt(), 0xFF2A2A2A.toInt(), 0xFFFFFFFF.toInt()))
    }
}

fun interface SkinListener {
    fun onSkinChanged(skin: Skin)
}

class SkinManager {

    var currentSkin = Skin.LIGHT
        private set

    internal val observers = WeakHashMap<Any, MutableList<SkinListener>>()

    /** Makes [skin] current and tells every observer. */
    fun changeSkin(skin: Skin) {
        currentSkin = skin
        observers.values.flatten().forEach { it.onSkinChanged(skin) }
    }

    companion object {
        fun getInstance() = NovelApplication.single(SkinManager::class.java) { SkinManager() }
    }
}

object SkinObserver {

    /** Tells [listener] of skin changes while [owner] lives (until its lifecycle ends, if it has one). */
    fun observe(owner: Any, listener: SkinListener, notifyNow: Boolean) {
        val manager = SkinManager.getInstance()
        manager.observers.getOrPut(owner) { ArrayList() }.add(listener)
        (owner as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) manager.observers.remove(owner)
        })
        if (notifyNow) listener.onSkinChanged(manager.currentSkin)
    }
}
