/*
 * Shows the activity_select_handle layout as its screen, with no other logic or state.
 */
package com.pelriren.ralrevan.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelriren.ralrevan.R

class SelectHandleActivity : AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The superclass must set up the activity before its content view is set.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_handle)
    }
}
