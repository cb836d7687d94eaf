/*
 * Drives the app under Robolectric through the full-screen image viewer and the terms page. The
 * viewer is reached three ways: from a notification's picture, from an out-pass's QR image and
 * straight from an intent. Helpers read back the bitmap it shows and decode it as a QR code. The
 * terms page is opened from the login link and from a staff drawer, and is checked by the URL its
 * WebView was given.
 */
package com.lordavex.common

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.activities.WebViewActivity
import com.lordavex.activities.NotificationDetailActivity
import com.lordavex.activities.student.NotificationActivity
import com.lordavex.activities.student.OutPassListActivity
import com.lordavex.classes.CustomDialogClass
import com.lordavex.classes.FullImageTransparentActivity
import com.lordavex.stub.server.OutPass
import com.lordavex.stub.server.PageRoutes
import com.lordavex.stub.server.Upload
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

/** J9 full-screen image / QR viewer, J10 terms page. */
class ViewerTest : CommonAppTest() {

    /**
     * Builds the viewer with the given intent and runs it through setup (create, start, resume)
     * before returning it.
     */
    private fun viewer(intent: Intent) = Robolectric.buildActivity(FullImageTransparentActivity::class.java, intent).setup().get()
    /**
     * Null when the image view has no drawable, or one that is not a BitmapDrawable; this is how
     * an empty viewer is told apart.
     */
    private fun shown(v: FullImageTransparentActivity): Bitmap? = (v.findViewById<ImageView>(R.id.ivFull).drawable as? BitmapDrawable)?.bitmap

    private fun qrText(b: Bitmap): String {
        // Copies the bitmap's ARGB pixels row by row, using the width as stride, into one array of
        // width × height entries.
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        // Binarizes the pixels and decodes a QR code from them; decode throws if no code is found,
        // so a wrong image fails the test.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    @Test
    fun aNotificationPictureAndAnOutPassQrOpenFullScreen() {
        val p = hostel()
        val me = student("9200000040", p, "Asha")
        val note = notify(me, AppConstants.NOTIFICATION_TYPE_GENRAL, "Fire drill")
        synchronized(s) {
            // Stored under the state's lock; the key of the stored 40 × 30 PNG becomes the note's
            // image.
            note.image = s.storeFile(Upload("drill.png", "image/png", PageRoutes.solidPng(40, 30, 0xFF0000)))
            // An approved pass whose two times lie one hour and one day after s.now(); its qrCode
            // is the text the viewer's QR must decode to.
            s.outPasses.insert { OutPass(it, p.id, me.id, 1, "Wedding", s.now() + 3_600_000, s.now() + 86_400_000, s.now(),
                status = AppConstants.OUTPASS_APPROVED, qrCode = "LDX-OUTPASS-1") }
        }
        val home = signIn("9200000040", student = true)
        click(home, R.id.img_notification)
        val list = open(NotificationActivity::class.java)
        waitUntil { rows(list, R.id.rvNotification).isNotEmpty() }
        clickRow(list.findViewById(R.id.rvNotification), "Fire drill")
        val detail = open(NotificationDetailActivity::class.java)
        waitUntil { "Fire drill" in texts(detail) }      // the answer is in (until then the picture is the placeholder)
        click(detail, R.id.imgNotification)
        val picture = open(FullImageTransparentActivity::class.java)
        // The picture loads asynchronously, so the viewer is polled until it holds a bitmap.
        waitUntil { shown(picture) != null }
        click(picture, R.id.ivBack)
        assertTrue(picture.isFinishing)

        openFromDrawer(home, app.getString(R.string.drawer_outPass))
        val passes = open(OutPassListActivity::class.java)
        waitUntil { rows(passes, R.id.rvOutPassList).isNotEmpty() }
        clickRow(passes.findViewById(R.id.rvOutPassList), rows(passes, R.id.rvOutPassList)[0][0])
        val pass = open(CustomDialogClass::class.java)
        click(pass, R.id.imgQR)
        val qr = open(FullImageTransparentActivity::class.java)
        // Decoding the shown bitmap proves the viewer received the pass's QR image, not just any
        // picture.
        assertEquals("LDX-OUTPASS-1", qrText(shown(qr)!!))
    }

    @Test
    fun theViewerTakesAFilePathAndShowsNothingForNoImage() {
        val file = File(app.cacheDir, "bill.png").apply { writeBytes(PageRoutes.solidPng(20, 10, 0x00FF00)) }
        // A 20-wide PNG read from a plain file path is shown at its own width.
        assertEquals(20, shown(viewer(Intent(app, FullImageTransparentActivity::class.java).putExtra("imgae_url", file.path)))!!.width)
        // An empty value under either key leaves the viewer with no bitmap instead of failing.
        assertNull(shown(viewer(Intent(app, FullImageTransparentActivity::class.java).putExtra("imgae_url", ""))))
        assertNull(shown(viewer(Intent(app, FullImageTransparentActivity::class.java).putExtra(AppConstants.KEY_QR_IMAGE_URL, ""))))
    }

    @Test
    fun termsOpenFromLoginAndFromTheDrawer() {
        val login = openLogin()
        val link = login.findViewById<TextView>(R.id.txtTerms)
        (link.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(link) }
        val page = open(WebViewActivity::class.java)
        // The shadow WebView records the URL it was told to load; nothing is rendered.
        assertEquals(AppConstants.TERMS_CONDTITION_URL, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // Fetches the same URL and checks that it serves the terms heading, with the ampersand
        // HTML-escaped as in the page.
        assertTrue(URL(AppConstants.TERMS_CONDTITION_URL).readText().contains("<h1>Terms &amp; Conditions</h1>"))
        assertEquals(app.getString(R.string.terms_title), page.findViewById<TextView>(R.id.txt_name_toolbar).text)
        click(page, R.id.img_dawer_click)
        assertTrue(page.isFinishing)

        staff("9100000020", hostel())
        val home = signIn("9100000020", student = false)
        openFromDrawer(home, app.getString(R.string.drawer_terms_Conditions))
        val fromDrawer = open(WebViewActivity::class.java)
        assertEquals(AppConstants.TERMS_CONDTITION_URL, shadowOf(fromDrawer.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // When the page is opened from the drawer while signed in, it shows the notification icon.
        assertEquals(View.VISIBLE, fromDrawer.findViewById<View>(R.id.img_notification).visibility)
        click(fromDrawer, R.id.img_dawer_click)
        // Here the toolbar's back icon does not finish the page, unlike the page opened from
        // login.
        assertFalse(fromDrawer.isFinishing)
    }
}
