/*
 * Shows the owner a searchable list of the property's students and lets each row send a
 * pending-fee alert, dial the student or open AddStudentActivity. onCreate adds the search layout
 * into the base frame, then init wires the views and builds an adapter over studentList, then
 * setupToolbar runs, and then the first fetch is made. Each fetch sends the current search text
 * and the property id, and its callback refills studentList in place and switches between the list
 * and the no-data panel. Row taps come back through onItemClick. A broadcast receiver, registered
 * in init and removed in onDestroy, redraws the list when a bed-reallocation broadcast arrives.
 */
package com.lordavex.activities.owner

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.AllStudentListAdapter
import com.lordavex.adapter.RoomSpinnerAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.CheckboxItemClick
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.GetAllStudentResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as the click listener for its own buttons, as the SingleItemClick target for row taps from
 * AllStudentListAdapter, and as a CheckboxItemClick target whose handler does nothing.
 */
class SearchStudentActivity : BaseActivity(), View.OnClickListener, SingleItemClick, CheckboxItemClick {

    lateinit var  rvStudentList: RecyclerView
    lateinit var studentListAdapter: AllStudentListAdapter
    /**
     * This one list instance is shared with the adapter, and the fetch callback changes it only
     * with clear and addAll, so assigning a new list here would leave the adapter showing stale
     * rows.
     */
    lateinit var studentList: ArrayList<GetAllStudentResponse.Data>
    lateinit var pref: PreferenceHelper
    lateinit var context: Context
    lateinit var img_search: ImageView
    lateinit var img_dawer_click: ImageView
    lateinit var img_notifications: ImageView
    lateinit var txt_name_toolbar: TextView
    lateinit var btnAddStudent: Button
    lateinit var edtSearch: EditText
    lateinit var imgCancel: ImageView
    lateinit var txtMessage: TextView
    lateinit var roomSpinnerAdapter: RoomSpinnerAdapter
    var selectedFloorId = 0;
    lateinit var txtNoData: TextView
    lateinit var llNoData: LinearLayout

    // Inflates the screen's own layout into the base activity's main frame
    private fun setXmlContentView(tabsTabLayout: Int)
    {
        val inflater = LayoutInflater.from(this)
        val contentView = inflater.inflate(tabsTabLayout, null)
        val mainFrame = findViewById<FrameLayout>(R.id.main_frame)
        mainFrame.addView(contentView)
    }

    /**
     * Returns the shared base layout, and setXmlContentView then places this screen's own layout
     * inside that layout's main_frame.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate and before init, because init's findViewById calls look for
        // views that come from the inflated search layout.
        setXmlContentView(R.layout.activity_search_student)

        context = this
        init()
        setupToolbar()

        // On first load the search field is empty, so the request carries an empty search string.
        apigetAllStudentList()
    }

    fun init() {
        pref = PreferenceHelper(context)
        // Created before the adapter so that the adapter holds this exact instance.
        studentList = ArrayList()
        rvStudentList=findViewById(R.id.rvStudentList)
        edtSearch=findViewById(R.id.edtSearch)
        txtMessage=findViewById(R.id.txtMessage)

        imgCancel=findViewById(R.id.imgCancel)
        imgCancel.setOnClickListener(this)

        btnAddStudent=findViewById(R.id.btnAddStudent)
        btnAddStudent.setOnClickListener(this)

        txtNoData= findViewById(R.id.txtNoData)
        txtNoData.text = getString(R.string.no_data_student)
        llNoData= findViewById(R.id.llNoData)

        val linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvStudentList.layoutManager = linearLayoutManager
        studentListAdapter = AllStudentListAdapter(context, studentList, this)
        rvStudentList.adapter = studentListAdapter
        // Shows a rectangular showcase hint over the add-student button, keyed by
        // SHOWCASE_OWNER_ADD_STUDENT.
        Utility.displayRectangleShowCaseView(this, btnAddStudent, AppConstants.SHOWCASE_OWNER_ADD_STUDENT, getString(R.string.showcase_owner_add_student), "", true, true, 300);

        // Only ACTION_REALLOCATE_BED broadcasts reach brReceiver, and onDestroy unregisters it.
        this.registerReceiver(brReceiver, IntentFilter(AppConstants.ACTION_REALLOCATE_BED));

        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Typing does not send a search. When the field becomes empty, whether by deleting
            // text or through imgCancel, the keyboard is hidden and the full list is fetched
            // again. Any other text only shows the cancel icon.
            override fun afterTextChanged(s: Editable) {
                if (s.toString().isEmpty()) {
                    imgCancel.visibility = View.GONE
                    Utility.hideSoftKeyBoard(context, edtSearch)
                    apigetAllStudentList()
                } else {
                    imgCancel.visibility = View.VISIBLE

                }
            }
        })

        edtSearch?.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action sends a request with the current text. Other
                // actions return false, so the default editor handling still runs.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    apigetAllStudentList()
                    return true
                } else {
                    false
                }
            }

        })
    }

    /**
     * Turns the shared toolbar into a back bar: the drawer icon becomes a back arrow that finishes
     * with no transition animation, the drawer is locked closed, and the search and notification
     * icons are hidden. drawer_layout is assigned here without being declared in this class.
     */
    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        img_search = findViewById(R.id.img_search)
        img_dawer_click = findViewById(R.id.img_dawer_click)
        drawer_layout = findViewById(R.id.drawer_layout)
        img_notifications = findViewById(R.id.img_notification)
        img_search.visibility = View.GONE
        img_notifications.visibility = View.GONE
        img_dawer_click.setImageResource(R.drawable.back_arrow)
        img_dawer_click.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
                overridePendingTransition(0, 0)
            }
        })
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        txt_name_toolbar.text =getString(R.string.all_student)
    }

    override fun onClick(v: View?) {
        when (v!!.getId()) {
            R.id.btnAddStudent -> {
                // An isRegisteredField of "0" blocks adding a student and shows the owner error
                // message taken from preferenceHelper rather than from pref.
                if (pref.isRegisteredField.equals("0")) {
                    Utility.showErrorDialog(context, preferenceHelper.errorMessageForOwner!!)
                } else {
                    val student = Intent(context, AddStudentActivity::class.java)
                    student.putExtra(AppConstants.NEW_STUDENT, "1")
                    // NEW_STUDENT "1" marks a fresh add, whereas onItemClick passes "2" for an
                    // existing student who has no bed. Both use request code 101.
                    startActivityForResult(student, 101)
                }

            }
            R.id.imgCancel -> {
                // Setting empty text fires afterTextChanged, which hides this icon and fetches the
                // full list again.
                edtSearch.setText("")
            }
        }
    }

    override fun onDestroy() {
        // unregisterReceiver throws when the receiver is not registered, so the exception is
        // caught and super.onDestroy still runs.
        try {
            unregisterReceiver(brReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    override fun onItemClick(tabName: String, position: Int) {
        val studentId = studentList.get(position).id
        // The EDIT tab sends a pending-fee alert for the student, CALL_STUDENT opens the dialer
        // with the student's number (as AllStudentListActivity does), and every other tab opens
        // AddStudentActivity.
        if (AppConstants.EDIT == tabName){
            sendPendingFeesAlert(studentList.get(position).id!!)
        }else if (AppConstants.CALL_STUDENT == tabName) {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + studentList.get(position).mobile)))
        }else {
            // A bed_id of 0 is treated as having no bed. In that case only NEW_STUDENT "2" and the
            // person id are passed. Otherwise the student's floor, room and bed ids, names and
            // occupancy are passed without NEW_STUDENT. Either way this screen finishes after
            // starting AddStudentActivity.
            if (studentList.get(position).bed_id == 0) {
                val newStudent = Intent(context, AddStudentActivity::class.java)
                newStudent.putExtra(AppConstants.NEW_STUDENT, "2")
                newStudent.putExtra(AppConstants.PERSON_ID, studentId.toString())
                startActivityForResult(newStudent, 101)
                finish()
            } else {
                val floorId = studentList.get(position).floor_id
                val floorName = studentList.get(position).floor_name
                val roomId = studentList.get(position).room_id
                val roomName = studentList.get(position).room_name
                val bedId = studentList.get(position).bed_id
                val bedName = studentList.get(position).bed_name
                val isOccupied = studentList.get(position).is_occupied

                val newStudent = Intent(context, AddStudentActivity::class.java)
                newStudent.putExtra(AppConstants.PERSON_ID, studentId.toString())
                newStudent.putExtra(AppConstants.FLOOR_ID, floorId)
                newStudent.putExtra(AppConstants.FLOOR_NAME, floorName)
                newStudent.putExtra(AppConstants.ISOCCUPIED, isOccupied)
                newStudent.putExtra(AppConstants.ROOM_ID, roomId)
                newStudent.putExtra(AppConstants.ROOM_NAME, roomName)
                newStudent.putExtra(AppConstants.BED_ID, bedId)
                newStudent.putExtra(AppConstants.BED_NAME, bedName)
                newStudent.putExtra(AppConstants.PERSON_ID, studentId.toString())
                startActivityForResult(newStudent, 101)
                finish()
            }
        }
    }

    /**
     * Checkbox events from the adapter are accepted but do nothing on this screen.
     */
    override fun onCheckedItemClick(isChecked: Boolean, position: Int) {

    }

    /**
     * Sends the student id and property id. If propertyId is null, the !! throws, the catch logs
     * the exception and no request is made.
     */
    private fun sendPendingFeesAlert(studentId: Int) {
        try {
            val ai = ApiInterface.Factory.create(context)
            if (ai != null) {
                val gson = Gson()
                val map = HashMap<String, String>()

                map[AppConstants.STUDENT_ID] = studentId.toString()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val call = ai.sendPendingFeesAlert(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(call, false, sendPendingFeesAlertApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Converts the untyped body back to JSON and parses it as CommonResponse. successCode shows
     * msg in a normal dialog and any other code shows it in an error dialog. A null response is
     * ignored, and parsing errors are logged.
     */
    val sendPendingFeesAlertApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val headerResponse = Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)
                    if (headerResponse.code == AppConstants.successCode) {
                        Utility.showDialog(context, headerResponse.msg!!)
                    } else {
                        Utility.showErrorDialog(context, headerResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // Shows the throwable's message, or its toString when the message is null.
            Utility.showToast(context, t.message ?: t.toString())
        }

    }

    /**
     * Acts only when the intent carries an EDIT extra. It then redraws the adapter from the
     * current studentList and does not fetch new data.
     */
    var brReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.hasExtra(AppConstants.EDIT)) {
                    val pos = intent.getIntExtra(AppConstants.FLOOR_ID, 0)
                    studentListAdapter.notifyDataSetChanged()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Sends the current search text, which is empty on first load or after clearing, together with
     * the property id. Results arrive in allStudentWithoutBedApiCallback.
     */
    private fun apigetAllStudentList() {
        try {
            val ai = ApiInterface.Factory.create(context)
            if (ai != null) {
                val gson = Gson()
                val map = HashMap<String, String>()

                map[AppConstants.SEARCH_STRING] = edtSearch.text.toString()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!

                val call = ai.getAllStudentApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(call, false, allStudentWithoutBedApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * On successCode the list is emptied first and then filled from data. For example, a search
     * that returns zero students leaves the list empty, hides the RecyclerView and shows llNoData.
     * A non-success code shows msg and does not change the list.
     */
    val allStudentWithoutBedApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val headerResponse = Gson().fromJson(Gson().toJson(response.body()!!), GetAllStudentResponse::class.java)
                    if (headerResponse.code == AppConstants.successCode) {
                        studentList.clear()
                        if (headerResponse.data!!.isNotEmpty()) {
                            studentList.addAll(headerResponse.data!!)
                            llNoData.visibility = View.GONE
                            rvStudentList.visibility = View.VISIBLE
                        } else {
                            llNoData.visibility = View.VISIBLE
                            rvStudentList.visibility = View.GONE
                        }

                        // Notified after both branches so that an emptied list is drawn as empty
                        // as well.
                        studentListAdapter.notifyDataSetChanged()
                    } else {
                        Utility.showDialog(context, headerResponse.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Shows the failure message as a toast and leaves the current list unchanged.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }

    }

}
