/*
 * A no-argument function object whose every call returns false.
 */
package com.elranix.iot_commission.ui.main

object AppBarDefaultFalse : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
