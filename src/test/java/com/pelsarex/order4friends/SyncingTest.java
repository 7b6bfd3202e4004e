/*
 * Runs the app's drink synchronisation end to end against a local HTTP server that records users
 * and drinks. Each test seeds server rows, triggers a sync through MainActivity's menu or
 * LoginActivity's no-connection button, and waits with drain for the background tasks and their
 * main-thread callbacks. It then compares the local database and the server as sorted row strings.
 * startServer and stopServer bracket every test: they point the JVM's HTTP proxy at the server,
 * then put back whatever proxy settings were there before.
 */
package com.pelsarex.order4friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.pelsarex.order4friends.activities.LoginActivity;
import com.pelsarex.order4friends.activities.MainActivity;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import o4fserver.ServeurPhp;

/**
 * Synchronisation of the drinks through the app's own flows (MainActivity's sync menu, LoginActivity's
 * log-in without connection) against the serveur.php stand-in, which the JVM proxy properties put
 * in front of the app's URLs. Rows read "login|local_id|name_en|name_fr|category|status".
 */
@RunWith(RobolectricTestRunner.class)
public class SyncingTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, before startServer changes them, so stopServer can put
     * them back.
     */
    private final String oldHost = System.getProperty("http.proxyHost");
    private final String oldPort = System.getProperty("http.proxyPort");
    private ServeurPhp server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed, and the port the server reports is what the proxy uses.
        server = ServeurPhp.start(0, null);
        proxy(server.port());
        // Fails at once if the emulated device reports no connected network.
        assertTrue(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnected());
    }

    @After
    public void stopServer() {
        server.stop();
        restore("http.proxyHost", oldHost);
        restore("http.proxyPort", oldPort);
    }

    @Test
    public void firstSyncCopiesTheServerDrinks() throws Exception {
        assertFalse(app.getDatabasePath("O4Fdb.db").exists());
        seed("u1", 1, "Cola", "Coca", "soft");
        seed("u1", 2, "Beer", "Bière", "beer");
        seed("", 1, "Water", "Eau", "soft");
        // This drink belongs to another login and must not reach u1's device; the empty-login
        // drink is shared.
        seed("u2", 1, "Wine", "Vin", "wine");

        sync(startMain()); // MainActivity's onCreate has made an empty O4Fdb.db: Syncing merges into it
        drain();

        // u1's two rows plus the shared one, all marked ok; the other login's drink is absent.
        assertEquals(Arrays.asList("u1|1|Cola|Coca|soft|ok", "u1|2|Beer|Bière|beer|ok", "|1|Water|Eau|soft|ok"), local("u1"));
    }

    @Test
    public void logInWithoutConnectionRegistersAndCopiesTheSharedDrinks() throws Exception {
        seed("u1", 1, "Cola", "Coca", "soft");
        seed("", 1, "Water", "Eau", "soft");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(app.getDatabasePath("O4Fdb.db").exists());

        login.findViewById(R.id.loginNoConBtn).performClick(); // no O4Fdb.db: Syncing asks for "ini"
        drain();

        // Only the shared drink is copied to the empty login; u1's drink stays on the server.
        assertEquals(Collections.singletonList("|1|Water|Eau|soft|ok"), local(""));
        // The server now holds a user with the empty login, marked "no_conn".
        assertEquals("no_conn", server.users().get(""));
    }

    @Test
    public void laterSyncSendsLocalChangesAndTakesServerOnes() throws Exception {
        seed("u1", 1, "Cola", "Coca", "soft");
        seed("u1", 2, "Tea", "Thé", "hot");
        seed("u1", 3, "Gin", "Gin", "alcohol");
        seed("", 1, "Water", "Eau", "soft");
        MainActivity main = startMain();
        sync(main);
        drain();

        // as AddNewDrinkActivity, ModifyDrinkActivity and DrinkListAdapter's delete do
        O4FDatabase db = new O4FDatabase(app);
        db.openConnection();
        db.insertDrink(drink("u1", 0, "Lemonade", "Limonade", "soft", "new", "local"));
        db.insertDrink(drink("local", 0, "Juice", "Jus", "soft", "new", "local")); // added logged out: its id is 1
        db.modifyDrink(drink("u1", 2, "Green tea", "Thé vert", "hot", "modified", null));
        db.changeStatusOfDrink(drink("u1", 3, null, null, null, "deleted", null));
        db.closeConnection();
        // A server-side drink added after the first sync, which the next sync must bring down.
        seed("u1", 9, "Cider", "Cidre", "alcohol");

        sync(main);
        drain();

        // The drink marked deleted locally is gone from both sides. The two new drinks take ids 4
        // and 5 after the three existing ones, the logged-out drink moves to u1, and the server's
        // drink keeps id 9.
        List<String> expected = Arrays.asList("u1|1|Cola|Coca|soft|ok", "u1|2|Green tea|Thé vert|hot|ok",
                "u1|4|Lemonade|Limonade|soft|ok", "u1|5|Juice|Jus|soft|ok", "u1|9|Cider|Cidre|alcohol|ok", "|1|Water|Eau|soft|ok");
        assertEquals(expected, local("u1"));
        assertEquals(expected, server());
    }

    @Test
    public void serverDownLosesNothingLocal() throws Exception {
        seed("u1", 1, "Cola", "Coca", "soft");
        seed("u1", 2, "Tea", "Thé", "hot");
        MainActivity main = startMain();
        sync(main);
        drain();
        O4FDatabase db = new O4FDatabase(app);
        db.openConnection();
        db.insertDrink(drink("u1", 0, "Lemonade", "Limonade", "soft", "new", "local"));
        db.modifyDrink(drink("u1", 2, "Green tea", "Thé vert", "hot", "modified", null));
        db.closeConnection();
        // This port was bound and then released, so nothing listens there once the block ends, and
        // every request of the next sync fails to connect.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            proxy(closed.getLocalPort());
        }

        sync(main);
        drain();

        // rows and names only: Syncing marks a drink ok before it is sent, whatever the server answers
        List<String> names = new ArrayList<>();
        for (String row : local("u1")) names.add(row.substring(0, row.lastIndexOf('|')));
        // The new drink keeps local id 3 and the modified name stays.
        assertEquals(Arrays.asList("u1|1|Cola|Coca|soft", "u1|2|Green tea|Thé vert|hot", "u1|3|Lemonade|Limonade|soft"), names);
        // The server still holds only what the first sync sent.
        assertEquals(Arrays.asList("u1|1|Cola|Coca|soft|ok", "u1|2|Tea|Thé|hot|ok"), server());
    }

    private MainActivity startMain() {
        ((MyApplication) app).setLoginId("u1");
        Intent intent = new Intent(app, MainActivity.class).putExtra("JSONObject", "{\"name\":\"Ann\"}");
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void sync(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.app_bar_sync);
    }

    /** Waits for the AsyncTasks queued so far (run one after the other), then runs their onPostExecute. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so the countdown runs only
        // after every task queued before it; the 10-second limit stops a hung sync from blocking
        // the run.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, so it runs only on this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores a drink on the server the way Syncing's AddDrink does. */
    private static void seed(String login, int id, String en, String fr, String category) throws Exception {
        // Names are percent-encoded with Uri.encode, so accented names such as "Bière" arrive
        // intact; the user id is the login, and the server must answer exactly "ok".
        URL url = new URL("http://www.o4f-server.example/O4F/serveur.php?register_new_drink=1&id=" + id
                + "&nom_en=" + Uri.encode(en) + "&nom_fr=" + Uri.encode(fr) + "&nom_es=&nom_nl=&category=" + category
                + "&login_id=" + Uri.encode(login) + "&user_id=" + Uri.encode(login));
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes next() return the whole response at once.
            assertEquals("ok", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /**
     * Fields passed as null stay null on the Drink; the modify and status-change calls above fill
     * only some of them.
     */
    private static Drink drink(String login, int id, String en, String fr, String category, String status, String source) {
        Drink d = new Drink();
        d.setLoginId(login);
        d.setId(id);
        d.setNomEn(en);
        d.setNomFr(fr);
        d.setNomEs("");
        d.setNomNl("");
        d.setCategoryName(category);
        d.setStatus(status);
        d.setSource(source);
        return d;
    }

    private List<String> local(String login) {
        O4FDatabase db = new O4FDatabase(app);
        db.openConnection();
        List<String> rows = new ArrayList<>();
        // As the expected lists show, category -1 returns the login's drinks and the shared ones
        // across all categories. Columns 5, 6, 0, 1, 4 and 7 give login, local id, English name,
        // French name, category and status.
        try (Cursor c = db.getDrinksInCategory(login, -1)) {
            while (c.moveToNext()) {
                rows.add(c.getString(5) + "|" + c.getString(6) + "|" + c.getString(0) + "|" + c.getString(1) + "|"
                        + c.getString(4) + "|" + c.getString(7));
            }
        }
        db.closeConnection();
        // Sorting removes any dependence on query order; "|1|Water..." sorts after "u1|..."
        // because '|' comes after 'u', so the shared row is last.
        Collections.sort(rows);
        return rows;
    }

    private List<String> server() {
        List<String> rows = new ArrayList<>();
        try {
            // Same login and -1 category as local(), so the two lists can be compared whole.
            JSONArray drinks = new JSONArray(server.read("u1", "-1"));
            for (int i = 0; i < drinks.length(); i++) {
                JSONObject d = drinks.getJSONObject(i);
                rows.add(d.getString("login_id") + "|" + d.getString("local_id") + "|" + d.getString("nom_en") + "|"
                        + d.getString("nom_fr") + "|" + d.getString("categorie") + "|" + d.getString("status"));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        Collections.sort(rows);
        return rows;
    }

    private static void proxy(int port) {
        // HttpURLConnection sends every plain http request through this proxy, which is how the
        // app's fixed server address reaches the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static void restore(String key, String value) {
        // System.setProperty rejects a null value, so a property that was unset before is cleared
        // instead.
        if (value == null) System.clearProperty(key);
        else System.setProperty(key, value);
    }
}
