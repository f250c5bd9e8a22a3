package bookstore.classify

import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.api.service.FragmentProvider
import app.reader.common.widget.StateView
import app.reader.novel.modules.bookstore.contract.ClassifyContract
import basic.ui.BaseFragment
import basic.util.simpleLazy
import com.lanlatra.novel.modules.bookstore.bean.BookStoreClassifyData
import com.lanlatra.novel.modules.bookstore.bean.HeatTag
import com.lanlatra.novel.modules_bookstore.R
import com.lanlatra.novel.sharebean.SimpleNovelBean
import com.lanlatra.repository.NovelApi
import viewbinder.bindView

/** A heat tag's row: the tag and its first books. */
class HeatBookItem(val tag: HeatTag, val books: List<SimpleNovelBean>)

/** The classify page of one gender: categories, rankings with their novels, and heat tags. */
class ClassifyFragment : BaseFragment(R.layout.fragment_bookstore_classify) {

    val categoryRecycler: RecyclerView by bindView(R.id.rv_category)
    val rankMenuRecycler: RecyclerView by bindView(R.id.rv_rank_menu)
    val heatTagRecycler: RecyclerView by bindView(R.id.rv_heat_tag)
    val heatInnerRecycler: RecyclerView by bindView(R.id.rv_heat_inner)
    val novelRecycler: RecyclerView by bindView(R.id.rv_novel)
    val categoryState: StateView by bindView(R.id.state_category)
    val novelState: StateView by bindView(R.id.state_novel)
    val leftTab1: ViewGroup by bindView(R.id.left_tab1)
    val leftTab2: ViewGroup by bindView(R.id.left_tab2)
    val leftTab3: ViewGroup by bindView(R.id.left_tab3)
    val tabContent1: ViewGroup by bindView(R.id.tab_content1)
    val tabContent2: ViewGroup by bindView(R.id.tab_content2)
    val tabContent3: ViewGroup by bindView(R.id.tab_content3)

    /** A left tab chosen before the presenter binds; it is used once, then cleared. */
    var savedMenuId: Int? = null

    val gender by simpleLazy { arguments?.getInt("gender") ?: 1 }

    var presenter: ClassifyPresenter? = null
        private set

    val novelPresenter by simpleLazy { NovelPresenter(this) }

    override fun initViews() {
        presenter = ClassifyPresenter(this, gender).apply { onInit() }
        categoryState.showLoading()
        novelPresenter.loadClassify(gender)
    }

    companion object {
        fun newInstance(gender: Int) = ClassifyFragment().apply {
            arguments = Bundle().apply { putInt("gender", gender) }
        }
    }
}

/** Loads the classify page's data from the API and reports it to the page's presenter while its views exist. */
class NovelPresenter(private val page: ClassifyFragment) {

    private val contract: ClassifyContract get() = checkNotNull(page.presenter)

    private inline fun <reified T> load(path: String, crossinline onLoaded: (T?) -> Unit) =
        NovelApi.get<T>(path) { if (page.isViewInitialized()) onLoaded(it) }

    fun loadClassify(gender: Int) {
        load<BookStoreClassifyData>("classify?gender=$gender") { contract.showClassify(it) }
    }

    fun loadNovels(gender: Int, menuId: String, page: Int, size: Int) {
        load<List<SimpleNovelBean>>("novels?gender=$gender&menu=$menuId&page=$page&size=$size") {
            contract.showNovelList(it, page == 1)
        }
    }

    /** Hands [onLoaded] the page's books (null when the load failed) and whether it is the first page. */
    fun loadTagNovels(tagId: String?, page: Int, onLoaded: (List<SimpleNovelBean>?, Boolean) -> Unit) {
        load<List<SimpleNovelBean>>("tag?id=$tagId&page=$page") { onLoaded(it, page == 1) }
    }
}

/** Page i of the classify tab is the classify page of gender i + 1. */
class ClassifyFragmentProvider : FragmentProvider {

    override fun getFragment(position: Int): Fragment = ClassifyFragment.newInstance(position + 1)

    /** [text] names a left tab: "category", "popularity" (the rankings) or "tag". */
    override fun selectCategory(fragment: Fragment, text: String) {
        val index = TABS.indexOf(text).takeIf { it >= 0 } ?: return
        val page = fragment as ClassifyFragment
        page.presenter?.selectTab(index) ?: run { page.savedMenuId = index }
    }

    private companion object {
        val TABS = listOf("category", "popularity", "tag")
    }
}
