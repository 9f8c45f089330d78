/*
 * Shows eight expandable rows, each pairing a MyShowView toggle with an answer view that is shown
 * or hidden. onCreateView inflates the layout into rootView. onActivityCreated then runs initData,
 * which uses Glide to load the seventh answer's image, chosen by the device language and country.
 * After that it runs initEvent, which attaches the click listeners. Each MyShowView listener reads
 * isExpanded() and sets its answer to VISIBLE or GONE, while each surrounding RelativeLayout
 * forwards its click to the matching MyShowView through performClick(), so a tap anywhere on a row
 * takes the same path.
 */
package com.pelriren.ralrevan.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.gameconfig.LocaleUtils
import app.ui.ids.ViewIds
import com.bumptech.glide.Glide
import com.pelriren.ralrevan.debug.R
import com.pelriren.ralrevan.widget.MyShowView

class KeyboardAndMouseFragment : Fragment() {
    companion object {
        /**
         * Created once, under a lock, on first access. Every caller of instance gets the same
         * fragment object.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { KeyboardAndMouseFragment() }
    }

    /**
     * Assigned in onCreateView; initData, initEvent and every listener find their views through
     * it, so they must run after inflation.
     */
    private lateinit var rootView: View
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        rootView =
            inflater
                .inflate(R.layout.fragment_devices_mouse_keyboard, container, false)
        return rootView
    }

    /**
     * Both steps run here rather than in onCreateView, so rootView is already assigned when they
     * use it.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initEvent()
    }

    /**
     * The seventh answer is an ImageView, and it is the only view here whose content depends on
     * the locale.
     */
    private fun initData() {
        val language = LocaleUtils.getLanguage()
        val country = LocaleUtils.getCountry()
        // Both values must match. Language zh with country CN selects the localized image; zh with
        // any other country, or any other language, gets the default one. TextUtils.equals also
        // compares nulls without throwing.
        if (TextUtils.equals(language, "zh") && TextUtils.equals(country, "CN")) {
            // Glide.with(this) ties the image load to this fragment's lifecycle.
            Glide.with(this).load(R.mipmap.ic_q7_img_zh).into(rootView.findViewById<ImageView>(ViewIds.iv_answer7))
        } else {
            Glide.with(this).load(R.mipmap.ic_q7_img).into(rootView.findViewById<ImageView>(ViewIds.iv_answer7))
        }
    }

    /**
     * The listeners look their views up again on every click instead of keeping references, so the
     * fragment holds no row state of its own.
     */
    private fun initEvent() {
        (rootView.findViewById(ViewIds.show1) as MyShowView).setOnClickListener(object :
            View.OnClickListener {
            // The answer simply follows whatever isExpanded() reports at the moment of the click;
            // nothing here keeps track of an open or closed state.
            override fun onClick(v: View?) {
                if ((rootView.findViewById(ViewIds.show1) as MyShowView).isExpanded()) {
                    (rootView.findViewById(ViewIds.tv_answer1) as TextView).visibility = View.VISIBLE
                } else {
                    (rootView.findViewById(ViewIds.tv_answer1) as TextView).visibility = View.GONE
                }
            }
        })
        (rootView.findViewById(ViewIds.show2) as MyShowView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if ((rootView.findViewById(ViewIds.show2) as MyShowView).isExpanded()) {
                    (rootView.findViewById(ViewIds.tv_answer2) as TextView).visibility = View.VISIBLE
                } else {
                    (rootView.findViewById(ViewIds.tv_answer2) as TextView).visibility = View.GONE
                }
            }
        })
        (rootView.findViewById(ViewIds.show3) as MyShowView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if ((rootView.findViewById(ViewIds.show3) as MyShowView).isExpanded()) {
                    (rootView.findViewById(ViewIds.tv_answer3) as TextView).visibility = View.VISIBLE
                } else {
                    (rootView.findViewById(ViewIds.tv_answer3) as TextView).visibility = View.GONE
                }
            }
        })
        (rootView.findViewById(ViewIds.show4) as MyShowView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if ((rootView.findViewById(ViewIds.show4) as MyShowView).isExpanded()) {
                    (rootView.findViewById(ViewIds.tv_answer4) as TextView).visibility = View.VISIBLE
                } else {
                    (rootView.findViewById(ViewIds.tv_answer4) as TextView).visibility = View.GONE
                }
            }
        })
        (rootView.findViewById(ViewIds.show5) as MyShowView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if ((rootView.findViewById(ViewIds.show5) as MyShowView).isExpanded()) {
                    (rootView.findViewById(ViewIds.tv_answer5) as TextView).visibility = View.VISIBLE
                } else {
                    (rootView.findViewById(ViewIds.tv_answer5) as TextView).visibility = View.GONE
                }
            }
        })
        (rootView.findViewById(ViewIds.show6) as MyShowView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if ((rootView.findViewById(ViewIds.show6) as MyShowView).isExpanded()) {
                    (rootView.findViewById(ViewIds.tv_answer6) as TextView).visibility = View.VISIBLE
                } else {
                    (rootView.findViewById(ViewIds.tv_answer6) as TextView).visibility = View.GONE
                }
            }
        })
        (rootView.findViewById(ViewIds.show7) as MyShowView).setOnClickListener(object :
            View.OnClickListener {
            // This is the same pattern, but the answer is the ImageView that initData filled
            // rather than a TextView.
            override fun onClick(v: View?) {
                if ((rootView.findViewById(ViewIds.show7) as MyShowView).isExpanded()) {
                    (rootView.findViewById(ViewIds.iv_answer7) as ImageView).visibility =
                        View.VISIBLE
                } else {
                    (rootView.findViewById(ViewIds.iv_answer7) as ImageView).visibility =
                        View.GONE
                }
            }
        })
        (rootView.findViewById(ViewIds.show8) as MyShowView).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if ((rootView.findViewById(ViewIds.show8) as MyShowView).isExpanded()) {
                    (rootView.findViewById(ViewIds.tv_answer8) as TextView).visibility = View.VISIBLE
                } else {
                    (rootView.findViewById(ViewIds.tv_answer8) as TextView).visibility = View.GONE
                }
            }
        })
        (rootView.findViewById(ViewIds.rl_1) as RelativeLayout).setOnClickListener(object :
            View.OnClickListener {
            // Example: tapping row rl_1 calls performClick on show1, which fires the show1
            // listener above and shows or hides tv_answer1, just as a direct tap on show1 would.
            override fun onClick(v: View?) {
                (rootView.findViewById(ViewIds.show1) as MyShowView).performClick()
            }
        })
        (rootView.findViewById(ViewIds.rl_2) as RelativeLayout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                (rootView.findViewById(ViewIds.show2) as MyShowView).performClick()
            }
        })
        (rootView.findViewById(ViewIds.rl_3) as RelativeLayout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                (rootView.findViewById(ViewIds.show3) as MyShowView).performClick()
            }
        })
        (rootView.findViewById(ViewIds.rl_4) as RelativeLayout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                (rootView.findViewById(ViewIds.show4) as MyShowView).performClick()
            }
        })
        (rootView.findViewById(ViewIds.rl_5) as RelativeLayout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                (rootView.findViewById(ViewIds.show5) as MyShowView).performClick()
            }
        })
        (rootView.findViewById(ViewIds.rl_6) as RelativeLayout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                (rootView.findViewById(ViewIds.show6) as MyShowView).performClick()
            }
        })
        (rootView.findViewById(ViewIds.rl_7) as RelativeLayout).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                (rootView.findViewById(ViewIds.show7) as MyShowView).performClick()
            }
        })
        (rootView.findViewById(ViewIds.rl_8) as RelativeLayout).setOnClickListener(object :
            View.OnClickListener {
            // The last row is forwarded the same way. Adding another row needs its own show,
            // answer and rl listeners written in this pattern.
            override fun onClick(v: View?) {
                (rootView.findViewById(ViewIds.show8) as MyShowView).performClick()
            }
        })
    }
}
