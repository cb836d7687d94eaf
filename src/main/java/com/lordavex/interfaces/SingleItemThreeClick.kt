/*
 * Callback contract with the same onItemClick name as SingleItemClick, but taking a name, tab name
 * and position.
 */
package com.lordavex.interfaces

interface SingleItemThreeClick {
    fun onItemClick(name: String, tabName: String, position: Int)

}
