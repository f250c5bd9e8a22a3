/*
 * Keeps the reader's page mode, starting at simulation, in the instance NovelApplication.single
 * supplies for this class; PageLoader writes through it.
 */
package core.lib.reader.ui.view.page.setting

import com.lanlatra.novel.NovelApplication
import com.lanlatra.novel.modules.reader.pagewidget.PageMode

/** The reader's settings. */
class ReaderSettingManager {

    private var pageMode = PageMode.SIMULATION

    fun getPageMode() = pageMode

    fun setPageMode(mode: PageMode) {
        pageMode = mode
    }

    companion object {
        fun getInstance() = NovelApplication.single(ReaderSettingManager::class.java) { ReaderSettingManager() }
    }
}
