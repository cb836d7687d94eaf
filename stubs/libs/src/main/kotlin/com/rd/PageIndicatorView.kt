// Stand-in for PageIndicatorView (com.rd), written for this project from the app's calls only.
// It is not the library's code.
package com.rd

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * One dot per page of the attached ViewPager; the selected page's dot is drawn in another colour.
 * It follows page changes and changes of the adapter's page count.
 */
class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var count = 0
    private var selection = 0
    private val radius = dp(4f)
    private val spacing = dp(8f)
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val unselectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewPager: ViewPager? = null

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            select(position)
        }
    }

    private val adapterObserver = object : DataSetObserver() {
        override fun onChanged() {
            readCount()
        }
    }

    private val adapterListener = ViewPager.OnAdapterChangeListener { _, oldAdapter, newAdapter ->
        oldAdapter?.unregisterDataSetObserver(adapterObserver)
        newAdapter?.registerDataSetObserver(adapterObserver)
        readCount()
    }

    init {
        // Colours and sizes are fixed here, and attrs go only to View, so piv_* XML attributes
        // such as the selected colour or radius have no effect in this stub, unlike
        // PageIndicatorView, which reads them.
        selectedPaint.color = Color.parseColor("#17334B")
        unselectedPaint.color = Color.parseColor("#BDBDBD")
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    fun setViewPager(pager: ViewPager?) {
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager?.removeOnAdapterChangeListener(adapterListener)
        viewPager?.adapter?.unregisterDataSetObserver(adapterObserver)
        viewPager = pager
        if (pager == null) {
            count = 0
            selection = 0
        } else {
            pager.addOnPageChangeListener(pageListener)
            pager.adapter?.registerDataSetObserver(adapterObserver)
            pager.addOnAdapterChangeListener(adapterListener)
            readCount()
        }
        requestLayout()
        invalidate()
    }

    private fun readCount() {
        count = viewPager?.adapter?.count ?: 0
        select(viewPager?.currentItem ?: 0)
        requestLayout()
    }

    private fun select(position: Int) {
        selection = if (count == 0) 0 else position.coerceIn(0, count - 1)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val diameter = radius * 2
        val wanted = if (count == 0) 0f else count * diameter + (count - 1) * spacing
        val width = resolveSize((wanted + paddingLeft + paddingRight).toInt(), widthMeasureSpec)
        val height = resolveSize((diameter + paddingTop + paddingBottom).toInt(), heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (count == 0) return
        val diameter = radius * 2
        val total = count * diameter + (count - 1) * spacing
        var x = paddingLeft + (width - paddingLeft - paddingRight - total) / 2f + radius
        val y = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until count) {
            canvas.drawCircle(x, y, radius, if (i == selection) selectedPaint else unselectedPaint)
            x += diameter + spacing
        }
    }
}
