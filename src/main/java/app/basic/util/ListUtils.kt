package app.basic.util

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder

object ListUtils {
    fun <T> getOrNull(list: List<T>?, index: Int): T? = list?.getOrNull(index)
}

object CoverImageUtils {
    /** A cover: cropped to its view, grey until it loads or when it fails. */
    fun applyCoverOptions(request: RequestBuilder<Drawable>, context: Context): RequestBuilder<Drawable> {
        val placeholder = ColorDrawable(context.getColor(android.R.color.darker_gray))
        return request.centerCrop().placeholder(placeholder).error(placeholder)
    }
}
