/*
 * Lists an owner's students for one property, filtered by floor, room and a pending-fees flag, and
 * sends taps on a student to the add or edit screen, the phone dialer or a fees alert. onCreate
 * reads the extras, wires the views, then asks the server for floors. The floor response either
 * loads students straight away or first loads that floor's rooms, and the room response then loads
 * the students. selectedFloorId, selectedRoomId and isPending hold the current filter;
 * apigetAllStudentList reads them each time it builds a request, so each handler updates them
 * before calling it. Child screens are started with request code 101, and coming back from one
 * reloads the list.
 */
package com.lordavex.activities.owner

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.AllStudentListAdapter
import com.lordavex.adapter.FloorListAdapter
import com.lordavex.adapter.RoomSpinnerAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.CheckboxItemClick
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.FloorListResponse
import com.lordavex.model.response.GetAllStudentResponse
import com.lordavex.model.response.RoomListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import retrofit2.Call
import retrofit2.Response

/**
 * Acts as its own click listener for the add button and both filter radio buttons, as the
 * SingleItemClick target for student rows (passed to AllStudentListAdapter) and as the
 * CheckboxItemClick target for floor chips (passed to FloorListAdapter).
 */
class AllStudentListActivity : BaseActivity(), View.OnClickListener, SingleItemClick,
    CheckboxItemClick {
    lateinit var context: Context

    lateinit var rvStudentList: RecyclerView
    lateinit var rvFloorList: RecyclerView
    lateinit var spRoom: Spinner
    lateinit var btnAddStudent: Button
    /**
     * The adapter holds this same list instance, so the floor response clears and refills it in
     * place instead of assigning a new list.
     */
    lateinit var floorList: ArrayList<FloorListResponse.Data>
    lateinit var floorListAdapter: FloorListAdapter

    lateinit var studentList: ArrayList<GetAllStudentResponse.Data>
    lateinit var studentListAdapter: AllStudentListAdapter

    /**
     * After a room response, index 0 is always a "select room" placeholder with roomId 0, and real
     * rooms follow it.
     */
    lateinit var roomList: ArrayList<RoomListResponse.RoomDetails>
    lateinit var roomSpinnerAdapter: RoomSpinnerAdapter

    lateinit var txtMessage: TextView
    lateinit var txtSelectR: TextView
    lateinit var pref: PreferenceHelper

    lateinit var txt_name_toolbar: TextView
    lateinit var img_search: ImageView
    lateinit var img_filter: ImageView
    lateinit var rbAll: RadioButton
    lateinit var rbPadding: RadioButton

    /**
     * Built once by bottomSheet during init and reused for every tap on the filter icon.
     */
    private lateinit var feesDialog: BottomSheetDialog

    /**
     * 0 requests all students and 1 requests only those with pending fees; it is sent as the
     * string "0" or "1".
     */
    var isPending: Int = 0
    /**
     * Only the value "1" makes the filter sheet preselect its radio button from isPending.
     */
    var isFromDashBoard: String = ""
    /**
     * 0 stands for no floor filter and 0 for the room below means no room filter;
     * apigetAllStudentList sends either as an empty string.
     */
    var selectedFloorId: Int = 0
    var selectedRoomId: Int = 0
    /**
     * Holds the tapped student's number so that passcallData can read it after the asynchronous
     * permission result arrives.
     */
    var selectedStudentNumber: String = ""

    // Inflates the screen layout into the base activity's main frame
    private fun setXmlContentView(layoutResId: Int) {
        // With a null parent the root's own layout_ attributes are not applied, and addView gives
        // the view the frame's default layout params.
        val view = LayoutInflater.from(this).inflate(layoutResId, null)
        findViewById<FrameLayout>(R.id.main_frame).addView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_all_student_list)
        context = this

        // The extras must be read before init, because init builds the filter sheet, which reads
        // isPending and isFromDashBoard to choose the checked radio button.
        loadBundle()
        init()
        setupToolbar()
        // Starts the request chain: floors, then optionally rooms, then students.
        apiFloorList()
    }

    fun loadBundle() {
        // If the extra is absent, isPending keeps its default of 0, so all students are listed.
        if (intent.hasExtra(AppConstants.ALLANDPENDINGSTUDENTS)) {
            isPending = intent.getIntExtra(AppConstants.ALLANDPENDINGSTUDENTS, 0)
        }
        if (intent.hasExtra(AppConstants.dashboard)) {
            isFromDashBoard = intent.getStringExtra(AppConstants.dashboard)!!
        }
    }


    /**
     * Inflates the filter sheet's own view and finds its radio buttons there, not in the activity
     * layout, so it works before the activity's views are looked up.
     */
    fun bottomSheet() {
        val view = layoutInflater.inflate(R.layout.filter_item, null)
        rbAll = view.findViewById(R.id.rbAll)
        rbPadding = view.findViewById(R.id.rbPadding)
        rbPadding = view.findViewById(R.id.rbPadding)

        rbAll.setOnClickListener(this)
        rbPadding.setOnClickListener(this)

        // Coming from the dashboard, the sheet reflects the filter passed in; for example,
        // isPending 1 checks rbPadding. An isPending value other than 0 or 1 leaves both buttons
        // unchecked.
        if (isFromDashBoard.equals("1")) {
            when (isPending) {
                0 -> {
                    rbAll.isChecked = true
                }
                1 -> {
                    rbPadding.isChecked = true
                }


            }
        } else {
            rbAll.isChecked = true
        }

        // The dialog is created but not shown; the filter icon shows it on demand.
        feesDialog = BottomSheetDialog(this)
        feesDialog.setContentView(view)
    }

    fun init() {
        pref = PreferenceHelper(context)
        studentList = ArrayList()
        roomList = ArrayList()
        floorList = ArrayList()

        // Must run before setupToolbar, whose filter click handler uses feesDialog.
        bottomSheet()

        spRoom = findViewById(R.id.spRoom)
        rvStudentList = findViewById(R.id.rvStudentList)
        rvFloorList = findViewById(R.id.rvFloorList)
        txtSelectR = findViewById(R.id.txtSelectR)
        txtMessage = findViewById(R.id.txtMessage)
        btnAddStudent = findViewById(R.id.btnAddStudent)

        btnAddStudent.setOnClickListener(this)

        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvFloorList.layoutManager = layoutManager
        // Each adapter gets the same list object this activity later fills, so
        // notifyDataSetChanged is enough to refresh it.
        floorListAdapter = FloorListAdapter(context, floorList, this)
        rvFloorList.adapter = floorListAdapter

        val layoutManagerList = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvStudentList.layoutManager = layoutManagerList
        studentListAdapter = AllStudentListAdapter(context, studentList, this)
        rvStudentList.adapter = studentListAdapter

        roomSpinnerAdapter = RoomSpinnerAdapter(context, roomList)
        spRoom.adapter = roomSpinnerAdapter

        spRoom.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
                // The position indexes roomList directly, so choosing the placeholder at position
                // 0 sets selectedRoomId to 0 and lists the whole floor.
                selectedRoomId = roomList[position].roomId
                apigetAllStudentList(
                        selectedFloorId.toString(),
                        roomList[position].roomId.toString()
                )
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }

        // Points out the add button with a showcase tied to the SHOWCASE_OWNER_ADD_STUDENT key.
        Utility.displayRectangleShowCaseView(
                this,
                btnAddStudent,
                AppConstants.SHOWCASE_OWNER_ADD_STUDENT,
                getString(R.string.showcase_owner_add_student),
                "",
                true,
                true,
                300
        )


    }

    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        img_search = findViewById(R.id.img_search)
        img_filter = findViewById(R.id.img_filter)

        img_search.visibility = View.VISIBLE
        img_filter.visibility = View.VISIBLE
        txt_name_toolbar.text = getString(R.string.all_student)
        img_search.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val i = Intent(context, SearchStudentActivity::class.java)
                // Uses request code 101, so returning from search reloads the list through
                // onActivityResult.
                startActivityForResult(i, 101)
                overridePendingTransition(0, 0)
            }
        })
        // 1 pending fees, 0 for all students.
        img_filter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The check avoids calling show again while the sheet is already open.
                if (!feesDialog.isShowing)
                    feesDialog.show()
            }
        })

    }

    override fun onClick(view: View?) {
        // Every view that reaches here was registered by this class, so the id matches one of the
        // three branches.
        when (view!!.id) {
            R.id.btnAddStudent -> {
                // When the registration flag in preferences is "0", an error dialog shows the
                // owner message and the add form is not opened.
                if (pref.isRegisteredField.equals("0")) {
                    Utility.showErrorDialog(context, preferenceHelper.errorMessageForOwner!!)
                } else {
                    val intent = Intent(context, AddStudentActivity::class.java)
                    // "1" opens the form for a new student; the unallocated-student path in
                    // onItemClick passes "2".
                    intent.putExtra(AppConstants.NEW_STUDENT, "1")
                    startActivityForResult(intent, 101)
                }
            }
            R.id.rbAll -> {
                // isPending is set before the request because apigetAllStudentList reads the
                // field, not a parameter; the room and floor filters are kept as they are.
                isPending = 0
                if (feesDialog.isShowing)
                    feesDialog.dismiss()

                apigetAllStudentList(
                        selectedFloorId.toString(),
                        selectedRoomId.toString()
                )
            }
            R.id.rbPadding -> {
                isPending = 1
                if (feesDialog.isShowing)
                    feesDialog.dismiss()

                apigetAllStudentList(
                        selectedFloorId.toString(),
                        selectedRoomId.toString()
                )
            }
        }
    }


    /**
     * Every child screen here uses code 101, and resultCode is not checked, so any return from
     * search, add or edit reloads the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            val floorid =
                    if (intent.hasExtra(AppConstants.FLOOR_ID)) intent.getIntExtra(
                            AppConstants.FLOOR_ID,
                            0
                    ) else 0

            val roomid =
                    if (intent.hasExtra(AppConstants.ROOM_ID)) intent.getIntExtra(
                            AppConstants.ROOM_ID,
                            0
                    ) else 0

            // With no floor id, the list is reloaded with the floor and room already selected.
            if (floorid == 0) {

                apigetAllStudentList(
                        selectedFloorId.toString(),
                        selectedRoomId.toString()
                )
            } else {
                // Checks only the floor whose id matches, which keeps single selection; if none
                // match, no chip stays checked.
                for (i in floorList.indices) {
                    floorList[i].isChecked = floorList[i].id == floorid
                }
                floorListAdapter.notifyDataSetChanged()
                selectedFloorId = floorid

                // Moves the spinner to the matching room. The request below uses the given ids, so
                // a room missing from roomList is still sent.
                for (i in roomList.indices) {
                    if (roomList[i].roomId == roomid) {
                        spRoom.setSelection(i)
                    }
                }


                apigetAllStudentList(
                        floorid.toString(),
                        roomid.toString()
                )
            }
        }
    }

    /**
     * tabName picks the action: EDIT sends a fees alert, CALL_STUDENT dials, and any other value
     * opens the student form.
     */
    override fun onItemClick(tabName: String, position: Int) {
        val ID = studentList[position].id
        val isOccupied = studentList[position].is_occupied
        // The number is kept in a field because the permission result arrives later in a callback,
        // where passcallData reads it. A missing mobile is stored as an empty string, since it is
        // read before the tab name is checked.
        selectedStudentNumber = studentList[position].mobile ?: ""
        // EDIT sends the pending-fees alert for the tapped student's id; it does not open a form.
        if (AppConstants.EDIT == tabName) {
            sendPendingFeesAlert(
                    studentList[position].id
            )
        } else if (AppConstants.CALL_STUDENT == tabName) {
            //Call student
            permissionBlock()
        } else {
            // A bed_id of 0 opens the form in mode "2" with the deallocation extra, keyed by the
            // person id.
            if (studentList[position].bed_id == 0) {
                //de allocate student
                val intent = Intent(context, AddStudentActivity::class.java)
                intent.putExtra(AppConstants.NEW_STUDENT, "2")
                intent.putExtra(AppConstants.DEALLOCATE_STUDENT, AppConstants.resolved)
                intent.putExtra(AppConstants.PERSON_ID, ID.toString())
                startActivityForResult(intent, 101)
            } else {
                val floorid = studentList[position].floor_id
                val floorname = studentList[position].floor_name
                val roomid = studentList[position].room_id
                val roomname = studentList[position].room_name
                val bedid = studentList[position].bed_id
                val bedname = studentList[position].bed_name
                val intent = Intent(context, AddStudentActivity::class.java)

                // An allocated student is opened by person id and occupancy flag only.
                intent.putExtra(AppConstants.PERSON_ID, ID.toString())
                intent.putExtra(AppConstants.ISOCCUPIED, isOccupied)

                startActivityForResult(intent, 101)
            }

        }
    }

    private fun permissionBlock() {
        // Asks for CALL_PHONE through TedPermission; only a grant leads to passcallData, and a
        // denial shows the configured rejection message.
        TedPermission.with(context).setPermissionListener(object : PermissionListener {
            override fun onPermissionGranted() {
                passcallData()
            }

            override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {

            }
        }).setDeniedMessage(getString(R.string.reject_permission_cant_use_service))
                .setPermissions(Manifest.permission.CALL_PHONE).check()
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
     * call. With an empty number the dialer opens blank.
     */
    private fun passcallData() {
        try {
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:" + selectedStudentNumber)
            startActivity(callIntent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Sends only the property id. If ApiInterface.create returns null, no request is made and
     * nothing is shown.
     */
    private fun apiFloorList() {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val jsonObject = Gson()
                val map = HashMap<String, String>()
                map.put(AppConstants.PROPERTY_ID, pref.propertyId!!)
                val responseBodyCall = apiInterface.floorListApi(map)
                Log.d("REQUEST", jsonObject.toJson(map))
                ApiParser(context).callApiRequest(
                        responseBodyCall,
                        false,
                        floorListApiCallback,
                        null
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Re-serialises the untyped body to JSON and parses it again as FloorListResponse, because the
     * call is typed as Any.
     */
    val floorListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                if (response != null) {
                    val jsonObject = Gson()
                    Log.e("Response", jsonObject.toJson(response.body()!!))

                    val reponse = Gson().fromJson<FloorListResponse>(
                            jsonObject.toJson(response.body()!!),
                            FloorListResponse::class.java
                    )

                    if (reponse.code == AppConstants.successCode) {
                        floorList.clear()

                        // The placeholder floor with id 0 stands for all floors and is always at
                        // index 0, ahead of the server's floors.
                        val data = FloorListResponse.Data()
                        data.floor_name = ""
                        data.id = 0

                        floorList.add(0, data)
                        floorList.addAll(reponse.data!!)

                        //Auto select first floor
                        if (floorList.size > 0) {
                            // Index 0 is always the placeholder, so the first load selects floor
                            // id 0: the room picker is hidden and students from all floors are
                            // fetched.
                            floorList[0].isChecked = true
                            selectedFloorId = floorList[0].id
                        }

                        // Floor 0 has no rooms to choose, so students are requested directly; any
                        // other floor first loads its rooms, whose callback then requests the
                        // students.
                        if (selectedFloorId == 0) {

                            txtSelectR.visibility = View.GONE
                            spRoom.visibility = View.GONE
                            apigetAllStudentList(
                                    selectedFloorId.toString(),
                                    selectedRoomId.toString()
                            )

                        } else {
                            txtSelectR.visibility = View.VISIBLE
                            spRoom.visibility = View.VISIBLE
                            apiRoomList(
                                    selectedFloorId.toString()
                            )

                        }

                        // The adapter is refreshed after the branch, so the chips redraw with
                        // index 0 checked.
                        floorListAdapter.notifyDataSetChanged()
                    } else {
                        // A failure response shows the server message; if that message is null,
                        // the exception is caught below and nothing is shown.
                        Utility.showErrorDialog(context, reponse.msg!!)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        // Uses the throwable's message, or its toString when the message is null, so the toast is
        // never empty.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    //Api to send a pending fees alert to a student
    private fun sendPendingFeesAlert(studentId: Int) {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val jsonObject = Gson()
                val map = HashMap<String, String>()
                // Sends the student id with the property id; the response only produces a dialog
                // and does not change the list.
                map.put(AppConstants.STUDENT_ID, studentId.toString())
                map.put(AppConstants.PROPERTY_ID, pref.propertyId!!)
                val responseBodyCall = apiInterface.sendPendingFeesAlert(map)
                Log.d("REQUEST", jsonObject.toJson(map))
                ApiParser(context).callApiRequest(
                        responseBodyCall,
                        false,
                        sendPendingFeesAlertApiCallback,
                        null
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Parses the body as a CommonResponse, for which only code and msg are used.
     */
    val sendPendingFeesAlertApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                if (response != null) {
                    val jsonObject = Gson()
                    Log.e("Response", jsonObject.toJson(response.body()!!))

                    val reponse = Gson().fromJson<CommonResponse>(
                            jsonObject.toJson(response.body()!!),
                            CommonResponse::class.java
                    )

                    if (reponse.code == AppConstants.successCode) {
                        // On success a dialog shows the server message and the activity stays
                        // open.
                        Utility.successDialogWithoutFinishActivity(context, reponse.msg!!)

                    } else {
                        Utility.showErrorDialog(context, reponse.msg!!)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Only taps that report isFlag true change the selection; false taps are ignored.
     */
    override fun onCheckedItemClick(isFlag: Boolean, Pos: Int) {
        if (isFlag) {
            try {
                // All chips are cleared before one is set, so exactly one floor stays checked; an
                // out-of-range Pos is caught below.
                for (i in floorList.indices) {
                    floorList[i].isChecked = false
                }

                floorList[Pos].isChecked = true
                floorListAdapter.notifyDataSetChanged()
                selectedFloorId = floorList[Pos].id
                // The previous room belonged to the old floor, so the room filter is reset before
                // any request.
                selectedRoomId = 0

                // Floor 0 fetches students from all floors and hides the room picker. Any other
                // floor shows the picker and loads its rooms, and the students follow from that
                // response.
                if (selectedFloorId == 0) {

                    apigetAllStudentList(
                            selectedFloorId.toString(),
                            selectedRoomId.toString()
                    )

                    txtSelectR.visibility = View.GONE
                    spRoom.visibility = View.GONE
                } else {
                    txtSelectR.visibility = View.VISIBLE
                    spRoom.visibility = View.VISIBLE
                    apiRoomList(
                            selectedFloorId.toString()
                    )

                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Requests the rooms of one floor; the floor id arrives as a string that has already been
     * converted from selectedFloorId.
     */
    private fun apiRoomList(floorid: String) {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val jsonObject = Gson()
                val map = HashMap<String, String>()
                map.put(AppConstants.PROPERTY_ID, pref.propertyId!!)
                map.put(AppConstants.FLOOR_ID, floorid)
                val responseBodyCall = apiInterface.roomListApi(map)
                Log.d("REQUEST", jsonObject.toJson(map))
                ApiParser(context).callApiRequest(
                        responseBodyCall,
                        false,
                        roomListApiCallback,
                        null
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Rebuilds roomList and then always requests students for room 0, meaning the whole selected
     * floor.
     */
    val roomListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                if (response != null) {
                    val jsonObject = Gson()
                    Log.e("Response", jsonObject.toJson(response.body()!!))

                    val reponse = Gson().fromJson<RoomListResponse>(
                            jsonObject.toJson(response.body()!!),
                            RoomListResponse::class.java
                    )

                    if (reponse.code == AppConstants.successCode) {
                        roomList.clear()
                        // A null or empty room array leaves the list empty before the placeholder
                        // is added, so the spinner still has one entry.
                        if (reponse.data!!.roomDetails != null && reponse.data!!.roomDetails!!.size > 0) {
                            roomList.addAll(reponse.data!!.roomDetails!!)
                        }

                        // The "select room" placeholder uses roomId 0, which apigetAllStudentList
                        // turns into "no room filter".
                        val roomDetail = RoomListResponse.RoomDetails()
                        roomDetail.roomId = 0
                        roomDetail.roomName = getString(R.string.select_room)

                        roomList.add(0, roomDetail)

                        // Size 1 means only the placeholder, so the spinner is made unclickable;
                        // for example, two real rooms give size 3, and it stays clickable.
                        if (roomList.size > 1) {
                            spRoom.isClickable = true
                        } else {
                            spRoom.isClickable = false
                        }

                        spRoom.setSelection(0)
                        roomSpinnerAdapter.notifyDataSetChanged()
                        // Resets the room filter to the placeholder's 0, matching the spinner's
                        // position 0.
                        selectedRoomId = roomList[0].roomId

                        apigetAllStudentList(
                                selectedFloorId.toString(),
                                roomList[0].roomId.toString()
                        )
                    } else {
                        // A non-success code shows the server message and leaves the previous
                        // rooms cleared.
                        Utility.showDialog(context, reponse.msg!!)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Builds the student query from its arguments plus the isPending field and the property id
     * taken from preferences.
     */
    private fun apigetAllStudentList(floorid: String, roomid: String) {
        try {
            val apiInterface = ApiInterface.create(context)
            if (apiInterface != null) {
                val jsonObject = Gson()
                val map = HashMap<String, String>()
                // "0" becomes an empty string for no filter; for example, floor "3" with room "0"
                // sends FLOOR_ID_1 = "3" and ROOM_ID_1 = "".
                map.put(
                        AppConstants.FLOOR_ID_1,
                        if (floorid == "0") "" else floorid
                )
                map.put(
                        AppConstants.ROOM_ID_1,
                        if (roomid == "0") "" else roomid
                )
                // Reads the field at request time, so the radio handlers set isPending before
                // calling this method.
                map.put(AppConstants.isPendingFeesStudentOnly, isPending.toString())
                map.put(AppConstants.PROPERTY_ID, pref.propertyId!!)

                val responseBodyCall = apiInterface.getAllStudentApi(map)
                Log.d("REQUEST", jsonObject.toJson(map))
                ApiParser(context).callApiRequest(
                        responseBodyCall,
                        false,
                        allStudentApiCallback,
                        null
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Replaces studentList's contents in place, so the adapter's shared reference stays valid.
     */
    val allStudentApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            try {
                if (response != null) {
                    val jsonObject = Gson()
                    Log.e("Response", jsonObject.toJson(response.body()!!))

                    val reponse = Gson().fromJson<GetAllStudentResponse>(
                            jsonObject.toJson(response.body()!!),
                            GetAllStudentResponse::class.java
                    )

                    if (reponse.code == AppConstants.successCode) {
                        studentList.clear()
                        // A non-empty result shows the list and hides the message text; the
                        // adapter is refreshed only in this branch.
                        if (reponse.data!!.isNotEmpty()) {
                            studentList.addAll(reponse.data!!)
                            studentListAdapter.notifyDataSetChanged()

                            txtMessage.visibility = View.GONE
                            rvStudentList.visibility = View.VISIBLE
                        } else {
                            // With no students, the server's msg is shown in place of the list.
                            txtMessage.text = reponse.msg
                            txtMessage.visibility = View.VISIBLE
                            rvStudentList.visibility = View.GONE
                        }

                    } else {
                        Utility.showErrorDialog(context, reponse.msg!!)
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Supplies activity_base, whose main_frame is where setXmlContentView adds this screen's
     * layout.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }
}
