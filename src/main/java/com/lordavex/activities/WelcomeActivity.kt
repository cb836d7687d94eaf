/*
 * Runs a four-page onboarding walkthrough in a ViewPager and then hands off to LoginActivity.
 * setData builds the page models from two string-array resources and drawableArray, and
 * CustomPagerAdapter inflates one page per position from those models. Each page selection goes
 * through updateViewOnPageSelection, which toggles the next arrow, skip text and finish button and
 * stores a one-based page marker in pageNumber. The next arrow reads that marker to choose the
 * following page. Both the skip text and the finish button set the welcome preference and start
 * LoginActivity in a cleared task.
 */
package com.lordavex.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lordavex.R
import com.lordavex.Utility.PreferenceHelper
import com.lordavex.model.WalkthroughModel
import com.rd.PageIndicatorView

class WelcomeActivity : AppCompatActivity() {

    lateinit var context: Context
    lateinit var pHelper: PreferenceHelper
    lateinit var viewPager: ViewPager
    lateinit var ivNext: ImageView
    lateinit var txtSkip: TextView
    lateinit var btnLetGo: Button
    /**
     * Holds the selected position plus one as a string ("1" to "3"); on the last page it is not
     * reassigned, so it keeps "3".
     */
    var pageNumber: String = ""
    lateinit var arrayList: ArrayList<WalkthroughModel>
    lateinit var adapter: CustomPagerAdapter

    /**
     * getCount returns this value no matter how many models setData produced, and drawableArray
     * supplies the image for each index.
     */
    val PAGE_COUNT: Int = 4
    val drawableArray = intArrayOf(
            R.drawable.efficient_hostel_management,
            R.drawable.save_money_earn_more,
            R.drawable.happier_stay_icon,
            R.drawable.smart_digital_hostel_icon
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before init, because init looks up every view with findViewById on this
        // layout.
        setContentView(R.layout.activity_welcome)

        context = this

        init()
    }

    fun init() {
        pHelper = PreferenceHelper(context)
        viewPager = findViewById(R.id.viewPager)
        ivNext = findViewById(R.id.ivNext)
        txtSkip = findViewById(R.id.txtSkip)
        btnLetGo = findViewById(R.id.btnLetGo)

        arrayList = ArrayList()

        // Fills arrayList before the adapter is built; the adapter keeps this same list rather
        // than a copy.
        setData()

        adapter = CustomPagerAdapter(context, arrayList)
        viewPager.adapter = adapter
        val pageIndicatorView = findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        pageIndicatorView.setViewPager(viewPager)

        // The page listener is attached only after this call, so the first page's controls and
        // pageNumber are set here directly.
        updateViewOnPageSelection(0)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                updateViewOnPageSelection(position)
            }
        })

        btnLetGo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pHelper.isWelcomeIn = true
                var intent = Intent(context, LoginActivity::class.java)
                // NEW_TASK with CLEAR_TASK removes this activity from the back stack, so Back from
                // login cannot return to the walkthrough.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })

        // Moves one page forward using the one-based marker; for example, on position 1 pageNumber
        // is "2", so the pager jumps to index 2. On the last page the arrow is invisible, and no
        // branch handles any other marker.
        ivNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (pageNumber.equals("1")) {
                    updateViewOnPageSelection(1)
                    viewPager.currentItem = 1
                    adapter.notifyDataSetChanged()
                } else if (pageNumber.equals("2")) {
                    updateViewOnPageSelection(2)
                    viewPager.currentItem = 2
                    adapter.notifyDataSetChanged()
                } else if (pageNumber.equals("3")) {
                    updateViewOnPageSelection(3)
                    viewPager.currentItem = 3
                    adapter.notifyDataSetChanged()
                }
            }
        })

        txtSkip.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                pHelper.isWelcomeIn = true
                var intent = Intent(context, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        })
    }

    /**
     * Pairs text[i] with subText[i] and drawableArray[i] for every entry of the text array. If
     * either of the other arrays is shorter, that index throws, the exception is caught, and that
     * page is skipped. For example, five texts and four drawables give four models.
     */
    private fun setData() {
        var text: Array<String> = resources.getStringArray(R.array.walkthrough_text_array)
        var subText: Array<String> = resources.getStringArray(R.array.walkthrough_subText_array)

        var length: Int = text.size

        for (i in 0 until length) {
            try {
                var model: WalkthroughModel = WalkthroughModel()
                model.text = text[i]
                model.subtext = subText[i]
                model.drawable = drawableArray[i]
                arrayList.add(model)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Positions 0 to 2 show the arrow and skip and hide the finish button, and record position+1
     * in pageNumber. Any other position is treated as the last page and shows only the finish
     * button.
     */
    private fun updateViewOnPageSelection(position: Int) {
        try {
            if (position == 0) {
                ivNext.visibility = ViewGroup.VISIBLE
                txtSkip.visibility = View.VISIBLE
                btnLetGo.visibility = View.GONE
                pageNumber = "1"
            } else if (position == 1) {
                ivNext.visibility = ViewGroup.VISIBLE
                txtSkip.visibility = View.VISIBLE
                btnLetGo.visibility = View.GONE
                pageNumber = "2"
            } else if (position == 2) {
                ivNext.visibility = ViewGroup.VISIBLE
                txtSkip.visibility = View.VISIBLE
                btnLetGo.visibility = View.GONE
                pageNumber = "3"
            } else {
                ivNext.visibility = View.INVISIBLE
                txtSkip.visibility = View.GONE
                // This branch leaves pageNumber unchanged, so it still holds the previous page's
                // marker.
                btnLetGo.visibility = ViewGroup.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inner class so getCount can read the activity's PAGE_COUNT; pages are inflated on demand and
     * removed by the pager.
     */
    inner class CustomPagerAdapter(mContext : Context, arrayList : ArrayList<WalkthroughModel>) : PagerAdapter() {

        val arrayList: ArrayList<WalkthroughModel>
        private val mContext : Context

        init {
            this.mContext = mContext
            this.arrayList = arrayList
        }

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(mContext)
            // Inflated with attachToRoot false so the view can be added to the container
            // explicitly below and then returned as the page key.
            val layout = inflater.inflate(R.layout.adapter_walkthrough_item, collection, false) as ViewGroup
            val imageView: ImageView = layout.findViewById(R.id.lordavex_images)
            val tvOnBoard: TextView = layout.findViewById(R.id.tvOnBoard)
            val tvSubText: TextView = layout.findViewById(R.id.tvSubText)
            val imgOnLordavex: ImageView = layout.findViewById(R.id.imgOnLordavex)
            // Throws if setData built fewer models than PAGE_COUNT, since the pager asks for every
            // position up to getCount.
            var imageInfo: WalkthroughModel = arrayList[position]

            imageView.setImageResource(imageInfo.drawable)

            // Page 3, the last one, shows imgOnLordavex in place of the heading text. The
            // heading text is still set below but stays hidden.
            if (position == 3) {
                tvOnBoard.visibility = View.GONE
                imgOnLordavex.visibility = View.VISIBLE
            } else {
                tvOnBoard.visibility = View.VISIBLE
                imgOnLordavex.visibility = View.GONE
            }

            tvOnBoard.text = imageInfo.text
            tvSubText.text = imageInfo.subtext
            collection.addView(layout)
            return layout
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            // Removes the view that instantiateItem returned as this position's key.
            collection.removeView(view as View)
        }

        override fun getCount(): Int {
            return PAGE_COUNT
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Works because instantiateItem returns the page view itself as its key, so identity
            // comparison matches each view to its page.
            return view === `object`
        }
    }
}
