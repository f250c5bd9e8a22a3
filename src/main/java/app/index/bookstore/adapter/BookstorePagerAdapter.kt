/*
 * Pages two bookstore tabs through the host fragment's child fragment manager, asking a
 * service-located FragmentProvider for each page.
 */
package app.index.bookstore.adapter

import androidx.fragment.app.Fragment
import app.api.service.FragmentProvider
import app.basic.adapter.BaseFragmentPagerAdapter
import app.basic.service.ServiceLocator

class BookstorePagerAdapter(fragment: Fragment) :
    BaseFragmentPagerAdapter(fragment.childFragmentManager) {

    private val tabProvider: FragmentProvider? = ServiceLocator.get(FragmentProvider::class.java)

    override fun createFragment(position: Int): Fragment {
        // Without a registered provider, or when the provider returns null, the page is an empty
        // Fragment.
        return tabProvider?.getFragment(position) ?: Fragment()
    }

    override fun getPageCount(): Int = 2
}
