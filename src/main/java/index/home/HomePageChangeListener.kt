/*
 * Keeps the bottom navigation bar and HomePresenter.currentTab in step with the ViewPager2 page
 * each time a page becomes selected.
 */
package index.home

import androidx.viewpager2.widget.ViewPager2
import com.lanlatra.novel.modules.index.ui.MainActivity

class HomePageChangeListener(
    private val activity: MainActivity,
    private val presenter: HomePresenter
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        activity.bottomNavBar.setCurrentPosition(position)
        presenter.currentTab = position
    }
}
