/*
 * Hosts the home screen: a bottom nav bar above a ViewPager2 of five pages, driven by a
 * HomePresenter made in onCreate. MainPagerAdapter builds its pages up front but returns the
 * fragment manager's restored copy when one exists, so the typed page getters reach what is
 * actually shown. switchToClassify moves the nav bar to the classify page and hands it the gender
 * and menu. onDestroy removes the presenter's versionCallback from the app-wide StateMonitor.
 */
package com.lanlatra.novel.modules.index.ui

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.lib.common.monitor.StateMonitor
import com.lanlatra.novel.modules_index.R
import com.lanlatra.novel.widget.BottomNavBar
import index.bookstore.ui.BookstoreFragment
import index.bookstore.ui.ClassifyFragment
import index.home.HomePresenter
import index.home.UpdateChecker

class MainActivity : FragmentActivity() {

    lateinit var bottomNavBar: BottomNavBar
    lateinit var viewPager: ViewPager2
    val pagerAdapter = MainPagerAdapter(this)
    lateinit var updateChecker: UpdateChecker
    var permissionHelper: PermissionHelper? = PermissionHelper(this)
    lateinit var presenter: HomePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNavBar = findViewById(R.id.bottom_nav)
        viewPager = findViewById(R.id.view_pager)
        presenter = HomePresenter(this)
        // The presenter fills both of UpdateChecker's constructor roles.
        updateChecker = UpdateChecker(presenter, presenter)
        presenter.setupViewPager()
        presenter.registerVersionCallback()
    }

    override fun onDestroy() {
        super.onDestroy()
        // StateMonitor lives as long as the application, so a listener left in it would keep this
        // presenter and activity reachable.
        StateMonitor.getInstance().unregister(presenter.versionCallback)
    }

    /** Shows the classify tab on the 1-based [gender] with the category that [menu] names. */
    fun switchToClassify(gender: Int, menu: String) {
        bottomNavBar.setCurrentPosition(CLASSIFY_INDEX)
        // Reached through the adapter's lookup, so a classify page restored after recreation gets
        // the call, not the unused prebuilt one.
        pagerAdapter.classifyFragment.selectPage(gender, menu)
    }

    private companion object {
        /**
         * Index of ClassifyFragment in MainPagerAdapter's pages list.
         */
        const val CLASSIFY_INDEX = 2
    }
}

/** The home pages, one per bottom-nav item. */
class MainPagerAdapter(private val activity: FragmentActivity) : FragmentStateAdapter(activity) {

    private val pages = listOf(BookshelfFragment(), BookstoreFragment(), ClassifyFragment(), Fragment(), Fragment())
    val bookshelfFragment get() = shown(0) as BookshelfFragment
    val bookstoreFragment get() = shown(1) as BookstoreFragment
    val classifyFragment get() = shown(2) as ClassifyFragment

    /** The page on screen at [position]: after a recreation the one restored under the adapter's tag "f" + position. */
    private fun shown(position: Int) = activity.supportFragmentManager.findFragmentByTag("f$position") ?: pages[position]

    override fun getItemCount() = pages.size

    /**
     * Returns the prebuilt instance, so each position is tied to one object made with the adapter.
     */
    override fun createFragment(position: Int) = pages[position]
}

/** The bookshelf page: a list of the user's books. */
class BookshelfFragment : Fragment() {

    var userType = 0
        private set

    /**
     * The root view made in onCreateView; requireView throws before it exists or after it is
     * destroyed.
     */
    private val list get() = requireView() as RecyclerView

    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?) =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }

    fun scrollToTop() = list.smoothScrollToPosition(0)

    fun changeUserType(type: Int) {
        userType = type
    }
}

/** Storage permission for the update's download. */
class PermissionHelper(private val activity: Activity) {

    /** Whether it is granted; when the config has [changed], the user is asked again. */
    fun check(changed: Boolean): Boolean {
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return true
        // Asks with request code 1 only when changed; the answer comes later to the activity, so
        // this call still returns false.
        if (changed) activity.requestPermissions(arrayOf(permission), 1)
        return false
    }
}
