/*
 * Callback contract that receives a press gun force as an integer.
 */
package com.pelriren.ralrevan.Interface

interface IPressGunApply {
    fun apply(press_gun_force: Int)
}
