/*
 * Checks that the three order settings on SettingActivity start at their defaults and keep the
 * values a click gives them on a fresh screen. It then checks that single choice changes how the
 * drink list behaves. Each time, the settings screen is reached through MainActivity's settings
 * menu item.
 */
package com.pelsarex.order4friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.pelsarex.order4friends.activities.ChooseDrinkInCategoryActivity;
import com.pelsarex.order4friends.activities.MainActivity;
import com.pelsarex.order4friends.activities.SettingActivity;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Builds a new MainActivity on each call and opens SettingActivity from the Intent its
     * settings item fires, so the checkboxes show stored values, not an earlier screen's state.
     */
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
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setLoginId("");
        SettingActivity settings = openSettings();
        CheckBox multiple = settings.findViewById(R.id.cb_multiple_choice);
        CheckBox direct = settings.findViewById(R.id.cb_direct_choice);
        CheckBox cadenas = settings.findViewById(R.id.cb_cadenas);
        // Defaults: multiple choice and padlock on, direct choice off.
        assertTrue(multiple.isChecked());
        assertFalse(direct.isChecked());
        assertTrue(cadenas.isChecked());
        multiple.performClick();
        direct.performClick();
        cadenas.performClick();

        // A second screen showing the flipped values proves each click was stored.
        settings = openSettings();
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_multiple_choice)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_direct_choice)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_cadenas)).isChecked());

        // single choice: the drink list offers no plus item, and a tap orders the drink and closes the list
        Drink cola = new Drink();
        cola.setNomEn("COLA");
        cola.setNomFr("");
        cola.setNomEs("");
        cola.setNomNl("");
        // This is the only drink this test stores, and the test expects it as the first row, even
        // though the login is empty and the drink's login is "local".
        cola.setCategoryName("soft");
        cola.setLoginId("local");
        cola.setSource("local");
        O4FDatabase db = new O4FDatabase(app);
        db.openConnection();
        db.insertDrink(cola);
        db.closeConnection();
        ChooseDrinkInCategoryActivity choose = Robolectric.buildActivity(ChooseDrinkInCategoryActivity.class,
                new Intent().putExtra("Category id", -1)).setup().get();
        RoboMenu menu = new RoboMenu(choose);
        // The menu is built by hand on a RoboMenu, so the absence of the plus item can be checked
        // directly.
        choose.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.plus_item));
        RecyclerView drinks = choose.findViewById(R.id.mRV_drinks_in_cat);
        drinks.getChildAt(0).findViewById(R.id.ll_drink_in_cat).performClick();
        assertEquals("COLA", app.getCurrentOrder().get(0).getNom());
        assertEquals(1, app.getCurrentOrder().get(0).getCount());
        // With multiple choice now off, one tap puts the drink in the current order at count 1 and
        // finishes the list.
        assertTrue(choose.isFinishing());
    }
}
