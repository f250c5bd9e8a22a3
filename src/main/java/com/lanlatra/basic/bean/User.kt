package com.lanlatra.basic.bean

import com.google.gson.Gson
import com.lanlatra.novel.NovelApplication

/** The signed-in user, kept across starts; sign-in itself belongs to another module. */
class User(val userInfo: UserInfo) {

    class UserInfo {
        var id: String? = null
        private var userType = 0

        fun setUserType(type: Int) {
            userType = type
        }
    }

    /** Keeps the user's info for the next start. */
    fun update() = prefs().edit().putString(KEY, Gson().toJson(userInfo)).apply()

    companion object {
        private const val KEY = "user_info"

        private fun prefs() = NovelApplication.app.getSharedPreferences("user", 0)

        fun getInstance() = NovelApplication.single(User::class.java) {
            User(prefs().getString(KEY, null)?.let { Gson().fromJson(it, UserInfo::class.java) } ?: UserInfo())
        }

        fun isLogin() = getInstance().userInfo.id != null
    }
}
