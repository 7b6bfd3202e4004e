/*
 * Each test logs in as u1 and opens MainActivity, then follows the screens a user would open: the
 * new-drink button, the drink list menu, and the edit and delete buttons on list rows. Started
 * screens are built from the intents their parent emitted, and results are delivered by hand. The
 * checks read both the visible list and the rows stored in O4FDatabase. They show that names are
 * stored upper-cased, a drink added with no login id belongs to local, and searching filters the
 * list.
 */
package com.pelsarex.order4friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsarex.order4friends.activities.AddNewDrinkActivity;
import com.pelsarex.order4friends.activities.MainActivity;
import com.pelsarex.order4friends.activities.ManageDrinkActivity;
import com.pelsarex.order4friends.activities.ModifyDrinkActivity;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding, listing, filtering, modifying and deleting drinks from MainActivity, as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class ManageDrinksTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void openMain() {
        // Drinks are stored under the login id that is current when they are saved, which here is
        // u1.
        app.setLoginId("u1");
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("JSONObject", "{\"name\":\"Ann\"}")).setup().get();
    }

    /**
     * Asserts that the next activity started by from has the expected type, and returns its
     * controller already created and resumed, so a test can drive its lifecycle further.
     */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Opens the add screen from MainActivity, types the name and taps the category icon, but
     * leaves saving to the caller.
     */
    private AddNewDrinkActivity typeNewDrink(String name, int category) {
        main.findViewById(R.id.new_drink_button).performClick();
        AddNewDrinkActivity add = next(main, AddNewDrinkActivity.class).get();
        ((EditText) add.findViewById(R.id.editText)).setText(name);
        add.findViewById(category).performClick();
        return add;
    }

    /** Every stored drink of the user as "name_en|category|login_id|current_status", in id order. */
    private String stored() {
        O4FDatabase db = new O4FDatabase(app);
        db.openConnection();
        // Category -1 reads every category, and rows owned by local come back too, as the Water
        // row shows.
        Cursor cursor = db.getDrinksInCategory("u1", -1);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(0)).append('|').append(cursor.getString(4)).append('|')
                    .append(cursor.getString(5)).append('|').append(cursor.getString(7)).append(' ');
        }
        cursor.close();
        db.closeConnection();
        return rows.toString().trim();
    }

    /** The names that the list shows once laid out. */
    private static String names(RecyclerView list) {
        // A spec of 0 means unspecified; measuring and then laying out at 480 by 800 makes the
        // RecyclerView create its row views, which can only be counted after that.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.tvDrinkName)).getText()).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Finds a laid-out row by its shown name, and fails the test if no such row exists.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tvDrinkName)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void addsADrinkWithANameAndACategoryOnce() {
        AddNewDrinkActivity add = typeNewDrink("ab", R.id.iv_beer);
        // A two-letter name leaves the save button disabled; after the name is cleared and the
        // category tapped again, Abbey enables it.
        assertFalse(add.findViewById(R.id.button2).isEnabled());
        ((EditText) add.findViewById(R.id.editText)).setText("");
        add.findViewById(R.id.iv_beer).performClick();
        ((EditText) add.findViewById(R.id.editText)).setText("Abbey");
        assertTrue(add.findViewById(R.id.button2).isEnabled());
        add.findViewById(R.id.button2).performClick();
        assertEquals(app.getString(R.string.register_drink_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals("ABBEY|beer|u1|new", stored());

        // Abbey typed in lower case is refused as a duplicate of ABBEY, and the add screen stays
        // open.
        add = typeNewDrink("abbey", R.id.iv_beer);
        add.findViewById(R.id.button2).performClick();
        assertEquals(app.getString(R.string.drink_exists), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals("ABBEY|beer|u1|new", stored());
    }

    @Test
    public void listsFiltersModifiesAndDeletesDrinks() {
        typeNewDrink("Cola", R.id.iv_soft).findViewById(R.id.button2).performClick();
        typeNewDrink("Coffee", R.id.iv_hot).findViewById(R.id.button2).performClick();
        // With no login id, the drink is stored as owned by local.
        app.setLoginId("");
        typeNewDrink("Water", R.id.iv_soft).findViewById(R.id.button2).performClick();
        app.setLoginId("u1");

        shadowOf(main).clickMenuItem(R.id.app_bar_liste);
        ActivityController<ManageDrinkActivity> manage = next(main, ManageDrinkActivity.class);
        RecyclerView list = manage.get().findViewById(R.id.mRV_drinks_in_list);
        // The list is shown in name order, not in the order the drinks were added: Cola was added
        // before Coffee.
        assertEquals("COFFEE COLA WATER", names(list));
        ((EditText) manage.get().findViewById(R.id.searchText)).setText("c");
        list = manage.get().findViewById(R.id.mRV_drinks_in_list);
        // The search c keeps COFFEE and COLA and hides WATER.
        assertEquals("COFFEE COLA", names(list));

        // edit: the drink's name and category are shown, the new ones are stored as modified
        row(list, "COLA").findViewById(R.id.edit_button_list).performClick();
        ActivityController<ModifyDrinkActivity> modify = next(manage.get(), ModifyDrinkActivity.class);
        EditText name = modify.get().findViewById(R.id.et_mod_drink_name);
        assertEquals("COLA", name.getText().toString());
        assertEquals(View.VISIBLE, modify.get().findViewById(R.id.iv_check_mod_soft).getVisibility());
        name.setText(""); // as a soft keyboard does, with no key event
        assertFalse(modify.get().findViewById(R.id.button_mod).isEnabled());
        name.setText("Cider");
        modify.get().findViewById(R.id.iv_mod_alcohol).performClick();
        // The list screen is stopped with its state saved while the modify screen is in front,
        // then gets the result and resumes; it still applies the search c, so CIDER and COFFEE
        // show.
        manage.pause().stop().saveInstanceState(new Bundle());
        modify.get().findViewById(R.id.button_mod).performClick();
        assertTrue(modify.get().isFinishing());
        shadowOf(manage.get()).receiveResult(modify.get().getIntent(), Activity.RESULT_OK, new Intent());
        manage.restart().resume();
        list = manage.get().findViewById(R.id.mRV_drinks_in_list);
        assertEquals("CIDER COFFEE", names(list));
        ((EditText) manage.get().findViewById(R.id.searchText)).setText("");
        list = manage.get().findViewById(R.id.mRV_drinks_in_list);
        assertEquals("CIDER COFFEE WATER", names(list));
        // Cola's row keeps its place in id order, now as CIDER with category alcohol and status
        // modified.
        assertEquals("CIDER|alcohol|u1|modified COFFEE|hot|u1|new WATER|soft|local|new", stored());

        // delete asks first; a drink of the user is kept as deleted, a local one is removed
        row(list, "COFFEE").findViewById(R.id.delete_button_list).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel leaves every stored row unchanged.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("CIDER|alcohol|u1|modified COFFEE|hot|u1|new WATER|soft|local|new", stored());
        row(list, "COFFEE").findViewById(R.id.delete_button_list).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(list, "WATER").findViewById(R.id.delete_button_list).performClick();
        EditText search = manage.get().findViewById(R.id.searchText);
        search.setText(""); // the list is read again while the dialog is open
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reading the list again after the dialog has closed shows both deletions.
        search.setText("");
        assertEquals("CIDER", names(list));
        // Deleted rows are hidden from the list even while they are still stored, as COFFEE shows.
        assertEquals("CIDER|alcohol|u1|modified COFFEE|hot|u1|deleted", stored());
    }
}
