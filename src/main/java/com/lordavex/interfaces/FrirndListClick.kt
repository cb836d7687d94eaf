/*
 * Callback contract passing a tab name and position through onFriendClick.
 */
package com.lordavex.interfaces

interface FrirndListClick {
    fun onFriendClick(tabName: String, position: Int)
}
