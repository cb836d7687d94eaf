/*
 * PagerAdapter that builds a new page view for each position and loads banner_image into it with
 * Glide, showing place_holder until the image arrives. The page key is the view itself:
 * instantiateItem returns the layout, isViewFromObject compares by identity and destroyItem
 * removes that same layout.
 */
package com.lordavex.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.lordavex.R
import com.lordavex.model.response.StudentDashboardResponse

/**
 * Dashboard banner carousel: one page per banner, showing banner_image.
 */
class SlidingImage_Adapter(
    private val context: Context,
    private val imageList: ArrayList<StudentDashboardResponse.BannerList>
) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        // Inflated with attachToRoot false, so the addView below attaches it exactly once.
        val layout = LayoutInflater.from(context).inflate(R.layout.adapter_sliding_image_item, collection, false)
        val imgBanner: ImageView = layout.findViewById(R.id.imgBanner)
        val banner = imageList[position]

        Glide.with(context).load(banner.banner_image)
            .apply(RequestOptions().placeholder(R.drawable.place_holder)).into(imgBanner)

        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        // Removes the same layout that instantiateItem added and returned.
        collection.removeView(view as View)
    }

    override fun getCount(): Int {
        // The page count follows the list size, as the list is read directly.
        return imageList.size
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The identity check holds because instantiateItem returns the view itself as the key.
        return view === `object`
    }
}
