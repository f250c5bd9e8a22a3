/*
 * Feeds the bookstore's pager its two gender pages and the banner carousel its cover views. Page
 * fragments come from the base adapter, which creates each page once and may swap their order;
 * each banner gets a full-size, center-cropped image view whose cover Glide loads.
 */
package app.index.bookstore.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.basic.adapter.BaseFragmentPagerAdapter
import com.bumptech.glide.Glide
import com.lanlatra.novel.sharebean.BookstoreBanner
import com.youth.banner.adapter.BannerAdapter
import index.bookstore.ui.BookstoreChildFragment

/** The bookstore's two gender pages. */
class BookstorePagerAdapter2(fragment: Fragment) : BaseFragmentPagerAdapter(fragment.childFragmentManager) {

    /**
     * The argument is the page after any swap, so page 0 and page 1 each get one fragment.
     */
    override fun createFragment(position: Int): Fragment = BookstoreChildFragment.newInstance(position)

    override fun getPageCount() = 2
}

/** The banner carousel's pages: one cover each. */
class BookstoreBannerAdapter(banners: List<BookstoreBanner>) :
    BannerAdapter<BookstoreBanner, BookstoreBannerAdapter.Holder>(banners) {

    class Holder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateHolder(parent: ViewGroup, viewType: Int) = Holder(ImageView(parent.context).apply {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        scaleType = ImageView.ScaleType.CENTER_CROP
    })

    override fun onBindView(holder: Holder, data: BookstoreBanner, position: Int, size: Int) {
        holder.imageView.contentDescription = data.title
        // The title doubles as the image's content description.
        Glide.with(holder.imageView).load(data.cover).into(holder.imageView)
    }
}
