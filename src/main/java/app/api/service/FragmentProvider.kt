package app.api.service

import androidx.fragment.app.Fragment

/** Provides the classify tab's pages. */
interface FragmentProvider {

    fun getFragment(position: Int): Fragment

    /** Selects the category that [text] names on [fragment], one of this provider's pages. */
    fun selectCategory(fragment: Fragment, text: String)
}
