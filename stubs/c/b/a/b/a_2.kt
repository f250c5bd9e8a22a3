// Stand-in for the shortened app-update download library (not served): a download's configuration.
package c.b.a.b

import c.b.a.d.b_2

class a_2 {
    internal var listener: b_2? = null
    internal var showNotification = true

    fun a(listener: b_2) = apply { this.listener = listener }

    fun b(showNotification: Boolean) = apply { this.showNotification = showNotification }
}
