package com.lordavex

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.lordavex.activities.LoginActivity
import com.lordavex.activities.OTPActivity
import com.lordavex.activities.WelcomeActivity
import com.lordavex.classes.PinCodeLayout
import com.lordavex.stub.server.StubServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Runs the app as a user does: each test gets a fresh stand-in server, starts activities from the
 * intents the app itself sends, and waits for the server's answers while the clock moves on.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        forgetSnackbars()
        server = StubServer(0)
        System.setProperty("lordavex.base_url", server.start())
    }

    @After
    fun stopServer() = server.stop()

    /** Runs the main looper, moving the clock on by [stepMs], until [done] holds. */
    fun waitUntil(timeoutMs: Long = 15000, stepMs: Long = 100, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(5)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** Waits for the app to start an activity and opens it, as Android would. */
    fun next(timeoutMs: Long = 15000): Activity {
        waitUntil(timeoutMs) { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Starts the app from its launcher activity and opens the screen it moves on to. */
    fun startApp(): Activity {
        launch(com.lordavex.activities.SplashActivity::class.java)
        return next()
    }

    /** From the launcher through Welcome (first run) to the Login screen. */
    fun openLogin(): LoginActivity {
        var screen = startApp()
        if (screen is WelcomeActivity) {
            click(screen, R.id.txtSkip)
            screen = next()
        }
        return screen as LoginActivity
    }

    /** Asks for an OTP on the Login screen: the Student or the Owner/Staff tab, terms ticked. */
    fun requestOtp(login: LoginActivity, phone: String, student: Boolean): OTPActivity {
        click(login, if (student) R.id.imgStudent else R.id.imgOwner)
        login.findViewById<EditText>(R.id.edtNumber).setText(phone)
        login.findViewById<CheckBox>(R.id.cbTermsConditions).isChecked = true
        click(login, R.id.btnLogin)
        return next() as OTPActivity
    }

    /** Types a pin into the OTP screen's four boxes and taps Verify. */
    fun verify(otp: OTPActivity, pin: String) {
        val boxes = otp.findViewById<PinCodeLayout>(R.id.pin_layout)
        pin.forEachIndexed { i, c -> (boxes.getChildAt(i) as EditText).setText(c.toString()) }
        click(otp, R.id.btnVerify)
    }

    /** The OTP the server sent to [phone] (what the user reads in the SMS). */
    fun sms(phone: String) = server.state.otps.getValue(phone).otp.toString()

    /** Logs in through Login and OTP as a user does; returns the screen the app opens next. */
    fun signIn(phone: String, student: Boolean): Activity {
        val otp = requestOtp(openLogin(), phone, student)
        verify(otp, sms(phone))
        return next()
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The loader a call shows until its answer is in (ApiParser, one each). */
    private fun loader(d: Dialog) = d.findViewById<View>(R.id.progressLoader) != null

    /** The newest dialog shown, loaders left out (a call answered late may show its loader after it). */
    fun latestDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { !loader(it) }

    /** Waits until every answer asked for is in. */
    fun allAnswersIn() = waitUntil { ShadowDialog.getShownDialogs().none { it.isShowing && loader(it) } }

    /** Waits for a snackbar saying [text] on [activity]. */
    fun snackbar(activity: Activity, text: String): Boolean {
        waitUntil(5000) { text in texts(activity) }
        forgetSnackbars()
        return true
    }

    /**
     * Material's snackbar queue is a singleton that outlives screens and tests; a snackbar still
     * leaving holds back the next one, so a test that has seen one lets the next show at once.
     */
    private fun forgetSnackbars() =
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)

    /** The texts a user sees on a view tree, in order. */
    fun texts(view: View): List<String> {
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
        val children = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
        return own + children
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
