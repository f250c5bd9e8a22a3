/*
 * Launches the main activity and checks the five titles of the bottom bar. It then opens the
 * second tab and waits for a book title from the API before checking the bookstore's texts.
 * Finally it draws the window into a PNG under target.
 */
package com.lanlatra.novel

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The start: the home screen with its bottom nav, and the bookstore's books from the API. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {

    @Test
    fun startShowsHomeAndBookstore() {
        val activity = launchMain()
        val nav = activity.bottomNavBar.texts()
        println("Bottom nav: $nav")
        assertEquals(listOf("书架", "书城", "分类", "推广", "我的"), nav)

        activity.openTab(1)
        val page = activity.pagerAdapter.bookstoreFragment.requireView()
        // Books arrive asynchronously from the API, so the test polls instead of checking at once.
        waitUntil("the books") { "万古剑尊" in page.texts() }
        val screen = page.texts()
        println("Bookstore: $screen")
        assertTrue(screen.containsAll(listOf("男生", "女生", "人气男频", "万古剑尊", "青锋", "9.4分")))

        val root = activity.window.decorView
        // Native graphics mode makes this bitmap hold real rendered pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
