/*
 * Drives the order screens under Robolectric the way a user would, and checks the counts in the
 * order list after each trip. Each test starts from setUp's two stored beers and an empty login,
 * and opens OrderActivity through MainActivity. It moves between screens by building each started
 * activity from the exact Intent the previous one fired. Results travel back by hand: giveBack
 * hands a finished child's result to its parent, then backToOrder resumes the order screen that
 * tapAdd paused. Any click whose effect is posted to the main looper must be followed by idle.
 */
package com.pelsarex.order4friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsarex.order4friends.activities.AddNewDrinkActivity;
import com.pelsarex.order4friends.activities.CategoryChoiceActivity;
import com.pelsarex.order4friends.activities.ChooseDrinkInCategoryActivity;
import com.pelsarex.order4friends.activities.MainActivity;
import com.pelsarex.order4friends.activities.OrderActivity;
import com.pelsarex.order4friends.activities.OrderListActivity;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;
import com.pelsarex.order4friends.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Builds orders through the screens as a user goes: order, category grid, drink list, new drink,
 * saved orders.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    private MyApplication app;
    /**
     * Controller for the order screen in use; openOrder and the last test replace it, and tapAdd
     * and backToOrder drive its pause and resume.
     */
    private ActivityController<OrderActivity> order;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Every test runs under the empty login; the saved-order test reads its orders back with
        // the same empty login.
        app.setLoginId("");
        storeDrinks("LEFFE", "DUVEL");
        // Loaded after storing, so the app's drink list holds both drinks; the deleted-drink test
        // counts on the next stored drink getting id 3.
        app.getDrinkListFromLocal("");
    }

    /**
     * Writes each name into all four language fields, so a row's label matches whatever language
     * the screens show; all go into the beer category that beers() opens.
     */
    private void storeDrinks(String... names) {
        O4FDatabase db = new O4FDatabase(app);
        db.openConnection();
        for (String name : names) {
            Drink drink = new Drink();
            drink.setNomEn(name);
            drink.setNomFr(name);
            drink.setNomEs(name);
            drink.setNomNl(name);
            drink.setCategoryName("beer");
            drink.setLoginId("local");
            drink.setSource("local");
            db.insertDrink(drink);
        }
        db.closeConnection();
    }

    /**
     * Runs what has been posted to the main looper, such as click handlers and adapter updates;
     * without it, asserts made right after a click would see the old views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MainActivity's new_order_button opens the order screen. */
    private void openOrder() {
        // MainActivity is given a JSONObject extra with a name field, and the order screen is
        // built from the Intent the button actually fired, so its extras come along.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("JSONObject", "{\"name\":\"\"}")).setup().get();
        main.findViewById(R.id.new_order_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), started.getComponent().getClassName());
        order = Robolectric.buildActivity(OrderActivity.class, started).setup();
        idle();
    }

    /** The screen that activity started, checked and opened. */
    private static <T extends Activity> T open(Activity from, Intent started, Class<T> type) {
        // A flow that opens the wrong screen fails here, rather than later on a missing view.
        assertEquals(type.getName(), started.getComponent().getClassName());
        T next = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return next;
    }

    /** The child has finished: its result goes to the parent that started it. */
    private static void giveBack(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // Robolectric looks up the request code by the child's Intent, so this works only for a
        // child built from the Intent its parent started; the parent's onActivityResult gets the
        // child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Searches only the children the RecyclerView has laid out, comparing the whole label text,
     * and returns null when none matches; the tests use that null to prove a drink is absent.
     */
    private static View row(Activity activity, int listId, int labelId, String label) {
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (((TextView) child.findViewById(labelId)).getText().toString().equals(label)) return child;
        }
        return null;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        idle();
    }

    private View orderRow(String name) {
        return row(order.get(), R.id.order_recyclerview, R.id.tvDrinkName, name);
    }

    private String count(String name) {
        // The row must exist: for a missing drink, orderRow returns null and this line cannot read
        // a count.
        return ((TextView) orderRow(name).findViewById(R.id.tv_count_view)).getText().toString();
    }

    /**
     * Puts one drink in the current order before the screen opens, so the order list starts with
     * that drink at count 1.
     */
    private void openOrderOfOneLeffe() {
        Drink leffe = new Drink();
        leffe.setNom("LEFFE");
        app.addDrinkToCurrentOrder(leffe, true);
        openOrder();
    }

    /** Taps the add control; the order screen goes below the choice screen it starts. */
    private Intent tapAdd() {
        order.get().findViewById(R.id.btn_add_drink).performClick();
        // Matched by backToOrder's resume, so the order screen goes through onPause and onResume
        // around the child; the Intent returned is null when the click started nothing.
        order.pause();
        return shadowOf(order.get()).getNextStartedActivity();
    }

    private void backToOrder(Activity child) {
        // The result reaches the order screen before it resumes, in the order a device delivers
        // them.
        giveBack(order.get(), child);
        order.resume();
        idle();
    }

    /** Category grid, then the beer square. */
    private ChooseDrinkInCategoryActivity beers(CategoryChoiceActivity grid) {
        RecyclerView squares = grid.findViewById(R.id.cat_recyclerview);
        // Position 1 of the grid is the beer square, and the Intent it starts must carry category
        // id 1.
        squares.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals(1, started.getIntExtra("Category id", -1));
        return open(grid, started, ChooseDrinkInCategoryActivity.class);
    }

    @Test
    public void singleChoiceThroughTheCategoryGridAddsOneAtATime() {
        // With multiple choice off, a tap on a drink adds it and closes the list, so no plus item
        // is pressed here.
        new Preferences(app).setMultipleChoice(false);
        openOrder();
        // Two trips through grid and list: the count reads 1 after the first and 2 after the
        // second, never moving by more than one.
        for (int times = 1; times <= 2; times++) {
            CategoryChoiceActivity grid = open(order.get(), tapAdd(), CategoryChoiceActivity.class);
            ChooseDrinkInCategoryActivity list = beers(grid);
            click(row(list, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "LEFFE"), R.id.ll_drink_in_cat);
            // The list hands its result to the grid, then the grid hands its own to the order
            // screen, one level at a time.
            giveBack(grid, list);
            backToOrder(grid);
            assertEquals(String.valueOf(times), count("LEFFE"));
        }
        assertNull(orderRow("DUVEL"));
    }

    @Test
    public void theAllButtonListsTheDrinksNotDeletedAboveTheCategoryGrid() {
        // Stored third, so it has id 3, which the Drink below names to mark it deleted.
        storeDrinks("KWAK");
        Drink kwak = new Drink();
        kwak.setLoginId("local");
        kwak.setId(3);
        kwak.setStatus("deleted");
        O4FDatabase db = new O4FDatabase(app);
        db.openConnection();
        db.changeStatusOfDrink(kwak);
        db.closeConnection();
        openOrder();
        CategoryChoiceActivity grid = open(order.get(), tapAdd(), CategoryChoiceActivity.class);
        grid.findViewById(R.id.btnAllCat).performClick();
        // The all button keeps the grid open under the list, so the list's result goes back
        // through it.
        assertFalse(grid.isFinishing());
        ChooseDrinkInCategoryActivity list = open(grid, shadowOf(grid).getNextStartedActivity(),
                ChooseDrinkInCategoryActivity.class);
        assertNull(row(list, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "KWAK"));
        click(row(list, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "DUVEL"), R.id.ll_drink_in_cat);
        // Multiple choice is on by default, so the selection is added only when the plus item
        // confirms it.
        shadowOf(list).clickMenuItem(R.id.plus_item);
        giveBack(grid, list);
        backToOrder(grid);
        assertEquals("1", count("DUVEL"));
    }

    @Test
    public void multipleChoiceFindsDrinksStoredSinceAndAddsTheSelection() {
        // Direct choice skips the category grid: the add control opens the drink list itself, with
        // category id -1.
        new Preferences(app).setDirectChoice(true);
        openOrder();
        // Stored after the order screen opened, so it is listed only because the drink list reads
        // the database when it opens.
        storeDrinks("CHIMAY");
        Intent toList = tapAdd();
        assertEquals(-1, toList.getIntExtra("Category id", 0));
        ChooseDrinkInCategoryActivity list = open(order.get(), toList, ChooseDrinkInCategoryActivity.class);
        click(row(list, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "LEFFE"), R.id.ll_drink_in_cat);
        click(row(list, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "CHIMAY"), R.id.ll_drink_in_cat);
        click(row(list, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "DUVEL"), R.id.ll_drink_in_cat);
        // the rows are bound again (scrolled out and back) before and after DUVEL is deselected
        RecyclerView drinks = list.findViewById(R.id.mRV_drinks_in_cat);
        drinks.getAdapter().notifyDataSetChanged();
        idle();
        click(row(list, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "DUVEL"), R.id.ll_drink_in_cat);
        drinks.getAdapter().notifyDataSetChanged();
        idle();
        View duvel = row(list, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "DUVEL");
        // A gone add button marks an unselected drink; in the last test, the new drink's visible
        // button shows the selected state.
        assertEquals(View.GONE, duvel.findViewById(R.id.add_drink_btn).getVisibility());
        // the holder that showed the selected LEFFE is recycled for DUVEL
        RecyclerView.ViewHolder leffe = drinks.getChildViewHolder(row(list, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "LEFFE"));
        // Binding a holder that showed a selected drink to an unselected one must hide its button
        // again, so the selection follows the drink, not the recycled view.
        drinks.getAdapter().onBindViewHolder(leffe, drinks.getChildAdapterPosition(duvel));
        assertEquals(View.GONE, leffe.itemView.findViewById(R.id.add_drink_btn).getVisibility());
        shadowOf(list).clickMenuItem(R.id.plus_item);
        // The order screen started this list directly, so its result goes straight back.
        backToOrder(list);
        assertEquals("1", count("LEFFE"));
        assertEquals("1", count("CHIMAY"));
        assertNull(orderRow("DUVEL"));
    }

    @Test
    public void rowTapMinusAndTrashChangeTheOrderOnlyWithThePadlockOpen() {
        openOrderOfOneLeffe();
        View cadenas = order.get().findViewById(R.id.btn_cadenas);
        // The first click closes the padlock: while locked, a row tap and a minus tap both leave
        // the count at 1.
        cadenas.performClick();
        idle();
        click(orderRow("LEFFE"), R.id.frmDrink);
        assertEquals("1", count("LEFFE"));
        click(orderRow("LEFFE"), R.id.minus_button);
        assertEquals("1", count("LEFFE"));

        // Opened again, a tap adds one (count 2) and two minus taps bring it down to 0.
        cadenas.performClick();
        idle();
        click(orderRow("LEFFE"), R.id.frmDrink);
        assertEquals("2", count("LEFFE"));
        click(orderRow("LEFFE"), R.id.minus_button);
        click(orderRow("LEFFE"), R.id.minus_button);
        assertEquals("0", count("LEFFE"));
        cadenas.performClick(); // closed and opened again: the rows are made anew
        cadenas.performClick();
        idle();
        ImageButton minus = orderRow("LEFFE").findViewById(R.id.minus_button);
        // At count 0, the rebuilt row's minus control shows the trash icon.
        assertEquals(R.drawable.trash_48, shadowOf(minus.getDrawable()).getCreatedFromResId());
        minus.performClick();
        minus.performClick(); // again before the row is gone
        idle();
        assertNull(orderRow("LEFFE"));
        // The double click removed the drink once, leaving the order empty with no error.
        assertEquals(0, app.getCurrentOrder().size());

        // The emptied order stays empty after the screen is destroyed and reopened.
        order.pause().stop().destroy();
        openOrder();
        assertEquals(0, app.getCurrentOrder().size());
    }

    @Test
    public void withoutThePadlockTheOrderStaysOpenAndItsControlHidden() {
        // With the padlock disabled, the order row responds to a tap straight away.
        new Preferences(app).setCadenasEnabled(false);
        openOrderOfOneLeffe();
        assertEquals(View.GONE, order.get().findViewById(R.id.btn_cadenas).getVisibility());
        click(orderRow("LEFFE"), R.id.frmDrink);
        assertEquals("2", count("LEFFE"));
    }

    @Test
    public void theOrderComesBackFromThePreferencesWhenTheAppLostIt() {
        openOrderOfOneLeffe();
        click(orderRow("LEFFE"), R.id.frmDrink);
        order.pause().stop().destroy();

        // Wiping the app's current order after the screen is destroyed still gives count 2 on
        // reopening, so the order screen restores it from a stored copy.
        app.clearCurrentOrder();
        openOrder();
        assertEquals("2", count("LEFFE"));
    }

    @Test
    public void aSavedOrderIsReopenedWithItsCountsAndCanBeDeleted() {
        openOrderOfOneLeffe();
        click(orderRow("LEFFE"), R.id.frmDrink);
        order.get().findViewById(R.id.btn_save_order).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_order_name)).setText("FRIDAY");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("FRIDAY", app.getCurrentSavedOrderName());

        click(orderRow("LEFFE"), R.id.frmDrink);
        // Changed after the save: the order now holds 3, while the saved copy holds 2.
        assertEquals("3", count("LEFFE"));
        order.get().findViewById(R.id.btn_saved_orders).performClick();
        order.pause();
        Intent toList = shadowOf(order.get()).getNextStartedActivity();
        OrderListActivity list = open(order.get(), toList, OrderListActivity.class);
        // Tapping the saved row loads it over the current order, which goes back to count 2 and
        // keeps the saved name for the next save dialog.
        click(row(list, R.id.order_list_recyclerview, R.id.order_label, "FRIDAY"), R.id.frmOrder);
        backToOrder(list);
        assertEquals("2", count("LEFFE"));
        order.get().findViewById(R.id.btn_save_order).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("FRIDAY", ((EditText) dialog.findViewById(R.id.edt_order_name)).getText().toString());
        dialog.dismiss();

        order.get().findViewById(R.id.btn_saved_orders).performClick();
        list = open(order.get(), shadowOf(order.get()).getNextStartedActivity(), OrderListActivity.class);
        View delete = row(list, R.id.order_list_recyclerview, R.id.order_label, "FRIDAY").findViewById(R.id.delete_order_btn);
        delete.performClick();
        // The second click must still end with a single deletion, with no row and no database
        // entry left.
        delete.performClick(); // again before the row is gone
        idle();
        assertNull(row(list, R.id.order_list_recyclerview, R.id.order_label, "FRIDAY"));
        O4FDatabase db = new O4FDatabase(app);
        db.openConnection();
        assertEquals(0, db.getOrders("").size());
        db.closeConnection();
    }

    @Test
    public void aDrinkCreatedFromTheCategoryListEndsUpInTheOrder() {
        openOrder();
        CategoryChoiceActivity grid = open(order.get(), tapAdd(), CategoryChoiceActivity.class);
        ChooseDrinkInCategoryActivity list = beers(grid);
        // After saving, AddNewDrinkActivity starts a fresh drink list instead of returning a
        // result.
        list.findViewById(R.id.btn_new_drink).performClick();
        AddNewDrinkActivity add = open(list, shadowOf(list).getNextStartedActivity(), AddNewDrinkActivity.class);
        ((EditText) add.findViewById(R.id.editText)).setText("ORVAL");
        add.findViewById(R.id.button2).performClick();
        idle();

        ChooseDrinkInCategoryActivity again = open(add, shadowOf(add).getNextStartedActivity(),
                ChooseDrinkInCategoryActivity.class);
        View orval = row(again, R.id.mRV_drinks_in_cat, R.id.tvDrinkName, "ORVAL");
        // The created drink comes up already selected in the new list.
        assertEquals(View.VISIBLE, orval.findViewById(R.id.add_drink_btn).getVisibility());
        shadowOf(again).clickMenuItem(R.id.plus_item);
        // From this list, the plus item starts a new order screen rather than finishing back to
        // the old one, so order is rebuilt from this Intent.
        Intent toOrder = shadowOf(again).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), toOrder.getComponent().getClassName());
        order = Robolectric.buildActivity(OrderActivity.class, toOrder).setup();
        idle();
        assertEquals("1", count("ORVAL"));
    }
}
