// Stand-in for the shortened app-update download library (not served): the download's listener.
package c.b.a.d

import java.io.File

interface b_2 {
    fun start()
    fun a(max: Int, progress: Int)
    fun a(file: File)
    fun a(e: Exception?)
    fun cancel()
}
