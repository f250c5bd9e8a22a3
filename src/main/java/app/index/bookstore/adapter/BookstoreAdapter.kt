/*
 * Builds the rows of a bookstore home list for one gender. The row sequence comes from a typed
 * array of layout resources, and each row's layout id also serves as its view type, which picks
 * the holder class. Assigning bookstoreBean redraws every row. Each holder then reads its own
 * slice (banners, recommendations, heat, classic or new novels) from that shared bean in bind, and
 * skips the work when the slice is unchanged. Novel rows live in nested RecyclerViews whose
 * adapters show fixed placeholder counts until data arrives. Clicks route through ARouter using
 * the adapter's context and gender.
 */
package app.index.bookstore.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.getResourceIdOrThrow
import androidx.core.content.res.use
import androidx.recyclerview.widget.RecyclerView
import app.basic.adapter.BaseViewHolder
import app.basic.adapter.NovelViewHolder
import app.basic.util.CoverImageUtils
import app.basic.util.ListUtils
import app.novel.widget.BannerIndicator
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.widget.Star
import com.lanlatra.novel.modules.index.bean.BookstoreBean
import com.lanlatra.novel.modules.index.widget.RecommendItemContainer
import com.lanlatra.novel.modules_index.R
import com.lanlatra.novel.sharebean.BookStoreColumn
import com.lanlatra.novel.sharebean.BookstoreBanner
import com.lanlatra.novel.sharebean.SimpleNovelBean
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import java.util.Arrays
import skin.SkinObserver

/**
 * 书城列表适配器
 */
internal class BookstoreAdapter(
    private val context: Context,
    private val gender: Int,
    private val classifyJumper: (menu: String) -> Unit,
) : RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * This bean is the shared source for every holder's bind. The setter compares with equals, so
     * assigning the same or an equal bean does not trigger notifyDataSetChanged. Assigning null
     * after data does trigger it, and holders then keep what they already show, because each bind
     * ignores a null slice.
     */
    var bookstoreBean: BookstoreBean? = null
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * These are the section headings for this gender. TitleHolder picks one by index, and an index
     * past the end leaves the heading null.
     */
    private val columns = BookStoreColumn.getColumnItems(gender)

    /**
     * The row layouts are read once, and use recycles the TypedArray afterwards.
     * getResourceIdOrThrow makes construction fail if any entry is not a resource reference. The
     * array order is the on-screen row order.
     */
    private val layoutIds = context.resources.obtainTypedArray(
        R.array.fragment_index_boostore_child_layouts
    ).use { array ->
        (0 until array.length()).map { i ->
            array.getResourceIdOrThrow(i)
        }.toTypedArray()
    }

    /**
     * The row count is fixed by the resource array whether or not bookstoreBean has loaded, so
     * rows show their placeholder content before data arrives.
     */
    override fun getItemCount(): Int {
        return layoutIds.size
    }

    /**
     * Returning the layout id as the view type lets onCreateViewHolder branch on it directly, and
     * lets rows with the same layout reuse each other's holders.
     */
    override fun getItemViewType(position: Int): Int {
        return layoutIds[position]
    }

    /**
     * Both title layouts share TitleHolder. A layout with no branch here still gets a plain
     * BaseViewHolder, so it shows up without any bean data.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            R.layout.item_index_bookstore_child_banner -> {
                BannerHolder(parent, viewType)
            }
            R.layout.item_index_bookstore_child_title_with_more -> {
                TitleHolder(parent, viewType)
            }
            R.layout.item_index_bookstore_child_menu -> {
                MenuHolder(parent, viewType)
            }
            R.layout.item_index_bookstore_child_rv_heat -> {
                HeatHolder(parent, viewType)
            }
            R.layout.item_index_bookstore_child_rv_final -> {
                FinalHolder(parent, viewType)
            }
            R.layout.item_index_bookstore_child_rv_new -> {
                NewHolder(parent, viewType)
            }
            R.layout.item_index_bookstore_child_rv_recommend -> {
                RecommendHolder(parent, viewType)
            }
            R.layout.item_index_bookstore_child_title_with_more_recommend -> {
                TitleHolder(parent, viewType)
            }
            else -> BaseViewHolder(parent, viewType)
        }
    }

    /**
     * Every branch makes the same call, so what a row shows is decided entirely by the holder
     * class chosen in onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        when (holder.itemViewType) {
            R.layout.item_index_bookstore_child_banner -> {
                holder.bind(position)
            }
            R.layout.item_index_bookstore_child_title_with_more -> {
                holder.bind(position)
            }
            R.layout.item_index_bookstore_child_menu -> {
                holder.bind(position)
            }
            R.layout.item_index_bookstore_child_rv_heat -> {
                holder.bind(position)
            }
            R.layout.item_index_bookstore_child_rv_final -> {
                holder.bind(position)
            }
            R.layout.item_index_bookstore_child_rv_new -> {
                holder.bind(position)
            }
            R.layout.item_index_bookstore_child_rv_recommend -> {
                holder.bind(position)
            }
            R.layout.item_index_bookstore_child_title_with_more_recommend -> {
                holder.bind(position)
            }
            else -> {
                holder.bind(position)
            }
        }
    }

    /**
     * Holders get a chance to pause work when scrolled off screen. BannerHolder uses this to stop
     * autoplay, and its bind restarts autoplay when the row is bound again.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.unbind(holder.adapterPosition)
    }

    /**
     * The novel is stored in the item view's tag so that the single shared itemClickListener can
     * recover which book was tapped.
     */
    private fun bindItemClick(holder: NovelViewHolder, novel: SimpleNovelBean) {
        holder.itemView.tag = novel
        holder.setOnClickListener(itemClickListener)
    }

    /**
     * One listener instance serves every novel cell and expects the tag set by bindItemClick; the
     * cast fails on a view whose tag is anything else. The detail page receives both the book id
     * and the whole serialized book.
     */
    private val itemClickListener = View.OnClickListener {
        val book = it.tag as SimpleNovelBean

        ARouter.getInstance()
            .build("/bookstore/book_detail")
            .withString("book_id", book.bookId)
            .withSerializable("book_detail", book)
            .navigation(context)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
    }

    inner class BannerHolder constructor(
        parent: ViewGroup,
        viewType: Int
    ) : BaseViewHolder(parent, viewType) {
        /**
         * The banner is typed to the BookstoreBannerAdapter that bind installs.
         */
        private val bannerView: Banner<BookstoreBanner, BookstoreBannerAdapter> = itemView.findViewById(R.id.banner)
        /**
         * This holds the last banner list installed into the banner, kept to detect content
         * changes across binds.
         */
        private var banners: List<BookstoreBanner>? = null

        override fun bind(position: Int) {
            val banners = bookstoreBean?.banners
            // The arrays are compared element by element, so a new list instance with equal
            // entries does not rebuild the banner. A null bean or null banners falls to the else
            // branch, which only resumes autoplay.
            if (banners != null && !Arrays.equals(banners.toTypedArray(), this.banners?.toTypedArray())) {
                this.banners = banners
                // Each rebuild makes a fresh indicator and registers it with SkinObserver. The
                // observer's callback recolours the selected dot from the current skin and redraws
                // the indicator.
                BannerIndicator(context).also { indicator ->
                    bannerView.setAdapter(BookstoreBannerAdapter(banners)).setIndicator(indicator).start()
                    SkinObserver.observe(indicator, { skin ->
                            val config: IndicatorConfig = indicator.indicatorConfig
                            config.setSelectedColor(skin.getColor(5))
                            indicator.invalidate()
                    }, true)
                }
            } else {
                bannerView.start()
            }
        }

        /**
         * The current page is re-selected without animation, but only once banners have been
         * installed. Autoplay is then stopped so an off-screen banner does not keep scrolling.
         */
        override fun unbind(position: Int) {
            if (banners != null) {
                bannerView.setCurrentItem(bannerView.currentItem, false)
            }
            bannerView.stop()
        }
    }

    inner class RecommendHolder(parent: ViewGroup, viewType: Int) :
        BaseViewHolder(parent, viewType) {
        /**
         * Each row of this inner list holds two novels side by side, so row positions map to pairs
         * of entries in recommends.
         */
        private val recommendAdapter = object : RecyclerView.Adapter<BaseViewHolder>() {

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): BaseViewHolder {
                // viewType is ignored and every row uses the same layout. That layout's root must
                // be a RecommendItemContainer for the cast in onBindViewHolder to succeed.
                return BaseViewHolder(
                    parent,
                    R.layout.item_index_bookstore_recommend
                )
            }

            override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
                val recommends = recommends
                if (recommends.isNullOrEmpty()) return

                (holder.itemView as RecommendItemContainer).run {
                    // For example, row 1 takes entries 2 and 3. With an odd count, the last row
                    // gets a null second item from getOrNull.
                    val index = position * 2
                    bindItems(ListUtils.getOrNull(recommends, index), ListUtils.getOrNull(recommends, index + 1))
                    setOnItemClickListener(itemClickListener)
                }
            }

            override fun getItemCount(): Int {
                val recommends = recommends
                return if (recommends.isNullOrEmpty()) {
                    // Four placeholder rows are shown while there is no data. onBindViewHolder
                    // returns early for them, leaving the layout's default look.
                    4
                } else {
                    val size = recommends.size
                    // The count rounds up to pairs: 5 recommendations give 5 / 2 + 1 = 3 rows, and
                    // 6 give 3 rows.
                    if (size % 2 == 0) size / 2 else (size / 2 + 1)
                }
            }
        }

        init {
            (findView(R.id.rv_recommend) as RecyclerView).adapter = recommendAdapter
        }

        /**
         * The list is written only by bind and read by the nested adapter each time it counts or
         * binds rows.
         */
        var recommends: List<SimpleNovelBean>? = null
            private set


        override fun bind(position: Int) {
            val recommends = bookstoreBean?.recommendsNovel
            // List equality compares elements, so only a changed, non-null list refreshes the
            // inner adapter. A null slice keeps what is already shown.
            if (recommends != null && this.recommends != recommends) {
                this.recommends = recommends
                recommendAdapter.notifyDataSetChanged()
            }
        }
    }

    inner class HeatHolder(parent: ViewGroup, viewType: Int) : BaseViewHolder(parent, viewType) {
        private val heatRecycler = findView(R.id.rv_heat) as RecyclerView

        private val heatAdapter = object : RecyclerView.Adapter<NovelViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NovelViewHolder {
                // The view type returned by getItemViewType is a layout id and is inflated
                // directly.
                return NovelViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))
            }

            override fun getItemViewType(position: Int): Int {
                return R.layout.item_index_bookstore_heat
            }

            override fun onBindViewHolder(holder: NovelViewHolder, position: Int) {
                // With no data yet, the six placeholder cells are left unbound.
                val heatNovels = heatNovels ?: return
                val novel = ListUtils.getOrNull(heatNovels, position) ?: return
                holder.setText(R.id.tv_name, novel.bookName)
                holder.setText(R.id.tv_author, novel.authorName)
                holder.setImage(R.id.iv_cover, novel.cover) {
                    CoverImageUtils.applyCoverOptions(this, context)
                }
                // The star mark is half the score, so a score of 9 gives 4.5 stars, while the text
                // shows the raw score.
                holder.getView<Star>(R.id.star).setMark(novel.score / 2f)
                holder.setText(R.id.tv_score, context.getString(R.string.n_score, novel.score.toString()))
                bindItemClick(holder, novel)
            }

            override fun getItemCount(): Int {
                val heatNovels = heatNovels
                // An empty list counts the same as null and also gives six placeholder cells.
                return if (heatNovels.isNullOrEmpty()) 6 else heatNovels.size
            }
        }

        init {
            heatRecycler.adapter = heatAdapter
        }


        var heatNovels: List<SimpleNovelBean>? = null
            private set


        /**
         * The inner list refreshes only when heatNovel is non-null and differs by equality from
         * the list already shown.
         */
        override fun bind(position: Int) {
            val heatList = bookstoreBean?.heatNovel
            if (heatList != null && heatNovels != heatList) {
                heatNovels = heatList
                heatAdapter.notifyDataSetChanged()
            }
        }
    }

    inner class FinalHolder(parent: ViewGroup, viewType: Int) :
        BaseViewHolder(parent, viewType) {
        private val finalRecycler = findView(R.id.rv_final) as RecyclerView

        private val finalAdapter = object : RecyclerView.Adapter<NovelViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NovelViewHolder {
                return NovelViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))
            }

            override fun getItemViewType(position: Int): Int {
                return R.layout.item_index_bookstore_final
            }

            override fun onBindViewHolder(holder: NovelViewHolder, position: Int) {
                val finalNovels = finalNovels ?: return
                val novel = ListUtils.getOrNull(finalNovels, position) ?: return
                holder.setText(R.id.tv_name, novel.bookName)
                holder.setText(R.id.tv_intro, novel.intro)
                holder.setImage(R.id.iv_cover, novel.cover) {
                    CoverImageUtils.applyCoverOptions(this, context)
                }
                holder.setText(R.id.tv_score, context.getString(R.string.n_score, novel.score.toString()))
                bindItemClick(holder, novel)
            }

            override fun getItemCount(): Int {
                val finalNovels = finalNovels
                // A null or empty list gives four placeholder cells, each left unbound by
                // onBindViewHolder.
                return if (finalNovels.isNullOrEmpty()) 4 else finalNovels.size
            }
        }

        init {
            finalRecycler.adapter = finalAdapter
        }


        var finalNovels: List<SimpleNovelBean>? = null
            private set


        override fun bind(position: Int) {
            // This row is fed from classicNovel and uses the same change check as the other novel
            // rows.
            val finalList = bookstoreBean?.classicNovel
            if (finalList != null && finalNovels != finalList) {
                finalNovels = finalList
                finalAdapter.notifyDataSetChanged()
            }
        }
    }

    inner class NewHolder(parent: ViewGroup, viewType: Int) : BaseViewHolder(parent, viewType) {
        private val newRecycler = findView(R.id.rv_new) as RecyclerView

        private val newAdapter = object : RecyclerView.Adapter<NovelViewHolder>() {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NovelViewHolder {
                return NovelViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false))
            }

            override fun getItemViewType(position: Int): Int {
                return R.layout.item_index_bookstore_new_grid
            }

            override fun onBindViewHolder(holder: NovelViewHolder, position: Int) {
                val newNovels = newNovels ?: return
                val novel = ListUtils.getOrNull(newNovels, position) ?: return
                holder.setText(R.id.tv_name, novel.bookName)
                holder.setImage(R.id.iv_cover, novel.cover) {
                    CoverImageUtils.applyCoverOptions(this, context)
                }
                holder.setText(R.id.tv_intro, novel.intro)
                holder.setText(R.id.tv_author, novel.authorName)
                bindItemClick(holder, novel)
            }

            override fun getItemCount(): Int {
                val newNovels = newNovels
                // A null or empty list gives six placeholders; otherwise there is one grid cell
                // per novel.
                return if (newNovels.isNullOrEmpty()) 6 else newNovels.size
            }
        }

        init {
            newRecycler.adapter = newAdapter
        }


        var newNovels: List<SimpleNovelBean>? = null
            private set


        override fun bind(position: Int) {
            val newList = bookstoreBean?.newNovel
            if (newList != null && newNovels != newList) {
                newNovels = newList
                newAdapter.notifyDataSetChanged()
            }
        }
    }

    inner class MenuHolder(parent: ViewGroup, viewType: Int) : BaseViewHolder(parent, viewType),
        View.OnClickListener {

        /**
         * This holder becomes the listener for each given view id, so onClick dispatches on the
         * clicked view's id.
         */
        fun setClickListeners(vararg ids: Int) {
            for (id in ids) {
                findView(id).setOnClickListener(this)
            }
        }

        override fun bind(position: Int) {
            // Listeners are set on every bind. setOnClickListener replaces the previous listener
            // rather than adding another one.
            setClickListeners(R.id.tv_recommend, R.id.tv_new, R.id.tv_final, R.id.tv_ranking)
        }

        /**
         * The ranking entry is handed back to the owner through classifyJumper. The other entries
         * open list pages with gender attached: the recommend list at index 0, and the new list
         * through the is_new_novel flag. Any other id does nothing.
         */
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_ranking -> {
                    classifyJumper("popularity")
                }
                R.id.tv_recommend -> {
                    ARouter.getInstance().build("/bookstore/book_by_order_list")
                        .withInt("index", 0)
                        .withInt("gender", gender)
                        .navigation(context)
                }
                R.id.tv_new -> {
                    ARouter.getInstance().build("/bookstore/book_by_order_list")
                        .withBoolean("is_new_novel", true)
                        .withInt("gender", gender)
                        .navigation(context)
                }
                R.id.tv_final -> {
                    ARouter.getInstance().build("/bookstore/book_final")
                        .withInt("gender", gender)
                        .navigation(context)
                }
            }
        }
    }


    inner class TitleHolder(parent: ViewGroup, viewType: Int) : BaseViewHolder(parent, viewType) {
        /**
         * This is the adapter position of the last bind, so rebinding at the same position skips
         * the lookup and the listener setup.
         */
        private var lastPosition = -1
        private val titleView = findView(R.id.tv_title) as TextView
        private val moreView = findView(R.id.tv_more) as TextView

        override fun bind(position: Int) {
            if (lastPosition == position) return
            // Map the title row's adapter position to its column index
            val index = when (position) {
                // For example, a title at position 6 shows column 2 and opens the order list at
                // index 2. Any other position, including the first title row, uses column 0.
                4 -> 1
                6 -> 2
                8 -> 3
                else -> 0
            }
            // getOrNull may give null when columns is shorter than the index, and a null heading
            // clears the title text.
            val title = ListUtils.getOrNull(columns, index)
            titleView.text= title?.name
            // The captured index is the same one used for the heading, so the more link opens the
            // list for the column shown.
            moreView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    ARouter.getInstance().build("/bookstore/book_by_order_list")
                        .withInt("index", index)
                        .withInt("gender", gender)
                        .navigation(context)
                }
            })
            lastPosition = position
        }
    }
}
