/*
 * Shows an untitled dialog that the user cannot cancel, offering to open MobileInfoActivity or to
 * close. onCreate applies STYLE_NO_TITLE with R.style.CenterDialog before the dialog is built.
 * onCreateView then blocks dismissal by the back key or by touches outside and inflates
 * fragment_request_permission. Both of that layout's controls dismiss the dialog, and the enter
 * button launches the activity first.
 */
package com.pelriren.ralrevan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import app.ui.ids.ViewIds
import com.pelriren.ralrevan.activity.MobileInfoActivity
import com.pelriren.ralrevan.debug.R

public class MobileInfoFragment : DialogFragment() {

    /**
     * setStyle has to run here, before the framework creates the dialog, because a style set after
     * that point has no effect.
     */
    override public fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            STYLE_NO_TITLE,
            R.style.CenterDialog
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // dialog is null when the fragment is embedded instead of shown as a dialog, so the title
        // and cancel settings are skipped in that case.
        if (dialog != null) {
            if (dialog!!.window != null) {
                dialog!!.window?.requestFeature(Window.FEATURE_NO_TITLE)
            }
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.setCancelable(false)
        }
        val view: View = inflater.inflate(
            getLayoutRes(),
            container,
            false
        )
        //  权限弹窗区域
        view.findViewById<Button>(ViewIds.mobile_permission_enter)
            .setOnClickListener {
                startActivity(Intent(activity,MobileInfoActivity::class.java))
                // Dismissal comes after the launch call, so the activity is started first.
                this.dialog?.dismiss()
            }

        view.findViewById<ImageView>(ViewIds.mobile_permission_exit)
            .setOnClickListener {
                this.dialog?.dismiss()
            }
        return view
    }

    /*********************************
     * 返回布局
     * ********************************/
    private fun getLayoutRes(): Int {
        return R.layout.fragment_request_permission
    }
    /**************************************
     *****************界面控制区
     *************************************/

    private val DEFAULT_DIM = 0.2f

}
