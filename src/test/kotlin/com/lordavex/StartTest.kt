/*
 * Drives the first screens end to end through the AppTest helpers: the walkthrough, the outdated
 * version block, the login input checks, OTP sign-in for each role, and the start routing that
 * depends on the session. Each test taps views, waits for the activity the app starts, and then
 * checks the stored preferences or the server's recorded state.
 */
package com.lordavex

import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.activities.LoginActivity
import com.lordavex.activities.SplashActivity
import com.lordavex.activities.WelcomeActivity
import com.lordavex.activities.owner.OwnerProfileActivity
import com.lordavex.activities.student.StudentDashboardActivity
import com.lordavex.activities.student.StudentProfileActivity
import com.lordavex.stub.server.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J1–J4: Splash, Welcome, Login and OTP. */
class StartTest : AppTest() {

    @Test
    fun splashSendsANewUserThroughTheWalkthroughToLogin() {
        val welcome = startApp() as WelcomeActivity
        // The walkthrough pager must hold exactly four pages, so adding or removing a page changes
        // this number.
        assertEquals(4, welcome.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        click(welcome, R.id.txtSkip)
        assertTrue(next() is LoginActivity)
        // Once walked through, the next start goes straight to Login.
        assertTrue(startApp() is LoginActivity)
    }

    @Test
    fun splashBlocksAnOutdatedVersion() {
        server.stop()
        // A new server is built with "9.0" as its second argument, under which Splash must refuse
        // to go on. The base URL property is set again so the app talks to the address that this
        // server's start returns.
        server = StubServer(0, "9.0")
        System.setProperty("lordavex.base_url", server.start())
        launch(SplashActivity::class.java)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString() == "UPDATE")
        // Moves the clock on five more seconds to show that Splash never moves on while the dialog
        // is up.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loginRefusesAShortNumberAndUncheckedTerms() {
        val login = openLogin()
        login.findViewById<EditText>(R.id.edtNumber).setText("98765")
        // A five-digit number is refused before any request is made.
        click(login, R.id.btnLogin)
        login.findViewById<EditText>(R.id.edtNumber).setText("9876543210")
        click(login, R.id.btnLogin)     // terms not ticked
        // Lets one step of the clock pass, 100 ms by default, so that a late screen start would
        // show up.
        waitUntil { true }
        assertNull(shadowOf(app).nextStartedActivity)
        // Neither tap reached the server: no OTP was recorded for any number.
        assertTrue(server.state.otps.isEmpty())
    }

    @Test
    fun aNewStudentAndANewOwnerReachTheirProfileForms() {
        // Both numbers are new, so each sign-in ends on its role's profile form rather than on a
        // dashboard.
        assertTrue(signIn("9000000001", student = true) is StudentProfileActivity)
        assertEquals(AppConstants.STUDENT, PreferenceHelper(app).role)
        assertTrue(PreferenceHelper(app).isLoggedIn)
        // The local logout is needed so that the second signIn starts again from Login.
        PreferenceHelper(app).logout()
        assertTrue(signIn("9000000002", student = false) is OwnerProfileActivity)
        assertEquals(AppConstants.OWNER, PreferenceHelper(app).role)
    }

    @Test
    fun aWrongOtpIsRefused() {
        val otp = requestOtp(openLogin(), "9000000003", student = true)
        val right = sms("9000000003")
        assertNotEquals(right, otp.current_otp)     // the code reaches the user by SMS alone
        // Always a wrong pin: 1234, unless 1234 is the right code, in which case 4321.
        verify(otp, if (right == "1234") "4321" else "1234")
        waitUntil { true }
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(PreferenceHelper(app).isLoggedIn)
        // The same OTP screen still accepts the right pin after refusing a wrong one.
        verify(otp, right)
        assertTrue(next() is StudentProfileActivity)
    }

    @Test
    fun aLoggedInStudentWithAProfileStartsOnTheDashboard() {
        signIn("9000000004", student = true)
        // Marking the profile as filled on the server makes the next start skip the profile form.
        server.state.users.first { it.mobile == "9000000004" }.profileFilled = true
        assertTrue(startApp() is StudentDashboardActivity)
        server.state.sessions.clear()       // the session has expired on the server
        assertTrue(startApp() is LoginActivity)
    }
}
