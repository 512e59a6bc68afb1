// Stand-in for the app platform's API, the reservation service and Klaviyo's track endpoint: prints events, keeps reservations in memory.
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer private constructor(val port: Int) {

    /** Every Klaviyo track and Blynk analytics event received, as (kind, JSON). */
    val events = CopyOnWriteArrayList<Pair<String, String>>()
    /** Stock per variant id; a variant not listed has [defaultStock]. */
    val stock = HashMap<String, Int>()
    var defaultStock = System.getProperty("standin.stock", "1").toInt()
    /** How long a reservation holds before it shows as expired. */
    var holdMillis = System.getProperty("standin.holdSeconds", "900").toLong() * 1000

    private class Reservation(
        val id: String, val appId: String, val email: String, val productId: String,
        val variantId: String, val variantTitle: String, val reserved: Boolean, val expiresAt: Long
    )

    private val reservations = ArrayList<Reservation>()
    private var nextId = 1
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                answer(exchange, 500, error(e.toString()))
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            path.endsWith("/api/track") -> {
                // This stub always answers "1" and stores whatever the data value holds, without
                // base64-decoding it or checking any key, whereas Klaviyo's track endpoint expects
                // base64-encoded JSON and answers "0" when it cannot accept the event.
                val json = form(body)["data"] ?: form(exchange.requestURI.rawQuery)["data"] ?: body
                record("klaviyo", json)
                answer(exchange, 200, "1")
            }
            path.endsWith("/v4/blynk/analytics/record") -> {
                record("blynk", body)
                answer(exchange, 200, success("Event recorded"))
            }
            else -> {
                println("[reservation] ${exchange.requestMethod} ${exchange.requestURI} $body")
                val (code, json) = synchronized(this) { reservation(exchange.requestMethod, path, exchange.requestURI.rawQuery, body) }
                answer(exchange, code, json)
            }
        }
    }

    private fun record(kind: String, json: String) {
        println("[$kind] $json")
        events.add(kind to json)
    }

    private fun reservation(method: String, path: String, query: String?, body: String): Pair<Int, String> {
        val now = System.currentTimeMillis()
        return when {
            method == "POST" && path.endsWith("/api/v1/mobile/claim/variant") -> {
                val request = JsonParser.parseString(body).asJsonObject
                val appId = request.text("appId")
                val email = request.text("email")
                val variantId = request.text("variantId")
                if (email.isEmpty() || variantId.isEmpty()) return 400 to error("email and variantId are required")
                if (reservations.any { it.appId == appId && it.email == email && it.variantId == variantId && it.expiresAt > now }) {
                    return 409 to error("Variant already claimed")
                }
                val held = reservations.count { it.variantId == variantId && it.reserved && it.expiresAt > now }
                val reserved = held < (stock[variantId] ?: defaultStock)
                reservations.add(Reservation((nextId++).toString(), appId, email, request.text("productId"), variantId,
                    request.text("variantTitle"), reserved, if (reserved) now + holdMillis else Long.MAX_VALUE))
                200 to success(if (reserved) "Variant reserved" else "Variant waitlisted")
            }
            method == "GET" && path.endsWith("/api/v1/mobile/dashboard/cart") -> {
                val params = form(query)
                val mine = reservations.filter { it.appId == params["appId"].orEmpty() && it.email == params["email"].orEmpty() }
                val data = JsonObject()
                data.add("reserved", items(mine.filter { it.reserved && it.expiresAt > now }))
                data.add("waitlisted", items(mine.filter { !it.reserved }))
                data.add("expired", items(mine.filter { it.expiresAt <= now }))
                val answer = JsonParser.parseString(success("Cart loaded")).asJsonObject
                answer.add("data", data)
                200 to answer.toString()
            }
            method == "DELETE" && path.contains("/api/v1/mobile/remove/") -> {
                val id = path.substringAfterLast('/')
                if (reservations.removeIf { it.id == id }) 200 to success("Reservation removed")
                else 404 to error("Reservation $id not found")
            }
            method == "POST" && path.endsWith("/api/v1/mobile/checkout") -> {
                val request = JsonParser.parseString(body).asJsonObject
                val mine = reservations.filter {
                    it.appId == request.text("appId") && it.email == request.text("email") && it.reserved && it.expiresAt > now
                }
                if (mine.isEmpty()) return 400 to error("No reserved items to check out")
                reservations.removeAll(mine.toSet())
                200 to success("Checked out ${mine.size} reserved item(s) in ${request.text("checkoutId")}")
            }
            else -> 404 to error("Not found: $method $path")
        }
    }

    private fun items(list: List<Reservation>) = Gson().toJsonTree(list.map {
        mapOf("id" to it.id, "productDetail" to mapOf(
            "productId" to it.productId, "variantId" to it.variantId, "variantTitle" to it.variantTitle))
    })

    private fun JsonObject.text(name: String) = if (has(name) && !get(name).isJsonNull) get(name).asString else ""

    private fun form(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun success(message: String) = Gson().toJson(mapOf("status" to "success", "message" to message))

    private fun error(message: String) = Gson().toJson(mapOf("status" to "error", "message" to message))

    private fun answer(exchange: HttpExchange, code: Int, text: String) {
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", if (text.startsWith("{")) "application/json" else "text/plain")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun start(port: Int) = StandInServer(port)

        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8089)
            println("Stand-in server listening on http://127.0.0.1:${server.port}")
        }
    }
}
