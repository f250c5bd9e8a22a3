/*
 * Drives the main screen: it builds the five-item bottom navigation and the ViewPager2 it
 * controls, runs app update checks, shows the update dialog with its progress, spaces out the home
 * interstitial ad, and passes user-type changes on. The update path runs as follows:
 * registerVersionCallback registers versionCallback and calls sendVersionInfo, and the result
 * arrives in onUpdateCheck. onUpdateCheck syncs PermissionsConfig, may show UpdateDialog and start
 * a download, then unregisters the callback and tries showHomeInterstitial. The click handlers and
 * HomePageChangeListener share currentTab. onUpdateCheck sets updateDialog and forceUpdate, which
 * the start and a overrides then read.
 */
package index.home

import android.view.View
import app.lib.ad.AdManager
import app.lib.common.global.Global
import app.lib.common.monitor.StateMonitor
import basic.presenter.BasePresenter
import app.lib.common.util.AppUtils
import app.lib.common.util.TimeUtils
import c.b.a.d.b_2
import com.lanlatra.basic.bean.User
import com.lanlatra.novel.modules.index.bean.UpdateBean
import com.lanlatra.novel.modules.index.ui.MainActivity
import com.lanlatra.novel.modules_index.R
import com.lanlatra.novel.sharebean.PermissionsConfig
import com.lanlatra.novel.widget.BottomNavBar
import com.lanlatra.repository.bean.AppConfig
import com.tencent.mmkv.MMKV
import index.contract.OnUpdateCheckListener
import index.contract.OnUserTypeChangedListener
import index.home.dialog.UpdateDialog
import java.io.File

class HomePresenter(private val activity: MainActivity) :
    BasePresenter<MainActivity>(activity),
    OnUpdateCheckListener,
    b_2,
    OnUserTypeChangedListener {

    /**
     * Set each time onUpdateCheck shows a dialog; the start and a overrides reach it through ?. so
     * they do nothing before any dialog exists.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Copied from update.isForce when the dialog is built; a(file) reads it to decide whether the
     * dialog stays open.
     */
    private var forceUpdate = false

    /**
     * Null until the first onUserTypeChanged call with checkUpdate true; used to skip repeated
     * identical types and to seed the badge in setupViewPager.
     */
    private var lastUserType: Int? = null

    /**
     * Written by the bookshelf and bookstore click handlers and by HomePageChangeListener. A tap
     * on the tab equal to it scrolls or refreshes instead of switching, and -1 makes the first tap
     * on either tab always switch.
     */
    var currentTab = -1

    companion object {
        // 底部导航中书架、书城所在的位置
        val bookshelfIndex = 0
        val bookstoreIndex = 1
    }

    /**
     * Any positive userType shows the badge, and zero or a negative value hides it; e.g. 1 shows
     * it, 0 hides it.
     */
    fun updateBadge(userType: Int) {
        val bottomNavBar = view.bottomNavBar
        // 位置 4 为底部导航的“我的”
        if (userType > 0) {
            bottomNavBar.showBadge(4, 0)
        } else {
            bottomNavBar.hideBadge(4)
        }
    }

    override fun setupViewPager() {
        // 底部导航栏
        setupBottomNav()

        activity.viewPager.adapter = activity.pagerAdapter
        // Swiping is off, so pages change only through the bottom bar.
        activity.viewPager.isUserInputEnabled = false
        // Keeps every page alive, so fragments keep their state when tabs switch.
        activity.viewPager.offscreenPageLimit = activity.pagerAdapter.itemCount
        activity.viewPager.registerOnPageChangeCallback(HomePageChangeListener(activity, this))

        activity.viewPager.currentItem = bookshelfIndex

        // Before any user type is known, 0 is passed, which hides the badge.
        updateBadge(lastUserType ?: 0)
    }

    fun setupBottomNav() {
        val bottomNavBar = activity.bottomNavBar
        // Items are added in position order 0 to 4, so their order must match the pager pages,
        // bookshelfIndex, bookstoreIndex and badge position 4.
        bottomNavBar
            .addItem(
                BottomNavBar.Item(this).apply {
                    setIcon(
                        R.drawable.ic_index_bottom_nav_bookshelf_normal,
                        R.drawable.ic_index_bottom_nav_bookshelf_checked
                    )
                    setTitle(R.string.index_bottom_nav_title_bookshelf)
                    setOnClickListener(View.OnClickListener {
                        if (this@HomePresenter.currentTab != bookshelfIndex) {
                            bottomNavBar.setCurrentPosition(bookshelfIndex)
                            this@HomePresenter.currentTab = bookshelfIndex
                        } else {
                            // Re-tapping the bookshelf tab while it is selected scrolls its list
                            // to the top instead of reselecting it.
                            this@HomePresenter.view.pagerAdapter.bookshelfFragment.scrollToTop()
                        }
                    })
                }
            )
            .addItem(
                BottomNavBar.Item(this).apply {
                    setIcon(
                        R.drawable.ic_index_bottom_nav_bookstore_normal,
                        R.drawable.ic_index_bottom_nav_bookstore_checked
                    )
                    setTitle(R.string.index_bottom_nav_title_bookstore)
                    setOnClickListener(View.OnClickListener {
                        if (this@HomePresenter.currentTab != bookstoreIndex) {
                            bottomNavBar.setCurrentPosition(bookstoreIndex)
                            this@HomePresenter.currentTab = bookstoreIndex
                        } else {
                            // Re-tapping the bookstore tab while it is selected refreshes its
                            // current page.
                            this@HomePresenter.view.pagerAdapter.bookstoreFragment.refreshCurrentPage()
                        }
                    })
                }
            )
            .addItem(
                BottomNavBar.Item(this).apply {
                    setIcon(
                        R.drawable.ic_index_bottom_nav_classify_normal,
                        R.drawable.ic_index_bottom_nav_classify_checked
                    )
                    // The classify, popularize and me items get no click listener here, so only
                    // the selected-changed listener below reacts to them.
                    setTitle(R.string.index_bottom_nav_title_classify)
                }
            )
            .addItem(
                BottomNavBar.Item(this).apply {
                    setIcon(
                        R.drawable.ic_index_bottom_nav_popularize_normal,
                        R.drawable.ic_index_bottom_nav_popularize_checked
                    )
                    setTitle(R.string.index_bottom_nav_title_popularize)
                }
            )
        // The last item is added in its own chain that ends in initialize(), which runs only after
        // all five items exist.
        bottomNavBar
            .addItem(
                BottomNavBar.Item(this).apply {
                    setIcon(
                        R.drawable.ic_index_bottom_nav_me_normal,
                        R.drawable.ic_index_bottom_nav_me_checked
                    )
                    setTitle(R.string.index_bottom_nav_title_my)
                }
            )
            .initialize()
        // Bar selection moves the pager without a smooth-scroll animation; the pager's page
        // callback then updates currentTab.
        bottomNavBar.setOnSelectedChangedListener { position ->
            activity.viewPager.setCurrentItem(position, false)
        }
    }

    /**
     * Reruns the update check on every StateMonitor state change until onUpdateCheck unregisters
     * it after a check with checkUpdate true.
     */
    val versionCallback = object : StateMonitor.Listener {
        override fun onChanged(state: StateMonitor.State) {
            view.updateChecker
                .checkUpdate(
                    2,
                    AppUtils.getAppVersionName(context)
                )
        }
    }

    fun registerVersionCallback() {
        StateMonitor.getInstance().register(versionCallback)
        // Checking right after registering gives a result even if no state change ever happens.
        sendVersionInfo()
    }

    /**
     * 展示插屏广告
     */
    fun showHomeInterstitial() {
        // -1 when HomeAdListener has never recorded a shown ad.
        val homeInterstitialTime = MMKV.defaultMMKV().decodeLong("home_interstitial_time", -1L)
        val currentTime = TimeUtils.currentTimeSeconds()
        val allAdConfig = AppConfig.getAppConfig().allAdConfig
        // The config value times 60 gives the minimum gap; a missing config or 0 turns spacing
        // off.
        val time = (allAdConfig?.homePageInterstitialTime ?: 0) * 60
        // True when spacing is off, when there is no earlier record, or when the gap has passed.
        // For example, a config of 30 gives 1800; with the last ad at 1000 and now 2500, 1500 <
        // 1800, so no ad is shown.
        val show = time <= 0 || homeInterstitialTime <= 0 || currentTime - homeInterstitialTime >= time
        if (AppConfig.getAppConfig().isAdEnabled && show) {
            AdManager.of(AppConfig.getAppConfig().adPlatform).interstitial()
                .load(this.activity, "home_page_interstitial_ad", HomeAdListener())
        }
    }

    override fun cancel() {

    }

    override fun start() {
        // Marks the dialog as downloading; does nothing when no dialog has been built.
        updateDialog?.setDownloading(true)
    }

    fun sendVersionInfo() {
        view.updateChecker.checkUpdate(2, AppUtils.getAppVersionName(context))
    }

    override fun onUpdateCheck(update: UpdateBean?, checkUpdate: Boolean) {
        if (checkUpdate) {
            // Only update type 2 turns the permission request on; any other type turns it off.
            val requestPermissions = update!!.type == 2
            var config = Global.getInstance()
                .get(PermissionsConfig::class.java)
            var configChanged = false
            // Global's PermissionsConfig is created, or overwritten only when its isEnabled
            // differs; configChanged records either case so the permission helper can react.
            if (config == null) {
                config = PermissionsConfig()
                config.isEnabled = requestPermissions
                Global.getInstance().put(PermissionsConfig::class.java, config)
                configChanged = true
            } else {
                if (config.isEnabled != requestPermissions) {
                    config.isEnabled = requestPermissions
                    Global.getInstance().put(PermissionsConfig::class.java, config)
                    configChanged = true
                }
            }

            var showUpdateDialog = true
            if (config.isEnabled) {
                // A missing permissionHelper yields null rather than false, so the dialog is still
                // allowed; only an explicit false from check suppresses it.
                if (view.permissionHelper?.check(configChanged) == false) {
                    showUpdateDialog = false
                }
            }
            if (showUpdateDialog && update.isNeedUpdate) {
                this.forceUpdate = update.isForce
                // Built once per shown dialog and shared by the confirm button and the forced
                // auto-start below.
                val downloadConfiguration = c.b.a.b.a_2().apply {
                    a(this@HomePresenter)
                    b(false)
                }
                updateDialog = UpdateDialog(context).apply {
                    setConfirmText("立即升级")
                    setForce(this@HomePresenter.forceUpdate)
                    setUpdateTitle("有新版本更新啦！")
                    setContent(update.content)
                    setCanceledOnTouchOutside(false)
                    // Back presses and outside taps cannot close it, leaving the close button or
                    // a(file) to dismiss it.
                    setCancelable(false)
                    setOnConfirmClickListener(View.OnClickListener {
                        startDownload(update, downloadConfiguration)
                    })
                    setOnCloseClickListener(UpdateDialogDismissListener(this))
                    show()
                }

                // A forced update starts the download at once, without waiting for the confirm
                // tap.
                if (update.isForce) {
                    startDownload(update, downloadConfiguration)
                }
            }
            // Stops versionCallback from triggering further checks once a check has been handled.
            StateMonitor.getInstance().unregister(versionCallback)
        }

        // Runs whether or not checkUpdate is true, as does the interstitial attempt below.
        if (TimeUtils.shouldSync(context)) {
            TimeUtils.sync()
        }
        showHomeInterstitial()
    }

    fun startDownload(
        appUpdateBean: UpdateBean,
        downloadConfiguration: c.b.a.b.a_2
    ) {
        // Each setting is applied to the object from a(context) first, and d() is called last.
        c.b.a.e.a_2.a(context).apply {
            a("noval.apk")
            b(appUpdateBean.downloadUrl)
            a(R.mipmap.ic_launcher)
            a(downloadConfiguration)
            d()
        }
    }

    override fun a(max: Int, progress: Int) {
        // Scales to whole percent by truncation; e.g. max 200 and progress 50 give 25.
        val percentage = (progress.toDouble() / max * 100).toInt()
        updateDialog?.apply {
            setProgress(percentage)
        }
    }

    override fun a(file: File) {
        updateDialog?.setDownloading(false)
        // A forced-update dialog stays open after the file arrives, while an optional one closes.
        if (!forceUpdate) {
            updateDialog?.dismiss()
        }
    }

    override fun a(e: Exception?) {
        // On failure only the downloading flag is cleared, so the dialog stays open.
        updateDialog?.setDownloading(false)
    }

    override fun onUserTypeChanged(userType: Int, checkUpdate: Boolean) {
        // Calls with checkUpdate false are ignored entirely and leave lastUserType unchanged.
        if (!checkUpdate) {
            return
        }
        // The first change always goes through; after that, a repeated value returns early.
        lastUserType?.let {
            if (it == userType) {
                return
            }
        }

        // 保存选择状态
        lastUserType = userType

        // 已登录时更新用户信息
        if (User.isLogin()) {
            User.getInstance().userInfo.setUserType(userType)
            User.getInstance().update()
        }

        // 更新 UI 状态
        view.pagerAdapter.bookshelfFragment.changeUserType(userType)

        // 更新角标
        updateBadge(userType)
    }
}
