package com.lordavex.classes

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onLoadMore when fewer than visibleThreshold items remain below the last visible one. A
 * new request is made only after the item count has grown since the previous one. When the count
 * shrinks, for example because the list was cleared for a reload, the listener starts over as if
 * resetState had been called.
 */
abstract class EndlessRecyclerViewScrollListener(
        private val layoutManager: LinearLayoutManager,
        private val visibleThreshold: Int
) : RecyclerView.OnScrollListener() {

    // The current page, counted from startingPageIndex
    private var currentPage = 0

    // The item count after the last load
    private var previousTotalItemCount = 0

    // True while waiting for the last requested page to be added
    private var loading = true

    private val startingPageIndex = 0

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount = layoutManager.itemCount
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

        // The list was cleared or shortened: start over
        if (totalItemCount < previousTotalItemCount) {
            currentPage = startingPageIndex
            previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) {
                loading = true
            }
        }

        // The count has grown, so the requested page has arrived
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        if (!loading && lastVisibleItemPosition + visibleThreshold >= totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    /*
    * ///// Method to start paging again, e.g. for a new search ///////////////
    */
    fun resetState() {
        currentPage = startingPageIndex
        previousTotalItemCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView?)
}
