// Stand-in for the shortened app-update download library (not served): a download's configuration.
package c.b.a.b

import c.b.a.d.b_2

class a_2 {
    internal var listener: b_2? = null

    fun a(listener: b_2) = apply { this.listener = listener }

    /** Whether to show a notification; the downloader stand-in shows none. */
    fun b(@Suppress("UNUSED_PARAMETER") showNotification: Boolean) = this
}
