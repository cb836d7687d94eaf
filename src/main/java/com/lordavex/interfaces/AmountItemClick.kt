/*
 * Callback contract passing a tab name, item position and integer amount to its implementer.
 */
package com.lordavex.interfaces

interface AmountItemClick {
    fun onAmountItemClick(tabName: String, position: Int, amount: Int)
}
