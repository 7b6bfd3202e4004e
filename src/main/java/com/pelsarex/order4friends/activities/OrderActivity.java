/*
 * Shows the current order, which lives in MyApplication and is drawn by a DrinkOrderAdapter that
 * is rebuilt on every resume and every padlock switch. Drinks are added on other screens started
 * for result. When this screen comes back, onResume copies the order to the preferences and
 * redraws it, and onCreate reads that copy back whenever the app's order is empty. Saving writes
 * the order under a typed name to O4FDatabase. Loading replaces it with the drinks of an order
 * chosen in OrderListActivity. The padlock state and the name of the last saved or loaded order
 * are kept in MyApplication, so every screen reads the same values.
 */
package com.pelsarex.order4friends.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.DrinkOrderAdapter;
import com.pelsarex.order4friends.utils.O4FDatabase;
import com.pelsarex.order4friends.utils.Preferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * The current order: drinks are added through the category screens, counted on the rows, saved
 * under a name and reopened from the saved orders.
 */
public class OrderActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    /**
     * The padlock button is hidden unless the settings enable it, and its label names the action
     * that its next click performs.
     */
    Button btnAddDrink, btnCadenas, btnSaveOrder, btnSavedOrders;
    /**
     * Read once in onCreate; saved orders are written and read under this id.
     */
    String mLoginId;
    Activity mContext;
    MyApplication mApp;
    protected Preferences settings;
    /**
     * Checked in startForResult to choose the launch call that takes transition options.
     */
    int currentapiVersion = Build.VERSION.SDK_INT;
    /**
     * Request code of the drink choice screens; no result for it is handled, because onResume
     * picks up the added drinks instead.
     */
    int ADD_DRINK = 100;
    /**
     * Request code of OrderListActivity; an order is loaded only when this code comes back with
     * result code SAVED_ORDER.
     */
    int ORDER_LIST = 102;
    /** Result code of OrderListAdapter when a saved order is chosen. */
    public static final int SAVED_ORDER = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = OrderActivity.this;
        mApp = (MyApplication) getApplication();
        mLoginId = mApp.getLoginId();
        settings = new Preferences(getApplicationContext());
        setContentView(R.layout.activity_order);

        Toolbar toolbar = (Toolbar) findViewById(R.id.order_toolbar);
        toolbar.setNavigationIcon(R.mipmap.left_arrow_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.finish();
            }
        });

        btnAddDrink = (Button) findViewById(R.id.btn_add_drink);
        btnAddDrink.setOnClickListener(this);
        btnCadenas = (Button) findViewById(R.id.btn_cadenas);
        btnCadenas.setOnClickListener(this);
        btnSaveOrder = (Button) findViewById(R.id.btn_save_order);
        btnSaveOrder.setOnClickListener(this);
        btnSavedOrders = (Button) findViewById(R.id.btn_saved_orders);
        btnSavedOrders.setOnClickListener(this);

        // The order is editable when the screen opens; the padlock only closes it on request.
        mApp.setCadenasOpen(true);
        // The padlock preference is read only here, so a change in the settings shows once this
        // screen is created again.
        if (!settings.getCadenasEnabled()) btnCadenas.setVisibility(View.GONE);

        // The app lost its order (process restarted): take back the one kept in the preferences.
        if (mApp.getCurrentOrder().size() == 0) {
            // Each entry maps a drink name to its count, and only these two fields are restored on
            // each drink.
            for (Map.Entry<String, Integer> entry : settings.loadMap().entrySet()) {
                Drink drink = new Drink();
                drink.setNom(entry.getKey());
                drink.setCount(entry.getValue());
                mApp.addDrinkToCurrentOrder(drink, false);
            }
        }

        recyclerView = (RecyclerView) findViewById(R.id.order_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
    }

    /**
     * Android calls onActivityResult before onResume when a started screen returns, so a freshly
     * loaded saved order is stored in the preferences and shown here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The choice screens add drinks while this one is below, so keep the preferences current.
        mApp.saveOrderInPrefs();
        showOrder();
    }

    // A new adapter, since its rows read the padlock state when they are created.
    private void showOrder() {
        recyclerView.setAdapter(new DrinkOrderAdapter(this, mApp.getCurrentOrder()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving the list by its back arrow, leaves the current order
        // unchanged.
        if (requestCode == ORDER_LIST && resultCode == SAVED_ORDER) {
            String orderName = data.getStringExtra("Saved_order");
            // The connection is opened for this single read and closed before the current order is
            // touched.
            O4FDatabase db = new O4FDatabase(this);
            db.openConnection();
            ArrayList<Drink> drinks = db.getDrinksFromSavedOrder(mLoginId, orderName);
            db.closeConnection();
            // The loaded order replaces the current one rather than being merged into it.
            mApp.clearCurrentOrder();
            for (Drink drink : drinks) {
                mApp.addDrinkToCurrentOrder(drink, false);
            }
            // Remembered so that the save dialog offers this name again.
            mApp.setCurrentSavedOrderName(orderName);
        }
    }

    /**
     * On API 16 (Jelly Bean) and later the screen opens with the fade animations; older versions
     * use the default transition, since the overload that takes options does not exist there.
     */
    private void startForResult(Intent intent, int requestCode) {
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            startActivityForResult(intent, requestCode, ActivityOptions.makeCustomAnimation(this.getApplicationContext(),
                    R.anim.fade_in_left, R.anim.fade_out_right).toBundle());
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    private void showDrinkChoice() {
        // A multiple choice must start empty and find the drinks added since the list was read.
        mApp.clearCurrentDrinkSelection();
        mApp.getDrinkListFromLocal("");
        Intent intent;
        // Read on every click, so a change in the settings applies at once.
        if (settings.getDirectChoice()) {
            intent = new Intent(this, ChooseDrinkInCategoryActivity.class);
            // With direct choice the category screen is skipped, and -1 is passed in place of a
            // chosen category id.
            intent.putExtra("Category id", -1);
            intent.putExtra("LoginId", mLoginId);
        } else {
            intent = new Intent(this, CategoryChoiceActivity.class);
        }
        startForResult(intent, ADD_DRINK);
    }

    private void switchCadenas() {
        // Flips the shared state; for example, an open order becomes locked and the button then
        // offers to unlock it.
        boolean open = !mApp.isCadenasOpen();
        mApp.setCadenasOpen(open);
        btnCadenas.setText(open ? R.string.lock_order : R.string.unlock_order);
        showOrder();
    }

    private void showSaveDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_order_name, null);
        final EditText edtName = (EditText) view.findViewById(R.id.edt_order_name);
        // Pre-filled with the name of the order last saved or loaded, or empty when there is none.
        edtName.setText(mApp.getCurrentSavedOrderName());
        new AlertDialog.Builder(this)
                .setTitle(R.string.save_order)
                .setView(view)
                .setPositiveButton(R.string.validate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveOrder(edtName.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void saveOrder(String orderName) {
        O4FDatabase db = new O4FDatabase(this);
        db.openConnection();
        // Writes the whole current order under this name and the login id read in onCreate.
        db.registerOrder(orderName, mLoginId, mApp.getCurrentOrder());
        db.closeConnection();
        mApp.setCurrentSavedOrderName(orderName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_drink:
                showDrinkChoice();
                break;
            case R.id.btn_cadenas:
                switchCadenas();
                break;
            case R.id.btn_save_order:
                showSaveDialog();
                break;
            case R.id.btn_saved_orders:
                // Started for result so that a chosen order comes back through onActivityResult.
                startForResult(new Intent(this, OrderListActivity.class), ORDER_LIST);
                break;
            default:
                break;
        }
    }
}
