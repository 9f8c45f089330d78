/*
 * Shows a full-screen dialog that the user cannot dismiss, which steps through four banner pages
 * with left and right arrow buttons instead of swiping. onCreateView turns the dialog window into
 * a transparent, edge-to-edge surface and inflates the layout. onActivityCreated hides the left
 * arrow and the system bars. onStart loads the four images and titles into the Banner, turns off
 * paging gestures and auto-play, and wires both arrows. Each arrow click moves the Banner's
 * current item by one, sends that index to its ViewPager, then sets the title text and arrow
 * visibility for indexes 1 to 4; every view is found through rootView, so all of this relies on
 * onCreateView having run first.
 */
package com.pelriren.ralrevan.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import app.ui.ids.ViewIds
import app.util.Logger
import com.pelriren.ralrevan.debug.R
import com.pelriren.ralrevan.utils.GlideImageLoader
import com.pelriren.ralrevan.utils.SystemUiUtils
import com.pelriren.ralrevan.widget.banner.Banner

class BannerDialogFragment : AppCompatDialogFragment() {

    private lateinit var rootView: View
    private lateinit var dialogs: Dialog
    /**
     * One image per page; its four entries match titleArray and the 1 to 4 indexes that the arrow
     * handlers check.
     */
    private val imageArray: ArrayList<Int> =
        arrayListOf(
            R.mipmap.banner_step_one,
            R.mipmap.banner_step_two,
            R.mipmap.banner_step_three,
            R.mipmap.banner_step_four
        )

    /**
     * These titles go to the Banner, but the arrow handlers write their own text into banner_title
     * for each index.
     */
    private val titleArray: ArrayList<String> = arrayListOf("one", "two", "three", "four")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the dialog is built, so the no-title flag and the CenterDialog theme
        // are in place when it is created.
        setStyle(STYLE_NO_TITLE, R.style.CenterDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // In a DialogFragment the dialog already exists when onCreateView runs, which is why the
        // !! holds here.
        dialogs = dialog!!
        // Neither an outside tap nor the back key closes the dialog.
        dialogs.setCanceledOnTouchOutside(false)
        dialogs.setCancelable(false)
        //设置全屏
        val window = dialogs.window!!
        window.setBackgroundDrawableResource(android.R.color.transparent)//去除dialog默认的padding
        // Zero decor padding together with the transparent background lets the content reach the
        // screen edges.
        window.decorView.setPadding(0, 0, 0, 0)
        val lp = window.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        // The attributes are read, changed and then assigned back; the window applies the centered
        // MATCH_PARENT size only on this assignment.
        window.attributes = lp
        rootView =
            inflater.inflate(R.layout.fragment_banner, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //禁止跳页第一步banner显示
        val bannerLeft: ImageView = rootView.findViewById(ViewIds.banner_left)
        bannerLeft.visibility = View.GONE
        // These calls get the dialog's decor view rather than the activity's, because the dialog
        // has its own window.
        SystemUiUtils.keepSystemUiHidden(dialog!!.window!!.decorView)
        SystemUiUtils.setHideSystemUi(dialog!!.window!!.decorView)
    }

    /**
     * This runs on every start of the dialog, so each time the Banner is set up and started again
     * and both arrow listeners are replaced.
     */
    override fun onStart() {
        super.onStart()
        val banner: Banner = rootView.findViewById(ViewIds.banner)
        banner.visibility = View.VISIBLE
        banner.setBannerTitles(titleArray)
        banner.setViewPagerIsScroll(false)//禁止滚动
        // start() builds the pages from the images and titles. Auto-play is stopped right after,
        // so only the arrows change pages.
        banner.setImages(imageArray)
            //设置图片加载器
            .setImageLoader(GlideImageLoader())
            .start()

        banner.stopAutoPlay()//停止轮播
        Logger.debug("current", "images size is ${imageArray.size}")
        Logger.debug("current", "title size is ${titleArray.size}")
        val bannerLeft: ImageView = rootView.findViewById(ViewIds.banner_left)
        bannerLeft.setOnClickListener(object : View.OnClickListener {
            // Example: at index 3, a click sets index 2, moves the ViewPager there and shows the
            // title for 2. A second click goes to 1 and also hides this arrow.
            override fun onClick(v: View) {
                //处理右箭头
                val bannerRight: ImageView = rootView.findViewById(ViewIds.banner_right)
                // Any step back leaves a page after the current one, so the right arrow is shown
                // again.
                bannerRight.visibility = View.VISIBLE
                //banner滑动
                rootView.findViewById<Banner>(ViewIds.banner).currentItem =
                    rootView.findViewById<Banner>(ViewIds.banner).currentItem - 1//current position
                //viewpager滑动
                rootView.findViewById<Banner>(ViewIds.banner).viewPager.setCurrentItem(
                    rootView.findViewById<Banner>(ViewIds.banner).currentItem
                )


                //处理title和最左箭头（scrollable配置false使用）
                if (rootView.findViewById<Banner>(ViewIds.banner).currentItem == 1) {
                    val bannerLeft1: ImageView = rootView.findViewById(ViewIds.banner_left)
                    bannerLeft1.visibility = View.GONE
                    val bannerTitle: TextView = rootView.findViewById(ViewIds.banner_title)
                    bannerTitle.text = ("游戏操作设置")
                } else if (rootView.findViewById<Banner>(ViewIds.banner).currentItem == 2) {
                    val bannerTitle: TextView = rootView.findViewById(ViewIds.banner_title)
                    bannerTitle.text = ("布局重置设置")
                } else if (rootView.findViewById<Banner>(ViewIds.banner).currentItem == 3) {
                    val bannerTitle: TextView = rootView.findViewById(ViewIds.banner_title)
                    bannerTitle.text = ("载具设置")
                } else if (rootView.findViewById<Banner>(ViewIds.banner).currentItem == 4) {
                    val bannerTitle: TextView = rootView.findViewById(ViewIds.banner_title)
                    bannerTitle.text = ("灵敏度设置")
                }
                Logger.debug(
                    "current",
                    "current position is ${rootView.findViewById<Banner>(ViewIds.banner).currentItem}"
                )
            }
        })

        val bannerRight: ImageView = rootView.findViewById(ViewIds.banner_right)
        bannerRight.setOnClickListener(object : View.OnClickListener {
            // This mirrors the left handler: the index goes up by one, and reaching 4 hides the
            // right arrow. Hiding an arrow at each end is what keeps the index within the 1 to 4
            // that the if-chains handle.
            override fun onClick(v: View) {
                //处理左箭头
                val bannerLeft1: ImageView = rootView.findViewById(ViewIds.banner_left)
                bannerLeft1.visibility = View.VISIBLE
                //banner滑动
                rootView.findViewById<Banner>(ViewIds.banner).currentItem =
                    rootView.findViewById<Banner>(ViewIds.banner).currentItem + 1//current position
                //viewpager滑动
                rootView.findViewById<Banner>(ViewIds.banner).viewPager.setCurrentItem(
                    rootView.findViewById<Banner>(ViewIds.banner).currentItem
                )
                //处理title和最右箭头（scrollable配置false使用）
                if (rootView.findViewById<Banner>(ViewIds.banner).currentItem == 1) {
                    val bannerTitle: TextView = rootView.findViewById(ViewIds.banner_title)
                    bannerTitle.text = ("游戏操作设置")
                } else if (rootView.findViewById<Banner>(ViewIds.banner).currentItem == 2) {
                    val bannerTitle: TextView = rootView.findViewById(ViewIds.banner_title)
                    bannerTitle.text = ("布局重置设置")
                } else if (rootView.findViewById<Banner>(ViewIds.banner).currentItem == 3) {
                    val bannerTitle: TextView = rootView.findViewById(ViewIds.banner_title)
                    bannerTitle.text = ("载具设置")
                } else if (rootView.findViewById<Banner>(ViewIds.banner).currentItem == 4) {
                    val bannerRight1: ImageView = rootView.findViewById(ViewIds.banner_right)
                    bannerRight1.visibility = View.GONE
                    val bannerTitle: TextView = rootView.findViewById(ViewIds.banner_title)
                    bannerTitle.text = ("灵敏度设置")
                }
                Logger.debug(
                    "current",
                    "current position is ${rootView.findViewById<Banner>(ViewIds.banner).currentItem}"
                )
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
