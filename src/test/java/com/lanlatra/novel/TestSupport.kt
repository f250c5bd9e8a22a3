package com.lanlatra.novel

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.service.DegradeService
import com.lanlatra.novel.modules.index.ui.MainActivity
import com.lanlatra.repository.NovelApi
import novelapi.NovelApiServer
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.ExecutorService

/** The API stand-in, started once for all tests, and the app pointed at it. */
val api: NovelApiServer by lazy { NovelApiServer().start().also { NovelApi.baseUrl = it.baseUrl } }

/** Starts the API stand-in before the application (and its config load) starts. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startApi() {
            api
        }
    }

    /** Waits for the requests in flight, so that no answer reaches the next test's views. */
    @After
    fun drainRequests() {
        requests.submit {}.get()
    }
}

/** The API client's request thread. */
val requests get() = NovelApi::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(null) as ExecutorService

/** Runs the main looper until [done] holds (background answers arrive meanwhile). */
fun waitUntil(what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Lets the answers in flight arrive. */
fun settle() {
    repeat(10) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/** Starts the app as a user does, with the API stand-in running. */
fun launchMain(): MainActivity {
    main = Robolectric.buildActivity(MainActivity::class.java).setup()
    return main.get()
}

/** The last activity that launchMain started. */
lateinit var main: ActivityController<MainActivity>

/** The views of type [T] under this view. */
inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

fun View.tree(): List<View> = listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

/** Taps bottom-nav item [position] and waits until its page shows. */
fun MainActivity.openTab(position: Int) {
    bottomNavBar.getChildAt(position).performClick()
    waitUntil("tab $position") { viewPager.currentItem == position }
}

fun MainActivity.texts(): List<String> = window.decorView.texts()

/** The texts of the visible text views under this view, in layout order. */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotEmpty() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** Records the postcards that ARouter finds no page for (the pages live in other modules). */
class RouteRecorder : DegradeService {
    override fun init(context: Context?) = Unit
    override fun onLost(context: Context?, postcard: Postcard) {
        routes.add(postcard)
    }

    companion object {
        val routes = ArrayList<Postcard>()

        fun install() {
            routes.clear()
            val warehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse")
            val meta = RouteMeta.build(RouteType.PROVIDER, RouteRecorder::class.java, "/test/degrade", "test", -1, 0)
            @Suppress("UNCHECKED_CAST")
            fun map(name: String) = warehouse.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<String, RouteMeta>
            map("providersIndex")[DegradeService::class.java.name] = meta
            map("routes")["/test/degrade"] = meta
        }
    }
}
