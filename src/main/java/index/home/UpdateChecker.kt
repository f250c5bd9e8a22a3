/*
 * Turns one update request into listener calls. A failed request gives only a failure report. An
 * answer first passes its user type on, then hands over the update itself.
 */
package index.home

import com.lanlatra.novel.modules.index.bean.UpdateBean
import com.lanlatra.repository.NovelApi
import index.contract.OnUpdateCheckListener
import index.contract.OnUserTypeChangedListener
import java.net.URLEncoder

class UpdateChecker(
    private val updateListener: OnUpdateCheckListener,
    private val userTypeListener: OnUserTypeChangedListener,
) {
    /** Asks the API whether [versionName] needs an update on channel [type]. */
    fun checkUpdate(type: Int, versionName: String) {
        // The version is URL-encoded so that spaces or ampersands in it cannot break the query.
        NovelApi.get<UpdateBean>("update?type=$type&version=${URLEncoder.encode(versionName, "UTF-8")}") { update ->
            if (update == null) {
                updateListener.onUpdateCheck(null, false)
            } else {
                userTypeListener.onUserTypeChanged(update.userType, true)
                updateListener.onUpdateCheck(update, true)
            }
        }
    }
}
