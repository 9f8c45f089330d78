/*
 * Shows a full-screen overlay window that walks the user through a four-step guide of images and
 * titles. Construction inflates the layout, builds the window parameters, and then wires the click
 * handlers. show attaches the window after a one-second delay, and dismiss removes it.
 * updateBanner chooses between the paged guide and a single final-step image based on
 * AppState.deviceType. The arrow handlers move the page index and keep the arrows, title and
 * finish controls in step, while the finish controls save a preference, close the overlay, open
 * the root menu and send a config write over each connected link.
 */
package app.overlay

import android.app.Service
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.pelriren.ralrevan.application.RalreVan
import com.pelriren.ralrevan.debug.R
import com.pelriren.ralrevan.utils.GlideImageLoader
import com.pelriren.ralrevan.widget.banner.Banner

import app.ui.ids.ViewIds
import app.gameconfig.AppState
import app.gameconfig.PrefsHelper

// WindowManager based banner overlay.
class BannerOverlay(val service: Service) {

    /**
     * Resolved once from the hosting service, so show and dismiss add and remove the view through
     * the same manager.
     */
    private val windowManager = service.getSystemService(Service.WINDOW_SERVICE) as WindowManager
    private lateinit var rootView: RelativeLayout
    private lateinit var layoutParams: WindowManager.LayoutParams
    /**
     * Handed to the Banner as page titles; the four entries line up with the four step images
     * below.
     */
    private val titles = arrayListOf("one", "two", "three", "four")
    private val images = arrayListOf(
        R.mipmap.banner_step_one, R.mipmap.banner_step_two,
        R.mipmap.banner_step_three, R.mipmap.banner_step_four
    )

    /**
     * Order matters: initWindow must assign the lateinit rootView and layoutParams before
     * bindListeners looks up child views, or that access throws
     * UninitializedPropertyAccessException.
     */
    init {
        initWindow()
        bindListeners()
    }

    private fun initWindow() {
        // Inflated with no parent, so the window's size comes from layoutParams and not from the
        // layout root.
        rootView = LayoutInflater.from(service).inflate(R.layout.fragment_banner, null) as RelativeLayout
        layoutParams = WindowManager.LayoutParams()
        RalreVan.addHuaweiNotchFlag(layoutParams)
        // On API 28 and later, content may extend into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        // API 26 and later require TYPE_APPLICATION_OVERLAY for app overlay windows; older
        // versions use the system window type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
        }
        layoutParams.format = PixelFormat.RGBA_8888
        layoutParams.gravity = Gravity.LEFT or Gravity.TOP
        // Not focusable, so key input goes to the window below; not touch modal, so touches
        // outside the view pass through while watch-outside still reports them.
        layoutParams.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
            WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR or
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
    }

    fun show() {
        // Posted on the main looper, so addView runs on the UI thread from any caller; a failed
        // add, such as a missing overlay permission or an already attached view, is only printed.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            try { windowManager.addView(rootView, layoutParams) }
            catch (e: Exception) { e.printStackTrace() }
        }, 1000)
    }

    fun dismiss() {
        // removeView throws when the view is not attached; that exception is ignored, so calling
        // dismiss twice has no further effect.
        try { windowManager.removeView(rootView) } catch (e: Exception) {}
    }

    // Modes 0, 1 and 2 get the paged banner; every other mode shows only the last step.
    fun updateBanner() {
        // Any value other than 0, 1 or 2 takes the single-image branch.
        val code = AppState.deviceType.toInt()
        val keyboard = code == 0
            || code == 1
            || code == 2

        if (keyboard) {
            rootView.findViewById<Banner>(ViewIds.banner).apply {
                // The arrow handlers treat pages as 1 to 4, so starting at 1 puts the guide on
                // step one with the left arrow hidden.
                viewPager.currentItem = 1
                rootView.findViewById<ImageView>(ViewIds.banner_image_single).visibility = View.GONE
                rootView.findViewById<ImageView>(ViewIds.banner_left).visibility = View.GONE
                rootView.findViewById<Button>(ViewIds.banner_boot).visibility = View.GONE
                rootView.findViewById<ImageView>(ViewIds.banner_right).visibility = View.VISIBLE
                rootView.findViewById<TextView>(ViewIds.banner_break).visibility = View.VISIBLE
                rootView.findViewById<TextView>(ViewIds.banner_title).text =
                    service.getString(R.string.banner_step_one)
                visibility = View.VISIBLE
                setBannerTitles(titles)
                // Swiping is disabled so only the arrows change the page, which keeps the title
                // and buttons in step with the index.
                setViewPagerIsScroll(false)
                setImages(images).setImageLoader(GlideImageLoader()).start()
                // Called after start so that pages advance only through the arrow handlers.
                stopAutoPlay()
            }
        } else {
            // Hides the pager and both arrows and shows only the last step's image with its finish
            // button.
            rootView.findViewById<Banner>(ViewIds.banner).visibility = View.GONE
            rootView.findViewById<ImageView>(ViewIds.banner_image_single).visibility = View.VISIBLE
            rootView.findViewById<Button>(ViewIds.banner_boot).visibility = View.VISIBLE
            rootView.findViewById<TextView>(ViewIds.banner_break).visibility = View.GONE
            rootView.findViewById<ImageView>(ViewIds.banner_left).visibility = View.GONE
            rootView.findViewById<ImageView>(ViewIds.banner_right).visibility = View.GONE
            rootView.findViewById<TextView>(ViewIds.banner_title).text =
                service.getString(R.string.banner_step_four)
            rootView.findViewById<ImageView>(ViewIds.banner_image_single)
                .setImageDrawable(ContextCompat.getDrawable(service, R.mipmap.banner_step_four))
        }
    }

    fun bindListeners() {
        rootView.findViewById<ImageView>(ViewIds.banner_left).setOnClickListener {
            rootView.findViewById<ImageView>(ViewIds.banner_right).visibility = View.VISIBLE
            rootView.findViewById<Button>(ViewIds.banner_boot).visibility = View.GONE
            rootView.findViewById<TextView>(ViewIds.banner_break).visibility = View.VISIBLE
            val banner = rootView.findViewById<Banner>(ViewIds.banner)
            // The new index is written to both the Banner and its ViewPager. For example, from
            // page 3 a left tap gives 2 and the step-two title. Landing on 1 hides the left arrow,
            // so this path never takes the index below 1.
            banner.currentItem = banner.currentItem - 1
            banner.viewPager.currentItem = banner.currentItem
            when (banner.currentItem) {
                1 -> {
                    rootView.findViewById<ImageView>(ViewIds.banner_left).visibility = View.GONE
                    rootView.findViewById<TextView>(ViewIds.banner_title).text =
                        service.getString(R.string.banner_step_one)
                }
                2 -> rootView.findViewById<TextView>(ViewIds.banner_title).text =
                    service.getString(R.string.banner_step_two)
                3 -> rootView.findViewById<TextView>(ViewIds.banner_title).text =
                    service.getString(R.string.banner_step_three)
                4 -> rootView.findViewById<TextView>(ViewIds.banner_title).text =
                    service.getString(R.string.banner_step_four)
            }
        }

        rootView.findViewById<ImageView>(ViewIds.banner_right).setOnClickListener {
            // Any move right makes going back possible again, so the left arrow is always shown
            // here.
            rootView.findViewById<ImageView>(ViewIds.banner_left).visibility = View.VISIBLE
            val banner = rootView.findViewById<Banner>(ViewIds.banner)
            // For example, from page 3 a right tap gives 4. That hides the right arrow and the
            // break text and shows the boot button, so the index never passes 4 through this
            // handler.
            banner.currentItem = banner.currentItem + 1
            banner.viewPager.currentItem = banner.currentItem
            when (banner.currentItem) {
                1 -> rootView.findViewById<TextView>(ViewIds.banner_title).text =
                    service.getString(R.string.banner_step_one)
                2 -> rootView.findViewById<TextView>(ViewIds.banner_title).text =
                    service.getString(R.string.banner_step_two)
                3 -> rootView.findViewById<TextView>(ViewIds.banner_title).text =
                    service.getString(R.string.banner_step_three)
                4 -> {
                    rootView.findViewById<ImageView>(ViewIds.banner_right).visibility = View.GONE
                    rootView.findViewById<TextView>(ViewIds.banner_break).visibility = View.GONE
                    rootView.findViewById<Button>(ViewIds.banner_boot).visibility = View.VISIBLE
                    rootView.findViewById<TextView>(ViewIds.banner_title).text =
                        service.getString(R.string.banner_step_four)
                }
            }
        }

        // Shared by the boot button and the break text. The key joins the prefix with the device
        // type, so type 2 gives "banner_first_boot2". The value is the inverse of the remind
        // checkbox, so a checked box stores false.
        val bootClick = View.OnClickListener {
            PrefsHelper.getInstance("ini", service).putBoolean2(
                "banner_first_boot" + AppState.deviceType.toInt(),
                !rootView.findViewById<AppCompatCheckBox>(ViewIds.banner_remind).isChecked
            )
            // The overlay is removed before the root menu is shown with zero delay.
            dismiss()
            RalreVan.instance.floatViewService.floatMenuManager.showRootMenuDelayed(0)
            // The two links are checked separately, so when both are connected the config is
            // written over each of them.
            if (AppState.bleConnected) {
                RalreVan.instance.blueToothService.writeUseConfig(
                    RalreVan.instance.floatViewService, 0)
            }
            if (AppState.usbConnected) {
                RalreVan.instance.usbService.writeUseConfig(
                    RalreVan.instance.floatViewService, 0)
            }
        }
        rootView.findViewById<Button>(ViewIds.banner_boot).setOnClickListener(bootClick)
        rootView.findViewById<TextView>(ViewIds.banner_break).setOnClickListener(bootClick)
    }
}
