/*
 * Builds a bottom bar from the items added before initialize, inflating one view per item in
 * order, so a child's index is its item's position. Selection is kept as that index.
 * setCurrentPosition stores it, refresh swaps each view's icon and selected state, and then the
 * listener hears the new index. Badges are found by the same index among the child views, so they
 * need initialize to have run.
 */
package com.lanlatra.novel.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import basic.presenter.BasePresenter
import com.lanlatra.novel.modules_index.R

/** The home's bottom navigation: one item a page, the current one checked, with badges. */
class BottomNavBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val items = ArrayList<Item>()
    /**
     * A value of -1 checks no item until a position is set.
     */
    private var current = -1
    private var listener: ((Int) -> Unit)? = null

    fun addItem(item: Item) = apply { items.add(item) }

    /** Makes the items' views; a tap runs the item's own listener, else selects it. */
    fun initialize() {
        // Clears the earlier views, so a second call does not duplicate the items.
        removeAllViews()
        items.forEachIndexed { position, item ->
            val view = LayoutInflater.from(context).inflate(R.layout.item_bottom_nav, this, false)
            view.findViewById<TextView>(R.id.tv_title).text = item.title
            // An item's own listener replaces selection entirely; only items without one change
            // the checked position.
            view.setOnClickListener { item.onClick?.onClick(it) ?: setCurrentPosition(position) }
            addView(view)
        }
        refresh()
    }

    /** Checks item [position]; when that changes the selection, the listener hears of it. */
    fun setCurrentPosition(position: Int) {
        // A tap on the already checked item is ignored, so the listener fires only on a real
        // change.
        if (position == current) return
        current = position
        refresh()
        listener?.invoke(position)
    }

    /**
     * A positive count shows its number; zero or less leaves the badge visible with empty text.
     */
    fun showBadge(position: Int, count: Int) = badge(position).run {
        text = if (count > 0) count.toString() else ""
        visibility = View.VISIBLE
    }

    fun hideBadge(position: Int) {
        badge(position).visibility = View.GONE
    }

    fun setOnSelectedChangedListener(listener: (position: Int) -> Unit) {
        this.listener = listener
    }

    private fun badge(position: Int): TextView = getChildAt(position).findViewById(R.id.tv_badge)

    private fun refresh() = items.forEachIndexed { position, item ->
        val view = getChildAt(position) ?: return
        view.isSelected = position == current
        view.findViewById<ImageView>(R.id.iv_icon).setImageResource(if (view.isSelected) item.checkedIcon else item.normalIcon)
    }

    class Item(presenter: BasePresenter<*>) {
        private val context = presenter.context
        internal var title: CharSequence? = null
        internal var normalIcon = 0
        internal var checkedIcon = 0
        internal var onClick: View.OnClickListener? = null

        fun setIcon(normal: Int, checked: Int) {
            normalIcon = normal
            checkedIcon = checked
        }

        fun setTitle(res: Int) {
            title = context.getString(res)
        }

        fun setOnClickListener(listener: View.OnClickListener) {
            onClick = listener
        }
    }
}
