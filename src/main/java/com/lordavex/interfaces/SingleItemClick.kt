/*
 * Callback contract passing a tab name and item position to its implementer.
 */
package com.lordavex.interfaces

interface SingleItemClick {
    fun onItemClick(tabName: String, position: Int)

}
