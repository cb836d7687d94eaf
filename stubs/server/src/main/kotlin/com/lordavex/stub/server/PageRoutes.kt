// Stand-in for the app's backend, written for local runs and tests (not shipped with the app).
// The GET side: a health text at "/", the terms page, uploaded files, complaint icons and
// dashboard banners (plain generated PNG images).
package com.lordavex.stub.server

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

object PageRoutes : RouteGroup {

    override fun register(server: StubServer) {
        server.page("") { req ->
            Reply.text("Lordavex stand-in server: ${req.state.users.size} users, ${req.state.properties.size} hostels\n")
        }

        server.page("terms") { _ -> Reply.html(TERMS) }

        server.page("files/*") { req ->
            val id = req.path.removePrefix("files/")
            val file = req.state.files[id] ?: return@page Reply.text("No such file", 404)
            Reply(200, file.contentType, file.bytes)
        }

        server.page("icons/*") { req ->
            val typeId = Regex("complaint-(\\d+)\\.png").matchEntire(req.path.removePrefix("icons/"))?.groupValues?.get(1)?.toInt()
            val type = req.state.config.complaintType(typeId) ?: return@page Reply.text("No such icon", 404)
            Reply(200, "image/png", solidPng(64, 64, type.color))
        }

        server.page("banners/*") { req ->
            val id = Regex("(\\d+)\\.png").matchEntire(req.path.removePrefix("banners/"))?.groupValues?.get(1)?.toInt()
            val banner = req.state.config.banners.firstOrNull { it.id == id } ?: return@page Reply.text("No such banner", 404)
            Reply(200, "image/png", solidPng(640, 280, banner.color))
        }
    }

    /** A [width] x [height] PNG of one RGB colour. */
    fun solidPng(width: Int, height: Int, rgb: Int): ByteArray {
        val raw = ByteArrayOutputStream()
        val row = ByteArray(1 + width * 3)
        for (x in 0 until width) {
            row[1 + x * 3] = (rgb shr 16 and 0xFF).toByte()
            row[2 + x * 3] = (rgb shr 8 and 0xFF).toByte()
            row[3 + x * 3] = (rgb and 0xFF).toByte()
        }
        val z = ByteArrayOutputStream()
        DeflaterOutputStream(z).use { d -> repeat(height) { d.write(row) } }
        val header = ByteArrayOutputStream()
        DataOutputStream(header).apply {
            writeInt(width); writeInt(height); writeByte(8); writeByte(2); writeByte(0); writeByte(0); writeByte(0)
        }
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A))
        chunk(out, "IHDR", header.toByteArray())
        chunk(out, "IDAT", z.toByteArray())
        chunk(out, "IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun chunk(out: ByteArrayOutputStream, type: String, data: ByteArray) {
        val d = DataOutputStream(out)
        d.writeInt(data.size)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        d.write(typeBytes)
        d.write(data)
        val crc = CRC32()
        crc.update(typeBytes)
        crc.update(data)
        d.writeInt(crc.value.toInt())
    }

    private val TERMS = """
        <!DOCTYPE html>
        <html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
        <title>Terms &amp; Conditions</title></head>
        <body>
        <h1>Terms &amp; Conditions</h1>
        <p>These terms apply to everyone who uses the Lordavex hostel app: students, hostel owners and hostel staff.</p>
        <h2>Accounts</h2>
        <p>You sign in with your mobile number and a one-time password. Keep your phone safe; anyone who can read your messages can sign in as you.</p>
        <h2>Hostel records</h2>
        <p>Owners and their staff keep the records of rooms, beds, students, fees, complaints and out-passes. Students see the records that concern them.</p>
        <h2>Payments</h2>
        <p>Fees and subscriptions paid in the app go through the payment gateway. A payment counts once the gateway confirms it.</p>
        <h2>Privacy</h2>
        <p>Your profile, documents and messages are shared only with your hostel's owner and staff, and with the hostel-mates you chat with.</p>
        </body></html>
    """.trimIndent()
}
