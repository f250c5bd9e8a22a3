/*
 * Keeps a list adapter's items plus an optional footer row driven by a small paging state machine.
 * setData, add and addData change the items and refresh the whole list; LoadMore's state decides
 * whether the footer exists and what it says. Binding the footer in LOADING asks the listener
 * once, and every state change clears that once-flag.
 */
package app.reader.common.adapter

import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.basic.adapter.NovelViewHolder

/**
 * A list of items, each bound by [convert] into [getLayoutId]. With a load-more listener set, a
 * footer after the items shows the paging state; when it shows while loading, the listener is
 * asked for the next page once, and on error a tap on it asks again.
 */
abstract class BaseListAdapter<T> : RecyclerView.Adapter<NovelViewHolder>() {

    private val items = ArrayList<T>()
    private val loadMore = LoadMore()
    private var onLoadMore: (() -> Unit)? = null

    abstract fun getLayoutId(position: Int): Int

    abstract fun convert(holder: NovelViewHolder, position: Int, item: T?)

    fun setData(list: List<T>?) {
        items.clear()
        list?.let(items::addAll)
        notifyDataSetChanged()
    }

    fun add(item: T) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun addData(list: List<T>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clear() = setData(null)

    fun isEmpty() = items.isEmpty()

    fun loadMore() = loadMore

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMore = listener
    }

    /**
     * E.g. ten items in LOADING with a listener give eleven rows; in RESET they give ten, and an
     * empty list never shows a footer.
     */
    private fun hasFooter() = onLoadMore != null && items.isNotEmpty() && loadMore.state != RESET

    override fun getItemCount() = items.size + if (hasFooter()) 1 else 0

    /**
     * View type -1 marks the footer; every other type is the layout id that onCreateViewHolder
     * inflates.
     */
    override fun getItemViewType(position: Int) = if (position < items.size) getLayoutId(position) else FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NovelViewHolder(
        if (viewType == FOOTER) TextView(parent.context).apply { gravity = Gravity.CENTER; minHeight = 120 }
        else LayoutInflater.from(parent.context).inflate(viewType, parent, false)
    )

    override fun onBindViewHolder(holder: NovelViewHolder, position: Int) {
        if (position < items.size) {
            convert(holder, position, items[position])
            return
        }
        val footer = holder.itemView as TextView
        footer.text = loadMore.text()
        // A tap acts only in ERROR: loading() refreshes the list, and the rebound footer then
        // sends the request.
        footer.setOnClickListener {
            if (loadMore.state == ERROR) loadMore.loading()
        }
        if (loadMore.state == LOADING && !loadMore.requested) {
            loadMore.requested = true
            // Posted so the listener runs after this bind returns and can change the adapter
            // without doing so mid-bind.
            footer.post { onLoadMore?.invoke() }
        }
    }

    inner class LoadMore {
        internal var state = RESET
        internal var requested = false

        fun reset() = set(RESET)

        fun loading() = set(LOADING)

        fun noMore() = set(NO_MORE)

        fun error() = set(ERROR)

        internal fun text() = when (state) {
            LOADING -> "加载中…"
            NO_MORE -> "没有更多了"
            else -> "加载失败，点击重试"
        }

        /**
         * Clearing requested lets the next LOADING ask again; the full refresh adds or removes the
         * footer.
         */
        private fun set(state: Int) {
            this.state = state
            requested = false
            notifyDataSetChanged()
        }
    }

    private companion object {
        const val FOOTER = -1
        const val RESET = 0
        const val LOADING = 1
        const val NO_MORE = 2
        const val ERROR = 3
    }
}
