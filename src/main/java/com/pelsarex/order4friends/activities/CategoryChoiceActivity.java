/*
 * Shows a three-column grid of six fixed drink categories, each with a localized name, an image
 * and an id from 0 to 5, and hands that list and the login id to CategoryAdapter. The "All" button
 * opens ChooseDrinkInCategoryActivity for a result under request code ORDER_SET. This screen
 * closes itself when that result comes back as RESULT_OK. The toolbar arrow and the button share
 * one click handler.
 */
package com.pelsarex.order4friends.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.DrinkCategory;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.CategoryAdapter;

import java.util.ArrayList;

public class CategoryChoiceActivity extends AppCompatActivity implements
        View.OnClickListener {
    RecyclerView recyclerView;
    Button btnAllCat;
    /**
     * Read once in onCreate from MyApplication, then passed to the adapter and sent as the
     * "LoginId" extra when "All" is pressed.
     */
    String mLoginId;
    Activity mContext;

    ArrayList<DrinkCategory> mListDrinkCats = new ArrayList<>();
    /**
     * Read when the activity object is built, and used only to decide whether a
     * transition-animation bundle goes with the launch.
     */
    int currentapiVersion = Build.VERSION.SDK_INT;
    /**
     * Request code that onActivityResult compares against, so it must be the same code that
     * onClick passes to startActivityForResult.
     */
    int ORDER_SET = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginId = ((MyApplication)getApplication()).getLoginId();
        mContext = CategoryChoiceActivity.this;
        setContentView(R.layout.activity_category_choice);

        Toolbar toolbar = (Toolbar) findViewById(R.id.category_toolbar);
        toolbar.setNavigationIcon(R.mipmap.left_arrow_24);
        // The listener is this activity, so the navigation view also arrives in onClick and falls
        // into its else branch.
        toolbar.setNavigationOnClickListener(this);

        btnAllCat = (Button)findViewById(R.id.btnAllCat);
        btnAllCat.setOnClickListener(this);

        /*Create the list of drink categories (bitmaps + names) and sets the category adapter for the recycler view*/
        recyclerView = (RecyclerView) findViewById(R.id.cat_recyclerview);
        // Three spans per row, so the six categories fill two full rows.
        GridLayoutManager layoutManager = new GridLayoutManager(getBaseContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // The list is filled before the adapter is built, and the adapter receives this same list
        // instance.
        setDrinkCatList();
        recyclerView.setAdapter(new CategoryAdapter(this, mLoginId, mListDrinkCats));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*If the user selected a drink to his order, the current activity finishes*/
        if (requestCode == ORDER_SET && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void setDrinkCatList() {
        // Clearing first keeps a second call from doubling the six entries.
        mListDrinkCats.clear();
        /*Rebuilds the drink categories list*/
        DrinkCategory dkCatSoft = new DrinkCategory();
        dkCatSoft.setNom(getApplicationContext().getString(R.string.cat_soft));
        dkCatSoft.setBitmapRef(R.drawable.soft);
        // The ids 0 to 5 match the switch cases that ChooseDrinkInCategoryActivity uses for its
        // button label. The order of the add calls sets the order in the grid.
        dkCatSoft.setCatId(0);
        mListDrinkCats.add(dkCatSoft);
        DrinkCategory dkCatBeer = new DrinkCategory();
        dkCatBeer.setNom(getApplicationContext().getString(R.string.cat_beer));
        dkCatBeer.setBitmapRef(R.drawable.beer);
        dkCatBeer.setCatId(1);
        mListDrinkCats.add(dkCatBeer);
        DrinkCategory dkCatWine = new DrinkCategory();
        dkCatWine.setNom(getResources().getString(R.string.cat_wine));
        dkCatWine.setBitmapRef(R.drawable.wine);
        dkCatWine.setCatId(2);
        mListDrinkCats.add(dkCatWine);
        DrinkCategory dkCatHot = new DrinkCategory();
        dkCatHot.setNom(getApplicationContext().getString(R.string.cat_hot));
        dkCatHot.setBitmapRef(R.drawable.hot_drink);
        dkCatHot.setCatId(3);
        mListDrinkCats.add(dkCatHot);
        DrinkCategory dkCatAlcohol = new DrinkCategory();
        dkCatAlcohol.setNom(getApplicationContext().getString(R.string.cat_alcohol));
        dkCatAlcohol.setBitmapRef(R.drawable.alcohol);
        dkCatAlcohol.setCatId(4);
        mListDrinkCats.add(dkCatAlcohol);
        DrinkCategory dkCatCocktail = new DrinkCategory();
        dkCatCocktail.setNom(getApplicationContext().getString(R.string.cat_cocktail));
        dkCatCocktail.setBitmapRef(R.drawable.cocktail);
        dkCatCocktail.setCatId(5);
        mListDrinkCats.add(dkCatCocktail);
    }

    /*When the user clicks on "All" button => switches to "choose drink in categories" activity with the -1 category id*/
    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAllCat) {
            Intent setOrderIntent = new Intent(this, ChooseDrinkInCategoryActivity.class);
            // -1 is read by the drink list as "all categories". The key must stay "Category id".
            setOrderIntent.putExtra("Category id", -1);
            setOrderIntent.putExtra("LoginId", mLoginId);
            // ActivityOptions.makeCustomAnimation needs API 16, so older devices start the same
            // activity without the animation bundle.
            if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                Bundle bndlAnimation =
                        ActivityOptions.makeCustomAnimation(this, R.anim.fade_in_left, R.anim.fade_out_right).toBundle();
                startActivityForResult(setOrderIntent, ORDER_SET, bndlAnimation);
            } else {
                startActivityForResult(setOrderIntent, ORDER_SET);
            }
        } else {
            // Only the arrow closes this screen; after "All", onActivityResult does.
            finish();
        }
    }
}
