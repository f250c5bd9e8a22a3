package viewbinder

import android.view.View
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/** The view [id] of the fragment's current view, looked up on first use after each inflation. */
fun <V : View> Fragment.bindView(id: Int) = object : ReadOnlyProperty<Fragment, V> {
    private var root: View? = null
    private var found: V? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): V {
        val view = thisRef.requireView()
        if (root !== view) {
            found = view.findViewById(id) ?: error("No view for ${property.name}")
            root = view
        }
        return found!!
    }
}
