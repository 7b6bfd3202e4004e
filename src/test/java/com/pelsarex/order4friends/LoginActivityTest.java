/*
 * Drives LoginActivity in Robolectric through each way in and out: the import from an older drinks
 * database, the no-connection button, and Google and Facebook sign-in. Each sign-in is tried first
 * with a cancelled result and then with a successful one. A successful login must open
 * MainActivity with the user's name and store the account id as the login id. It must also be
 * remembered, so the next start goes straight on. The log-out menu item must bring back a login
 * screen that stays open with the account cleared.
 */
package com.pelsarex.order4friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pelsarex.order4friends.activities.LoginActivity;
import com.pelsarex.order4friends.activities.MainActivity;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Clears both sign-ins after each test, so that no test starts with an account remembered from
     * another.
     */
    @After
    public void signOutEveryone() {
        AccessToken.setCurrentAccessToken(null);
        GoogleSignIn.getClient(null, null).signOut();
    }

    /**
     * Idling the main looper runs the work posted during creation before the caller asserts.
     */
    private static LoginActivity startLogin(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** The MainActivity that the login screen started, opened with its intent. */
    private static MainActivity mainStartedBy(Activity login) {
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Also asserts that the login screen finished when it started MainActivity.
        assertTrue(login.isFinishing());
        // Built from the captured intent, so MainActivity receives the extras the login screen put
        // in it.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static String shownName(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv1)).getText().toString();
    }

    @Test
    public void importsTheDrinksOfTheOlderDatabase() {
        // Creates the older database and its drink table before the login screen starts, because
        // the import runs at that point.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("orderdb"), null);
        old.execSQL("CREATE TABLE drinkTb(_id INTEGER PRIMARY KEY, used INTEGER, label TEXT, category INTEGER, ini INTEGER)");
        String[][] rows = {{"Cola", "1", "0"}, {"Rioja", "3", "0"}, {"Water", "1", "1"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("label", row[0]);
            values.put("category", Integer.parseInt(row[1]));
            values.put("ini", Integer.parseInt(row[2]));
            old.insert("drinkTb", null, values);
        }
        old.close();

        startLogin(new Intent());

        O4FDatabase db = new O4FDatabase(app);
        db.openConnection();
        Cursor cursor = db.getDrinksInCategory("local", -1);
        StringBuilder drinks = new StringBuilder();
        while (cursor.moveToNext()) {
            // Joins the eight columns with | and ends each row with a newline; the empty fields in
            // the expected text must be empty strings, because a null would be appended as "null".
            for (int column = 0; column < 8; column++) drinks.append(cursor.getString(column)).append(column < 7 ? "|" : "\n");
        }
        cursor.close();
        db.closeConnection();
        // Cola and Rioja are imported upper-cased, with category 1 as soft and 3 as wine, owned by
        // local, with status new; Water, which has ini 1, is not imported.
        assertEquals("COLA||||soft|local|1|new\nRIOJA||||wine|local|2|new\n", drinks.toString());
    }

    @Test
    public void logsInWithoutConnection() {
        // A login id set beforehand shows that the no-connection login clears it.
        app.setLoginId("someone");
        LoginActivity login = startLogin(new Intent());
        login.findViewById(R.id.loginNoConBtn).performClick();

        mainStartedBy(login);
        assertEquals("", app.getLoginId());
    }

    @Test
    public void logsInWithGoogleAndIsRememberedUntilLogOut() {
        LoginActivity login = startLogin(new Intent());
        login.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // A cancelled sign-in must keep the login screen open.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());

        login.findViewById(R.id.sign_in_button).performClick();
        signIn = shadowOf(login).getNextStartedActivityForResult();
        // A successful result carries the account id and the display name, and the id becomes the
        // login id.
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-42").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann"));
        assertEquals("Ann", shownName(mainStartedBy(login)));
        assertEquals("g-42", app.getLoginId());

        // the next start finds the remembered account
        MainActivity main = mainStartedBy(startLogin(new Intent()));
        assertEquals("Ann", shownName(main));

        shadowOf(main).clickMenuItem(R.id.app_bar_exit);
        Intent loggedOut = shadowOf(main).getNextStartedActivity();
        // The log-out intent carries loginStatus 130; a missing extra would read as 0.
        assertEquals(130, loggedOut.getIntExtra("loginStatus", 0));
        LoginActivity again = startLogin(loggedOut);
        assertFalse(again.isFinishing());
        // Logging out also forgets the Google account.
        assertNull(GoogleSignIn.getLastSignedInAccount(again));
        assertEquals("", app.getLoginId());
    }

    @Test
    public void logsInWithFacebookAndIsRememberedUntilLogOut() {
        LoginActivity login = startLogin(new Intent());
        login.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        // Unlike the Google test, the looper is idled after each Facebook result, so work posted
        // on receipt has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());

        login.findViewById(R.id.login_button).performClick();
        signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-7").putExtra(LoginManager.EXTRA_USER_NAME, "Bob"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob", shownName(mainStartedBy(login)));
        assertEquals("fb-7", app.getLoginId());

        MainActivity main = mainStartedBy(startLogin(new Intent()));
        assertEquals("Bob", shownName(main));

        shadowOf(main).clickMenuItem(R.id.app_bar_exit);
        LoginActivity again = startLogin(shadowOf(main).getNextStartedActivity());
        assertFalse(again.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", app.getLoginId());
    }
}
