/*
 * Exercises the swipe rows of ManageDrinkActivity's drink list with MotionEvents dispatched to
 * each SwipeRevealLayout. setUp stores one drink for the logged-in user and one under an empty
 * login, opens the activity, and lays its window out at a fixed size so the rows get real widths.
 * Tests pick a row by the login text it shows, drag it left in steps, and check where its front
 * view ends up.
 */
package com.pelsarex.order4friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelsarex.order4friends.activities.ManageDrinkActivity;
import com.pelsarex.order4friends.activities.ModifyDrinkActivity;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;
import com.pelsarex.order4friends.utils.SwipeRevealLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drags and taps rows of the drink list in ManageDrinkActivity with real touch events.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRevealLayoutTest {
    private ManageDrinkActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        ((MyApplication) RuntimeEnvironment.getApplication()).setLoginId("u1");
        O4FDatabase db = new O4FDatabase(RuntimeEnvironment.getApplication());
        db.openConnection();
        db.insertDrink(drink("Beer", "u1", 1));
        db.insertDrink(drink("New drink", "", 0));
        db.closeConnection();

        activity = Robolectric.buildActivity(ManageDrinkActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // Measures and lays out the whole window at 480 by 800 pixels; without this, every view is
        // 0 wide and a drag has nothing to uncover.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        list = activity.findViewById(R.id.mRV_drinks_in_list);
        // One row per stored drink.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void dragUncoversButtonsAndEditClosesRow() {
        SwipeRevealLayout srl = row("u1");
        View front = srl.findViewById(R.id.frmDrink);
        View back = srl.findViewById(R.id.ll_list);
        assertEquals(0, front.getLeft());

        dragLeft(srl, 150);
        // A full drag leaves the front shifted left by the whole width of the back, uncovering the
        // buttons behind it.
        assertEquals(-back.getWidth(), front.getLeft());

        View edit = srl.findViewById(R.id.edit_button_list);
        // Coordinates are in the row's own space, and the edit button sits inside the back view,
        // so its centre is the back's left plus the button's left plus half its width.
        tap(srl, back.getLeft() + edit.getLeft() + edit.getWidth() / 2f, srl.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ModifyDrinkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("drinkId", -1));
        // The edit tap starts ModifyDrinkActivity for drink id 1 and also closes the row.
        assertEquals(0, front.getLeft());
    }

    @Test
    public void lockedRowsDoNotMove() {
        // The placeholder row, locked by the adapter, then a drink row locked by hand (its
        // buttons are visible, so only the lock keeps it closed).
        for (String loginId : new String[] {"", "u1"}) {
            SwipeRevealLayout srl = row(loginId);
            if (!loginId.isEmpty()) srl.setDragLocked(true);
            dragLeft(srl, 150);
            // Lets any settle animation run before the position is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, srl.findViewById(R.id.frmDrink).getLeft());
        }
    }

    /**
     * Same name in all four languages; the id is set here, so the drink row's edit Intent carries
     * a known drinkId.
     */
    private static Drink drink(String name, String loginId, int id) {
        Drink d = new Drink();
        d.setNomEn(name);
        d.setNomFr(name);
        d.setNomEs(name);
        d.setNomNl(name);
        d.setCategoryName("beer");
        d.setLoginId(loginId);
        d.setId(id);
        d.setSource("server");
        return d;
    }

    /**
     * Matches the login text exactly, so "" finds the placeholder row; an unmatched login fails
     * the test.
     */
    private SwipeRevealLayout row(String loginId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView login = row.findViewById(R.id.tv_drink_login_id);
            if (login.getText().toString().equals(loginId)) return (SwipeRevealLayout) row;
        }
        throw new AssertionError("no row for login '" + loginId + "'");
    }

    private static void dragLeft(View v, float distance) {
        // Starts at the row's centre; five moves of a fifth each mean a 150-pixel drag steps 30
        // pixels per event before the up.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        send(v, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) send(v, t, MotionEvent.ACTION_MOVE, x - distance * i / 5, y);
        send(v, t, MotionEvent.ACTION_UP, x - distance, y);
    }

    private static void tap(View v, float x, float y) {
        // Down and up at one point with no move between, so the row sees a tap, not a drag.
        long t = SystemClock.uptimeMillis();
        send(v, t, MotionEvent.ACTION_DOWN, x, y);
        send(v, t, MotionEvent.ACTION_UP, x, y);
    }

    private static void send(View v, long downTime, int action, float x, float y) {
        // All events share the down time, so they form one gesture; each event is recycled after
        // dispatch because obtain takes it from a shared pool.
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
