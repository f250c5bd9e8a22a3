/*
 * Robolectric tests of the main activity: bottom-nav and pager sync, user type badge and
 * persistence, the update dialog (download, forced download with retry, no dialog, recheck on a
 * network change, dropped after the activity is destroyed), recreation and the interstitial
 * interval. The @Before block sets the shared api catalogue to one baseline for every test:
 * version "1.0.0", no forced update, user type 0, ads off and nothing failing. Tests change these
 * fields before launchMain. Asynchronous answers are awaited with waitUntil, or with drainRequests
 * plus settle when the point is that nothing appears.
 */
package com.lanlatra.novel

import android.Manifest
import android.app.AlertDialog
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bookstore.classify.ClassifyFragment
import app.lib.common.global.Global
import com.lanlatra.basic.bean.User
import com.lanlatra.novel.sharebean.PermissionsConfig
import com.lanlatra.novel.modules_index.R
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch

class HomeTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * api outlives each test, so every field a test may change is reset here; tests that want an
     * update dialog raise latestVersion above this value.
     */
    @Before
    fun resetApi() = with(api.catalogue) {
        latestVersion = "1.0.0"
        forceUpdate = false
        userType = 0
        adEnabled = false
        api.failing.clear()
    }

    /**
     * The dialog needs this permission: latestVersionOrRefusedPermissionShowNoDialog denies it and
     * gets none.
     */
    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Requires tv_confirm, so a showing ad AlertDialog is not taken for the update dialog; gives
     * null when no such dialog is showing.
     */
    private fun updateDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tv_confirm) != null }

    @Test
    fun bottomNavSwitchesPages() {
        val activity = launchMain()
        val nav = activity.bottomNavBar
        assertEquals(0, activity.viewPager.currentItem)
        activity.openTab(2)
        assertTrue(nav.getChildAt(2).isSelected)
        assertFalse(nav.getChildAt(0).isSelected)
        // Setting the pager directly also selects the nav item and the presenter's tab, so the
        // sync runs both ways.
        activity.viewPager.currentItem = 3
        waitUntil { nav.getChildAt(3).isSelected }
        assertEquals(3, activity.presenter.currentTab)
        activity.openTab(0)
        assertEquals(0, activity.presenter.currentTab)
    }

    @Test
    fun userTypeFromApiShowsBadge() {
        api.catalogue.userType = 1
        val activity = launchMain()
        val badge = activity.bottomNavBar.getChildAt(4).findViewById<View>(R.id.tv_badge)
        waitUntil("badge") { badge.visibility == View.VISIBLE }
        assertEquals(1, activity.pagerAdapter.bookshelfFragment.userType)
        // Type 0 hides the badge that type 1 showed.
        activity.presenter.onUserTypeChanged(0, true)
        assertEquals(View.GONE, badge.visibility)
    }

    @Test
    fun userTypeChangeIsKeptForLoggedInUser() {
        // A stored user_info makes User.isLogin() true; it must be written before launch.
        app.getSharedPreferences("user", 0).edit().putString("user_info", "{\"id\":\"u1\"}").commit()
        val activity = launchMain()
        waitUntil("first check") { activity.pagerAdapter.bookshelfFragment.isAdded }
        val presenter = activity.presenter
        // With false the change is not applied; with true the bookshelf gets 2, and userType is
        // also written into the stored user_info.
        presenter.onUserTypeChanged(2, false)
        assertEquals(0, activity.pagerAdapter.bookshelfFragment.userType)
        presenter.onUserTypeChanged(2, true)
        assertEquals(2, activity.pagerAdapter.bookshelfFragment.userType)
        assertTrue(app.getSharedPreferences("user", 0).getString("user_info", "")!!.contains("\"userType\":2"))
        // Sets the fragment's type directly, so the next line shows that repeating type 2 no
        // longer reaches the fragment.
        activity.pagerAdapter.bookshelfFragment.changeUserType(5)
        presenter.onUserTypeChanged(2, true)
        assertEquals("a repeat is ignored", 5, activity.pagerAdapter.bookshelfFragment.userType)
        assertTrue(User.isLogin())
    }

    @Test
    fun updateDownloadsAndCloses() {
        // 1.2.0 is above the baseline, so with storage granted the dialog appears.
        api.catalogue.latestVersion = "1.2.0"
        grantStorage()
        launchMain()
        waitUntil("update dialog") { updateDialog() != null }
        val dialog = updateDialog()!!
        assertEquals("有新版本更新啦！", dialog.findViewById<TextView>(R.id.tv_title).text)
        assertEquals(api.catalogue.updateContent, dialog.findViewById<TextView>(R.id.tv_content).text)
        assertEquals("立即升级", dialog.findViewById<TextView>(R.id.tv_confirm).text)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.iv_close).visibility)
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        waitUntil("download") { !dialog.isShowing }
        // Confirming downloads noval.apk into filesDir and closes the dialog when the download
        // ends.
        assertTrue(java.io.File(app.filesDir, "noval.apk").length() > 0)
    }

    @Test
    fun forcedUpdateDownloadsAtOnceStaysAndRetriesAFailure() {
        // Forced update: the download starts without a tap and the close icon is hidden; failing
        // "app.apk" makes that first download fail.
        api.catalogue.latestVersion = "2.0"
        api.catalogue.forceUpdate = true
        api.failing += "app.apk"
        grantStorage()
        launchMain()
        waitUntil("update dialog") { updateDialog() != null }
        val dialog = updateDialog()!!
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.iv_close).visibility)
        val confirm = dialog.findViewById<TextView>(R.id.tv_confirm)
        // The confirm button is enabled again only after the failure, which allows a retry.
        waitUntil("failed download") { confirm.isEnabled }
        api.failing.clear()
        confirm.performClick()
        // After the retry succeeds, a forced dialog stays open with the button text restored and
        // the progress bar at 100.
        waitUntil("download") { java.io.File(app.filesDir, "noval.apk").exists() && confirm.isEnabled }
        assertTrue(dialog.isShowing)
        assertEquals("立即升级", confirm.text)
        assertEquals(100, dialog.findViewById<android.widget.ProgressBar>(R.id.pb_progress).progress)
    }

    /** Launches and waits for the update check's answer (type 2 turns the permission config on). */
    private fun launchAndCheck() {
        // A fresh config is stored first, so an enabled value can only come from this launch's
        // check.
        Global.getInstance().put(PermissionsConfig::class.java, PermissionsConfig())
        launchMain()
        waitUntil("the check") { Global.getInstance().get(PermissionsConfig::class.java)?.isEnabled == true }
    }

    @Test
    fun latestVersionOrRefusedPermissionShowNoDialog() {
        grantStorage()
        launchAndCheck()
        assertNull(updateDialog())
        api.catalogue.latestVersion = "1.2.0"
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        launchAndCheck()
        assertNull(updateDialog())
    }

    @Test
    fun networkChangeChecksAgainAfterAFailedCheck() {
        // The first check fails; drainRequests and settle let that answer arrive, so no dialog
        // appears.
        api.failing.add("update")
        grantStorage()
        launchMain()
        drainRequests()
        settle()
        assertNull(updateDialog())
        api.failing.clear()
        api.catalogue.latestVersion = "1.2.0"
        // onLost on each registered callback counts as a network change, which starts a new check
        // that now succeeds.
        networkChanges()
        waitUntil("update dialog") { updateDialog() != null }
    }

    private fun networkChanges() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // activeNetwork!! relies on Robolectric reporting an active network.
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
    }

    @Test
    fun leavingDropsLateAnswersAndEndsTheUpdateCheck() {
        api.failing.add("update")
        grantStorage()
        // The gate task occupies the request thread, so the launch's check answers only after the
        // activity has been destroyed.
        val gate = CountDownLatch(1)
        requests.submit { gate.await() }
        launchMain()
        main.pause().stop().destroy()
        gate.countDown()
        drainRequests()
        settle()
        api.failing.clear()
        api.catalogue.latestVersion = "1.2.0"
        networkChanges()
        drainRequests()
        settle()
        // Neither the late answer nor the later network change may show a dialog for the destroyed
        // activity.
        assertNull(updateDialog())
    }

    @Test
    fun recreatedHomeReachesTheShownPages() {
        launchMain()
        // recreate replaces the activity; main.get() then returns the new one.
        main.recreate()
        val activity = main.get()
        activity.openTab(0)
        activity.bottomNavBar.getChildAt(0).performClick()
        activity.openTab(1)
        // On tab 1, once the loads have finished, tapping its nav item again starts a refresh.
        val refreshes = activity.window.decorView.all<SwipeRefreshLayout>()
        waitUntil("books") { refreshes.none { it.isRefreshing } }
        activity.bottomNavBar.getChildAt(1).performClick()
        assertTrue(refreshes.any { it.isRefreshing })
        // The recreated activity must still reach its classify pages: the gender-1 page opens its
        // ranking tab.
        activity.switchToClassify(1, "popularity")
        val pages = activity.pagerAdapter.classifyFragment.childFragmentManager.fragments.map { it as ClassifyFragment }
        assertTrue(pages.single { it.gender == 1 }.leftTab2.isSelected)
    }

    @Test
    fun interstitialShowsOncePerInterval() {
        api.catalogue.adEnabled = true
        // The config is loaded at application start, so it is loaded again to pick up adEnabled.
        com.lanlatra.repository.bean.AppConfig.load()
        launchMain()
        waitUntil("ad") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // -1 is the default when no time was stored, so a positive value means the show time was
        // recorded.
        val shownAt = MMKV.defaultMMKV().decodeLong("home_interstitial_time", -1)
        assertTrue(shownAt > 0)
        ShadowAlertDialog.getLatestAlertDialog().dismiss()
        // After the reset, a second launch that has waited for its update check shows no
        // AlertDialog within the interval.
        ShadowAlertDialog.reset()
        launchAndCheck()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
