/*
 * Shows a help screen with two fragment pages in a ViewPager, linked to a TabLayout whose titles
 * depend on the device locale. onCreate sets the layout and title bar, then initList fills the
 * parallel title and fragment lists before initView builds the adapter from them. The selected
 * tab's text takes the tab_text colour and grows from 12 to 15 dip, and the deselected tab turns
 * black and shrinks back.
 */
package com.pelriren.ralrevan.activity

import android.animation.ValueAnimator
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.gameconfig.LocaleUtils
import app.ui.ids.ViewIds
import com.google.android.material.tabs.TabLayout
import com.pelriren.ralrevan.adapter.QuestionFragmentPagerAdapter
import com.pelriren.ralrevan.debug.R
import com.pelriren.ralrevan.fragment.HandleFragment
import com.pelriren.ralrevan.fragment.KeyboardAndMouseFragment
import com.pelriren.ralrevan.utils.TitleBarUtils

class CommonQuestionActivity : AppCompatActivity() {
    /**
     * Kept in the same order as fragments, so position 0 is the keyboard-and-mouse page and
     * position 1 the handle page.
     */
    private val titles = ArrayList<String>(2)
    private val fragments = ArrayList<Fragment>(2)

    private fun initList() {
        titles.clear()
        // Chinese titles are used only when the language is zh and the country is CN; any other
        // locale, including zh with another country, gets English titles.
        if (TextUtils.equals(LocaleUtils.getLanguage(), "zh") && TextUtils.equals(LocaleUtils.getCountry(), "CN")) {
            titles.add("键鼠设备")
            titles.add("手柄设备")
        } else {
            titles.add("Keyboard device")
            titles.add("Handle equipment")
        }
        // Clearing before adding keeps each list at exactly two entries even if this runs again.
        fragments.clear()
        fragments.add(KeyboardAndMouseFragment.instance)
        fragments.add(HandleFragment.instance)
    }

    private fun initView() {
        val adapter: PagerAdapter = QuestionFragmentPagerAdapter(supportFragmentManager, fragments, titles)
        val pager: ViewPager = findViewById(ViewIds.question_vp)
        pager.adapter = adapter
        // With the limit equal to the page count (2), neither page is released while the user
        // swipes between them.
        pager.offscreenPageLimit = fragments.size //页面缓存
        adapter.notifyDataSetChanged()
        val layout: TabLayout = findViewById(ViewIds.question_tab)
        layout.isTabIndicatorFullWidth = false
        // setupWithViewPager creates the tabs from the adapter, so it must come after the adapter
        // is assigned.
        layout.setupWithViewPager(pager)
        // Tab 0 is styled by hand because the selection listener is registered later and never
        // receives the initial selection.
        if (null == layout.getTabAt(0)?.customView) { //如果为空使用布局重置,否则不做操作
            layout.getTabAt(0)?.setCustomView(R.layout.layout_tab)
        }
        // Requires a tab at index 0, so the adapter must supply at least one page.
        val tabView: View = layout.getTabAt(0)?.customView!!
        // The tab layout must contain a TextView with id text1, which receives the styled title.
        val textView = tabView.findViewById<TextView>(android.R.id.text1)
        //设置Tab布局的字体颜色
        textView.setTextColor(ContextCompat.getColor(this, R.color.tab_text))
        // Animates from 12 to 15 dip over 200 ms, giving the first tab the same selected look that
        // onTabSelected applies.
        val valueAnimator = ValueAnimator.ofFloat(
            12f,
            15f
        ).setDuration(200)
        valueAnimator.addUpdateListener {
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_DIP,
                valueAnimator.animatedValue as Float
            )
        }
        valueAnimator.start()
        //点击tab触发事件
        layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Uses the same custom-view setup as tab 0, then applies the selected colour and
            // animates 12 to 15 dip.
            override fun onTabSelected(tab: TabLayout.Tab) {
                //如果为空使用布局重置,否则不做操作
                if (null == tab.customView) {
                    tab.setCustomView(R.layout.layout_tab)
                }
                val tabView: View = tab.customView!!
                val textView = tabView.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(ContextCompat.getColor(this@CommonQuestionActivity, R.color.tab_text))
                val valueAnimator =
                    ValueAnimator.ofFloat(12f, 15f).setDuration(200)
                valueAnimator.addUpdateListener {
                    textView.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        valueAnimator.animatedValue as Float
                    )
                }
                valueAnimator.start()
            }

            // Mirrors onTabSelected with black text and a 15 to 12 dip shrink, so a tab switch
            // runs both animations at once on the two tabs.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                //如果为空使用布局重置,否则不做操作
                if (null == tab.customView) {
                    tab.setCustomView(R.layout.layout_tab)
                }
                val tabView: View = tab.customView!!
                val textView = tabView.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(layout.resources.getColor(R.color.black))
                val valueAnimator =
                    ValueAnimator.ofFloat(15f, 12f).setDuration(200)
                valueAnimator.addUpdateListener {
                    textView.setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        valueAnimator.animatedValue as Float
                    )
                }
                valueAnimator.start()
            }

            // Reselecting leaves the current style in place.
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before initView looks up the pager and tab views.
        setContentView(R.layout.activity_common_question)
        TitleBarUtils.setTitleBar(this, getString(R.string.commom_question), true)
        // initList must run before initView, because the adapter is built from the lists it fills.
        initList()
        initView()
    }

}
