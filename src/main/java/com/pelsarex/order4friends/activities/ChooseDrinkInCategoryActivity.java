/*
 * Lists the drinks of one category, or of every category when the id is -1, for the current login.
 * The rows come from the local O4FDatabase in the device's language and are reordered through
 * MyApplication before DrinkCatListAdapter shows them. The category id comes from the "Category
 * id" extra. An optional "new_drink" extra names a drink to show already selected. When the
 * multiple-choice preference is on, a plus menu item adds the selection to the order through
 * MyApplication. The new-drink button opens AddNewDrinkActivity and closes this screen.
 */
package com.pelsarex.order4friends.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.DrinkCatListAdapter;
import com.pelsarex.order4friends.utils.O4FDatabase;
import com.pelsarex.order4friends.utils.Preferences;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseDrinkInCategoryActivity extends AppCompatActivity implements
        View.OnClickListener {
    ArrayList<Drink> mListDrinks = new ArrayList<>();
    int mCatId;
    int currentapiVersion = Build.VERSION.SDK_INT;
    /**
     * Request code for AddNewDrinkActivity; this activity has no onActivityResult and finishes
     * right after the launch.
     */
    int NEW_DRINK = 105;
    Button btn_new_drink;
    String mLoginId;
    /**
     * onCreate overwrites this with getStringExtra, which returns null when the extra is absent.
     * onOptionsItemSelected branches on that null.
     */
    String mNewDrinkName = "";
    private Activity mContext;
    protected Preferences settings;
    boolean mMultipleChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginId = ((MyApplication)getApplication()).getLoginId();
        /*Defines the drink category of the current activity*/
        mCatId = getIntent().getExtras().getInt("Category id");
        mNewDrinkName = getIntent().getStringExtra("new_drink");
        mContext = ChooseDrinkInCategoryActivity.this;
        settings = new Preferences(getApplicationContext());
        // Read in onCreate, before the framework calls onCreateOptionsMenu, which depends on it
        // along with the adapter.
        mMultipleChoice = settings.getMultipleChoice();
        setContentView(R.layout.activity_choose_drink_in_category);

        Toolbar toolbar = (Toolbar) findViewById(R.id.choose_drink_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.left_arrow_24);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.finish();
            }
        });
        btn_new_drink = (Button)findViewById(R.id.btn_new_drink);
        btn_new_drink.setOnClickListener(this);
        // The cases match the ids set in CategoryChoiceActivity. Any other id keeps the button's
        // text from the layout.
        switch (mCatId) {
            case -1:
                btn_new_drink.setText( getResources().getString(R.string.btn_new_all));
                break;
            case 0:
                btn_new_drink.setText(getResources().getString(R.string.btn_new_soft));
                break;
            case 1:
                btn_new_drink.setText(getResources().getString(R.string.btn_new_beer));
                break;
            case 2:
                btn_new_drink.setText(getResources().getString(R.string.btn_new_wine));
                break;
            case 3:
                btn_new_drink.setText(getResources().getString(R.string.btn_new_hot));
                break;
            case 4:
                btn_new_drink.setText(getResources().getString(R.string.btn_new_alcohol));
                break;
            case 5:
                btn_new_drink.setText(getResources().getString(R.string.btn_new_cocktail));
                break;
        }

        RecyclerView rV = (RecyclerView) findViewById(R.id.mRV_drinks_in_cat);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        rV.setLayoutManager(layoutManager);
        // Fills mListDrinks in place. The ordering call below then returns the list that the
        // adapter actually shows.
        getDrinkListFromLocalServer();

        mListDrinks = ((MyApplication)getApplication()).getDrinkListOrdered(mListDrinks);

        rV.setAdapter(new DrinkCatListAdapter(mContext, mListDrinks, mMultipleChoice));
    }

    /*Inflates the options menu*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        /*If multiple orders is selected, let the user confirm his selection with the plus item*/
        if (mMultipleChoice) getMenuInflater().inflate(R.menu.menu_plus, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*If the user clicks on the plus item => the selection is added to the order*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.plus_item:
                // With no "new_drink" extra, RESULT_OK is returned. CategoryChoiceActivity, which
                // launched this screen with ORDER_SET, finishes on that result as well.
                if (mNewDrinkName == null) {
                    ((MyApplication) mContext.getApplication()).addSelectionToOrder();
                    setResult(RESULT_OK, new Intent());
                } else {
                    ((MyApplication) mContext.getApplication()).addSelectionToOrder();
                    // With a "new_drink" extra, no result is set; OrderActivity is opened directly
                    // instead.
                    startActivity(new Intent(this, OrderActivity.class));
                }
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getDrinkListFromLocalServer() {
        if (mListDrinks != null) {
            /*Refreshes the drinks list*/
            mListDrinks.clear();
        }

        String language = Locale.getDefault().getLanguage();
        // The index picks the name column: 0 English, 1 French, 2 Spanish, 3 Dutch. Any other
        // language, for example "de", keeps 0 and shows English names.
        int languageIndex = 0;
        if (language.equals("fr")) {
            languageIndex = 1;
        } else if (language.equals("es")) {
            languageIndex = 2;
        } else if (language.equals("nl")) {
            languageIndex = 3;
        }
        O4FDatabase db = new O4FDatabase(mContext);
        db.openConnection();
        Cursor c = db.getDrinksInCategory(mLoginId, mCatId);
        if (c != null && (c.moveToFirst())) {
            do {
                // Rows with an empty name in the chosen language are skipped, so a drink shows
                // only in languages where it has a name.
                if (!c.getString(languageIndex).equals("")) {
                    // Column 7 is the status; a row marked "deleted" matches neither this branch
                    // nor the null branch below.
                    if (c.getString(7) != null && !c.getString(7).equals("deleted")) {
                        Drink d = new Drink();
                        d.setNom(c.getString(languageIndex));
                        d.setNomEn(c.getString(0));
                        d.setNomFr(c.getString(1));
                        d.setNomEs(c.getString(2));
                        d.setNomNl(c.getString(3));
                        d.setCategoryName(c.getString(4));
                        d.setLoginId(c.getString(5));
                        // Column 6 holds the id as text, so it must be numeric or parseInt throws
                        // NumberFormatException.
                        d.setId(Integer.parseInt(c.getString(6)));
                        d.setStatus(c.getString(7));
                        // The name match is exact and case-sensitive against the localized name,
                        // so the drink appears already ticked.
                        if (mNewDrinkName != null && c.getString(languageIndex).equals(mNewDrinkName)) {
                            d.setSelected(true);
                        }
                        mListDrinks.add(d);
                    } else if (c.getString(7) == null) {
                        // A drink with no status is listed too; a deleted one is left out.
                        Drink d = new Drink();
                        d.setNom(c.getString(languageIndex));
                        d.setNomEn(c.getString(0));
                        d.setNomFr(c.getString(1));
                        d.setNomEs(c.getString(2));
                        d.setNomNl(c.getString(3));
                        d.setCategoryName(c.getString(4));
                        d.setLoginId(c.getString(5));
                        d.setId(Integer.parseInt(c.getString(6)));
                        d.setStatus(c.getString(7));
                        if (mNewDrinkName != null && c.getString(languageIndex).equals(mNewDrinkName)) {
                            d.setSelected(true);
                        }
                        mListDrinks.add(d);
                    }
                }
            } while (c.moveToNext());
        }
        // The cursor is closed before the database connection, including the case where the query
        // found no rows.
        if (c != null) c.close();
        db.closeConnection();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_new_drink) {
            Intent intentNewDrink = new Intent(this, AddNewDrinkActivity.class);
            // This key is "catId", not the "Category id" key that this activity reads for itself.
            intentNewDrink.putExtra("catId", mCatId);
            if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Bundle bndlAnimation =
                        ActivityOptions.makeCustomAnimation(this, R.anim.fade_in_left, R.anim.fade_out_right).toBundle();
                startActivityForResult(intentNewDrink, NEW_DRINK, bndlAnimation);
            } else {
                startActivityForResult(intentNewDrink, NEW_DRINK);
            }
            // Finishing here removes this screen from the back stack, so the NEW_DRINK result has
            // no receiver in this activity.
            finish();
        }
    }
}
