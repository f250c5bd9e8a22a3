package index.contract

import com.lanlatra.novel.modules.index.bean.UpdateBean

interface OnUpdateCheckListener {
    /** [checkUpdate] is true with the API's answer, false (and no [update]) when the check failed. */
    fun onUpdateCheck(update: UpdateBean?, checkUpdate: Boolean)
}

interface OnUserTypeChangedListener {
    fun onUserTypeChanged(userType: Int, checkUpdate: Boolean)
}
