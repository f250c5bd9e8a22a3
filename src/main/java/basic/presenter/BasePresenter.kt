package basic.presenter

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment

/**
 * The presenters' base: [view] is the screen it drives, a fragment or an activity. The open hooks
 * are called by the screens that own the presenter.
 */
abstract class BasePresenter<V : Any>(val view: V) {

    val context: Context
        get() = when (view) {
            is Fragment -> view.requireContext()
            is View -> view.context
            else -> view as Context
        }

    private val handler = Handler(Looper.getMainLooper())

    open fun initView() = Unit

    open fun loadData() = Unit

    open fun setupViewPager() = Unit

    open fun onInit() = Unit

    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }

    /** Sets [listener] on the view [id] of the screen. */
    fun bindClick(id: Int, listener: View.OnClickListener) {
        val root = when (view) {
            is Fragment -> view.requireView()
            is Activity -> view.window.decorView
            else -> view as View
        }
        root.findViewById<View>(id).setOnClickListener(listener)
    }
}
