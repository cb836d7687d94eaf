/*
 * Shows the floors of the property whose id is stored in preferences, and lets the user add,
 * rename and delete them through dialogs. Every operation builds a string map keyed by
 * AppConstants names, sends it with ApiInterface and ApiParser, and hands the reply to a matching
 * ApiCallback. Each callback turns the untyped body back into JSON with Gson and parses it into a
 * response class. It then changes floorList in place and notifies the adapter. floorList is shared
 * by the adapter and every callback, and showDataORNoData chooses between the list and the empty
 * view from its size.
 */
package com.lordavex.activities.owner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lordavex.R
import com.lordavex.Utility.AppConstants
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.Utility.Utility
import com.lordavex.activities.BaseActivity
import com.lordavex.adapter.FloorManageAdapter
import com.lordavex.classes.AppDialog
import com.lordavex.classes.SweetAlertDialogListener
import com.lordavex.interfaces.ApiCallback
import com.lordavex.interfaces.DialogListener
import com.lordavex.interfaces.SingleItemClick
import com.lordavex.model.response.AddNewFloorResponse
import com.lordavex.model.response.CommonResponse
import com.lordavex.model.response.FloorListResponse
import com.lordavex.network.ApiInterface
import com.lordavex.network.ApiParser

import retrofit2.Call
import retrofit2.Response

import uk.co.deanwild.materialshowcaseview.IShowcaseListener
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

/**
 * The activity itself is the click handler for the add button, for the adapter's row buttons and
 * for the delete confirmation dialog.
 */
class FloorManageActivity : BaseActivity(), View.OnClickListener, SingleItemClick,
    SweetAlertDialogListener {
    lateinit var txtAddFloor: TextView
    lateinit var llNoData: LinearLayout
    lateinit var txtNoData: TextView
    lateinit var rvFloorManage: RecyclerView
    lateinit var floorManageAdapter: FloorManageAdapter
    /**
     * This is the same list instance the adapter receives in setNewFloorData, so callbacks mutate
     * it and call notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    lateinit var floorList: ArrayList<FloorListResponse.Data>
    lateinit var addNewfloorList: ArrayList<AddNewFloorResponse.Data>
    lateinit var appDialogAdd: AppDialog
    lateinit var appDialogEdit: AppDialog
    lateinit var pref: PreferenceHelper
    lateinit var txt_name_toolbar: TextView
    /**
     * Set by onItemClick and read by the edit and delete paths when the request is sent.
     */
    var floorcurrentID: Int = 0
    /**
     * This copies the id when the delete request is sent, so the delete callback removes the
     * requested row even if another row is tapped before the reply arrives.
     */
    private var deleteFloorId: Int = 0
    var currentPosition: Int = 0
    /**
     * This becomes true only once the add-floor showcase has appeared in this activity; the next
     * successful add reads it and clears it.
     */
    var isShowCaseDisplayed: Boolean = false
    /**
     * The base layout is returned here; the screen's own layout is added into its main_frame by
     * setXmlContentView.
     */
    override val layoutId: Int get() {
        return R.layout.activity_base
    }
    /**
     * The layout is inflated with a null parent, so its root layout_ attributes are not applied;
     * the view is then appended to main_frame, which must exist in activity_base.
     */
    private fun setXmlContentView(layoutId: Int) {
        val child = LayoutInflater.from(this).inflate(layoutId, null)
        val flContainer = findViewById<View>(R.id.main_frame) as FrameLayout
        flContainer.addView(child)
    }

    /**
     * The order matters: views must be inflated before setupToolbar and init look them up, context
     * must be set before init uses it, and init must build the adapter and views before the list
     * callback touches them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setXmlContentView(R.layout.activity_floor_manage)
        context = this
        setupToolbar()
        init()
        apiFloorList()
    }

     /**
      * This is set to the activity itself in onCreate; reading it earlier throws
      * UninitializedPropertyAccessException.
      */
     lateinit var context: Context
    /**
     * The adapter is attached over an empty floorList, so the list stays blank until
     * apiFloorList's callback fills it. Each of the two AppDialogs gets its own listener, so add
     * and edit confirmations go to different requests.
     */
    fun init() {
        pref = PreferenceHelper(context)
        floorList = ArrayList()
        addNewfloorList = ArrayList()
        txtNoData = findViewById(R.id.txtNoData)
        txtNoData.text = getString(R.string.no_data_floor)
        llNoData = findViewById(R.id.llNoData)
        txtAddFloor = findViewById(R.id.txtAddFloor)
        txtAddFloor.setOnClickListener(this)
        val llm = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvFloorManage = findViewById(R.id.rvFloorManage)
        rvFloorManage.layoutManager = llm
        appDialogAdd = AppDialog(context, addFloorDialogListener)
        appDialogEdit = AppDialog(context, updateDialogListener)
        setNewFloorData()
        displayShowCase()
    }

    /**
     * The showcase is keyed by a single-use id, so the library shows it only once for that id. Any
     * exception is printed and swallowed, so the screen still opens without it.
     */
    private fun displayShowCase() {
        try {
            MaterialShowcaseView.Builder(this)
                .setTarget(txtAddFloor)
                .withRectangleShape()
                .setTitleText(getString(R.string.showcase_owner_add_floor))
                .setContentText("")
                .setDelay(100)
                .setDismissOnTouch(true)
                .singleUse(AppConstants.SHOWCASE_OWNER_ADD_FLOOR) // provide a unique ID used to ensure it is only shown once
                .renderOverNavigationBar()

                .setDismissOnTargetTouch(true)
                .setTargetTouchable(true)
                .setListener(object : IShowcaseListener {
                    override fun onShowcaseDisplayed(showcaseView: MaterialShowcaseView) {
                        isShowCaseDisplayed = true
                    }

                    override fun onShowcaseDismissed(showcaseView: MaterialShowcaseView) {

                    }


                })
                .show()
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

     fun setupToolbar() {
        txt_name_toolbar = findViewById(R.id.txt_name_toolbar)
        txt_name_toolbar.setText(getString(R.string.floor_management))
    }

    /**
     * Only txtAddFloor is handled; a null view throws at v!!. The add dialog opens with an empty
     * initial text.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.txtAddFloor) {
            appDialogAdd.showUpdateNewDialog(
                context.resources
                    .getString(R.string.add_new_floor),
                "",
                context.resources.getString(R.string.add),
                context.resources.getString(R.string.cancel),
                context.resources.getString(R.string.addnew_floor)
            )
        }
    }

    /**
     * A left click carrying text counts as confirmation. Empty text shows a toast and leaves the
     * dialog open, and the other two callbacks do nothing.
     */
    var addFloorDialogListener: DialogListener = object : DialogListener {
        override fun onLeftClick(text: String,text2:String) {
            // Only length is checked, so a name of two spaces has length 2 and is sent as is.
            if (text.length != 0) {
                AddNewFloorApi(text)
                appDialogAdd.dismiss()
            } else {
                Utility.showToast(context, getString(R.string.enter_floor_name))
            }
        }

        override fun onRightClick() {
        }

        override fun onLeftClick(position: Int) {
        }
    }

    /**
     * The request carries the property id and the floor name. If pref.propertyId is null, !!
     * throws, the exception is printed, and nothing is sent. If ApiInterface.create returns null,
     * nothing happens. The Gson JSON is only logged.
     */
    private fun AddNewFloorApi(text: String) {
        try {
            val apiInterface = ApiInterface.create(context)
            apiInterface?.let {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                map[AppConstants.FLOOR_NAME] = text
                val call = apiInterface.addNewfloorApi(map)
                val request = gson.toJson(map)
                Log.d("REQUEST", request)
                ApiParser(context).callApiRequest(call, false, newFloorApiCallback, null)
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * On a success code, a new row is built from the id and name the server returns and appended
     * to the list. Any other code shows the server message. A null response is ignored, and a null
     * body or data throws inside the try, leaving the list unchanged.
     */
    val newFloorApiCallback: ApiCallback = object :ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val response1 = gson.fromJson(gson.toJson(response.body()!!), AddNewFloorResponse::class.java)
                    if (response1.code == AppConstants.successCode) {
                        appDialogAdd.dismiss()
                        val data = FloorListResponse.Data()
                        data.id = response1.data!!.id
                        data.floor_name = response1.data!!.floor_name!!
                        floorList.add(data)
                        floorManageAdapter.notifyDataSetChanged()
                        // The first successful add after the showcase appeared opens
                        // AddRoomActivity; clearing the flag keeps later adds on this screen.
                        if (isShowCaseDisplayed) {
                            isShowCaseDisplayed = false
                            val intent = Intent(this@FloorManageActivity, AddRoomActivity::class.java)
                            startActivity(intent)
                        }
                        showDataORNoData()
                    } else {
                        Utility.showDialog(context, response1.msg!!)
                        showDataORNoData()
                    }
                    appDialogAdd.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // The message is shown when present, and the throwable's toString is used when the message
        // is null.
        override fun onFailure(call: Call<Any>, t: Throwable) {
            Utility.showToast(context, t.message ?: t.toString())
        }
    }

     /**
      * The adapter keeps a reference to floorList and receives this activity as its item-click
      * handler.
      */
     private fun setNewFloorData() {
        floorManageAdapter = FloorManageAdapter(context, floorList, this)
        rvFloorManage.adapter = floorManageAdapter
    }

    /**
     * The tapped row's id is recorded before tabName picks a branch. EDIT opens the edit dialog
     * prefilled with the current name. DELETE opens a confirmation whose answer comes back through
     * PositiveButtonClick. Any other name only records the id. A position outside floorList makes
     * get throw.
     */
    override fun onItemClick(tabName: String, position: Int) {
        floorcurrentID = floorList.get(position).id
        currentPosition=position
        if (tabName == AppConstants.EDIT) {
            appDialogEdit.showUpdateNewDialog(
                context.resources.getString(R.string.edit_floor),
                floorList[position].floor_name!!,
                context.resources.getString(R.string.update),
                context.resources.getString(R.string.cancel),
                context.resources.getString(R.string.drawer_floor_managment)
            )
        } else if (tabName == AppConstants.DELETE) {

            Utility.showPositiveNegativeDialog(
                context,
                context.getString(R.string.delete_user_message),
                context.getString(R.string.ok),
                context.getString(R.string.cancel),
                AppConstants.SweetAlertDialogAction.DELETE,
                this
            )
        }
    }

    /**
     * The floor id is read from floorcurrentID when the user confirms, not when the dialog opens.
     */
    var updateDialogListener:DialogListener = object :DialogListener {
        override fun onLeftClick(text: String,text2:String) {
            if (text.length != 0) {
                UpdateFloorApi(floorcurrentID, text)
                appDialogEdit.dismiss()
            } else {
                Utility.showToast(context, getString(R.string.enter_floor))
            }
        }

        override fun onRightClick() {
        }

        override fun onLeftClick(position: Int) {
        }

    }

    /**
     * The request carries the same fields as an add, plus the floor id converted to a string.
     */
    private fun UpdateFloorApi(fId: Int, text: String) {
        try {
            val apiInterface = ApiInterface.create(context)
            apiInterface?.let {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                map[AppConstants.FLOOR_NAME] = text
                map[AppConstants.FLOOR_ID] = fId.toString()
                val call = apiInterface.updatefloorApi(map)
                val request = gson.toJson(map)
                Log.d("REQUEST", request)
                ApiParser(context).callApiRequest(call, false, updateFloorApiCallback, null)
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * The update reply is parsed as AddNewFloorResponse, like an add. On success, the matching row
     * is replaced by a new Data object holding the returned id and name.
     */
    val updateFloorApiCallback: ApiCallback = object :ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val response1 = gson.fromJson(gson.toJson(response.body()!!), AddNewFloorResponse::class.java)
                    if (response1.code == AppConstants.successCode) {
                        appDialogEdit.dismiss()
                        val data = FloorListResponse.Data()
                        data.id = response1.data!!.id
                        data.floor_name = response1.data!!.floor_name!!
                        // The row is found by the floor id returned by the server.
                        val index = floorList.indexOfFirst { it.id == data.id }
                        // For example, ids [3, 7, 9] and a returned id 7 give index 1, which is
                        // replaced in place. An id that is not in the list gives -1, the list is
                        // left unchanged, and the adapter is still notified.
                        if (index >= 0) floorList.set(index, data)
                        floorManageAdapter.notifyDataSetChanged()
                    } else {
                        Utility.showDialog(context, response1.msg!!)
                    }
                    appDialogEdit.dismiss()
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
     * The id is saved in deleteFloorId before the request is built, so the callback can match rows
     * even if building the request fails.
     */
    private fun deleteFloorApi(fID: Int) {
        deleteFloorId = fID
        try {
            val apiInterface = ApiInterface.create(context)
            apiInterface?.let {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                map[AppConstants.FLOOR_ID] = fID.toString()
                val call = apiInterface.removefloorApi(map)
                val request = gson.toJson(map)
                Log.d("REQUEST", request)
                ApiParser(context).callApiRequest(call, false, deleteFloorApiCallback, null)
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * The reply is parsed as CommonResponse, because only the code and message are read. On
     * success, rows are removed locally without fetching the list again.
     */
    val deleteFloorApiCallback: ApiCallback = object :ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val response1 = gson.fromJson(gson.toJson(response.body()!!), CommonResponse::class.java)
                    if (response1.code == AppConstants.successCode) {
                        appDialogEdit.dismiss()
                        // Removes by the floor id sent with the delete request.
                        floorList.removeAll { it.id == deleteFloorId }
                        floorManageAdapter.notifyDataSetChanged()
                        showDataORNoData()
                    } else {
                        Utility.showDialog(context, response1.msg!!)
                    }
                    appDialogEdit.dismiss()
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
     * Only the property id is sent; the reply replaces the whole list in floorListApiCallback.
     */
    private fun apiFloorList() {
        try {
            val apiInterface = ApiInterface.create(context)
            apiInterface?.let {
                val gson = Gson()
                val map = HashMap<String, String>()
                map[AppConstants.PROPERTY_ID] = pref.propertyId!!
                val call = apiInterface.floorListApi(map)
                val request = gson.toJson(map)
                Log.d("REQUEST", request)
                ApiParser(context).callApiRequest(call, false, floorListApiCallback, null)
            }
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    /**
     * On success, clear followed by addAll keeps the adapter's list instance while replacing its
     * contents. A non-success code only refreshes the empty view from the current list. A network
     * failure shows a toast and leaves the views as they were.
     */
    val floorListApiCallback: ApiCallback = object :ApiCallback {
        override fun onResponse(call: Call<Any>, response: Response<Any>?) {
            response?.let {
                try {
                    val gson = Gson()
                    Log.e("Response", gson.toJson(response.body()!!))
                    val response1 = gson.fromJson(gson.toJson(response.body()!!), FloorListResponse::class.java)
                    if (response1.code == AppConstants.successCode) {
                        floorList.clear()
                        floorList.addAll(response1.data!!)
                        floorManageAdapter.notifyDataSetChanged()
                        showDataORNoData()
                    } else {
                        showDataORNoData()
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
     * An empty list hides the RecyclerView and shows llNoData. Any other size does the reverse, so
     * this must run after each change to floorList.
     */
    fun showDataORNoData() {
        if (floorList.size == 0) {
            llNoData.visibility = View.VISIBLE
            rvFloorManage.visibility = View.GONE
        } else {
            llNoData.visibility = View.GONE
            rvFloorManage.visibility = View.VISIBLE
        }
    }

    /**
     * DELETE sends floorcurrentID, the id recorded by the last onItemClick. LOGOUT calls
     * logoutApi. Any other action is ignored. Exceptions from either call are printed and
     * swallowed.
     */
    override fun PositiveButtonClick(action: String) {
        if (action == AppConstants.SweetAlertDialogAction.DELETE) {
            try {
                deleteFloorApi(floorcurrentID)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (action == AppConstants.SweetAlertDialogAction.LOGOUT) {
            try {
                logoutApi()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancelling the confirmation sends nothing and leaves the list as it is.
     */
    override fun NegativeButtonClick(action: String) {
    }
}
