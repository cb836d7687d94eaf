// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that answers the app's
// ApiInterface POST paths from the in-memory State. Route groups live in this package, one file
// each: an `object XxxRoutes : RouteGroup` or a top-level `fun StubServer.xxxRoutes()`; the
// server finds and registers all of them when it is built (no list to edit).
package com.lordavex.stub.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.lang.reflect.Modifier
import java.net.JarURLConnection
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** One file of routes: `object FooRoutes : RouteGroup { override fun register(server: StubServer) { server.route(...) } }`. */
interface RouteGroup {
    fun register(server: StubServer)
}

/**
 * The server. `StubServer(0).start()` binds a free port on 127.0.0.1 and returns the base URL
 * ("http://127.0.0.1:<port>/") that the app takes as its "lordavex.base_url" setting.
 */
class StubServer(private val port: Int = 0, val state: State = State()) {

    constructor(port: Int, minVersion: String) : this(port, State(Config(minVersion = minVersion)))

    private val posts = LinkedHashMap<String, (Request) -> Reply>()
    private val gets = LinkedHashMap<String, (Request) -> Reply>()
    private var http: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Called with one line per request when set (main sets it to print). */
    var log: ((String) -> Unit)? = null

    /** The base URL once started. */
    var baseUrl: String = ""
        private set

    init {
        for (register in findRegistrars()) register(this)
    }

    /** Registers the handler of a POST path such as "user/verify". A path may be registered once. */
    fun route(path: String, handler: (Request) -> Reply) {
        val key = normalize(path)
        check(key !in posts) { "POST $key is registered twice" }
        posts[key] = handler
    }

    /** Registers the handler of a GET path; a path ending in "/" followed by "*" takes every path below it. */
    fun page(path: String, handler: (Request) -> Reply) {
        val key = normalize(path)
        check(key !in gets) { "GET $key is registered twice" }
        gets[key] = handler
    }

    /** The POST paths answered. */
    val routes: Set<String> get() = posts.keys

    fun start(): String {
        check(http == null) { "already started" }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        server.executor = pool
        server.createContext("/") { exchange -> handle(exchange) }
        server.start()
        http = server
        executor = pool
        baseUrl = "http://127.0.0.1:${server.address.port}/"
        synchronized(state) { state.baseUrl = baseUrl }
        return baseUrl
    }

    fun stop() {
        http?.stop(0)
        executor?.shutdownNow()
        http = null
        executor = null
    }

    /** Answers one call without HTTP (tests may use it directly). */
    fun call(method: String, path: String, request: (State) -> Request): Reply {
        val key = normalize(path)
        val handler = if (method.equals("GET", true)) findGet(key) else posts[key]
        return synchronized(state) {
            if (handler == null) {
                if (method.equals("GET", true)) Reply.text("Not found: /$key", 404)
                else fail(Codes.NOT_FOUND, "Unknown endpoint: $key")
            } else {
                try {
                    handler(request(state))
                } catch (e: ApiError) {
                    fail(e.code, e.message ?: "Error")
                } catch (e: Exception) {
                    e.printStackTrace()
                    fail(Codes.SERVER_ERROR, "Server error: ${e.message ?: e.javaClass.simpleName}")
                }
            }
        }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val method = exchange.requestMethod.uppercase()
            val path = normalize(exchange.requestURI.rawPath.let { java.net.URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") })
            val headers = HashMap<String, String>()
            for ((k, v) in exchange.requestHeaders) if (k != null && v.isNotEmpty()) headers[k.lowercase()] = v.last()
            val body = exchange.requestBody.readBytes()
            val reply = when (method) {
                "POST", "GET" -> call(method, path) { s -> Request.parse(method, path, headers, body, s) }
                else -> Reply.text("Method not allowed", 405)
            }
            log?.invoke("$method /$path -> ${reply.status} ${String(reply.body, Charsets.UTF_8).take(300)}")
            exchange.responseHeaders.add("Content-Type", reply.contentType)
            exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) exchange.responseBody.use { it.write(reply.body) }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            exchange.close()
        }
    }

    private fun findGet(key: String): ((Request) -> Reply)? {
        gets[key]?.let { return it }
        return gets.entries
            .filter { it.key.endsWith("/*") && key.startsWith(it.key.dropLast(1)) }
            .maxByOrNull { it.key.length }?.value
    }

    companion object {
        fun normalize(path: String): String = path.trim().trim('/')

        /**
         * The route registrars of this package, found on the class path (directory or jar) in
         * name order: every `object` (or class with a no-argument constructor) implementing
         * RouteGroup, and every top-level `fun StubServer.xxxRoutes()` (a static method named
         * "...Routes" taking just the StubServer). The core groups are always included.
         */
        private fun findRegistrars(): List<(StubServer) -> Unit> {
            val found = LinkedHashMap<String, (StubServer) -> Unit>()
            val core = listOf(PageRoutes, SettingsRoutes, UserRoutes, NotificationRoutes, DashboardRoutes, GatewayRoutes)
            try {
                val loader = StubServer::class.java.classLoader
                val pkg = StubServer::class.java.`package`?.name ?: "com.lordavex.stub.server"
                val dir = pkg.replace('.', '/')
                val names = sortedSetOf<String>()
                for (url in loader.getResources(dir)) {
                    when (url.protocol) {
                        "file" -> File(url.toURI()).listFiles()?.forEach { f ->
                            if (f.name.endsWith(".class")) names += f.name.removeSuffix(".class")
                        }
                        "jar" -> (url.openConnection() as JarURLConnection).jarFile.use { jar ->
                            for (entry in jar.entries()) {
                                val n = entry.name
                                if (n.startsWith("$dir/") && n.endsWith(".class") && n.indexOf('/', dir.length + 1) < 0) {
                                    names += n.substring(dir.length + 1).removeSuffix(".class")
                                }
                            }
                        }
                    }
                }
                for (name in names) {
                    if (name.contains('$')) continue
                    try {
                        val cls = Class.forName("$pkg.$name", false, loader)
                        if (!cls.isInterface && RouteGroup::class.java.isAssignableFrom(cls)) {
                            val instance = try { cls.getField("INSTANCE").get(null) } catch (e: NoSuchFieldException) {
                                cls.getDeclaredConstructor().newInstance()
                            }
                            val group = instance as RouteGroup
                            found[cls.name] = { server -> group.register(server) }
                            continue
                        }
                        for (m in cls.declaredMethods.sortedBy { it.name }) {
                            if (Modifier.isStatic(m.modifiers) && Modifier.isPublic(m.modifiers) && m.name.endsWith("Routes") &&
                                m.parameterTypes.contentEquals(arrayOf(StubServer::class.java))) {
                                found[cls.name + "." + m.name] = { server -> m.invoke(null, server) }
                            }
                        }
                    } catch (e: Throwable) {
                        System.err.println("stub server: skipped $pkg.$name: $e")
                    }
                }
            } catch (e: Exception) {
                System.err.println("stub server: route discovery failed, using the core routes only: $e")
            }
            for (group in core) found.putIfAbsent(group.javaClass.name) { server -> group.register(server) }
            return found.values.toList()
        }
    }
}

/**
 * Runs the server alone: `main [port [minVersion]]`; the port may also come from the
 * LORDAVEX_STUB_PORT environment variable (default 8080, the app's default base URL).
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: System.getenv("LORDAVEX_STUB_PORT")?.toIntOrNull() ?: 8080
    val server = if (args.size > 1) StubServer(port, args[1]) else StubServer(port)
    server.log = { line -> System.err.println(line) }
    val url = server.start()
    println(url)
    System.out.flush()
    Thread.currentThread().join()
}
