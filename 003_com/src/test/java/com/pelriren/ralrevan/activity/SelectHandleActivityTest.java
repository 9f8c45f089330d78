package com.pelriren.ralrevan.activity;

import android.widget.TextView;

import com.pelriren.ralrevan.debug.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BleKeyAdapter;
import standin.Phone;

import static org.junit.Assert.assertEquals;

/** On a handle adapter, Home shows its side; choosing the right handle tells the adapter and is kept. */
@RunWith(RobolectricTestRunner.class)
public class SelectHandleActivityTest {

    @Test
    public void rightHandleIsSentAndKept() throws Exception {
        Phone.returningUser();
        BleKeyAdapter adapter = new BleKeyAdapter("C4:7F:51:20:3A:10");
        adapter.type = 3;
        adapter.attribute = 32;
        adapter.on();
        Phone.launch();
        HomeActivity home = Phone.runUntilFront(HomeActivity.class, 10000);
        TextView side = home.findViewById(R.id.tv_handle_type);
        Phone.runUntil(() -> home.getString(R.string.left_handle).equals(side.getText().toString()), 20000);
        assertEquals(home.getString(R.string.left_handle), side.getText().toString());

        side.performClick();
        SelectHandleActivity select = Phone.runUntilFront(SelectHandleActivity.class, 5000);
        select.findViewById(R.id.rl_right_handle).performClick();
        Phone.runUntil(() -> adapter.handle == 2, 5000);
        assertEquals(2, adapter.handle);
        select.onBackPressed();
        Phone.runUntilFront(HomeActivity.class, 5000);
        // Home shows the side on its next refresh of the adapter's state
        Phone.runUntil(() -> home.getString(R.string.right_handle).equals(side.getText().toString()), 5000);
        assertEquals(home.getString(R.string.right_handle), side.getText().toString());
    }
}
