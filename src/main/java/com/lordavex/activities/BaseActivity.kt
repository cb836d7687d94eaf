/*
 * Serves as the shared base for screens with the side navigation drawer, building that drawer and
 * its header from values saved in PreferenceHelper. onCreate inflates the subclass layout, fills
 * the header, and copies the stored role into dataNumber. That role picks the drawer menu, the
 * profile screen, the menu routing in onDrawerClick and the back-button behaviour. Three broadcast
 * receivers keep the header text, photo and notification icon current; they are registered at the
 * end of onCreate and unregistered in onDestroy. Logout runs as a chain: confirm dialog, then
 * PositiveButtonClick, then logoutApi, then logoutCallback, which clears preferences and restarts
 * at LoginActivity.
 */
package com.lordavex.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.lordavex.MyApplication
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.CheckInternetConnection
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.owner.AddRoomActivity
import com.lordavex.activities.owner.AllStudentListActivity
import com.lordavex.activities.owner.FeesManagementActivity
import com.lordavex.activities.owner.FloorManageActivity
import com.lordavex.activities.owner.ManageRoomActivity
import com.lordavex.activities.owner.OwnerDashboardActivity
import com.lordavex.activities.owner.OwnerProfileActivity
import com.lordavex.activities.owner.RoomAllotActivity
import com.lordavex.activities.owner.StaffListActivity
import com.lordavex.activities.owner.SubscriptionListActivity
import com.lordavex.activities.staff.StaffMainActivity
import com.lordavex.activities.staff.StaffProfileActivity
import com.lordavex.activities.student.ComplaintsListActivity
import com.lordavex.activities.student.MyfriendListActivity
import com.lordavex.activities.student.NotificationActivity
import com.lordavex.activities.student.OutPassListActivity
import com.lordavex.activities.student.StudentDashboardActivity
import com.lordavex.activities.student.StudentProfileActivity
import com.lordavex.adapter.DrawerAdapter
import com.lordavex.classes.LinearLayoutManagerWithSmoothScroller
import com.lordavex.classes.MultipleHostelActivity
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.fcm.NotificationUtils
import com.lordavex.icon_badge.IconBadgeView
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.DrawerItemClick
import com.lordavex.interfaces.InternetDialogListener
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.NotificationUnreadCountResponse
import com.lordavex.model.response.OtpVerifyResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Arrays

import retrofit2.Call
import retrofit2.Response

/**
 * Subclasses only supply layoutId. That layout must contain nav_view, drawer_layout, llDummy,
 * img_notification, rel_search, cartBadge and img_dawer_click, because onCreate looks each one up
 * without a null check. The activity itself is also the listener for drawer clicks,
 * internet-dialog buttons and alert-dialog buttons.
 */
abstract class BaseActivity : AppCompatActivity(), DrawerItemClick, InternetDialogListener, SweetAlertDialogListener {
    lateinit var ivUserImage: CircleImageView
    lateinit var tvUserName: TextView
    lateinit var tvHostelName: TextView
    lateinit var rlHostel: RelativeLayout
    lateinit var imgDropdown: ImageView
    lateinit var drawerAdapter: DrawerAdapter
    lateinit var drawerTitles: ArrayList<String>
    lateinit var drawerImages: ArrayList<Int>
    /**
     * Holds the activity itself once onCreate runs. finishPreviousActivity and onDrawerClick use
     * "is" checks on it to tell which concrete dashboard is on screen.
     */
    lateinit var cntext: Context
    lateinit var checkInternet: CheckInternetConnection

    var isRemember = false

    var email = ""

    var password = ""
    lateinit var drawerScroll: NestedScrollView
    lateinit var rvDrawer: RecyclerView
    lateinit var navView: NavigationView
    lateinit var drawer_layout: DrawerLayout
    lateinit var img_notification: ImageView
    lateinit var rel_search: RelativeLayout
    lateinit var cartBadge: IconBadgeView
    /**
     * Overlay that swallows taps. It stays visible only for an owner whose
     * ownerDrawerShowCaseScrollFlag is false; every other case sets it to GONE in onCreate.
     */
    lateinit var llDummy: View

    /**
     * Role code copied from preferenceHelper.role in onCreate. It is compared against
     * AppConstants.STUDENT, OWNER and STAFF throughout; any other value gives no drawer rebuild,
     * no profile navigation and a plain finish on back.
     */
    var dataNumber = 0


    /**
     * Layout resource that onCreate passes to setContentView before any view lookup.
     */
    abstract val layoutId: Int

    /**
     * Request code 120, used when starting the notification and subscription screens for a result.
     * onActivityResult refreshes the unread count whenever this code comes back.
     */
    var Notification_Read_Code: Int = 120

    /**
     * Set for 2000 ms after the first back press on a dashboard. A second press inside that window
     * exits.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * On ACTION_PROFILE_DASHBOARD, reloads the header name and photo from preferences, so another
     * screen can save new profile data and then broadcast.
     */
    var brProfileDetailReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                tvUserName.setText(preferenceHelper.userName + " " + preferenceHelper.userLastName)
                Glide.with(this@BaseActivity).load(preferenceHelper.userImage).placeholder(R.drawable.user_profile_icon).into(
                    ivUserImage
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * On "action_read_notification", asks the server again for the unread count. The callback then
     * swaps the bell icon.
     */
    var brNotificationUnreadReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                notificationUnreadCountApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * On ACTION_CHANGE_HOSTEL_NAME, shows the stored propertyName in the drawer header.
     */
    var brChangeHosetlName: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                tvHostelName.setText(preferenceHelper.propertyName)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The untyped body goes through Gson to JSON and back into CommonResponse. On the success code
     * it wipes stored login data and shown notifications, then opens LoginActivity. Any other code
     * shows the server message. A null response is ignored, and parse errors are only printed.
     */
    val logoutCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val commonResponse = Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)
                    if (commonResponse.code == AppConstants.successCode) {
                        preferenceHelper.logout()
                        NotificationUtils.clearNotifications(this@BaseActivity)
                        val intent = Intent(MyApplication.context, LoginActivity::class.java)
                        // CLEAR_TASK together with NEW_TASK removes every activity in the task, so
                        // back cannot return to a logged-in screen.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } else {
                        Utility.showDialog(this@BaseActivity, commonResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    /**
     * Stores the server's unread count in preferences and picks the bell icon from it. onResume
     * reads the same stored value, so the icon stays right after the screen comes back.
     */
    val notificationUnreadCountCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val commonResponse = Gson().fromJson(Gson().toJson(response.body()!!), NotificationUnreadCountResponse::class.java)
                    if (commonResponse.code == AppConstants.successCode) {
                        preferenceHelper.notificationCount = commonResponse.data!!.count
                        // A count of 3 shows notification_with_count_icon; a count of 0 shows the
                        // plain notification_icon.
                        if (commonResponse.data!!.count != 0) {
                            img_notification.setImageResource(R.drawable.notification_with_count_icon)
                        } else {
                            img_notification.setImageResource(R.drawable.notification_icon)
                        }
                    } else {
                        Utility.showDialog(this@BaseActivity, commonResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(MyApplication.context, t.message ?: t.toString())
        }
    }

    /**
     * Assigned in onCreate. The receivers, callbacks and onResume all read it, so none of them may
     * run before onCreate has set it.
     */
    lateinit var preferenceHelper: PreferenceHelper

    @SuppressLint("Recycle")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        // Must come before every findViewById below, since those views live in the subclass
        // layout.
        setContentView(layoutId)
        // The status bar is made transparent while the drawer is closed. The drawer listener below
        // switches it to color_2 when a drawer shows.
        if (Build.VERSION.SDK_INT >= 21) {
            val window = window
            window.statusBarColor = Color.TRANSPARENT
        }
        cntext = this
        // These helpers are created before any preference is read. Everything after this line
        // depends on preferenceHelper.
        preferenceHelper = PreferenceHelper(cntext)
        checkInternet = CheckInternetConnection(cntext)
        navView = findViewById(R.id.nav_view)
        drawer_layout = findViewById(R.id.drawer_layout)
        llDummy = findViewById(R.id.llDummy)
        // Consumes clicks so they do not reach the views underneath
        llDummy.setOnClickListener { }
        // Example: role OWNER with the showcase flag false leaves llDummy visible, blocking taps.
        // Role OWNER with the flag true, or any other role, hides it. The flag is force-unwrapped,
        // so for owners it must be stored.
        if (preferenceHelper.role != null && preferenceHelper.role == AppConstants.OWNER) {
            if (preferenceHelper.ownerDrawerShowCaseScrollFlag!!) {
                llDummy.visibility = View.GONE
            }
        } else {
            llDummy.visibility = View.GONE
        }
        ivUserImage = navView.findViewById(R.id.ivUserImage)
        tvUserName = navView.findViewById(R.id.tvUserName)

        tvHostelName = navView.findViewById(R.id.tvHostelName)
        rlHostel = navView.findViewById(R.id.rlHostel)
        imgDropdown = navView.findViewById(R.id.imgDropdown)

        tvUserName.setText(preferenceHelper.userName + " " + preferenceHelper.userLastName)

        // Both branches show the same name; only a primaryHostelKey other than "1" also disables
        // the text view. setDrawer later adjusts the owner header again.
        if (preferenceHelper.primaryHostelKey.equals("1")) {
            tvHostelName.setText(preferenceHelper.propertyName)
        } else {
            tvHostelName.setText(preferenceHelper.propertyName)
            tvHostelName.isEnabled = false
        }

        drawerScroll = navView.findViewById(R.id.drawerScroll)
        rvDrawer = navView.findViewById(R.id.rvDrawer)

        img_notification = findViewById(R.id.img_notification)
        rel_search = findViewById(R.id.rel_search)
        cartBadge = findViewById(R.id.cartBadge)
        // Student menu as a starting value. setDrawer replaces it for owners and staff and keeps
        // it for unknown roles.
        drawerImages = getArrayListFromIntDrawables(resources.obtainTypedArray(R.array.drawer_student_images))
        drawerTitles = ArrayList(listOf(*resources.getStringArray(R.array.drawer_student)))
        val manager = LinearLayoutManagerWithSmoothScroller(cntext, RecyclerView.VERTICAL, false)
        rvDrawer.setLayoutManager(manager)
        // The stored role must be non-null here; a missing role throws in onCreate.
        dataNumber = preferenceHelper.role!!
        setDrawer(dataNumber)
        if (preferenceHelper.userImage != null) {
            Glide.with(this).load(preferenceHelper.userImage).placeholder(R.drawable.user_profile_icon).into(ivUserImage)
        }
        // Keeps the status bar colour in step with the drawer. Either edge drawer being visible
        // gives color_2, and none visible gives transparent.
        drawer_layout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerStateChanged(newState: Int) {
                if (drawer_layout.isDrawerVisible(GravityCompat.START)) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        val window = window
                        window.statusBarColor = ContextCompat.getColor(this@BaseActivity, R.color.color_2)
                    }
                } else if (drawer_layout.isDrawerVisible(GravityCompat.END)) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        val window = window
                        window.statusBarColor = ContextCompat.getColor(this@BaseActivity, R.color.color_2)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 21) {
                        val window = window
                        window.statusBarColor = Color.TRANSPARENT
                    }
                }
            }
        })
        img_notification.setOnClickListener {
            val intent: Intent
            intent = Intent(this, NotificationActivity::class.java)
            // Starts the screen for a result so that returning from it triggers a fresh
            // unread-count request in onActivityResult.
            startActivityForResult(intent, Notification_Read_Code)
            overridePendingTransition(0, 0)
        }
        rel_search.setOnClickListener { }
        // Opens the profile screen that matches the role. The drawer closes even when the role
        // matches none of the three.
        ivUserImage.setOnClickListener {
            if (dataNumber == AppConstants.STUDENT) {
                startActivity(Intent(this, StudentProfileActivity::class.java))
            } else if (dataNumber == AppConstants.OWNER) {
                startActivity(Intent(this, OwnerProfileActivity::class.java))
            } else if (dataNumber == AppConstants.STAFF) {
                startActivity(Intent(this, StaffProfileActivity::class.java))
            }
            drawer_layout.closeDrawer(GravityCompat.START)
        }
        // Opens the hostel picker. The broadcast from brChangeHosetlName is what later updates the
        // header name.
        rlHostel.setOnClickListener {
            val intent = Intent(this, MultipleHostelActivity::class.java)
            startActivity(intent)
            drawer_layout.closeDrawer(GravityCompat.START)
        }

        // While isProfileField is "0" the drawer cannot be opened by swipe. The menu button below
        // then finishes the screen instead of opening it.
        if (preferenceHelper.isProfileField == "0") {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        }
        val img_dawer_click = findViewById<AppCompatImageView>(R.id.img_dawer_click)
        // The same button acts as "open drawer" normally and as "close screen" while the drawer is
        // locked.
        img_dawer_click.setOnClickListener {
            try {
                if (preferenceHelper.isProfileField == "0") {
                    finish()
                } else {
                    drawer_layout.openDrawer(GravityCompat.START)
                    if (Build.VERSION.SDK_INT >= 21) {
                        val window = window
                        window.statusBarColor = Color.TRANSPARENT
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Each screen registers its own three receivers here. onDestroy must unregister the same
        // three objects, so any receiver added here needs a matching unregister there.
        registerReceiver(brProfileDetailReceiver, IntentFilter(AppConstants.ACTION_PROFILE_DASHBOARD))
        registerReceiver(brNotificationUnreadReceiver, IntentFilter("action_read_notification"))
        registerReceiver(brChangeHosetlName, IntentFilter(AppConstants.ACTION_CHANGE_HOSTEL_NAME))
    }

    /**
     * Turns a typed array of drawables into resource ids, with 0 for an entry that is not a
     * resource. The TypedArray is recycled only when the loop finishes; after an exception the
     * list built so far is returned.
     */
    fun getArrayListFromIntDrawables(ta: TypedArray): ArrayList<Int> {
        val arrayList = ArrayList<Int>(ta.length())
        try {
            for (i in 0 until ta.length()) {
                arrayList.add(ta.getResourceId(i, 0))
            }
            ta.recycle()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return arrayList
    }

    /**
     * Rebuilds the drawer menu for a role. The image and title lists come from parallel resource
     * arrays, so the same index must refer to the same item in both. For an owner whose
     * primaryHostelKey is "1", the hostel name and dropdown show; otherwise the hostel row is
     * disabled and the dropdown hidden. Any error leaves the current adapter unchanged.
     */
    fun setDrawer(type: Int) {
        try {
            if (type == AppConstants.STUDENT) {
                drawerImages = getArrayListFromIntDrawables(resources.obtainTypedArray(R.array.drawer_student_images))
                drawerTitles = ArrayList(listOf(*resources.getStringArray(R.array.drawer_student)))
                tvHostelName.visibility = View.GONE
                imgDropdown.visibility = View.GONE
            } else if (type == AppConstants.OWNER) {
                drawerImages = getArrayListFromIntDrawables(resources.obtainTypedArray(R.array.drawer_owner_images))
                drawerTitles = ArrayList(listOf(*resources.getStringArray(R.array.drawer_Owner)))
                tvHostelName.visibility = View.VISIBLE
                if (preferenceHelper.primaryHostelKey.equals("1")) {
                    tvHostelName.setText(preferenceHelper.propertyName)
                    imgDropdown.visibility = View.VISIBLE
                } else {
                    tvHostelName.setText(preferenceHelper.propertyName)
                    rlHostel.isEnabled = false
                    imgDropdown.visibility = View.GONE
                }
            } else if (type == AppConstants.STAFF) {
                drawerImages = getArrayListFromIntDrawables(resources.obtainTypedArray(R.array.drawer_staff_images))
                drawerTitles = ArrayList(listOf(*resources.getStringArray(R.array.drawer_staff)))
                tvHostelName.visibility = View.GONE
                imgDropdown.visibility = View.GONE
            }

            val privilegesList = ArrayList<String>(Arrays.asList("1", "2"))

            // Hide drawer items the user has no permission for
            try {
                // The saved verification JSON is parsed into OtpVerifyResponse.Data. If it is
                // empty or cannot be parsed, a default Data remains, which normally has no
                // permissions and so no filtering.
                val obj = PreferenceHelper(cntext)
                val jsonData = obj.verifiedData
                var data = OtpVerifyResponse.Data()
                try {
                    if (!jsonData.isNullOrEmpty()) {
                        data = Gson().fromJson(jsonData, OtpVerifyResponse.Data::class.java)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Only runs when a permission list exists. Example: a list holding only the
                // out-pass permission removes the food poll and complaints items. Titles and
                // images lose the same index, so they stay aligned.
                if (!data.pemission.isNullOrEmpty()) {
                    if (!data.pemission!!.contains(AppConstants.PERMISSION_POLLS)) {
                        val iRemove = drawerTitles.indexOf(resources.getString(R.string.drawer_foodPoll))
                        drawerTitles.removeAt(iRemove)
                        drawerImages.removeAt(iRemove)
                    }
                    if (!data.pemission!!.contains(AppConstants.PERMISSION_OUTPASS)) {
                        val iRemove = drawerTitles.indexOf(resources.getString(R.string.drawer_outPass))
                        drawerTitles.removeAt(iRemove)
                        drawerImages.removeAt(iRemove)
                    }
                    if (!data.pemission!!.contains(AppConstants.PERMISSION_COMPLAINTS)) {
                        val iRemove = drawerTitles.indexOf(resources.getString(R.string.drawer_complaints))
                        drawerTitles.removeAt(iRemove)
                        drawerImages.removeAt(iRemove)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A new adapter is built on every call, with this activity as its click handler, so
            // taps arrive in onDrawerClick.
            drawerAdapter = DrawerAdapter(this, drawerTitles, drawerImages, this)
            rvDrawer.setAdapter(drawerAdapter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reloads the header photo, skipping a null or empty stored image path.
     */
    fun setProfileImage() {
        if (preferenceHelper.userImage != null && preferenceHelper.userImage != "") {
            Glide.with(this).load(preferenceHelper.userImage).placeholder(R.drawable.user_profile_icon).into(ivUserImage)
        }
    }

    /**
     * The three dashboards stay on the back stack as the root. Any other screen is finished after
     * drawer navigation, so menu hops replace each other instead of piling up.
     */
    private fun finishPreviousActivity() {
        if (cntext !is OwnerDashboardActivity && cntext !is StaffMainActivity && cntext !is StudentDashboardActivity) {
            (cntext as Activity).finish()
        }
    }

    /**
     * Routing works by matching the tapped title text against string resources, so a renamed menu
     * string must match one of these branches. isComplete means nothing is started;
     * IS_USE_FOR_RESULT means the screen is started with Notification_Read_Code. Each role has its
     * own menu set but the same tail.
     */
    override fun onDrawerClick(title: String, position: Int) {
        if (dataNumber == AppConstants.STUDENT) {
            var intent = Intent()
            var IS_USE_FOR_RESULT = false
            var isComplete = false
            // Home from another screen clears the task and starts the dashboard fresh. Home while
            // already on the dashboard does nothing except close the drawer.
            if (title == resources.getString(R.string.drawer_home)) {
                if (cntext !is StudentDashboardActivity) {
                    intent = Intent(this, StudentDashboardActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                } else {
                    isComplete = true
                }
            } else if (title == resources.getString(R.string.drawer_profile)) {
                intent = Intent(this, StudentProfileActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_complaints)) {
                intent = Intent(this, ComplaintsListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_outPass)) {
                intent = Intent(this, OutPassListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_foodPoll)) {
                intent = Intent(this, PollsActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_fees)) {
                intent = Intent(this, FeesListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_friend)) {
                intent = Intent(this, MyfriendListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_notification)) {
                intent = Intent(this, NotificationActivity::class.java)
                IS_USE_FOR_RESULT = true
            } else if (title == resources.getString(R.string.drawer_terms_Conditions)) {
                intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("termsCondition", AppConstants.TERMS_CONDTITION_URL)
                intent.putExtra(AppConstants.PAGE_NO, 1)
            } else if (title == resources.getString(R.string.drawer_logout)) {
                // Logout only asks for confirmation here; the request runs from
                // PositiveButtonClick.
                val message = getString(R.string.logout_message)
                showLogoutDialog(this, message)
                isComplete = true
            }
            // Starts the chosen screen without a transition animation, then finishes the current
            // one unless it is a dashboard.
            if (!isComplete) {
                if (IS_USE_FOR_RESULT) {
                    startActivityForResult(intent, Notification_Read_Code)
                } else {
                    startActivity(intent)
                }
                overridePendingTransition(0, 0)
                finishPreviousActivity()
            }
        } else if (dataNumber == AppConstants.OWNER) {
            var intent = Intent()
            var IS_USE_FOR_RESULT = false
            var isComplete = false
            if (title == resources.getString(R.string.drawer_home)) {
                if (cntext !is OwnerDashboardActivity) {
                    intent = Intent(this, OwnerDashboardActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                } else {
                    isComplete = true
                }
            } else if (title == resources.getString(R.string.drawer_profile)) {
                intent = Intent(this, OwnerProfileActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_complaints)) {
                intent = Intent(this, ComplaintsListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_outPass)) {
                intent = Intent(this, OutPassListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_foodPoll)) {
                intent = Intent(this, PollsActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_fees)) {
                intent = Intent(this, FeesListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_students)) {
                intent = Intent(this, AllStudentListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_expense)) {
                intent = Intent(this, ExpensesListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_my_staff)) {
                intent = Intent(this, StaffListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_terms_Conditions)) {
                intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("termsCondition", AppConstants.TERMS_CONDTITION_URL)
                intent.putExtra(AppConstants.PAGE_NO, 1)
            } else if (title == resources.getString(R.string.drawer_notification)) {
                intent = Intent(this, NotificationActivity::class.java)
                IS_USE_FOR_RESULT = true
            } else if (title == resources.getString(R.string.drawer_subscription)) {
                intent = Intent(this, SubscriptionListActivity::class.java)
                // The subscription screen also returns through Notification_Read_Code, so closing
                // it refreshes the unread count too.
                IS_USE_FOR_RESULT = true
            } else if (title == resources.getString(R.string.drawer_logout)) {
                val message = getString(R.string.logout_message)
                showLogoutDialog(this, message)
                isComplete = true
            } else if (title == resources.getString(R.string.drawer_fees_management)) {
                // Property-management items need a registered owner. When isRegisteredField is
                // "0", the stored owner error message is shown and no screen opens.
                if (!(preferenceHelper.isRegisteredField == "0")) { //"0" = Not Registered
                    intent = Intent(this, FeesManagementActivity::class.java)
                } else {
                    Utility.showErrorDialog(this, preferenceHelper.errorMessageForOwner!!)
                    isComplete = true
                }
            } else if (title == resources.getString(R.string.drawer_floor_managment)) {
                if (!(preferenceHelper.isRegisteredField == "0")) { //"0"=Not Registered
                    intent = Intent(this, FloorManageActivity::class.java)
                } else {
                    Utility.showErrorDialog(this, preferenceHelper.errorMessageForOwner!!)
                    isComplete = true
                }
            } else if (title == resources.getString(R.string.drawer_addroom)) {
                if (!(preferenceHelper.isRegisteredField == "0")) { //"0"=Not Registered
                    intent = Intent(this, AddRoomActivity::class.java)
                } else {
                    Utility.showErrorDialog(this, preferenceHelper.errorMessageForOwner!!)
                    isComplete = true
                }
            } else if (title == resources.getString(R.string.drawer_manage_room)) {
                if (!(preferenceHelper.isRegisteredField == "0")) { //"0"=Not Registered
                    intent = Intent(this, ManageRoomActivity::class.java)
                } else {
                    Utility.showErrorDialog(this, preferenceHelper.errorMessageForOwner!!)
                    isComplete = true
                }
            } else if (title == resources.getString(R.string.drawer_room_allotment)) {
                if (!(preferenceHelper.isRegisteredField == "0")) { //"0"=Not Registered
                    intent = Intent(this, RoomAllotActivity::class.java)
                } else {
                    Utility.showErrorDialog(this, preferenceHelper.errorMessageForOwner!!)
                    isComplete = true
                }
            }

            if (!isComplete) {
                if (IS_USE_FOR_RESULT) {
                    startActivityForResult(intent, Notification_Read_Code)
                } else {
                    startActivity(intent)
                }
                overridePendingTransition(0, 0)
                finishPreviousActivity()
            }
        } else if (dataNumber == AppConstants.STAFF) {
            var intent = Intent()
            var IS_USE_FOR_RESULT = false
            var isComplete = false
            if (title == resources.getString(R.string.drawer_home)) {
                if (cntext !is StaffMainActivity) {
                    intent = Intent(this, StaffMainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                } else {
                    isComplete = true
                }
            } else if (title == resources.getString(R.string.drawer_profile)) {
                intent = Intent(this, StaffProfileActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_complaints)) {
                intent = Intent(this, ComplaintsListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_outPass)) {
                intent = Intent(this, OutPassListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_foodPoll)) {
                intent = Intent(this, PollsActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_expense)) {
                intent = Intent(this, ExpensesListActivity::class.java)
            } else if (title == resources.getString(R.string.drawer_notification)) {
                intent = Intent(this, NotificationActivity::class.java)
                IS_USE_FOR_RESULT = true
            } else if (title == resources.getString(R.string.drawer_terms_Conditions)) {
                intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("termsCondition", AppConstants.TERMS_CONDTITION_URL)
                intent.putExtra(AppConstants.PAGE_NO, 1)
            } else if (title == resources.getString(R.string.drawer_logout)) {
                val message = getString(R.string.logout_message)
                showLogoutDialog(this, message)
                isComplete = true
            }

            if (!isComplete) {
                if (IS_USE_FOR_RESULT) {
                    startActivityForResult(intent, Notification_Read_Code)
                } else {
                    startActivity(intent)
                }
                overridePendingTransition(0, 0)
                finishPreviousActivity()
            }
        }
        // Runs for every tap, including logout and items that open nothing.
        drawer_layout.closeDrawer(GravityCompat.START)
    }

    /**
     * Yes/No dialog tagged with the LOGOUT action. The answer comes back to this activity through
     * PositiveButtonClick or NegativeButtonClick.
     */
    private fun showLogoutDialog(context: Context, message: String) {
        Utility.showPositiveNegativeDialog(
            context, message, "Yes", "No", AppConstants.SweetAlertDialogAction.LOGOUT, this
        )
    }

    /**
     * Refreshes the bell from the stored count. A null count is treated like unread items and
     * shows the count icon, so only a stored 0 gives the plain icon.
     */
    override fun onResume() {
        overridePendingTransition(0, 0)
        super.onResume()
        try {
            if (preferenceHelper.notificationCount == null || preferenceHelper.notificationCount!! != 0) {
                img_notification.setImageResource(R.drawable.notification_with_count_icon)
            } else {
                img_notification.setImageResource(R.drawable.notification_icon)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the class name of the task's top activity. A back press on the role's dashboard needs
     * a double tap; on any other screen or role it finishes. If lookup fails, the exception is
     * printed and back does nothing.
     */
    override fun onBackPressed() {
        try {
            overridePendingTransition(0, 0)
            val mActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val topActivity = mActivityManager.getRunningTasks(1)[0].topActivity
            Log.d("topActivity", "CURRENT Activity ::" + topActivity!!.className)
            if (dataNumber == AppConstants.STUDENT) {
                if (topActivity.className.contains(StudentDashboardActivity::class.java.getName())) {
                    backDoubleTapFlow()
                } else {
                    finish()
                }
            } else if (dataNumber == AppConstants.OWNER) {
                if (topActivity.className.contains(OwnerDashboardActivity::class.java.getName())) {
                    backDoubleTapFlow()
                } else {
                    finish()
                }
            } else if (dataNumber == AppConstants.STAFF) {
                if (topActivity.className.contains(StaffMainActivity::class.java.getName())) {
                    backDoubleTapFlow()
                } else {
                    finish()
                }
            } else {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * First press sets the flag, shows a toast and posts a reset 2000 ms later. Example: presses
     * at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only show the toast again. The exit
     * calls the framework back handling directly, not the override above.
     */
    fun backDoubleTapFlow() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
        Handler().postDelayed({
            doubleBackToExitPressedOnce = false
        }, 2000)
    }

    /**
     * Retry from the internet dialog relaunches the current screen.
     */
    override fun onRetryClick() {
        refreshActivity()
    }

    override fun onBackClick() {
        onBackPressed()
    }

    /**
     * Restarts this activity with its own launch intent and no animation. The current instance is
     * not finished here.
     */
    fun refreshActivity() {
        val intent = intent
        overridePendingTransition(0, 0)
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        overridePendingTransition(0, 0)
        startActivity(intent)
    }

    /**
     * Only shows a "Logout Successfully" toast; nothing else happens here.
     */
    fun disconnectFromFacebook() {
        try {
            Utility.showToast(MyApplication.context, "Logout Successfully")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //-----------------------Logout------------------------
    fun logoutApi() {
        try {
            // Sends the logout request with an empty body. If the factory returns null, no request
            // is made and nothing is shown.
            val apiInterface = ApiInterface.Factory.create(this)
            if (apiInterface != null) {
                val gson = Gson()
                val requestDataMap = HashMap<String, String>()
                val call = apiInterface.logoutApi(requestDataMap)
                Log.d("REQUEST", gson.toJson(requestDataMap))
                ApiParser(this).callApiRequest(call, false, logoutCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //-----------------------notification unread count------------------------
    fun notificationUnreadCountApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(this)
            if (apiInterface != null) {
                val gson = Gson()
                val requestDataMap = HashMap<String, String>()
                // A missing propertyId throws on this line; the catch below then stops the
                // request, so the icon keeps its old state.
                requestDataMap[AppConstants.PROPERTY_ID] = preferenceHelper.propertyId!!
                val call = apiInterface.getNotificationUnreadCountApi(requestDataMap)
                Log.d("REQUEST", gson.toJson(requestDataMap))
                // Runs in the background without a progress loader, so refreshing the count does
                // not block the screen.
                ApiParser(this).callApiRequestWithoutLoader(call, false, notificationUnreadCountCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Any result code, including a cancel, triggers a fresh unread count when the request code
     * matches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Notification_Read_Code) {
            notificationUnreadCountApi()
        }
    }

    /**
     * Only the LOGOUT action is handled here; other dialog actions are ignored.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Choosing "No" needs no handling; the dialog just closes.
     */
    override fun NegativeButtonClick(action: String) {}


    /**
     * Receivers are unregistered before super.onDestroy(). If onCreate failed before registering
     * them, the exception from unregisterReceiver is caught, so destruction continues.
     */
    override fun onDestroy() {
        try {
            unregisterReceiver(brProfileDetailReceiver)
            unregisterReceiver(brNotificationUnreadReceiver)
            unregisterReceiver(brChangeHosetlName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }
}
