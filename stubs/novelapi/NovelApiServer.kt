// Stand-in for the novel API server: answers the app's requests on this machine, computing each
// answer from catalogue.json (books of both genders, their tags and rankings, the latest version
// and the ad settings).
package novelapi

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class Catalogue(
    var latestVersion: String = "",
    var forceUpdate: Boolean = false,
    var updateType: Int = 0,
    var updateContent: String = "",
    var userType: Int = 0,
    var adEnabled: Boolean = false,
    var adPlatform: String = "",
    var homePageInterstitialTime: Int = 0,
    val menus: MutableList<Menu> = ArrayList(),
    val categories: List<Category> = emptyList(),
    val tags: List<Tag> = emptyList(),
    val books: List<Book> = emptyList(),
)

class Menu(val id: String, val title: String)

class Category(val name: String, val gender: Int)

class Tag(val id: String, val name: String, val gender: Int)

class Book(
    val id: String, val name: String, val author: String, val gender: Int, val tags: List<String>,
    val score: Float, val heat: Int, val finished: Boolean, val isNew: Boolean, val intro: String,
)

class NovelApiServer(port: Int = 0) {

    private val gson = Gson()
    private val catalogueText = javaClass.getResource("catalogue.json")!!.readText()
    val catalogue: Catalogue = gson.fromJson(catalogueText, Catalogue::class.java)

    /** Paths that answer 500, to try the app's failures. */
    val failing = HashSet<String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
        createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        executor = Executors.newCachedThreadPool()
    }

    val baseUrl get() = "http://localhost:${server.address.port}/"

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val gender = query["gender"]?.toInt() ?: 1
        val page = query["page"]?.toInt() ?: 1
        val base = "http://${exchange.requestHeaders.getFirst("Host")}/"
        val books = catalogue.books.filter { it.gender == gender }
        val answer: Any? = if (path in failing) null else when (path) {
            "bookstore" -> bookstore(books, base)
            "classify" -> classify(gender, base)
            "novels" -> ranking(books, query["menu"]).page(page, query["size"]?.toInt() ?: 20).map { novel(it, base) }
            "tag" -> catalogue.books.filter { query["id"] in it.tags }.sortedByDescending { it.heat }.page(page, 20).map { novel(it, base) }
            "update" -> update(query["version"].orEmpty(), base)
            "config" -> mapOf(
                "isAdEnabled" to catalogue.adEnabled, "adPlatform" to catalogue.adPlatform,
                "allAdConfig" to mapOf("homePageInterstitialTime" to catalogue.homePageInterstitialTime),
            )
            "time" -> System.currentTimeMillis() / 1000
            "cover.png" -> return send(exchange, 200, javaClass.getResource("cover.png")!!.readBytes())
            "app.apk" -> return send(exchange, 200, apk())
            else -> null
        }
        if (answer == null) send(exchange, if (path in failing) 500 else 404, ByteArray(0))
        else send(exchange, 200, gson.toJson(answer).toByteArray())
    }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun <T> List<T>.page(page: Int, size: Int) = drop((page - 1) * size).take(size)

    private fun novel(book: Book, base: String) = mapOf(
        "bookId" to book.id, "bookName" to book.name, "authorName" to book.author,
        "cover" to "${base}cover.png?book=${book.id}", "score" to book.score, "intro" to book.intro,
    )

    private fun bookstore(books: List<Book>, base: String): Map<String, Any> {
        val byHeat = books.sortedByDescending { it.heat }
        return mapOf(
            "banners" to byHeat.take(3).map { mapOf("bookId" to it.id, "title" to it.name, "cover" to "${base}cover.png?banner=${it.id}") },
            "heatNovel" to byHeat.take(6).map { novel(it, base) },
            "classicNovel" to books.filter { it.finished }.sortedByDescending { it.score }.take(4).map { novel(it, base) },
            "newNovel" to books.filter { it.isNew }.take(6).map { novel(it, base) },
            "recommendsNovel" to books.sortedByDescending { it.score }.take(5).map { novel(it, base) },
        )
    }

    private fun classify(gender: Int, base: String) = mapOf(
        "isSuccess" to true,
        "categoryTags" to catalogue.categories.filter { it.gender == gender }.map { mapOf("name" to it.name, "cover" to "${base}cover.png") },
        "rankingMenus" to catalogue.menus,
        "bookTags" to catalogue.tags.filter { it.gender == gender }.map { mapOf("id" to it.id, "name" to it.name, "cover" to "${base}cover.png") },
    )

    /** A ranking menu's books: by heat, by score, the finished or the new ones; none for another menu. */
    private fun ranking(books: List<Book>, menu: String?) = when (menu) {
        "popularity" -> books.sortedByDescending { it.heat }
        "score" -> books.sortedByDescending { it.score }
        "finished" -> books.filter { it.finished }.sortedByDescending { it.heat }
        "new" -> books.filter { it.isNew }.sortedByDescending { it.heat }
        else -> emptyList()
    }

    private fun update(version: String, base: String) = mapOf(
        "type" to catalogue.updateType,
        "isNeedUpdate" to (compareVersions(version, catalogue.latestVersion) < 0),
        "isForce" to catalogue.forceUpdate,
        "content" to catalogue.updateContent,
        "downloadUrl" to "${base}app.apk",
        "userType" to catalogue.userType,
    )

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    /** An APK-like zip of the latest version: its version and the catalogue. */
    private fun apk() = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("version.txt"))
            zip.write(catalogue.latestVersion.toByteArray())
            zip.putNextEntry(ZipEntry("assets/catalogue.json"))
            zip.write(catalogueText.toByteArray())
        }
    }.toByteArray()
}
