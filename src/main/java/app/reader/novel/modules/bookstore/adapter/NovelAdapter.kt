/*
 * Binds each novel into an item_novel row: name, author, intro, a star rating, the score and a
 * cropped cover with a grey placeholder.
 */
package app.reader.novel.modules.bookstore.adapter

import app.basic.adapter.NovelViewHolder
import app.basic.util.CoverImageUtils
import app.reader.common.adapter.BaseListAdapter
import com.lanlatra.novel.modules_bookstore.R
import com.lanlatra.novel.sharebean.SimpleNovelBean

/** The novels of a ranking. */
class NovelAdapter : BaseListAdapter<SimpleNovelBean>() {

    override fun getLayoutId(position: Int) = R.layout.item_novel

    override fun convert(holder: NovelViewHolder, position: Int, item: SimpleNovelBean?) {
        checkNotNull(item)
        holder.setText(R.id.tv_name, item.bookName)
        holder.setText(R.id.tv_author, item.authorName)
        holder.setText(R.id.tv_intro, item.intro)
        // The star bar is out of five, so the score is halved: a score of 7 shows 3.5 stars, next
        // to the unhalved score.
        holder.getView<com.lanlatra.basic.widget.Star>(R.id.star).setMark(item.score / 2f)
        holder.setText(R.id.tv_score, item.score.toString())
        holder.setImage(R.id.iv_cover, item.cover) { CoverImageUtils.applyCoverOptions(this, holder.itemView.context) }
    }
}
