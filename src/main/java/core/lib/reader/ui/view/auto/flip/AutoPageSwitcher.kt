package core.lib.reader.ui.view.auto.flip

import com.lanlatra.novel.NovelApplication

/** Turns the reader's pages by itself at a speed; the menu shows the speed times ten. */
class AutoPageSwitcher {

    private var speed = 1.2f
    private var enabled = false

    fun getSpeed() = speed

    /** [label]: the speed times ten, as the menu shows it. */
    fun setSpeed(label: Int) {
        speed = label / 10f
    }

    fun isAutoPageEnabled() = enabled

    fun setAutoPageEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        val instance get() = NovelApplication.single(AutoPageSwitcher::class.java) { AutoPageSwitcher() }
    }
}
