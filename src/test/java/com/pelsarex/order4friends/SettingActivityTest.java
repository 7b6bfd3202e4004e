package com.pelsarex.order4friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.pelsarex.order4friends.activities.ChooseDrinkInCategoryActivity;
import com.pelsarex.order4friends.activities.MainActivity;
import com.pelsarex.order4friends.activities.SettingActivity;
import com.pelsarex.order4friends.objects.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static SettingActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("JSONObject", "{\"name\":\"Ann\"}")).setup().get();
        shadowOf(main).clickMenuItem(R.id.app_bar_setting);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void showsAndKeepsTheOrderSettings() {
        ((MyApplication) RuntimeEnvironment.getApplication()).setLoginId("");
        SettingActivity settings = openSettings();
        CheckBox multiple = settings.findViewById(R.id.cb_multiple_choice);
        CheckBox direct = settings.findViewById(R.id.cb_direct_choice);
        CheckBox cadenas = settings.findViewById(R.id.cb_cadenas);
        assertTrue(multiple.isChecked());
        assertFalse(direct.isChecked());
        assertTrue(cadenas.isChecked());
        multiple.performClick();
        direct.performClick();
        cadenas.performClick();

        settings = openSettings();
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_multiple_choice)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_direct_choice)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_cadenas)).isChecked());

        // single choice: the drink list offers no plus item
        ChooseDrinkInCategoryActivity choose = Robolectric.buildActivity(ChooseDrinkInCategoryActivity.class,
                new Intent().putExtra("Category id", -1)).setup().get();
        RoboMenu menu = new RoboMenu(choose);
        choose.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.plus_item));
    }
}
