/*
 * Shows the rooms and beds on one floor of the property whose id is held in preferences, and lets
 * the owner delete a room or add and delete beds in a room. On start it loads the floors into a
 * spinner, with a placeholder at index 0. Picking a floor loads that floor's rooms into the list.
 * A room row either asks to confirm deleting the room or opens a bottom sheet with a grid of that
 * room's beds, and a grid cell adds a bed or asks to confirm deleting one. Positions and ids are
 * saved in fields before each dialog or request, because the later callbacks use them to update
 * roomList in place.
 */
package com.lordavex.activities.owner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants.ADD
import com.lordavex.Utility.AppConstants.AMOUNT_SET
import com.lordavex.Utility.AppConstants.BED_ID
import com.lordavex.Utility.AppConstants.DELETE
import com.lordavex.Utility.AppConstants.FLOOR_ID
import com.lordavex.Utility.AppConstants.ISOCCUPIED
import com.lordavex.Utility.AppConstants.PROPERTY_ID
import com.lordavex.Utility.AppConstants.ROOM_ID
import com.lordavex.Utility.AppConstants.SweetAlertDialogAction
import com.lordavex.Utility.AppConstants.successCode
import com.lordavex.Utility.AppConstants.successCodeForFee
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.EditRoomAdapter
import com.lordavex.adapter.FloorAddManageSpinnerAdapter
import com.lordavex.adapter.RoomManageAdapter
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.BedBottomItemClick
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.AddBedResponse
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.FloorListResponse
import com.lordavex.model.response.GetRoomWithBedResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser
import retrofit2.Call
import retrofit2.Response

/**
 * Passes itself as the click listener to both adapters and to every confirmation dialog, so user
 * actions come back through onbottomItemClick, onItemClick and PositiveButtonClick.
 */
class ManageRoomActivity : BaseActivity(), View.OnClickListener, BedBottomItemClick, SingleItemClick, SweetAlertDialogListener {

    lateinit var context: Context
    lateinit var pref: PreferenceHelper

    lateinit var txt_name_toolbar: TextView

    private lateinit var roomDialog: BottomSheetDialog

    /**
     * Holds the placeholder at index 0 followed by the server's floors, in the same order as the
     * spinner, so a spinner position indexes it directly.
     */
    lateinit var floorList: ArrayList<FloorListResponse.Data>
    /**
     * Stays 0 while the placeholder is chosen; deleteRoomApi sends it as the floor id.
     */
    var selectedFloorId = 0
    /**
     * bedId and the roomId below are set only in the DELETE branch of onItemClick and are read by
     * deleteBedApi.
     */
    var bedId: Int = 0
    var roomId: Int = 0
    /**
     * Index in roomList of the room last acted on; the add-bed, delete-bed and delete-room
     * callbacks and setAdapter all read it.
     */
    var roomcurrentPosition: Int = 0
    /**
     * Index of the last clicked grid cell. Real beds come first in the grid, so an index below the
     * bed count is also an index into that room's bedDetails.
     */
    var bedCurrentPosition: Int = 0

    lateinit var roomList: ArrayList<GetRoomWithBedResponse.RoomDetails>
    lateinit var bedList: ArrayList<String>
    lateinit var roomManageAdapter: RoomManageAdapter

    lateinit var rvRoomManage: RecyclerView
    lateinit var editRoomAdapter: EditRoomAdapter
    lateinit var txtNoBed: TextView
    lateinit var spSelectFloor: Spinner
    var selectedRoomBedId = 0
    /**
     * Parsed from tabName in onbottomItemClick and sent as ROOM_ID by deleteRoomApi and AddBedApi.
     */
    var selectedRoomId = 0
    var selectedBedId = 0

    /**
     * Inflates the screen into the main_frame container of the base layout instead of replacing
     * the content view, so the base layout stays around it.
     */
    private fun setXmlContentView(layoutId: Int) {
        val view: View = layoutInflater.inflate(layoutId, null)
        val root = findViewById<FrameLayout>(R.id.main_frame)
        root.addView(view)
    }

    /**
     * Supplies the base layout; setXmlContentView needs its main_frame to exist.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen must be inflated before init looks up its views. init must also build the
        // adapters before apiFloorList, so the floor callback has a spinner to fill.
        setXmlContentView(R.layout.activity_manage_room)
        context = this
        init()
        setupToolbar()
        apiFloorList()
    }

    fun init() {
        pref = PreferenceHelper(context)
        floorList = ArrayList()
        roomList = ArrayList()
        bedList = ArrayList()

        txtNoBed = findViewById(R.id.txtNoBed)
        spSelectFloor = findViewById(R.id.spSelectFloor)
        rvRoomManage = findViewById(R.id.rvRoomManage)

        // Creates the single bottom sheet that is reused for every room's bed editing.
        bottomSheet()

        rvRoomManage.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        roomManageAdapter = RoomManageAdapter(context, roomList, this)
        rvRoomManage.adapter = roomManageAdapter



        // Before the floors arrive floorList is empty and selections are ignored. After that,
        // choosing the placeholder at position 0 still requests rooms, with floor id 0.
        spSelectFloor.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, l: Long) {
                if (floorList.size > 0) {
                    selectedFloorId = floorList[position].id
                    getRoomBedListApi(selectedFloorId)
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }

        }
    }


    fun setupToolbar() {

        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.manage_room)

    }

    override fun onClick(view: View?) {

        when (view!!.id) {


        }

    }


    /**
     * Inflates manage_room_item once; onbottomItemClick and setAdapter later look up its views
     * through roomDialog.
     */
    fun bottomSheet() {

        val view = layoutInflater.inflate(R.layout.manage_room_item, null)
        roomDialog = BottomSheetDialog(this)
        roomDialog.setContentView(view)
    }

    // manage bottom sheet
    override fun onbottomItemClick(tabName: String, position: Int, type: Int) {  // type 0 for delete room and type 1 for edit
        // tabName carries the room id as text. Non-numeric text makes toInt throw before either
        // branch runs.
        selectedRoomId = tabName.toInt()
        roomcurrentPosition = position
        if (type == 0) {
            showRoomDeleteDialog(context, getString(R.string.room_delete_message))

        } else if (type == 1) {
            try {
                // Five beds per grid row.
                val layoutManager = GridLayoutManager(this, 5)
                val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

                val rvEdit = roomDialog.findViewById<RecyclerView>(R.id.rvBedList)!!
                rvEdit.layoutManager = layoutManager
                // Stretches the sheet's root to the full device height so the whole grid has room.
                val llMain = roomDialog.findViewById<RelativeLayout>(R.id.llMainBedBottomSheet)!!
                val params = llMain.layoutParams
                params.height = Utility.getDeviceHeight(this)
                llMain.layoutParams = params

                // Fills the grid before the sheet is shown, so it never opens empty or with
                // another room's beds.
                setAdapter(position)
                val txtNumber = roomDialog.findViewById<TextView>(R.id.txtRoomNumber)!!
                txtNumber.text = roomList[position].roomName
                val txtDone = roomDialog.findViewById<AppCompatTextView>(R.id.txtDone)!!

                txtDone.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        roomDialog.dismiss()
                    }
                })

                // Skips show when the sheet is already open, for example when a room is tapped
                // again.
                if (!roomDialog.isShowing) {
                    roomDialog.show()

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    // set bed data, with a trailing empty entry for adding a bed
    fun setAdapter(position: Int) {

        // Copies the beds into a new list so the trailing add entry never enters roomList. For
        // example, a room with 3 beds gives a 4-cell grid: indices 0 to 2 are beds and index 3 is
        // the entry with bedId 0. This throws if bedDetails is null.
        val bedtempList = ArrayList<GetRoomWithBedResponse.BedDetails>()
        for (j in 0 until roomList[position].bedDetails!!.size) {
            bedtempList.add(roomList[position].bedDetails!![j])
        }
        val alb = GetRoomWithBedResponse.BedDetails()
        alb.bedId = 0
        alb.is_occupied = ""
        alb.person_id = ""
        bedtempList.add(bedtempList.size, alb)

        editRoomAdapter = EditRoomAdapter(context, bedtempList, this)
        val rvEdit = roomDialog.findViewById<RecyclerView>(R.id.rvBedList)!!

        rvEdit.adapter = editRoomAdapter
        // Redraws the room's row from its updated bedDetails after a bed is added or removed.
        roomManageAdapter.notifyItemChanged(position)
    }



    /*</---------------------get room with bed api start.-----------------------*/
    private fun getRoomBedListApi(floorid: Int) {
        // Sends the property and floor ids; ApiParser runs the call and hands the result to
        // getRoomBedApiCallback. If propertyId is null, the !! throws, the exception is caught
        // below and no request is sent.
        try {
            // create can return null; then nothing is sent and nothing on screen changes.
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[PROPERTY_ID] = pref.propertyId!!
                map[FLOOR_ID] = floorid.toString()

                val getRoomBedCall: Call<Any> = apiInterface.getRoomWithBedApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(getRoomBedCall, false, getRoomBedApiCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    // callback interface
    val getRoomBedApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    android.util.Log.e("Response", Gson().toJson(response.body()!!))
                    // The call is typed Call<Any>, so the body is written back to JSON and read
                    // again as the typed response.
                    val responseManageRoom = Gson().fromJson(Gson().toJson(response.body()!!), GetRoomWithBedResponse::class.java)

                    if (responseManageRoom.code == successCode || responseManageRoom.code == successCodeForFee) {
                        // The fee code shows a continue / not-now dialog tagged IS_CONFIGURED
                        // instead of listing rooms; choosing continue opens the fee screen through
                        // PositiveButtonClick.
                        if (responseManageRoom.code == successCodeForFee) {
                            Utility.showPositiveNegativeDialog(context, responseManageRoom.msg!!, getString(R.string.continues), getString(R.string.not_now), SweetAlertDialogAction.IS_CONFIGURED, this@ManageRoomActivity)

                        } else if (responseManageRoom.data!!.roomDetails == null || responseManageRoom.data!!.roomDetails!!.isEmpty()) {
                            // An empty or missing room list shows the no-record text and hides the
                            // list.
                            txtNoBed.visibility = View.VISIBLE
                            rvRoomManage.visibility = View.GONE

                        } else {
                            txtNoBed.visibility = View.GONE
                            rvRoomManage.visibility = View.VISIBLE
                            // Clears and refills the same list object, because roomManageAdapter
                            // holds this reference.
                            roomList.clear()
                            roomList.addAll(responseManageRoom.data!!.roomDetails!!)
                            roomManageAdapter.notifyDataSetChanged()

                        }

                    } else {
                        // Any other code shows the server's message and leaves the list as it was.
                        Utility.showDialog(context, responseManageRoom.msg!!)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun onFailure(call: Call<Any>, t: Throwable) {
            // A network failure shows a toast with the error message, or with the throwable's text
            // when there is no message.
            Utility.showToast(context, t.message ?: t.toString())
        }

    }

    // show no record layout
    fun setNoDataLayout() {
        // Called after a room is deleted, to switch to the no-record text once the last room is
        // gone.
        if (roomList.isEmpty()) {
            txtNoBed.visibility = View.VISIBLE
            rvRoomManage.visibility = View.GONE

        } else {
            txtNoBed.visibility = View.GONE
            rvRoomManage.visibility = View.VISIBLE
        }
    }
    /*</---------------------get room with bed api end.-----------------------*/


    /*</-------------------------------Delete bed Api start.-----------------------*/
    private fun deleteBedApi() {
        // Uses roomId and bedId saved by onItemClick, not selectedRoomId.
        try {
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[PROPERTY_ID] = pref.propertyId!!
                map[BED_ID] = bedId.toString()
                map[ROOM_ID] = roomId.toString()

                val deleteBedCall: Call<Any> = apiInterface.deleteBedApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(deleteBedCall, false, deleteBedApiCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    // callback interface
    val deleteBedApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    android.util.Log.e("Response", Gson().toJson(response.body()!!))
                    val responseCommon = Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)
                    if (responseCommon.code == successCode) {
                        // On success the bed is removed locally instead of reloading. setAdapter
                        // then rebuilds the grid with the add entry at the end again. For example,
                        // deleting cell 1 of 3 beds leaves 2 beds and a 3-cell grid.
                        roomList[roomcurrentPosition].bedDetails!!.removeAt(bedCurrentPosition)
                        setAdapter(roomcurrentPosition)

                    } else {
                        // On failure the local beds stay unchanged and the server message is
                        // shown.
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
    /*</-------------------------------Delete bed Api end.-----------------------*/

    /*</-----------------------in Add room Bed floor list api start-----------------*/
    private fun apiFloorList() {

        // Requests every floor of the property; the result goes to floorListApiCallback.
        try {
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[PROPERTY_ID] = pref.propertyId!!  // property id
                val floorCall: Call<Any> = apiInterface.floorListApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(floorCall, false, floorListApiCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    //callback for floor list
    val floorListApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    android.util.Log.e("Response", Gson().toJson(response.body()!!))
                    val responseFloorList = Gson().fromJson(Gson().toJson(response.body()!!), FloorListResponse::class.java)
                    when (responseFloorList.code) {
                        successCode -> {
                            // Only the success code fills the spinner; any other code shows the
                            // server message.
                            setFloorListData(responseFloorList.data!!)
                        }
                        else -> {
                            Utility.showDialog(context, responseFloorList.msg!!)
                        }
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

    private fun setFloorListData(data: ArrayList<FloorListResponse.Data>) {
        try {
            // The placeholder is inserted into data itself before data is copied into floorList.
            // That keeps floorList aligned with the spinner adapter, which is built from data.
            val floorData = FloorListResponse.Data()
            floorData.floor_name = getString(R.string.select_floor)
            floorData.id = 0
            data.add(0, floorData)
            floorList.addAll(data)

            val adapter = FloorAddManageSpinnerAdapter(context, data)
            // Setting the adapter makes the spinner select position 0, which runs the selection
            // listener above.
            spSelectFloor.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /*</-----------------------in Add room Bed floor list api end-----------------*/


    /*</---------------------Sweet alert start.------------------------*/
    private fun showRoomDeleteDialog(context: Context, message: String) {
        // Tags the dialog DELETE_ROOM so a tap on OK is routed to deleteRoomApi.
        Utility.showPositiveNegativeDialog(context, message, context.getString(R.string.ok), context.getString(R.string.cancel), SweetAlertDialogAction.DELETE_ROOM, this)
    }

    /**
     * Dispatches on the action tag given when the dialog was opened. Each action reads ids and
     * positions that were stored before that dialog appeared.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == SweetAlertDialogAction.DELETE_ROOM) {
            try {
                deleteRoomApi()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (action == SweetAlertDialogAction.DELETE_BED) {
            try {
                deleteBedApi()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (action == SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (action == SweetAlertDialogAction.IS_CONFIGURED) {
            try {
                // Opens the fee screen with ISOCCUPIED set to AMOUNT_SET.
                val intent = Intent(context, FeesManagementActivity::class.java)
                intent.putExtra(ISOCCUPIED, AMOUNT_SET)
                startActivity(intent)

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancelling sends nothing; the stored ids and positions stay until the next click overwrites
     * them.
     */
    override fun NegativeButtonClick(action: String) {

    }
    /*</---------------------Sweet alert end.------------------------*/

    /*</----------------------------delete room api start.----------------------*/
    private fun deleteRoomApi() {
        // Sends the floor chosen in the spinner and the room id taken from the clicked row.
        try {
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[PROPERTY_ID] = pref.propertyId!!
                map[FLOOR_ID] = selectedFloorId.toString()
                map[ROOM_ID] = selectedRoomId.toString()

                val deleteRoomCall: Call<Any> = apiInterface.deleteRoomWithBedApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(deleteRoomCall, false, deleteRoomApiCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    // callback interface
    val deleteRoomApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    android.util.Log.e("Response", Gson().toJson(response.body()!!))
                    val responseDeleteRoom = Gson().fromJson(Gson().toJson(response.body()!!), CommonResponse::class.java)

                    if (responseDeleteRoom.code == successCode) {
                        // Removes the room at the stored position, refreshes the list, switches to
                        // the no-record text if the list is now empty, then shows the server
                        // message.
                        roomList.removeAt(roomcurrentPosition)
                        roomManageAdapter.notifyDataSetChanged()
                        setNoDataLayout()
                        Utility.showDialog(context, responseDeleteRoom.msg!!)

                    } else {
                        // On failure roomList is left unchanged.
                        Utility.showDialog(context, responseDeleteRoom.msg!!)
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
    /*</----------------------------delete room api end.----------------------*/

    /*</---------------------add bed api start.--------------------------------*/
    override fun onItemClick(tabName: String, position: Int) {
        // The position is stored first, because both the add callback and the delete flow read it.
        bedCurrentPosition = position
        if (tabName == ADD) {
            AddBedApi()
        } else if (tabName == DELETE) {
            // Both ids are read from roomList at click time, so a later room selection does not
            // change what the confirmed delete sends.
            roomId = roomList[roomcurrentPosition].roomId!!
            bedId = roomList[roomcurrentPosition].bedDetails!![bedCurrentPosition].bedId!!
            // The delete request is sent only after OK, through the DELETE_BED branch of
            // PositiveButtonClick.
            Utility.showPositiveNegativeDialog(context, context.getString(R.string.bed_delete_message), context.getString(R.string.ok), context.getString(R.string.cancel),
                    SweetAlertDialogAction.DELETE_BED, this)
        }
    }

    private fun AddBedApi() {
        // Sends only the property and room ids; no bed name or count is sent.
        try {
            val apiInterface: ApiInterface? = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[PROPERTY_ID] = pref.propertyId!!
                map[ROOM_ID] = selectedRoomId.toString()

                val addBedCall: Call<Any> = apiInterface.addBedApi(map)
                Log.d("REQUEST", gson.toJson(map))
                ApiParser(context).callApiRequest(addBedCall, false, addBedApiCallback, null)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    // callback interface
    val addBedApiCallback: ApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    android.util.Log.e("Response", Gson().toJson(response.body()!!))
                    val responseAddBed = Gson().fromJson(Gson().toJson(response.body()!!), AddBedResponse::class.java)

                    if (responseAddBed.code == successCode) {

                        // The response is taken as the room's full bed list: the local beds are
                        // cleared and replaced with copies of each returned bed. For example, 2
                        // beds plus a successful add returns 3 beds, giving a 4-cell grid.
                        roomList[roomcurrentPosition].bedDetails!!.clear()
                        for (i in responseAddBed.data!!.indices) {
                            val bedDetails = GetRoomWithBedResponse.BedDetails()
                            bedDetails.person_id = responseAddBed.data!![i].person_id
                            bedDetails.is_occupied = responseAddBed.data!![i].is_occupied
                            bedDetails.bedId = responseAddBed.data!![i].bedId
                            bedDetails.bedName = responseAddBed.data!![i].bedName
                            roomList[roomcurrentPosition].bedDetails!!.add(bedDetails)
                        }

                        // Rebuilds the grid and its trailing add entry, and redraws the room's
                        // row.
                        setAdapter(roomcurrentPosition)
                    } else {
                        // On failure the server message is shown and the room's beds are left as
                        // they were.
                        Utility.showDialog(context, responseAddBed.msg!!)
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
    /*</---------------------add bed api end.--------------------------------*/

}
