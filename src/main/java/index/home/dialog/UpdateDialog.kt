/*
 * Wraps the update layout's views with setters. confirmText remembers the button label, because
 * setProgress writes a percentage onto the button and setDownloading(false) needs to put the label
 * back.
 */
package index.home.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import com.lanlatra.novel.modules_index.R

/** Offers an update; while downloading it shows the percentage. A forced update has no close. */
class UpdateDialog(context: Context) : Dialog(context) {

    /**
     * Kotlin runs init blocks and property initializers in written order. The content view must
     * therefore be set here, above the findViewById properties, or they would find nothing.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_update)
    }

    private val titleView: TextView = findViewById(R.id.tv_title)
    private val contentView: TextView = findViewById(R.id.tv_content)
    private val confirmView: TextView = findViewById(R.id.tv_confirm)
    private val closeView: View = findViewById(R.id.iv_close)
    private val progressBar: ProgressBar = findViewById(R.id.pb_progress)
    private var confirmText: CharSequence? = null

    fun setUpdateTitle(title: CharSequence) {
        titleView.text = title
    }

    fun setContent(content: CharSequence?) {
        contentView.text = content
    }

    fun setConfirmText(text: CharSequence) {
        confirmText = text
        confirmView.text = text
    }

    fun setForce(force: Boolean) {
        closeView.visibility = if (force) View.GONE else View.VISIBLE
    }

    fun setProgress(percentage: Int) {
        progressBar.progress = percentage
        confirmView.text = "$percentage%"
    }

    fun setDownloading(downloading: Boolean) {
        progressBar.visibility = if (downloading) View.VISIBLE else View.GONE
        // The button is disabled while downloading, so it ignores taps that would run its listener
        // again.
        confirmView.isEnabled = !downloading
        // If no label has been set yet, this writes null and leaves the button blank.
        if (!downloading) confirmView.text = confirmText
    }

    fun setOnConfirmClickListener(listener: View.OnClickListener) = confirmView.setOnClickListener(listener)

    fun setOnCloseClickListener(listener: View.OnClickListener) = closeView.setOnClickListener(listener)
}
