/*
 * Drives the classification screen: showClassify receives the classify data, fills the category,
 * ranking menu and heat tag lists, builds the heat rows and picks a ranking menu whose novels it
 * then loads. Novel pages come back through showNovelList, which appends them and advances the
 * shared page counter that loadBooks sends with the next request. currentMenuId and page are the
 * state shared by these two paths, and onInit must have attached the adapters and listeners before
 * any data arrives. Three left tabs switch which of three content groups is visible, independent
 * of the loaded data.
 */
package bookstore.classify

import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.reader.common.adapter.BaseListAdapter
import app.basic.adapter.NovelViewHolder
import app.basic.util.CoverImageUtils
import app.basic.util.ListUtils
import basic.presenter.BasePresenter
import app.reader.novel.modules.bookstore.adapter.NovelAdapter
import app.reader.novel.modules.bookstore.contract.ClassifyContract
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.novel.modules.bookstore.bean.BookStoreClassifyData
import com.lanlatra.novel.modules.bookstore.bean.BookStoreClassifyMenu
import com.lanlatra.novel.modules.bookstore.bean.CategoryTag
import com.lanlatra.novel.modules.bookstore.bean.HeatTag
import com.lanlatra.novel.modules_bookstore.R
import com.lanlatra.novel.sharebean.SimpleNovelBean

/**
 * 分类的presenter
 **/
class ClassifyPresenter(fragment: ClassifyFragment, private val gender: Int?) : BasePresenter<ClassifyFragment>(fragment),
    ClassifyContract {

    /**
     * All four adapters share one item layout.
     */
    private val categoryAdapter = CategoryTagAdapter(
        R.layout.item_book_heat_tag3,
        this
    )

    private val rankMenuAdapter = RankMenuAdapter(
        R.layout.item_book_heat_tag3,
        this
    )

    /**
     * Indexed by ranking menu position in RankMenuAdapter, so these seven images cover positions 0
     * to 6.
     */
    private val maleRankImages = arrayListOf(
        R.drawable.ic_classify_rank_male1,
        R.drawable.ic_classify_rank_male2,
        R.drawable.ic_classify_rank_male3,
        R.drawable.ic_classify_rank_male4,
        R.drawable.ic_classify_rank_male5,
        R.drawable.ic_classify_rank_male6,
        R.drawable.ic_classify_rank_male7
    )

    /**
     * Gender 2 selects the female images; null or any other value selects the male ones.
     */
    private fun rankImages(): ArrayList<Int> {
        return if (gender == 2) {
            femaleRankImages
        } else {
            maleRankImages
        }
    }

    private val femaleRankImages = arrayListOf(
        R.drawable.ic_classify_rank_female1,
        R.drawable.ic_classify_rank_female2,
        R.drawable.ic_classify_rank_female3,
        R.drawable.ic_classify_rank_female4,
        R.drawable.ic_classify_rank_female5,
        R.drawable.ic_classify_rank_female6,
        R.drawable.ic_classify_rank_female7
    )

    private val heatTagAdapter = HeatTagAdapter(
        R.layout.item_book_heat_tag3,
        this
    )

    /**
     * Public so the heatInner extension can add rows to it.
     */
    val heatInnerAdapter: BaseListAdapter<HeatBookItem> = HeatInnerAdapter(
        R.layout.item_book_heat_tag_inner,
        this
    )

    private val novelAdapter = NovelAdapter()

    /**
     * 1-based page of the novel list; reset to 1 on refresh and incremented only after a full page
     * arrives.
     */
    private var page = 1

    /**
     * Ranking menu whose novels are listed; set once from the first ranking menu and kept across
     * later classify reloads.
     */
    private var currentMenuId: String? = null

    /**
     * The category retry reloads the whole classify data, while the novel retry only refreshes the
     * novel list.
     */
    override fun onInit() {
        bindTabs()
        with(view) {
            categoryRecycler.adapter = categoryAdapter
            rankMenuRecycler.adapter = rankMenuAdapter
            heatTagRecycler.adapter = heatTagAdapter
            heatInnerRecycler.adapter = heatInnerAdapter
            categoryState.setRetryOnClickListener {
                onRetry()
            }
            novelRecycler.adapter = novelAdapter
            novelState.setRetryOnClickListener {
                loadBooks(true)
            }
        }

        novelAdapter.setOnLoadMoreListener {
            loadBooks(false)
        }

        // A null gender falls back to 1 here, as in every other request this class makes.
        bindClick(R.id.tv_heat_tag_more) {
            ARouter
                .getInstance()
                .build("/bookstore/heat_tag")
                .withInt("gender", gender ?: 1)
                .navigation(view.context)
        }

        bindClick(R.id.tv_category_tag_more) {
        }
    }

    /**
     * Paired by index: tab i shows tabContents[i], so both lists must keep the same order and
     * length.
     */
    private val leftTabs = ArrayList<ViewGroup>()
    private val tabContents = ArrayList<ViewGroup>()

    private fun bindTabs() {
        with(leftTabs) {
            add(view.leftTab1)
            add(view.leftTab2)
            add(view.leftTab3)
        }
        with(tabContents) {
            add(view.tabContent1)
            add(view.tabContent2)
            add(view.tabContent3)
        }

        // Each tab carries its own index as its tag, so one listener shape serves all three tabs.
        for ((index, tab) in leftTabs.withIndex()) {
            tab.tag = index
            tab.setOnClickListener {
                selectTab(it.tag as Int)
            }
        }
        // A saved tab index is used once and then cleared, so later calls start on tab 0; for
        // example savedMenuId 2 selects the third tab and leaves savedMenuId null.
        var current = view.savedMenuId
        if (current != null) {
            view.savedMenuId= null
        } else {
            current = 0
        }
        selectTab(current)
    }

    /**
     * For an index in 0..2 exactly one tab is selected and only its content is visible; any other
     * index deselects and hides all of them.
     */
    fun selectTab(index: Int) {
        for ((i, tab) in leftTabs.withIndex()) {
            tab.isSelected = i == index
            Log.d("isSelected--",tab.isSelected.toString())
            val vg = tabContents[i]
            vg.visibility = if (tab.isSelected) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Requires currentMenuId to be set. A refresh goes back to page 1, resets the load-more footer
     * and empties the list before requesting; otherwise the current page is requested and appended
     * later by showNovelList.
     */
    private fun loadBooks(refresh: Boolean) {
        if (refresh) {
            view.novelState.showLoading()
            page = 1
            novelAdapter.loadMore().reset()
            novelAdapter.clear()
        }
        // The page size of 20 matches the full-page check in showNovelList.
        view.novelPresenter.loadNovels(
            gender ?: 1,
            currentMenuId!!,
            page,
            20
        )
    }

    /**
     * A null or unsuccessful result shows the category error state, whose retry calls onRetry.
     */
    override fun showClassify(data: BookStoreClassifyData?) {
        if (data?.isSuccess != true) {
            view.categoryState.showError()
            return
        }
        view.categoryState.showContent()
        with(data) {
            val list = categoryTags
            if (list.size > 6) {
                categoryAdapter.setData(list)
            } else {
                categoryAdapter.setData(data.categoryTags)
            }
            rankMenuAdapter.setData(rankingMenus)
            heatTagAdapter.setData(bookTags)
            // Starts the per-tag novel loads that fill heatInnerAdapter.
            heatInner(bookTags)
            // The local copy lets a previously chosen menu survive a reload; only when none was
            // chosen is the first ranking menu taken.
            var currentMenuId = currentMenuId
            if (currentMenuId == null) {
                val first = ListUtils.getOrNull(rankingMenus, 0)
                this@ClassifyPresenter.currentMenuId = first?.id
                currentMenuId = this@ClassifyPresenter.currentMenuId
            }
            // With no ranking menu id the novel list is never requested, which also keeps
            // loadBooks from running without an id.
            if (currentMenuId == null){
                return
            }
            loadBooks(true)
        }
    }

    /**
     * A non-null list is a successful page and is appended. A page of 20 or more items advances
     * page and leaves load-more active; a shorter page shows the empty state if nothing is listed
     * at all, otherwise it ends paging. For example 20 items on page 1 move page to 2, and 7 items
     * on the next request end paging.
     */
    override fun showNovelList(list: List<SimpleNovelBean>?, refresh: Boolean) {
        if (list != null) {
            view.novelState.showContent()
            novelAdapter.addData(list)
            if (list.isNotEmpty() && list.size >= 20) {
                page++
                novelAdapter.loadMore().loading()
            } else if (novelAdapter.isEmpty()) {
                view.novelState.showEmpty()
            } else {
                novelAdapter.loadMore().noMore()
            }
        } else {
            // A null list is a failed request: with nothing shown the full error state appears,
            // otherwise only the footer shows an error and loaded items stay.
            if (novelAdapter.isEmpty()) {
                view.novelState.showError()
            } else {
                novelAdapter.loadMore().error()
            }
        }
    }

    /**
     * Reloads the classify data, which arrives again through showClassify.
     */
    override fun onRetry() {
        view.novelPresenter.loadClassify(gender ?: 1)
    }

    /**
     * Shows each category's cover and name; a click opens the category page with the whole tag
     * passed as a serializable extra.
     */
    private class CategoryTagAdapter(
        private val layoutRes: Int, private val presenter: ClassifyPresenter
    ) : BaseListAdapter<CategoryTag>() {

        override fun getLayoutId(position: Int): Int {
            return layoutRes
        }

        override fun convert(holder: NovelViewHolder, position: Int, item: CategoryTag?) {
            checkNotNull(item)
            holder.setImage(R.id.iv_cover, item.cover) {
                CoverImageUtils.applyCoverOptions(this, presenter.context)
            }
            holder.setText(R.id.tv_name, item.name)
            holder.setOnItemClick {
                ARouter
                    .getInstance()
                    .build("/bookstore/book_category")
                    .withSerializable("category", item)
                    .navigation(presenter.context)
            }
        }
    }

    /**
     * Shows ranking menu titles with a position-based image; a click opens the ranking list,
     * passing the menu id as the order.
     */
    private class RankMenuAdapter(
        private val layoutRes: Int, private val presenter: ClassifyPresenter
    ) : BaseListAdapter<BookStoreClassifyMenu>() {

        override fun getLayoutId(position: Int): Int {
            return layoutRes
        }

        override fun convert(holder: NovelViewHolder, index: Int, item: BookStoreClassifyMenu?) {
            checkNotNull(item)
            holder.setText(R.id.tv_name, item.title)
            holder.setImageResource(R.id.iv_cover, presenter.rankImages()[index])
            // Before any menu is chosen, position 0 is highlighted, matching the first menu that
            // showClassify picks.
            val isSelected = if (index == 0 && presenter.currentMenuId == null) {
                true
            } else {
                presenter.currentMenuId == item.id
            }
            holder.setSelected(R.id.tv_name, isSelected)
            holder.setOnClickListener {
                ARouter
                    .getInstance()
                    .build("/bookstore/book_ranking_list")
                    .withInt("gender", presenter.gender ?: 1)
                    .withString("order", item.id)
                    .withString("title", item.title)
                    .navigation(presenter.context)
            }
        }

    }

    /**
     * Shows each heat tag's cover and name; a click opens that tag's book list by name and id.
     */
    private class HeatTagAdapter(
        private val layoutRes: Int, private val presenter: ClassifyPresenter
    ) : BaseListAdapter<HeatTag>() {

        override fun getLayoutId(position: Int): Int {
            return layoutRes
        }

        override fun convert(holder: NovelViewHolder, position: Int, item: HeatTag?) {
            checkNotNull(item)
            holder.setImage(R.id.iv_cover, item.cover) {
                CoverImageUtils.applyCoverOptions(this, presenter.context)
            }
            holder.setText(R.id.tv_name, item.name)
            holder.setOnItemClick {
                ARouter
                    .getInstance()
                    .build("/bookstore/tag_book_list")
                    .withString("title", item.name)
                    .withString("tag_id", item.id)
                    .navigation(presenter.context)
            }
        }

    }

    /**
     * One row per tag with up to three book covers; a click opens the same tag book list as
     * HeatTagAdapter.
     */
    private class HeatInnerAdapter(
        private val layoutRes: Int, private val presenter: ClassifyPresenter
    ) : BaseListAdapter<HeatBookItem>() {

        override fun getLayoutId(position: Int): Int {
            return layoutRes
        }

        override fun convert(holder: NovelViewHolder, position: Int, item: HeatBookItem?) {
            checkNotNull(item)
            holder.setText(R.id.tv_name, item.tag.name)
            val ids = listOf(R.id.iv_cover1, R.id.iv_cover2, R.id.iv_cover3)
            // At most three covers, one per slot. With fewer books, the later slots are cleared.
            for ((index, id) in ids.withIndex()) {
                holder.setImage(id, item.books.getOrNull(index)?.cover) { CoverImageUtils.applyCoverOptions(this, presenter.context) }
            }
            holder.setOnItemClick {
                ARouter
                    .getInstance()
                    .build("/bookstore/tag_book_list")
                    .withString("title", item.tag.name)
                    .withString("tag_id", item.tag.id)
                    .navigation(presenter.context)
            }
        }

    }
}
