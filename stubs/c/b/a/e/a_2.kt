// Stand-in for the shortened app-update download library (not served): downloads an APK over HTTP
// into the app's files; progress and the result reach the listener on the main thread. It shows no
// notification, which its only caller turns off.
package c.b.a.e

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

class a_2 private constructor(private val context: Context) {

    private var apkName = "update.apk"
    private var url: String? = null
    private var config = c.b.a.b.a_2()

    fun a(apkName: String) = apply { this.apkName = apkName }

    fun b(url: String?) = apply { this.url = url }

    /** The notification's icon; this stand-in shows no notification. */
    fun a(@Suppress("UNUSED_PARAMETER") icon: Int) = this

    fun a(config: c.b.a.b.a_2) = apply { this.config = config }

    fun d() {
        val main = Handler(Looper.getMainLooper())
        val listener = config.listener
        val file = File(context.filesDir, apkName)
        main.post { listener?.start() }
        thread {
            try {
                val connection = URL(url).openConnection()
                val max = connection.contentLength
                var done = 0
                connection.getInputStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val progress = done
                            main.post { listener?.a(max, progress) }
                        }
                    }
                }
                main.post { listener?.a(file) }
            } catch (e: Exception) {
                main.post { listener?.a(e) }
            }
        }
    }

    companion object {
        @JvmStatic
        fun a(context: Context) = a_2(context)
    }
}
