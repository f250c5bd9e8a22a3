/*
 * Keeps its own copy of the items and one selected index, and marks a bound view selected when its
 * position matches. Subclasses supply the layout and react in onItemSelected. Any view wired to
 * the shared click listener must hold its Int position as its tag, because the listener casts that
 * tag to find the tapped item.
 */
package core.lib.reader.ui.view.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.basic.adapter.NovelViewHolder

/**
 * A grid of [spanCount] columns [spacing] pixels apart, with one selected item. A view given
 * [getItemClickListener] carries its position as its tag; a tap selects that position.
 */
abstract class SelectableAdapter<T>(private val spanCount: Int, private val spacing: Int) :
    RecyclerView.Adapter<NovelViewHolder>() {

    private val items = ArrayList<T>()
    /**
     * NO_POSITION means nothing is selected, so no bound view is marked.
     */
    private var selectedPosition = RecyclerView.NO_POSITION
    private val itemClickListener = View.OnClickListener { view ->
        val position = view.tag as Int
        // The selection is stored and redrawn before the subclass is told.
        setSelectedPosition(position)
        onItemSelected(position)
    }

    abstract fun getItemLayoutId(viewType: Int): Int

    abstract fun onItemSelected(position: Int)

    fun setData(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun getItem(position: Int) = items[position]

    fun getSelectedPosition() = selectedPosition

    fun setSelectedPosition(position: Int) {
        // Every row is rebound, because the previously selected row also needs clearing.
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun getItemClickListener() = itemClickListener

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        NovelViewHolder(LayoutInflater.from(parent.context).inflate(getItemLayoutId(viewType), parent, false))

    override fun onBindViewHolder(holder: NovelViewHolder, position: Int) {
        holder.itemView.isSelected = position == selectedPosition
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, spanCount)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Half the spacing on every side adds up to the full spacing between neighbours.
                // Integer division makes a spacing of 9 give 4 a side, which leaves an 8-pixel
                // gap, and the outer edges get half.
                outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2)
            }
        })
    }
}
