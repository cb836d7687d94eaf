package com.lordavex.activities.owner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.AllotRoomAdapter
import com.lordavex.adapter.AlloteRoomBottomAdapter
import com.lordavex.adapter.FloorSpinnerAdapter
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.BedBottomItemClick
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.FloorListResponse
import com.lordavex.model.response.GetRoomWithBedResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response

/**
 * Room allotment: a floor picker, the floor's rooms with allocated and total beds, and a room's
 * beds in a bottom sheet. What a bed tap does depends on how the screen was opened:
 * - from AddStudentActivity's Re-allocate (REALLOCATE_BED_ID = 1): a free bed moves the student
 *   there (student/reallocateBed) and returns ALLOCATES_SUCCESS "111";
 * - from Allocate (NEW_STUDENT = 111) with NEW_STUDENT_BED_ALLOTE "2": a free bed is allocated to
 *   the existing student (student/allocateBed) and returns ALLOCATES_SUCCESS "110";
 * - from Allocate otherwise: the free bed is only picked and returned with ALLOCATES_SUCCESS "112"
 *   plus its floor, room and bed ids and names;
 * - from the drawer or the dashboard: a free bed opens AddStudentActivity to admit a student on
 *   that bed, and an occupied bed opens that student.
 * Results go back with result code 101, which is what AddStudentActivity checks.
 */
class RoomAllotActivity : BaseActivity(), SingleItemClick, BedBottomItemClick {

    lateinit var context: Context
    lateinit var pref: PreferenceHelper

    lateinit var txt_name_toolbar: TextView
    lateinit var img_dawer_click: ImageView
    lateinit var img_notifications: ImageView
    lateinit var spSelectFloor: Spinner
    lateinit var rvRoomAllot: RecyclerView
    lateinit var txtNoRoom: TextView

    private lateinit var bedDialog: BottomSheetDialog

    lateinit var floorList: ArrayList<FloorListResponse.Data>
    lateinit var roomList: ArrayList<GetRoomWithBedResponse.RoomDetails>
    lateinit var bedList: ArrayList<GetRoomWithBedResponse.BedDetails>
    lateinit var allotRoomAdapter: AllotRoomAdapter

    var selectedFloorId = 0
    var selectedFloorName = ""
    var roomCurrentPosition = 0

    /**
     * 111 when opened from AddStudentActivity's Allocate button.
     */
    var newStudent = 0
    /**
     * "2" allocates the bed on the server to an existing student; "1" only picks it.
     */
    var newStudentBedAllote = ""
    /**
     * 1 when opened from AddStudentActivity's Re-allocate button.
     */
    var reallocateBedId = 0
    var personId = ""

    override val layoutId: Int
        get() = R.layout.activity_base

    private fun setXmlContentView(tabsTabLayout: Int) {
        val view = LayoutInflater.from(this).inflate(tabsTabLayout, null)
        findViewById<FrameLayout>(R.id.main_frame).addView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_room_allot)
        context = this
        loadBundle()
        setupToolbar()
        init()
        apiFloorList()
    }

    fun loadBundle() {
        // NEW_STUDENT is put as an Int by the Allocate button, unlike the String NEW_STUDENT that
        // AddStudentActivity itself reads.
        if (intent.hasExtra(AppConstants.NEW_STUDENT)) {
            newStudent = intent.getIntExtra(AppConstants.NEW_STUDENT, 0)
        }
        if (intent.hasExtra(AppConstants.NEW_STUDENT_BED_ALLOTE)) {
            newStudentBedAllote = intent.getStringExtra(AppConstants.NEW_STUDENT_BED_ALLOTE)!!
        }
        if (intent.hasExtra(AppConstants.REALLOCATE_BED_ID)) {
            reallocateBedId = intent.getIntExtra(AppConstants.REALLOCATE_BED_ID, 0)
        }
        if (intent.hasExtra(AppConstants.PERSON_ID)) {
            personId = intent.getStringExtra(AppConstants.PERSON_ID)!!
        }
        // Re-allocate passes the student's current floor, which is then selected first.
        if (intent.hasExtra(AppConstants.FLOOR_ID)) {
            selectedFloorId = intent.getIntExtra(AppConstants.FLOOR_ID, 0)
        }
    }

    fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.drawer_room_allotment)
        img_dawer_click = findViewById(R.id.img_dawer_click)
        img_notifications = findViewById(R.id.img_notification)
        // Opened from AddStudentActivity for a result, the screen behaves as a pushed page: back
        // arrow finishes it, the drawer is locked closed and notifications are hidden.
        if (newStudent == 111 || reallocateBedId == 1) {
            img_notifications.visibility = View.GONE
            img_dawer_click.setImageResource(R.drawable.back_arrow)
            img_dawer_click.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    finish()
                }
            })

            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        } else {
            img_notifications.visibility = View.VISIBLE
        }
    }

    fun init() {
        pref = PreferenceHelper(context)
        floorList = ArrayList()
        roomList = ArrayList()
        bedList = ArrayList()

        spSelectFloor = findViewById(R.id.spSelectFloor)
        rvRoomAllot = findViewById(R.id.rvRoomAllot)
        txtNoRoom = findViewById(R.id.txtNoRoom)

        bottomSheet()

        rvRoomAllot.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        allotRoomAdapter = AllotRoomAdapter(context, roomList, this)
        rvRoomAllot.adapter = allotRoomAdapter

        // Spinner positions match floorList indexes, since the adapter is built on floorList.
        spSelectFloor.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, l: Long) {
                if (floorList.size > 0) {
                    selectedFloorId = floorList[position].id
                    selectedFloorName = floorList[position].floor_name.toString()
                    getRoomBedListApi(selectedFloorId)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }

        }
    }

    fun bottomSheet() {
        // The sheet is built once and reused; each room tap gives it a new bed adapter.
        val view = layoutInflater.inflate(R.layout.manage_room_item, null)
        bedDialog = BottomSheetDialog(this)
        bedDialog.setContentView(view)
    }

    // room tap: show the room's beds
    override fun onItemClick(tabName: String, position: Int) {
        roomCurrentPosition = position
        try {
            // Five beds per row, as in the manage-room bed grid.
            val rvBed = bedDialog.findViewById<RecyclerView>(R.id.rvBedList)!!
            rvBed.layoutManager = GridLayoutManager(this, 5)
            val llMain = bedDialog.findViewById<RelativeLayout>(R.id.llMainBedBottomSheet)!!
            val params = llMain.layoutParams
            params.height = Utility.getDeviceHeight(this)
            llMain.layoutParams = params

            bedList = ArrayList()
            bedList.addAll(roomList[position].bedDetails!!)
            rvBed.adapter = AlloteRoomBottomAdapter(context, bedList, this)

            val txtNumber = bedDialog.findViewById<TextView>(R.id.txtRoomNumber)!!
            txtNumber.text = roomList[position].roomName
            val txtDone = bedDialog.findViewById<AppCompatTextView>(R.id.txtDone)!!
            txtDone.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bedDialog.dismiss()
                }
            })

            if (!bedDialog.isShowing) {
                bedDialog.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // bed tap in the sheet: tabName is the bed's person_id and type its bedId
    override fun onbottomItemClick(tabName: String, position: Int, type: Int) {
        val room = roomList[roomCurrentPosition]
        val bed = bedList[position]
        val isOccupied = bed.is_occupied!!.toInt() == AppConstants.IS_OCCUPIED

        if (reallocateBedId == 1) {
            // An occupied bed cannot take the student; only free beds act here.
            if (!isOccupied) {
                allocateBedApi(true, room.roomId, type)
            }
        } else if (newStudent == 111) {
            if (!isOccupied) {
                if (newStudentBedAllote == "2") {
                    allocateBedApi(false, room.roomId, type)
                } else {
                    // The student does not exist yet: the bed is only handed back and is
                    // allocated later by student/addstudent.
                    val returnIntent = Intent()
                    returnIntent.putExtra(AppConstants.ALLOCATES_SUCCESS, "112")
                    returnIntent.putExtra(AppConstants.FLOOR_ID, selectedFloorId)
                    returnIntent.putExtra(AppConstants.FLOOR_NAME, selectedFloorName)
                    returnIntent.putExtra(AppConstants.ROOM_ID, room.roomId)
                    returnIntent.putExtra(AppConstants.ROOM_NAME, room.roomName)
                    returnIntent.putExtra(AppConstants.BED_ID, type)
                    returnIntent.putExtra(AppConstants.BED_NAME, bed.bedName)
                    setResult(101, returnIntent)
                    bedDialog.dismiss()
                    finish()
                }
            }
        } else {
            // Browse mode: open the student on an occupied bed, or admit a new one on a free bed.
            val intent = Intent(context, AddStudentActivity::class.java)
            if (isOccupied) {
                intent.putExtra(AppConstants.PERSON_ID, tabName)
                intent.putExtra(AppConstants.ISOCCUPIED, "1")
                // The student already has this bed, so AddStudentActivity disables Allocate.
                intent.putExtra(AppConstants.ALLOCATES_SUCCESS, "110")
            }
            intent.putExtra(AppConstants.FLOOR_ID, selectedFloorId)
            intent.putExtra(AppConstants.FLOOR_NAME, selectedFloorName)
            intent.putExtra(AppConstants.ROOM_ID, room.roomId)
            intent.putExtra(AppConstants.ROOM_NAME, room.roomName)
            intent.putExtra(AppConstants.BED_ID, type)
            intent.putExtra(AppConstants.BED_NAME, bed.bedName)
            bedDialog.dismiss()
            startActivityForResult(intent, 101)
        }
    }

    /**
     * AddStudentActivity was opened with request code 101; coming back from it reloads the rooms
     * of the selected floor, so the bed counts follow any admission or removal.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 101) {
            getRoomBedListApi(selectedFloorId)
        }
    }

    /*</-----------------------floor list api start-----------------*/
    private fun apiFloorList() {
        try {
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val floorCall: Call<Any> = apiInterface.floorListApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(floorCall, false, floorListApiCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    val floorListApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseFloorList = Gson().fromJson(Gson().toJson(response.body()!!), FloorListResponse::class.java)
                    if (responseFloorList.code == AppConstants.successCode) {
                        setFloorListData(responseFloorList.data!!)
                    } else {
                        Utility.showDialog(context, responseFloorList.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * Selecting a floor in the spinner loads its rooms. The floor passed in by Re-allocate is
     * selected when it is in the list; otherwise the first floor is.
     */
    private fun setFloorListData(data: ArrayList<FloorListResponse.Data>) {
        floorList.clear()
        floorList.addAll(data)
        if (floorList.isEmpty()) {
            txtNoRoom.visibility = View.VISIBLE
            rvRoomAllot.visibility = View.GONE
        }
        spSelectFloor.adapter = FloorSpinnerAdapter(context, floorList)
        for (i in floorList.indices) {
            if (floorList[i].id == selectedFloorId) {
                spSelectFloor.setSelection(i)
            }
        }
    }
    /*</-----------------------floor list api end-----------------*/

    /*</---------------------get room with bed api start.-----------------------*/
    private fun getRoomBedListApi(floorid: Int) {
        try {
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                map[AppConstants.FLOOR_ID] = floorid.toString()
                val getRoomBedCall: Call<Any> = apiInterface.getRoomWithBedApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(getRoomBedCall, false, getRoomBedApiCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    val getRoomBedApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseRoomBed = Gson().fromJson(Gson().toJson(response.body()!!), GetRoomWithBedResponse::class.java)
                    if (responseRoomBed.code == AppConstants.successCode) {
                        // The list is refilled in place, since the adapter holds this same object.
                        roomList.clear()
                        if (responseRoomBed.data!!.roomDetails != null) {
                            roomList.addAll(responseRoomBed.data!!.roomDetails!!)
                        }
                        allotRoomAdapter.notifyDataSetChanged()
                        if (roomList.isEmpty()) {
                            txtNoRoom.visibility = View.VISIBLE
                            rvRoomAllot.visibility = View.GONE
                        } else {
                            txtNoRoom.visibility = View.GONE
                            rvRoomAllot.visibility = View.VISIBLE
                        }
                    } else {
                        Utility.showDialog(context, responseRoomBed.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }
    /*</---------------------get room with bed api end.-----------------------*/

    /*</---------------------allocate / reallocate bed api start.-----------------------*/
    /**
     * Sends the picked bed with the same keys as student/deallocateBed. reallocate picks
     * student/reallocateBed (result "111"); otherwise student/allocateBed (result "110").
     */
    private fun allocateBedApi(reallocate: Boolean, roomId: Int, bedId: Int) {
        try {
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.FLOOR_ID_1] = selectedFloorId.toString()
                map[AppConstants.ROOM_ID_1] = roomId.toString()
                map[AppConstants.BED_ID_1] = bedId.toString()
                map[AppConstants.PERSON_ID] = personId
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val call: Call<Any> = if (reallocate) apiInterface.reAllocateBedToStudent(map) else apiInterface.allocateBedToStudent(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(call, false, allocateBedApiCallback(if (reallocate) "111" else "110"), null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /** The answer of either call: [allocateSuccess] goes back to AddStudentActivity on success. */
    private fun allocateBedApiCallback(allocateSuccess: String): ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseCommon = Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)
                    if (responseCommon.code == AppConstants.successCode) {
                        returnAllocateResult(allocateSuccess)
                    } else {
                        Utility.showDialog(context, responseCommon.msg!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

    /**
     * AddStudentActivity reloads the student's details for both "110" and "111".
     */
    private fun returnAllocateResult(allocateSuccess: String) {
        val returnIntent = Intent()
        returnIntent.putExtra(AppConstants.ALLOCATES_SUCCESS, allocateSuccess)
        setResult(101, returnIntent)
        bedDialog.dismiss()
        finish()
    }
    /*</---------------------allocate / reallocate bed api end.-----------------------*/
}
