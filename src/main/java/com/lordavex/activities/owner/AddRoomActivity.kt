/*
 * Lets an owner choose a floor of the stored property and submit a room count and a bed count to
 * the backend. onCreate inflates the screen into the base frame, wires the stepper buttons and the
 * floor spinner, then requests the floor list for pref.propertyId. The floor response fills both
 * the spinner and floorList, each with a placeholder row at index 0, so spinner positions map
 * directly to floor ids through selectedFloorId. Tapping add checks that a real floor is chosen,
 * then posts the counts. A success resets the form, and a fee-related reply can lead through
 * PositiveButtonClick to fee management.
 */
package com.lordavex.activities.owner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.FloorAddManageSpinnerAdapter
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.FloorListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import retrofit2.Call
import retrofit2.Response

class AddRoomActivity : BaseActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener, SweetAlertDialogListener {

    lateinit var txt_name_toolbar: TextView
    lateinit var context: Context
    lateinit var pref: PreferenceHelper
    lateinit var floorList: ArrayList<FloorListResponse.Data>
    /**
     * Stays 0 until a floor is picked, and returns to 0 whenever the placeholder row is selected,
     * because that row is built with id 0.
     */
    var selectedFloorId = 0
    lateinit var spSelectFloor: Spinner
    lateinit var ivMinusRoom: ImageView
    lateinit var ivPlusRoom: ImageView
    lateinit var ivMinusBed: ImageView
    lateinit var ivPlusBed: ImageView
    lateinit var txtCountRoom: TextView
    lateinit var txtCountBed: TextView
    lateinit var btnAddRoom: Button
    override val layoutId: Int get() {
        return R.layout.activity_base
    }
    /**
     * The view is inflated with no parent and appended to main_frame, so it sits inside the base
     * layout named by layoutId.
     */
    private fun setXmlContentView(tabsTabLayout: Int) {
        val contentView = LayoutInflater.from(this).inflate(tabsTabLayout, null)
        findViewById<FrameLayout>(R.id.main_frame).addView(contentView)
    }


    /**
     * The screen layout must be added before setupToolbar and init look up views. init must create
     * pref and floorList before apiFloorList reads pref.propertyId and its callback appends to
     * floorList.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_add_room)
        context = this
        setupToolbar()
        init()
        apiFloorList()

    }

    fun init() {
        pref = PreferenceHelper(context)
        floorList = ArrayList()
        spSelectFloor = findViewById(R.id.spSelectFloor)
        ivMinusRoom = findViewById(R.id.ivMinusRoom)
        txtCountRoom = findViewById(R.id.txtCountRoom)
        ivPlusRoom = findViewById(R.id.ivPlusRoom)
        ivMinusBed = findViewById(R.id.ivMinusBed)
        ivPlusBed = findViewById(R.id.ivPlusBed)
        txtCountBed = findViewById(R.id.txtCountBed)
        btnAddRoom = findViewById(R.id.btnAddRoom)

        btnAddRoom.setOnClickListener(this)
        ivMinusBed.setOnClickListener(this)
        ivPlusBed.setOnClickListener(this)
        ivMinusRoom.setOnClickListener(this)
        ivPlusRoom.setOnClickListener(this)

        // Shows a highlight over the add button, keyed by SHOWCASE_OWNER_ADD_ROOM.
        Utility.displayRectangleShowCaseView(
            this, btnAddRoom, AppConstants.SHOWCASE_OWNER_ADD_ROOM, getString(R.string.showcase_owner_add_room), "",
            false,
            true,
            300
        )
        // Spinner position indexes floorList directly, since both hold the same rows in the same
        // order. For example, position 2 gives floorList[2].id. The size check ignores selection
        // events fired before any floors have loaded.
        spSelectFloor.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                if (floorList.size>0){
                    selectedFloorId = floorList.get(position).id
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }


    }

    fun setupToolbar() {
        txt_name_toolbar = findViewById<TextView>(R.id.txt_name_toolbar)
        txt_name_toolbar.text = getString(R.string.add_room)

    }

    /**
     * Each stepper reads its current count back from the text view, so the view text must stay a
     * plain integer. Minus never goes below 1: "3" becomes "2", while "1" stays "1". Plus has no
     * upper limit.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnAddRoom -> {
                // A failure while validating or building the request is printed and ignored, so
                // the user sees no message.
                try {
                    if (checkValidationPersonalDetails()) {
                        addRoomWithBedListApi()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.ivMinusBed -> {
                var count = txtCountBed.text.toString().toInt()
                if (count > 1) {
                    count--
                    txtCountBed.text = "" + count
                }
            }
            R.id.ivMinusRoom -> {
                var count = txtCountRoom.text.toString().toInt()
                if (count > 1) {
                    count--
                    txtCountRoom.text = "" + count
                }
            }
            R.id.ivPlusBed -> {
                var count = txtCountBed.text.toString().toInt()
                count++
                txtCountBed.text = "" + count
            }
            R.id.ivPlusRoom -> {
                var count = txtCountRoom.text.toString().toInt()
                count++
                txtCountRoom.text = "" + count
            }
        }
    }

    /**
     * The spinner uses its own anonymous listener, set in init, rather than this method.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val selectedItem = parent.getItemAtPosition(position).toString()
        // Show the selected item in a toast
        Toast.makeText(parent.context, "Selected: $selectedItem", Toast.LENGTH_LONG).show()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    /**
     * Fails when nothing is selected or when the selected item's text equals the select_floor
     * label, which is the label given to the placeholder row.
     */
    private fun checkValidationPersonalDetails(): Boolean {
        if (spSelectFloor.selectedItem == null || spSelectFloor.selectedItem.toString().trim() == resources.getString(R.string.select_floor)) {
            Utility.showSnackbar(btnAddRoom, getString(R.string.error_add_floor), -1)
            return false
        } else {
            return true
        }
    }

    /**
     * The body is serialized back to JSON and parsed into FloorListResponse. A success code passes
     * the list on, and any other code shows the server message. A null body or field throws at a
     * !! and is caught and printed.
     */
    val floorListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response", Gson().toJson(response.body()!!))
                    val responseModel: FloorListResponse? = Gson().fromJson<FloorListResponse>(Gson().toJson(response.body()!!), FloorListResponse::class.java)

                    if (responseModel!!.code == AppConstants.successCode) {
                        setFloorListData(responseModel.data!!)
                    } else {
                        Utility.showDialog(context, responseModel.msg!!)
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
     * Sends only the property id. If the factory returns null, no request is made. A missing
     * stored property id throws at !! and is caught below.
     */
    private fun apiFloorList() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val inputParams = HashMap<String, String>()
                inputParams.put(AppConstants.PROPERTY_ID, pref.propertyId!!)
                val call: Call<Any> = apiInterface.floorListApi(inputParams)
                Log.d("REQUEST", gson.toJson(inputParams))
                val apiParser = ApiParser(context)
                apiParser.callApiRequest(call, false, floorListApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Inserts the id-0 placeholder at the front of the received list, then copies the whole list
     * into floorList. This keeps index 0 of both lists on the placeholder. The adapter receives
     * the received list itself, not floorList.
     */
    private fun setFloorListData(modelData: ArrayList<FloorListResponse.Data>) {
        try {
            val dummyData = FloorListResponse.Data()
            dummyData.floor_name = getString(R.string.select_floor)
            dummyData.id = 0
            modelData.add(0,dummyData)
            floorList.addAll(modelData)
            val adapter = FloorAddManageSpinnerAdapter(context, modelData)
            spSelectFloor.adapter = adapter
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles three outcomes by code. successCode clears the form and shows a dialog that keeps
     * this screen open. successCodeForFee asks to continue with action IS_CONFIGURED and this
     * activity as listener. Any other code shows the message.
     */
    val roomwithBedListApiCallback = object : ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            if (response != null) {
                try {
                    Log.e("Response Bed Room Add", Gson().toJson(response.body()!!))
                    val responseModel: CommonResponse? = Gson().fromJson<CommonResponse>(Gson().toJson(response.body()!!), CommonResponse::class.java)

                    // The form is reset before the dialog appears, so the counts are back at 1
                    // while the user reads the result.
                    if (responseModel!!.code == AppConstants.successCode) {
                        setDataAgain()
                        Utility.successDialogWithoutFinishActivity(context,responseModel.msg!!)
                    }else if (responseModel.code == AppConstants.successCodeForFee){
                        Utility.showPositiveNegativeDialog(
                            context, responseModel.msg!!, getString(R.string.continues),
                            getString(R.string.not_now),
                            AppConstants.SweetAlertDialogAction.IS_CONFIGURED,
                            this@AddRoomActivity
                        )
                    } else {
                        Utility.showDialog(context, responseModel.msg!!)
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
     * Floor id comes from selectedFloorId, and the counts are sent as the exact text of the
     * steppers. Validation runs first, so the placeholder row is not selected when this is called.
     */
    private fun addRoomWithBedListApi() {
        try {
            val apiInterface = ApiInterface.Factory.create(context)
            if (apiInterface != null) {
                val gson = Gson()
                val inputParams = HashMap<String, String>()
                inputParams.put(AppConstants.PROPERTY_ID, pref.propertyId!!)
                inputParams.put(AppConstants.FLOOR_ID, selectedFloorId.toString())
                inputParams.put(AppConstants.NO_OF_ROOM, txtCountRoom.text.toString())
                inputParams.put(AppConstants.NO_OF_BED, txtCountBed.text.toString())
                val call: Call<Any> = apiInterface.addRoomWithBedApi(inputParams)
                Log.d("REQUEST", gson.toJson(inputParams))
                val apiParser = ApiParser(context)
                apiParser.callApiRequest(call, false, roomwithBedListApiCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Routes a confirmed dialog by its action string. LOGOUT calls logoutApi. IS_CONFIGURED opens
     * FeesManagementActivity with ISOCCUPIED set to AMOUNT_SET. Other actions do nothing.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else if (action == AppConstants.SweetAlertDialogAction.IS_CONFIGURED) {
            try {
                val ii = Intent(context, FeesManagementActivity::class.java)
                ii.putExtra(AppConstants.ISOCCUPIED, AppConstants.AMOUNT_SET)
                startActivity(ii)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Resets both counts to 1 and selects position 0. That fires the spinner listener, which sets
     * selectedFloorId back to the placeholder's 0.
     */
    private fun setDataAgain() {
        txtCountBed.text = "1"
        txtCountRoom.text = "1"
        spSelectFloor.setSelection(0)
    }
    /**
     * Declining any dialog leaves the user on this screen with no further action.
     */
    override fun NegativeButtonClick(action: String) {

    }
}
