package basic.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/** Inflates [layoutId], then calls [initViews]; [onLazyLoad] runs the first time the page shows. */
abstract class BaseFragment(private val layoutId: Int) : Fragment() {

    private var lazyLoaded = false

    /** The presenter that this screen's views report to. */
    open fun createPresenter(): Any? = null

    abstract fun initViews()

    open fun onLazyLoad() = Unit

    override fun getContext(): Context = checkNotNull(super.getContext()) { "$this is not attached" }

    fun getHostActivity(): Activity = requireActivity()

    fun isViewInitialized() = view != null

    fun findView(id: Int): View = requireView().findViewById(id)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initViews()
    }

    override fun onResume() {
        super.onResume()
        if (!lazyLoaded) {
            lazyLoaded = true
            onLazyLoad()
        }
    }
}

/** A home tab: its status bar icons follow [isDarkSkin]. */
abstract class BaseTabFragment(layoutId: Int) : BaseFragment(layoutId) {

    abstract fun isDarkSkin(): Boolean

    override fun initViews() {
        requireActivity().window.decorView.systemUiVisibility =
            if (isDarkSkin()) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }
}
