package core.lib.reader.ui.view.page

import com.lanlatra.novel.modules.reader.pagewidget.PageMode
import core.lib.reader.ui.view.page.setting.ReaderSettingManager

/** Loads the reader's pages; the page mode it is given is kept in the reader's settings. */
open class PageLoader {

    fun setPageMode(mode: PageMode) {
        ReaderSettingManager.getInstance().setPageMode(mode)
    }
}

/** Shows the ad at the foot of the reader's pages. */
class BottomAdvHelper
