/*
 * Covers its inflated content with a full-size white message for loading, empty and error states;
 * showContent just hides it. The message is added in onFinishInflate, after the XML children, so
 * it draws above them.
 */
package app.reader.common.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

/** Shows its content, or over it a loading, empty or error message; a tap on the error retries. */
class StateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val message = TextView(context).apply {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.WHITE)
        visibility = View.GONE
    }
    private var onRetry: View.OnClickListener? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(message, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun showLoading() = show("加载中…", null)

    fun showContent() {
        message.visibility = View.GONE
    }

    fun showEmpty() = show("暂无数据", null)

    fun showError() = show("加载失败，点击重试", onRetry)

    /**
     * showError reads onRetry when it is called, so set this first; an error already shown keeps
     * its old listener.
     */
    fun setRetryOnClickListener(listener: View.OnClickListener) {
        onRetry = listener
    }

    private fun show(text: String, onClick: View.OnClickListener?) {
        message.text = text
        message.setOnClickListener(onClick)
        // setOnClickListener turns clickable on even for null, so this turns it back off when
        // there is no listener.
        message.isClickable = onClick != null
        message.visibility = View.VISIBLE
    }
}
