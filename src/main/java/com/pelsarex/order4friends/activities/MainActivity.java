/*
 * Shows the main screen after sign-in. It puts the name from the JSON profile that LoginActivity
 * passed as the "JSONObject" extra into a text view, asks MyApplication to load the local drink
 * list, and wires two buttons and a toolbar menu. The menu opens drink management or settings,
 * starts a Syncing run with the stored login id and the sync GIF, or logs out by returning to
 * LoginActivity with LOGGED_OUT. Each screen switch uses the same fade animation on API 16 and
 * above.
 */
package com.pelsarex.order4friends.activities;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.MyApplication;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv;
    Button btnNewDrink, btnNewOrder;
    /**
     * Hidden at start and brought to the front so it draws above the other views when shown. It is
     * handed to Syncing when a sync is started from the menu.
     */
    GifImageView syncGif;
    /**
     * Compared with JELLY_BEAN before each activity transition bundle is built.
     */
    int currentapiVersion = android.os.Build.VERSION.SDK_INT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // let text show currently logged person from last intent String
        tv = findViewById(R.id.tv1);
        // Find the various button declared in view
        btnNewDrink = findViewById(R.id.new_drink_button);
        btnNewDrink.setOnClickListener(this);
        btnNewOrder = findViewById(R.id.new_order_button);
        btnNewOrder.setOnClickListener(this);
        // Declare a GIF view to show during the synchronization process
        syncGif = findViewById(R.id.sync_gif);
        syncGif.setVisibility(View.INVISIBLE);
        syncGif.bringToFront();
        // Declare the toolbar to be used as action bar
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(getResources().getColor(R.color.color_white));
        // The overflow icon is replaced by a white one to match the white title on the toolbar.
        myToolbar.setOverflowIcon(ContextCompat.getDrawable(MainActivity.this, R.mipmap.baseline_more_vert_white_36));
        try {
            // Expects the extra set by LoginActivity.updateUI. A profile without a name throws
            // JSONException, which is only logged, and the text view stays empty.
            JSONObject profile = new JSONObject(getIntent().getStringExtra("JSONObject"));
            tv.setText(profile.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((MyApplication)this.getApplication()).getDrinkListFromLocal("");
    }

    //  show icons in overflow menu
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Acts only on the action bar menu. When its class is named "MenuBuilder", the method
        // setOptionalIconsVisible is looked up by reflection and called with true. A missing
        // method is ignored, and any other reflection failure is rethrown as a RuntimeException.
        if (featureId == AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR && menu != null) {
            String strType = menu.getClass().getSimpleName();
            if (strType.equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }
//Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionbar_menu, menu);
        // The menu is inflated before the super call, which then returns the default result for
        // showing it.
        return super.onCreateOptionsMenu(menu);
    }
    // Handle menu action clicks.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch falls through to the super call, so items handled here still return its
        // default result.
        switch (item.getItemId()) {
            case R.id.app_bar_liste:
                Intent intent = new Intent(getBaseContext(), ManageDrinkActivity.class);
                if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // Apply activity transition
                    startActivity(intent, ActivityOptions.makeCustomAnimation(this.getApplicationContext(),
                            R.anim.fade_in_left, R.anim.fade_out_right).toBundle());
                } else {
                    // Swap without transition
                    startActivity(intent);
                }
                break;
            case R.id.app_bar_exit:
                logout();
                break;
            case R.id.app_bar_setting:
                // Same fade transition as the list item above, chosen by the same API check.
                intent = new Intent(getBaseContext(), SettingActivity.class);
                if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // Apply activity transition
                    startActivity(intent, ActivityOptions.makeCustomAnimation(this.getApplicationContext(),
                            R.anim.fade_in_left, R.anim.fade_out_right).toBundle());
                } else {
                    // Swap without transition
                    startActivity(intent);
                }
                break;
            case R.id.app_bar_sync:
                // Uses the id stored by LoginActivity, which is "" after a no-connection login or
                // a logout.
                String strId = ((MyApplication)this.getApplication()).getLoginId();
                // Unlike the sync started after sign-in, this one gets the GIF view that onCreate
                // hid.
                Syncing sync = new Syncing(this, strId, -1, syncGif);
                sync.synchronize();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Logout previous connected userId and go back to
     * Login activity
     */
    private void logout()   {
        ((MyApplication)this.getApplication()).setLoginId("");
        tv.setText("");
        // LoginActivity.onCreate reads this extra and signs out of both Facebook and Google. This
        // activity is not finished here.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("loginStatus", LoginActivity.LOGGED_OUT);
        startActivity(intent);
    }
    // Launch new activity to add a drink to database
    private void showNewDrinkActivity() {
        Intent intent = new Intent(getBaseContext(), AddNewDrinkActivity.class);

        // Below API 16 the new activity starts without the fade.
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(intent, ActivityOptions.makeCustomAnimation(this.getApplicationContext(),
                    R.anim.fade_in_left, R.anim.fade_out_right).toBundle());
        } else {
            startActivity(intent);
        }
    }

    // Launch new activity for creation of order
    private void showNewOrderActivity() {
        Intent intent = new Intent(getBaseContext(), OrderActivity.class);
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(intent, ActivityOptions.makeCustomAnimation(this.getApplicationContext(),
                    R.anim.fade_in_left, R.anim.fade_out_right).toBundle());
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // to check current action
        switch (v.getId()) {
            // Both buttons open their screens with the same fade transition as the menu items.
            case R.id.new_drink_button:
                showNewDrinkActivity();
                break;
            case R.id.new_order_button:
                showNewOrderActivity();
                break;
            default:
                break;
        }
    }
}
