/*
 * Binds up to two novel recommendations into the first two child views of a horizontal-or-vertical
 * LinearLayout and fixes its width to a share of the screen. Callers hand in two beans, and each
 * is rendered into its own child through a view holder that is created once and kept on the child.
 * A null bean hides its slot. One click listener can be shared by both children, and the bean
 * stays on each child as its plain tag.
 */
package com.lanlatra.novel.modules.index.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import app.basic.adapter.NovelViewHolder
import core.lib.basic.util.ScreenUtils

import com.lanlatra.basic.widget.Star
import com.lanlatra.novel.modules_index.R
import com.lanlatra.novel.sharebean.SimpleNovelBean

class RecommendItemContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Expects at least two children to exist, with child 0 taking the first bean and child 1 the
     * second.
     */
    fun bindItems(first: SimpleNovelBean?, second: SimpleNovelBean?) {
        bindItem(first, getChildAt(0))
        bindItem(second, getChildAt(1))
    }

    fun bindItem(bean: SimpleNovelBean?, view: View) {
        if (bean == null) {
            view.visibility = View.GONE
        } else {
            view.visibility = View.VISIBLE
            view.tag = bean
            // The holder is cached under a keyed tag so rebinding reuses it, while the untyped tag
            // stays free for the bean.
            val holder = (view.getTag(R.id.tag_item_data) as? NovelViewHolder) ?: NovelViewHolder(view).also {
                view.setTag(R.id.tag_item_data, it)
            }
            holder.setImage(R.id.iv_cover, bean.getCover())
            holder.setText(R.id.tv_name, bean.bookName)
            holder.setText(R.id.tv_author, "作者:${bean.authorName}")
            (holder.findView(R.id.star) as Star).setMark(bean.getScore() / 2f)
            holder.setText(R.id.tv_score, bean.getScore().toString())
            val intro = bean.getIntro()
            if (intro.isNullOrBlank()) {
                holder.setVisibility(R.id.tv_intro, View.GONE)
            } else {
                holder.setVisibility(R.id.tv_intro, View.VISIBLE)
                holder.setText(R.id.tv_intro, bean.getIntro())
            }
        }

    }

    /**
     * Width is forced to exactly 90% of the screen regardless of the parent's spec; a 1080 px
     * screen gives 972 px, while height follows the incoming spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(
                (ScreenUtils.getScreenWidth(context) * 0.9f).toInt(),
                View.MeasureSpec.EXACTLY
            ),
            heightMeasureSpec
        )
    }

    fun setOnItemClickListener(onClickListener: View.OnClickListener) {
        getChildAt(0).setOnClickListener(onClickListener)
        getChildAt(1).setOnClickListener(onClickListener)
    }
}
