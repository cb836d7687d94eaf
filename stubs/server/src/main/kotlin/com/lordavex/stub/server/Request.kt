// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// What a route gets (Request: form fields, multipart parts and files, a JSON body, the caller's
// account) and what it gives back (Reply, built with ok() / respond() or by throwing ApiError).
package com.lordavex.stub.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.lordavex.Utility.AppConstants
import java.net.URLDecoder

/** The "code" values the server answers with. Only SUCCESS (and FEES_NOT_CONFIGURED) mean success. */
object Codes {
    const val SUCCESS = AppConstants.successCode
    /** Success, but the hostel's rents are not configured for every room type yet. */
    const val FEES_NOT_CONFIGURED = AppConstants.successCodeForFee
    /** A field is missing or malformed. */
    const val BAD_REQUEST = 400
    /** No Authorization token, or it names no live session: log in again. */
    const val UNAUTHORIZED = 401
    /** The account may not do this (wrong role, not its hostel, not its row, missing permission). */
    const val FORBIDDEN = 403
    /** The id names nothing (or nothing the caller can see). */
    const val NOT_FOUND = 404
    /** The request clashes with stored data (duplicate, already decided, bed taken, ...). */
    const val CONFLICT = 409
    /** settings/checkAppVersion: the app is older than Config.minVersion. */
    const val UPDATE_REQUIRED = 426
    /** A route failed unexpectedly (a bug in the stand-in). */
    const val SERVER_ERROR = 500
}

/** Thrown by a route to answer {"code": code, "msg": message}. */
class ApiError(val code: Int, message: String) : RuntimeException(message)

/** An uploaded file part: [name] is the file name the app sent. */
class Upload(val name: String, val contentType: String, val bytes: ByteArray)

/** An HTTP answer. App routes always answer HTTP 200 with the {code, msg, data} JSON envelope. */
class Reply(val status: Int, val contentType: String, val body: ByteArray) {
    companion object {
        val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

        fun json(value: Any?, status: Int = 200): Reply =
            Reply(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray(Charsets.UTF_8))

        fun html(text: String, status: Int = 200): Reply =
            Reply(status, "text/html; charset=utf-8", text.toByteArray(Charsets.UTF_8))

        fun text(text: String, status: Int = 200): Reply =
            Reply(status, "text/plain; charset=utf-8", text.toByteArray(Charsets.UTF_8))
    }
}

/**
 * {"code": code, "msg": msg, "data": data}. [data] is usually built from maps and lists; null
 * values (and a null [data]) are left out, so the app's model keeps its default. Put Int model
 * fields in as Int and String model fields as String.
 */
fun respond(code: Int, msg: String, data: Any? = null): Reply =
    Reply.json(linkedMapOf("code" to code, "msg" to msg, "data" to data))

fun ok(data: Any? = null, msg: String = "Success"): Reply = respond(Codes.SUCCESS, msg, data)

fun fail(code: Int, msg: String): Reply = respond(code, msg)

/**
 * One call to the server. [fields] holds form fields and multipart text parts, [files] the
 * multipart file parts by part name, [json] a JSON body. [token] is the raw Authorization header.
 */
class Request(
    val method: String,
    val path: String,
    val headers: Map<String, String>,
    val fields: Map<String, String>,
    val files: Map<String, Upload>,
    val json: JsonElement?,
    val token: String?,
    val state: State
) {
    /** The account behind the Authorization token, or null. */
    val user: User? by lazy { state.userForToken(token) }

    operator fun get(key: String): String? = fields[key]

    /** The field trimmed, or "" when absent. */
    fun text(key: String): String = fields[key]?.trim() ?: ""

    /** The field as a whole number ("12" and "12.0" both give 12), or null. */
    fun int(key: String): Int? {
        val t = fields[key]?.trim() ?: return null
        return t.toIntOrNull() ?: t.toDoubleOrNull()?.takeIf { it == Math.floor(it) && !it.isInfinite() }?.toInt()
    }

    fun double(key: String): Double? = fields[key]?.trim()?.replace(",", "")?.toDoubleOrNull()

    /** The field, or ApiError(BAD_REQUEST) when it is absent or blank. */
    fun require(key: String, label: String = key): String {
        val t = text(key)
        if (t.isEmpty()) throw ApiError(Codes.BAD_REQUEST, "Please provide $label")
        return t
    }

    fun requireInt(key: String, label: String = key): Int =
        int(key) ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid $label")

    fun requireDouble(key: String, label: String = key): Double =
        double(key) ?: throw ApiError(Codes.BAD_REQUEST, "Please provide a valid $label")

    /**
     * The caller's account; ApiError(UNAUTHORIZED) without a live session, ApiError(FORBIDDEN)
     * when [roles] are given (AppConstants.STUDENT / OWNER / STAFF) and the account has none of them.
     */
    fun requireUser(vararg roles: Int): User {
        val u = user ?: throw ApiError(Codes.UNAUTHORIZED, "Your session has expired. Please login again.")
        if (roles.isNotEmpty() && u.role !in roles) throw ApiError(Codes.FORBIDDEN, "You are not allowed to do this.")
        return u
    }

    /** The PROPERTY_ID field, if it is a number. */
    val propertyIdParam: Int? get() = int(AppConstants.PROPERTY_ID)

    /** The hostel [user] works in for this call (PROPERTY_ID when theirs, else their current one). */
    fun property(user: User): Property? = state.currentProperty(user, propertyIdParam)

    /** Like [property], or ApiError(NOT_FOUND) when the account has no hostel. */
    fun requireProperty(user: User): Property =
        property(user) ?: throw ApiError(Codes.NOT_FOUND, when (user.role) {
            AppConstants.STUDENT -> "You are not enrolled in any hostel yet."
            AppConstants.STAFF -> "You are not added to any hostel yet."
            else -> "Please register your hostel first."
        })

    /** PAGE_NO, counted from 1. */
    val page: Int get() = (int(AppConstants.PAGE_NO) ?: 1).coerceAtLeast(1)

    /** LIMIT, 10 when absent. */
    val limit: Int get() = (int(AppConstants.LIMIT) ?: 10).coerceAtLeast(1)

    /** The slice of [rows] that PAGE_NO / LIMIT ask for. */
    fun <T> paged(rows: List<T>): List<T> {
        val from = (page - 1).toLong() * limit
        if (from >= rows.size) return emptyList()
        return rows.subList(from.toInt(), minOf(rows.size, from.toInt() + limit))
    }

    /** A member of the JSON body object as text, or null. */
    fun jsonText(key: String): String? {
        val obj = json?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        val e = obj.get(key) ?: return null
        return if (e.isJsonNull) null else if (e.isJsonPrimitive) e.asString else e.toString()
    }

    companion object {
        /** Builds a Request from the raw body, by its Content-Type. */
        fun parse(method: String, path: String, headers: Map<String, String>, body: ByteArray, state: State): Request {
            val fields = LinkedHashMap<String, String>()
            val files = LinkedHashMap<String, Upload>()
            var json: JsonElement? = null
            val type = headers["content-type"] ?: ""
            val lower = type.lowercase()
            when {
                lower.startsWith("multipart/") -> {
                    val boundary = headerParam(type, "boundary")
                    if (boundary != null) parseMultipart(body, boundary, fields, files)
                }
                lower.startsWith("application/x-www-form-urlencoded") -> parseForm(String(body, Charsets.UTF_8), fields)
                body.isNotEmpty() -> {
                    val text = String(body, Charsets.UTF_8).trim()
                    if (text.startsWith("{") || text.startsWith("[")) {
                        json = try { JsonParser.parseString(text) } catch (e: Exception) { null }
                    } else if (text.contains("=")) {
                        parseForm(text, fields)
                    }
                }
            }
            val auth = headers["authorization"]?.trim()?.removePrefix("Bearer ")?.trim()
            return Request(method, path, headers, fields, files, json, auth?.takeIf { it.isNotEmpty() }, state)
        }

        private fun parseForm(text: String, into: MutableMap<String, String>) {
            for (pair in text.split('&')) {
                if (pair.isEmpty()) continue
                val eq = pair.indexOf('=')
                val k = if (eq < 0) pair else pair.substring(0, eq)
                val v = if (eq < 0) "" else pair.substring(eq + 1)
                into[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
            }
        }

        /** A parameter of a header value such as `form-data; name="a"; filename="b.jpg"`. */
        fun headerParam(value: String, name: String): String? {
            val m = Regex("(?:^|;)\\s*" + Regex.escape(name) + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)", RegexOption.IGNORE_CASE).find(value)
                ?: return null
            return m.groups[2]?.value ?: m.groups[1]?.value
        }

        private fun parseMultipart(body: ByteArray, boundary: String, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
            val delim = ("--$boundary").toByteArray(Charsets.ISO_8859_1)
            var pos = indexOf(body, delim, 0)
            while (pos >= 0) {
                pos += delim.size
                if (pos + 1 < body.size && body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte()) return
                if (pos < body.size && body[pos] == '\r'.code.toByte()) pos++
                if (pos < body.size && body[pos] == '\n'.code.toByte()) pos++
                val next = indexOf(body, delim, pos)
                if (next < 0) return
                var end = next
                if (end - 2 >= pos && body[end - 2] == '\r'.code.toByte() && body[end - 1] == '\n'.code.toByte()) end -= 2
                readPart(body.copyOfRange(pos, end), fields, files)
                pos = next
            }
        }

        private fun readPart(part: ByteArray, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
            val split = indexOf(part, "\r\n\r\n".toByteArray(Charsets.ISO_8859_1), 0)
            val headerText = String(part, 0, if (split < 0) part.size else split, Charsets.UTF_8)
            val content = if (split < 0) ByteArray(0) else part.copyOfRange(split + 4, part.size)
            val partHeaders = HashMap<String, String>()
            for (line in headerText.split("\r\n")) {
                val colon = line.indexOf(':')
                if (colon > 0) partHeaders[line.substring(0, colon).trim().lowercase()] = line.substring(colon + 1).trim()
            }
            val disposition = partHeaders["content-disposition"] ?: return
            val name = headerParam(disposition, "name") ?: return
            val fileName = headerParam(disposition, "filename")
            if (fileName != null) {
                files[name] = Upload(fileName, partHeaders["content-type"] ?: "application/octet-stream", content)
            } else {
                fields[name] = String(content, Charsets.UTF_8)
            }
        }

        private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
            if (pattern.isEmpty()) return from
            var i = maxOf(from, 0)
            val last = data.size - pattern.size
            outer@ while (i <= last) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) { i++; continue@outer }
                return i
            }
            return -1
        }
    }
}
