/*
 * Tracks whether a default network exists and tells registered listeners on each change. The
 * system callback posts every available or lost event to the main thread, where it is compared
 * with the stored flag so repeats are dropped.
 */
package app.lib.common.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import com.lanlatra.novel.NovelApplication
import java.util.concurrent.CopyOnWriteArrayList

/** Reports each change of the network state (connected or not) on the main thread. */
class StateMonitor private constructor(context: Context) {

    fun interface Listener {
        fun onChanged(state: State)
    }

    class State(val isConnected: Boolean)

    private val listeners = CopyOnWriteArrayList<Listener>()
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)
    /**
     * Seeded at creation, so an onAvailable while already connected reports nothing.
     */
    private var connected = connectivity.activeNetwork != null

    init {
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                report(true)
            }

            override fun onLost(network: Network) {
                report(false)
            }
        })
    }

    private fun report(isConnected: Boolean) = Handler(Looper.getMainLooper()).post {
        if (connected != isConnected) {
            connected = isConnected
            // The copy-on-write list lets a listener unregister itself inside onChanged.
            listeners.forEach { it.onChanged(State(isConnected)) }
        }
    }

    fun register(listener: Listener) {
        listeners.add(listener)
    }

    fun unregister(listener: Listener) {
        listeners.remove(listener)
    }

    companion object {
        /**
         * Built on the application context, so no activity is held.
         */
        fun getInstance() = NovelApplication.single(StateMonitor::class.java) { StateMonitor(NovelApplication.app) }
    }
}
