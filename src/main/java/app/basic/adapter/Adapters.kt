package app.basic.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/** A row's holder with shortcuts for the views inside it. */
open class NovelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T = itemView.findViewById<View>(id) as T

    fun findView(id: Int): View = getView(id)

    fun setText(id: Int, text: CharSequence?) {
        getView<TextView>(id).text = text
    }

    /** Loads [url] into the image [id], with [options] applied to the request. */
    fun setImage(id: Int, url: String?, options: (RequestBuilder<Drawable>.() -> RequestBuilder<Drawable>)? = null) {
        val request = Glide.with(itemView).load(url)
        (options?.invoke(request) ?: request).into(getView<ImageView>(id))
    }

    fun setImageResource(id: Int, resId: Int) = getView<ImageView>(id).setImageResource(resId)

    fun setVisibility(id: Int, visibility: Int) {
        getView<View>(id).visibility = visibility
    }

    fun setSelected(id: Int, selected: Boolean) {
        getView<View>(id).isSelected = selected
    }

    fun setTag(id: Int, tag: Any?) {
        getView<View>(id).tag = tag
    }

    fun setOnClickListener(listener: View.OnClickListener) = itemView.setOnClickListener(listener)

    fun setOnClickListener(id: Int, listener: View.OnClickListener?) = getView<View>(id).setOnClickListener(listener)

    fun setOnItemClick(listener: View.OnClickListener) = itemView.setOnClickListener(listener)
}

/** A holder that inflates [layoutId] into [parent]; rows bind themselves by position. */
open class BaseViewHolder(parent: ViewGroup, layoutId: Int) :
    NovelViewHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false)) {

    open fun bind(position: Int) = Unit

    open fun unbind(position: Int) = Unit
}

/**
 * Pages made once each by [createFragment], or restored by the fragment manager. With female
 * first the two pages swap places; a page keeps its item id, so its fragment stays the same.
 */
abstract class BaseFragmentPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val fragments = HashMap<Int, Fragment>()
    private var femaleFirst = false
    private var current: Fragment? = null

    abstract fun createFragment(position: Int): Fragment

    abstract fun getPageCount(): Int

    fun setFemaleFirst(femaleFirst: Boolean) {
        if (this.femaleFirst != femaleFirst) {
            this.femaleFirst = femaleFirst
            notifyDataSetChanged()
        }
    }

    private fun page(position: Int) = if (femaleFirst && getPageCount() == 2) 1 - position else position

    override fun getItem(position: Int): Fragment = page(position).let { fragments.getOrPut(it) { createFragment(it) } }

    /** Keeps the page the pager shows, which after a recreation is the restored one and not [getItem]'s. */
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragments[page(position)] = it as Fragment }

    override fun getItemId(position: Int) = page(position).toLong()

    override fun getCount() = getPageCount()

    override fun getItemPosition(item: Any): Int {
        val page = fragments.entries.firstOrNull { it.value === item }?.key ?: return POSITION_NONE
        return page(page)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        current = item as Fragment
    }

    fun getCurrentFragment(): Fragment? = current
}
