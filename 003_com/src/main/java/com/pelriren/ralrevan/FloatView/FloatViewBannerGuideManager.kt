/*
 * Shows a full-screen overlay guide from a service, either as a four-page step banner or as a
 * single final-step image, depending on the device-type byte in VariableData. The constructor gets
 * the window manager, builds the step titles and images, inflates and configures the overlay,
 * fills it for the device type and wires its buttons, in that order. The arrow handlers move the
 * banner one page at a time and keep the title and button visibility in step with it. The
 * finishing buttons save whether the guide should appear again, remove the overlay, show the float
 * menu and write the use config over each connected link. show and dismiss add and remove the same
 * rootView.
 */
package com.pelriren.ralrevan.FloatView

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.pelriren.ralrevan.Interface.IWriteConfigStateEvent
import com.pelriren.ralrevan.R
import com.pelriren.ralrevan.application.RalreVan
import com.pelriren.ralrevan.utils.GlideImageLoader
import com.prirario.utils.SPUtils
import com.prirario.utils.VariableData
import kotlinx.android.synthetic.main.fragment_banner.view.*

class FloatViewBannerGuideManager constructor(
    var service: Service
) {

    /** 引导布局 */
    lateinit var rootView: View

    // Taken from the service once and used by both show and dismiss, so both act on the same
    // window.
    private val windowManager: WindowManager

    // Banner titles, one per page; kept the same length as imageArray so each page has a title.
    private val titleArray: ArrayList<String>

    // Mipmap ids of the four step images, in page order.
    private val imageArray: ArrayList<Int>

    /** 窗口布局参数 */
    private lateinit var layoutParams: WindowManager.LayoutParams

    // initLayout must run before initData and initListener, because both read the lateinit
    // rootView and would throw UninitializedPropertyAccessException otherwise.
    init {

        this.windowManager = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        this.titleArray = arrayListOf("one", "two", "three", "four")

        this.imageArray = arrayListOf(R.mipmap.banner_step_one, R.mipmap.banner_step_two,
                R.mipmap.banner_step_three, R.mipmap.banner_step_four)

        this.initLayout()

        this.initData()

        this.initListener()
    }

    @SuppressLint("InflateParams")
    private fun initLayout() {
        this.rootView = LayoutInflater.from(service).inflate(R.layout.fragment_banner, null)

        // Built locally and stored only at the end, so layoutParams is assigned once it is fully
        // configured.
        val layoutParams = WindowManager.LayoutParams()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            RalreVan.setHUAWEIFullScreenWindowLayoutInDisplayCutout(layoutParams)
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // On Android P and later, SHORT_EDGES lets the overlay draw into the display cutout
            // area.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // From Android O, an app overlay window must use TYPE_APPLICATION_OVERLAY; earlier
        // versions use TYPE_SYSTEM_ERROR.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.gravity = Gravity.CENTER
        // NOT_FOCUSABLE keeps key input away from the overlay, and NOT_TOUCH_MODAL passes touches
        // outside the window to what lies beneath; with MATCH_PARENT size the window still covers
        // the whole screen.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT

        this.layoutParams = layoutParams
    }

    fun initData() {
        // Device types 0, 1 and 2 get the paged banner; any other value gets only the single
        // last-step image with the finish button.
        Log.w("Banner","此时设备类型信号为${VariableData.DEVICE_TYPE.toInt()}")
        /**
         * 设备类型为banner
         */
        if (VariableData.DEVICE_TYPE == 0.toByte() || VariableData.DEVICE_TYPE == 1.toByte() || VariableData.DEVICE_TYPE == 2.toByte()) {
            rootView.banner_image_single.visibility = View.GONE

            rootView.banner!!.visibility = View.VISIBLE

            // The guide opens on step one, where there is no earlier page, so the left arrow
            // starts hidden.
            this.rootView.banner_left!!.visibility = View.GONE

            this.rootView.banner_title!!.text = service.getString(R.string.banner_step_one)

            rootView.banner!!.setBannerTitles(titleArray)

            // With swiping off, pages change only through the arrow handlers, which are what keep
            // the title matching the page.
            rootView.banner!!.setViewPagerIsScroll(false)

            rootView.banner!!.setImages(imageArray)
                    .setImageLoader(GlideImageLoader())
                    .start()

            // Auto-play is stopped right after start so pages never advance by themselves and
            // leave the title behind.
            rootView.banner!!.stopAutoPlay()

            Log.w("Banner","此时为王座及单双边")
        }
        else {
            // Only the boot button is left visible here, so finishing is the only action.
            rootView.banner_image_single.visibility = View.VISIBLE

            rootView.banner!!.visibility = View.GONE

            rootView.banner_boot.visibility = View.VISIBLE

            this.rootView.banner_break.visibility = View.GONE

            this.rootView.banner_left!!.visibility = View.GONE

            this.rootView.banner_right!!.visibility = View.GONE

            this.rootView.banner_title!!.text = service.getString(R.string.banner_step_four)

            rootView.banner_image_single.setImageDrawable(ContextCompat.getDrawable(service,R.mipmap.banner_step_four))

            Log.w("Banner","此时不为王座")

        }

    }

    fun initListener() {

        // The arrow handlers treat banner.currentItem 1 to 4 as steps one to four. Example: on
        // page 3 a left click sets 2 and shows the step-two title; a further click sets 1, shows
        // step one and hides the left arrow.
        this.rootView.banner_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {

                this@FloatViewBannerGuideManager.rootView.banner_right.visibility = View.VISIBLE

                this@FloatViewBannerGuideManager.rootView.banner_boot.visibility = View.GONE

                this@FloatViewBannerGuideManager.rootView.banner_break.visibility = View.VISIBLE

                // Both banner.currentItem and the inner viewPager.currentItem are set so the shown
                // page follows the new index.
                this@FloatViewBannerGuideManager.rootView.banner.currentItem = this@FloatViewBannerGuideManager.rootView.banner.currentItem - 1

                this@FloatViewBannerGuideManager.rootView.banner.viewPager.currentItem = this@FloatViewBannerGuideManager.rootView.banner.currentItem

                if (this@FloatViewBannerGuideManager.rootView.banner.currentItem == 1) {
                    this@FloatViewBannerGuideManager.rootView.banner_left!!.visibility = View.GONE

                    this@FloatViewBannerGuideManager.rootView.banner_title!!.text = service.getString(R.string.banner_step_one)
                }
                else if (this@FloatViewBannerGuideManager.rootView.banner.currentItem == 2) {
                    this@FloatViewBannerGuideManager.rootView.banner_title!!.text = service.getString(R.string.banner_step_two)
                }
                else if (this@FloatViewBannerGuideManager.rootView.banner.currentItem == 3) {
                    this@FloatViewBannerGuideManager.rootView.banner_title!!.text = service.getString(R.string.banner_step_three)
                }
                else if (this@FloatViewBannerGuideManager.rootView.banner.currentItem == 4) {
                    this@FloatViewBannerGuideManager.rootView.banner_title!!.text = service.getString(R.string.banner_step_four)
                }
                Log.w("current","current position is ${this@FloatViewBannerGuideManager.rootView.banner.currentItem}")
            }
        })

        // Example: on page 3 a right click sets 4, hides the right arrow and the break button, and
        // shows the boot button with the step-four title.
        this.rootView.banner_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {

                this@FloatViewBannerGuideManager.rootView.banner_left.visibility = View.VISIBLE

                this@FloatViewBannerGuideManager.rootView.banner.currentItem = this@FloatViewBannerGuideManager.rootView.banner.currentItem + 1

                this@FloatViewBannerGuideManager.rootView.banner.viewPager.currentItem = this@FloatViewBannerGuideManager.rootView.banner.currentItem

                if (this@FloatViewBannerGuideManager.rootView.banner.currentItem == 1) {
                    this@FloatViewBannerGuideManager.rootView.banner_title!!.text = service.getString(R.string.banner_step_one)
                }
                else if (this@FloatViewBannerGuideManager.rootView.banner.currentItem == 2) {
                    this@FloatViewBannerGuideManager.rootView.banner_title!!.text = service.getString(R.string.banner_step_two)
                }
                else if (this@FloatViewBannerGuideManager.rootView.banner.currentItem == 3) {
                    this@FloatViewBannerGuideManager.rootView.banner_title!!.text = service.getString(R.string.banner_step_three)
                }
                else if (this@FloatViewBannerGuideManager.rootView.banner.currentItem == 4) {
                    this@FloatViewBannerGuideManager.rootView.banner_right!!.visibility = View.GONE

                    this@FloatViewBannerGuideManager.rootView.banner_break.visibility = View.GONE

                    this@FloatViewBannerGuideManager.rootView.banner_boot.visibility = View.VISIBLE

                    this@FloatViewBannerGuideManager.rootView.banner_title!!.text = service.getString(R.string.banner_step_four)
                }

                Log.w("current","current position is ${this@FloatViewBannerGuideManager.rootView.banner.currentItem}")
            }
        })

        this.rootView.banner_boot.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                // The key includes the device type, so device type 2 writes "banner_first_boot2";
                // the value is the inverse of the remind checkbox, so ticking it stores false.
                SPUtils.getInstance("ini",service).put("banner_first_boot${(VariableData.DEVICE_TYPE.toInt())}",!this@FloatViewBannerGuideManager.rootView.banner_remind.isChecked)

                this@FloatViewBannerGuideManager.dismiss()

                // Needs mFloatMenuManager to be set, as the !! throws otherwise.
                RalreVan.Instance.fvmservice.mFloatMenuManager!!.VisibleRlMenu()

                // Both branches can run, so when Bluetooth and USB are both connected the config
                // is written over each, with fvmservice as the callback.
                if (VariableData.Ble_connected) {
                    RalreVan.Instance.btmservice.writeUseConfig(RalreVan.Instance.fvmservice as IWriteConfigStateEvent,0)
                }
                if(VariableData.USB_Connect) {

                    RalreVan.Instance.usbManagerService.writeUseConfig(RalreVan.Instance.fvmservice as IWriteConfigStateEvent,0)
                }

            }
        })

        // Does the same as the boot button, so the user can leave the guide before the last page.
        this.rootView.banner_break.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view : View) {
                SPUtils.getInstance("ini",service).put("banner_first_boot${VariableData.DEVICE_TYPE.toInt()}",!this@FloatViewBannerGuideManager.rootView.banner_remind.isChecked)

                this@FloatViewBannerGuideManager.dismiss()

                RalreVan.Instance.fvmservice.mFloatMenuManager!!.VisibleRlMenu()

                if (VariableData.Ble_connected) {
                    RalreVan.Instance.btmservice.writeUseConfig(RalreVan.Instance.fvmservice as IWriteConfigStateEvent,0)
                }
                if (VariableData.USB_Connect){
                    RalreVan.Instance.usbManagerService.writeUseConfig(RalreVan.Instance.fvmservice as IWriteConfigStateEvent,0)
                }
            }
        })
    }

    // Returns the pager and buttons to the first-page state; the title text is left as it was.
    fun recoverThroneCurrentItem() {
        this.rootView.banner.viewPager.currentItem = 1

        this.rootView.banner_boot.visibility = View.GONE

        this.rootView.banner_left.visibility = View.GONE

        this.rootView.banner_right.visibility = View.VISIBLE

        this.rootView.banner_break.visibility = View.VISIBLE
    }

    fun show() {
        // addView throws if rootView is already attached; the catch only logs, so a second show
        // does not crash.
        try {
            this.windowManager.addView(this.rootView,this.layoutParams)
            Log.w("FloatViewOri","show is normal")
        } catch (e : Exception) {
            Log.w("FloatViewOri","show is exception")
        }
    }

    fun dismiss() {
        // removeView throws if rootView is not attached; the catch logs the message instead of
        // crashing, so dismiss can be called more than once.
        try {
            this.windowManager.removeView(this.rootView)
            Log.w("FloatViewOri","dismiss is narmal")
        } catch (e : Exception) {
            Log.w("FloatViewOri","dismiss is exception")
            Log.w("FloatViewOri","dismiss is exception and content is ${e.message}")
        }
    }
}
