package com.pelriren.ralrevan.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;


import standin.Phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The beginner guide (images, "more" opens the guide page) and the FAQ, whose two tabs of
 * questions open their answers, each time Settings opens it; the handle questions follow the
 * phone's maker.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonQuestionActivityTest {

    @Test
    public void guideAndBothFaqTabsShowTheirAnswers() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        Phone.returningUser();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        Phone.tap(home, home.getString(R.string.setting));
        SettingActivity setting = Phone.runUntilFront(SettingActivity.class, 5000);

        setting.findViewById(R.id.rl_xinshouzhiyin).performClick();
        Xinshouzhiyin guide = Phone.runUntilFront(Xinshouzhiyin.class, 5000);
        assertEquals(R.mipmap.xinshou_first_en,
                shadowOf(((ImageView) guide.findViewById(R.id.iv_xinshou_first)).getDrawable()).getCreatedFromResId());
        Phone.tap(guide, "More");
        Phone.step();
        Intent more = Phone.handedOut().get(Phone.handedOut().size() - 1);
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://weibo.com/1000000000/guide_en", more.getDataString());
        guide.onBackPressed();

        for (int open = 0; open < 2; open++) {
            Phone.runUntilFront(SettingActivity.class, 5000).findViewById(R.id.rl_common_question).performClick();
            CommonQuestionActivity faq = Phone.runUntilFront(CommonQuestionActivity.class, 5000);
            TabLayout tabs = faq.findViewById(R.id.question_tab);
            assertEquals("Keyboard device", tabs.getTabAt(0).getText().toString());
            assertEquals("Handle equipment", tabs.getTabAt(1).getText().toString());
            faq.findViewById(R.id.show1).performClick();
            assertEquals(View.VISIBLE, faq.findViewById(R.id.tv_answer1).getVisibility());
            faq.findViewById(R.id.rl_1).performClick();
            assertEquals(View.GONE, faq.findViewById(R.id.tv_answer1).getVisibility());

            tabs.getTabAt(1).select();
            Phone.step();
            assertEquals(1, ((ViewPager) faq.findViewById(R.id.question_vp)).getCurrentItem());
            assertEquals(faq.getString(R.string.xiaomi_handle_question_thirteen),
                    ((TextView) faq.findViewById(R.id.handle_question_thirteen)).getText().toString());
            faq.findViewById(R.id.show_one).performClick();
            TextView answer = faq.findViewById(R.id.handle_answer_one);
            assertEquals(View.VISIBLE, answer.getVisibility());
            assertEquals(faq.getString(R.string.xiaomi_handle_answer_one), answer.getText().toString());
            faq.onBackPressed();
        }
    }
}
