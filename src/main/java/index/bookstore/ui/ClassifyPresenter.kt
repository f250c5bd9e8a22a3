/*
 * Wires the classify screen: the pager adapter, a ReadingPref listener, an indicator bound to the
 * pager, a navigator built from genders, the search button, and a toggle between the two pages. As
 * in the tab presenter, a change of the female preference reverses genders and the page order. It
 * then returns the pager to page 0.
 */
package index.bookstore.ui

import android.view.View
import basic.pref.PrefManager
import basic.presenter.BasePresenter
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.novel.modules_index.R
import com.lanlatra.novel.sharebean.ReadingPref
import index.widget.bindIndicator
import index.widget.createNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import skin.SkinObserver

class ClassifyPresenter(private val fragment: ClassifyFragment) : BasePresenter<ClassifyFragment>(fragment),
    PrefManager.PrefListener<ReadingPref> {

    private var isFemaleSelected = false

    /**
     * Tab labels, male first, reversed in place when the preference flips. The pager callback
     * indexes this list by position.
     */
    private val genders = ArrayList<String>().apply {
        add("男生")
        add("女生")
    }

    private var navigator: CommonNavigator? = null

    override fun initView() {
        view.getViewPager().adapter = view.getPagerAdapter()

        PrefManager.getInstance().register(ReadingPref::class.java, this, true)

        val indicator = view.getIndicator()

        bindIndicator(indicator, view.getViewPager()) {
            // Keeps the toggle's label in step with the page, so position i shows genders[i].
            view.getIndicatorText().text = genders[it]
        }

        navigator = createNavigator(indicator, genders) {
            fragment.getViewPager().currentItem = it
        }

        view.findView(R.id.iv_search).setOnClickListener(SearchClickListener(view))

        view.getIndicator2().setOnClickListener {
            // Flips between the two pages: from page 1 to page 0, and from any other position to
            // page 1.
            fragment.getViewPager().currentItem = if (fragment.getViewPager().currentItem == 1) {
                0
            } else {
                1
            }
        }

        SkinObserver.observe(this, { navigator?.adapter?.notifyDataSetChanged() }, false)
    }

    fun unregisterPref() {
        PrefManager.getInstance().unregister(ReadingPref::class.java, this)
    }

    override fun onReadingPrefChanged(value: ReadingPref?) {
        val isFemaleSelected = value?.sex == 2
        view.getPagerAdapter().setFemaleFirst(isFemaleSelected)

        if (this.isFemaleSelected != isFemaleSelected) {
            this.isFemaleSelected = isFemaleSelected

            genders.reverse()
            navigator?.notifyDataSetChanged()
            // Returns to the first page after the reorder.
            view.getViewPager().currentItem = 0
        }
    }

    private class SearchClickListener(private val fragment: ClassifyFragment) : View.OnClickListener {
        override fun onClick(v: View?) {
            ARouter.getInstance().build("/search/my_search").navigation(fragment.context)
        }
    }
}
