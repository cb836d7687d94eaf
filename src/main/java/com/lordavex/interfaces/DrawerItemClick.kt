/*
 * Callback contract passing a title and position to its implementer.
 */
package com.lordavex.interfaces

interface DrawerItemClick {
    fun onDrawerClick(title: String, position: Int)

}
