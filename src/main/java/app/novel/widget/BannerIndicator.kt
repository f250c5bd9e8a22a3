package app.novel.widget

import android.content.Context
import com.youth.banner.indicator.CircleIndicator

/** The bookstore banner's dots. */
class BannerIndicator(context: Context) : CircleIndicator(context)
