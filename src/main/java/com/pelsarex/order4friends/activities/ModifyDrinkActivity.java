/*
 * Edits one locally stored drink: its name and one of six categories. onCreate reads the drink id,
 * name and owner login id from the intent extras and wires the views, then setScreen loads the
 * current category from O4FDatabase and marks it. Name edits and category taps both end in
 * checkData, which enables or disables the validate button. modifyDrink writes a Drink marked
 * "modified" back to the database and returns RESULT_OK to the caller. mCatId is shared by all
 * these steps and serves as the index into mCategoryNames.
 */
package com.pelsarex.order4friends.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;

import java.util.Locale;

public class ModifyDrinkActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Order matters: each position matches the category id used in setScreen and onClick, so
	 * mCatId 3 is stored as "hot" and 5 as "cocktail".
	 */
	String[] mCategoryNames = {"soft", "beer", "wine", "hot", "alcohol", "cocktail"};
	Activity mContext;
	/**
	 * Local row id of the drink. Together with mDrinkLoginId it identifies the drink when its
	 * category is read and when it is saved.
	 */
	int mLocalId;
	private String mDrinkLoginId;
	private String mLoginId;
	String mDrinkName = "";
	/**
	 * -1 means no category is chosen yet. It blocks the validate button in checkData.
	 */
	int mCatId = -1;

	Button btnValider;
	EditText edtName;
	ImageView ivSoft, ivBeer, ivWine, ivHot, ivAlc, ivCock;
	ImageView ivCheckSoft, ivCheckBeer, ivCheckWine, ivCheckHot, ivCheckAlc, ivCheckCock;
	RelativeLayout rlSoft, rlBeer, rlWine, rlHot, rlAlc, rlCock;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// All three values are read straight from the extras, so the launching screen must supply
		// "drinkId", "drinkName" and "drinkLoginId".
		Bundle extras = getIntent().getExtras();
		mLocalId = extras.getInt("drinkId");
		mDrinkName = extras.getString("drinkName");
		mDrinkLoginId = extras.getString("drinkLoginId");
		setContentView(R.layout.activity_modify_drink);
		Toolbar tbModDrink = (Toolbar) findViewById(R.id.modify_drink_toolbar);
		tbModDrink.setNavigationIcon(R.mipmap.left_arrow_24);
		tbModDrink.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
			}
		});
		edtName = (EditText) findViewById(R.id.et_mod_drink_name);
		// Re-checks the inputs on each change of the text, typed on any keyboard or set.
		edtName.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkData();
			}
			public void afterTextChanged(Editable s) {}
		});

		btnValider = (Button) findViewById(R.id.button_mod);
		btnValider.setOnClickListener(this);
		// Starts disabled until checkData sees both a name and a category.
		btnValider.setEnabled(false);

		rlSoft = (RelativeLayout) findViewById(R.id.rl_mod_soft);
		rlSoft.setOnClickListener(this);
		rlBeer = (RelativeLayout) findViewById(R.id.rl_mod_beer);
		rlBeer.setOnClickListener(this);
		rlWine = (RelativeLayout) findViewById(R.id.rl_mod_wine);
		rlWine.setOnClickListener(this);
		rlAlc = (RelativeLayout) findViewById(R.id.rl_mod_alcohol);
		rlAlc.setOnClickListener(this);
		rlCock = (RelativeLayout) findViewById(R.id.rl_mod_cocktail);
		rlCock.setOnClickListener(this);
		rlHot = (RelativeLayout) findViewById(R.id.rl_mod_hot);
		rlHot.setOnClickListener(this);

		ivCheckSoft = (ImageView) findViewById(R.id.iv_check_mod_soft);
		ivCheckBeer = (ImageView) findViewById(R.id.iv_check_mod_beer);
		ivCheckWine = (ImageView) findViewById(R.id.iv_check_mod_wine);
		ivCheckHot = (ImageView) findViewById(R.id.iv_check_mod_hot);
		ivCheckAlc = (ImageView) findViewById(R.id.iv_check_mod_alcohol);
		ivCheckCock = (ImageView) findViewById(R.id.iv_check_mod_cocktail);

		ivSoft = (ImageView) findViewById(R.id.iv_mod_soft);
		ivSoft.setOnClickListener(this);
		ivBeer = (ImageView) findViewById(R.id.iv_mod_beer);
		ivBeer.setOnClickListener(this);
		ivWine = (ImageView) findViewById(R.id.iv_mod_wine);
		ivWine.setOnClickListener(this);
		ivHot = (ImageView) findViewById(R.id.iv_mod_hot);
		ivHot.setOnClickListener(this);
		ivAlc = (ImageView) findViewById(R.id.iv_mod_alcohol);
		ivAlc.setOnClickListener(this);
		ivCock = (ImageView) findViewById(R.id.iv_mod_cocktail);
		ivCock.setOnClickListener(this);
		// Must be set before setScreen, which builds O4FDatabase from it. The toolbar listener
		// also reads it, but only when it is clicked.
		mContext = this;

		mLoginId = ((MyApplication)getApplication()).getLoginId();
		setScreen();
	}

	private void setScreen()
	{
		// The connection is opened just for this one category lookup and closed at once.
		O4FDatabase myDb = new O4FDatabase(mContext);
		myDb.openConnection();
		// Returns the stored category for this drink. A value outside 0–5 matches no case below,
		// so no category is marked and the button state depends only on the name.
		mCatId = myDb.getCategoryId(mLocalId, mDrinkLoginId);
		myDb.closeConnection();
		// setText fires the name watcher, so checkData already runs here with the mCatId just
		// read. Each case below calls it again after marking the tile.
		edtName.setText(mDrinkName);
		// Each case shows the one check mark and the green frame for the chosen category and sets
		// the other five to invisible and white. The id-to-tile mapping must match mCategoryNames
		// and the cases in onClick.
		switch (mCatId) {
			case 0:
				//Soft
				ivCheckSoft.setVisibility(View.VISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				checkData();
				break;
			case 1:
				//Beer
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.VISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				checkData();
				break;
			case 2:
				//Wine
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.VISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				checkData();
				break;
			case 3:
				//Hot
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.VISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				checkData();
				break;
			case 4:
				//Alcohol
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.VISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				checkData();
				break;
			case 5:
				//Cocktail
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.VISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				checkData();
				break;
		}
	}

	private void checkData()
	{
		// The name is upper-cased here, so the text the button is judged on matches the text that
		// modifyDrink saves.
		mDrinkName = edtName.getText().toString().toUpperCase();

		// Both conditions are needed to enable the button. For example, the name "TEA" with mCatId
		// 2 turns the button green and enabled.
		if (!mDrinkName.equals("") && mCatId > -1) {
			btnValider.setEnabled(true);
			btnValider.setBackgroundColor(getResources().getColor(R.color.holo_green_light));
		}
		// An empty name always disables the button. A non-empty name with mCatId still -1 matches
		// neither test, so the button keeps its previous state, which is the initial disabled one.
		if (mDrinkName.equals(""))
		{
			btnValider.setEnabled(false);
			btnValider.setBackgroundColor(getResources().getColor(R.color.darker_gray));
		}
	}

	/**
	 * Runs only from the validate button, which checkData enables only once mCatId is above -1, so
	 * the mCategoryNames lookup below gets a chosen category.
	 */
	private void modifyDrink()
	{
		mDrinkName = edtName.getText().toString().toUpperCase();
		// Only the language part of the device locale is used, for example "fr" from a French
		// locale.
		String locale = Locale.getDefault().getLanguage();
		Drink drink = new Drink();
		// All four language names are cleared first, so the saved drink carries the name in
		// exactly one language field.
		drink.setNomEn("");
		drink.setNomFr("");
		drink.setNomEs("");
		drink.setNomNl("");
		// For example, on a Spanish device "café" becomes "CAFÉ" in setNomEs only. Any language
		// other than fr, es or nl falls to the English field.
		switch (locale)
		{
			case "fr":
				drink.setNomFr(mDrinkName);
				break;
			case "es":
				drink.setNomEs(mDrinkName);
				break;
			case "nl":
				drink.setNomNl(mDrinkName);
				break;
			default:
				drink.setNomEn(mDrinkName);
		}
		// The generic name holds the same upper-cased text whatever the locale.
		drink.setNom(mDrinkName);
		// Maps the numeric category to its stored name, for example 1 gives "beer".
		drink.setCategoryName(mCategoryNames[mCatId]);
		// The original owner login id and local id are written back so the database update targets
		// the same drink row. The status "modified" tags it as changed.
		drink.setLoginId(mDrinkLoginId);
		drink.setId(mLocalId);
		drink.setStatus("modified");

		O4FDatabase myDb = new O4FDatabase(this);
		// Open a connection to the database. Close it at the end of the method.
		myDb.openConnection();
		myDb.modifyDrink(drink);
		// The result is set first: makeToast with true also calls finish(). The toast uses the
		// application context, so it stays visible after the activity closes.
		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK, returnIntent);
		makeToast(this.getApplicationContext().getString(R.string.modify_drink_ok), true);
		myDb.closeConnection();
		finish();
	}

	public void makeToast(CharSequence msg, boolean veryLong)
	{
		// Both branches show the same long toast. The flag only decides whether the activity also
		// finishes.
		if (veryLong) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v)
	{
		// The button, and each category by its icon or its rl_mod_* frame.
		switch (v.getId()) {
			// Reachable only once checkData has enabled the button.
			case R.id.button_mod:
				modifyDrink();
				break;
			case R.id.rl_mod_soft:
			case R.id.iv_mod_soft:
				// Each category case first sets mCatId to the matching index in mCategoryNames,
				// then draws the same marks and frames as the matching case in setScreen.
				mCatId = 0;
				ivCheckSoft.setVisibility(View.VISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				// Re-checks the button, so choosing a category after typing a name enables saving.
				checkData();
				break;
			case R.id.rl_mod_beer:
			case R.id.iv_mod_beer:
				mCatId = 1;
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.VISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				checkData();
				break;
			case R.id.rl_mod_wine:
			case R.id.iv_mod_wine:
				mCatId = 2;
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.VISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				checkData();
				break;
			case R.id.rl_mod_hot:
			case R.id.iv_mod_hot:
				mCatId = 3;
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.VISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				checkData();
				break;
			case R.id.rl_mod_alcohol:
			case R.id.iv_mod_alcohol:
				mCatId = 4;
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.VISIBLE);
				ivCheckCock.setVisibility(View.INVISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				checkData();
				break;
			case R.id.rl_mod_cocktail:
			case R.id.iv_mod_cocktail:
				mCatId = 5;
				ivCheckSoft.setVisibility(View.INVISIBLE);
				ivCheckBeer.setVisibility(View.INVISIBLE);
				ivCheckWine.setVisibility(View.INVISIBLE);
				ivCheckHot.setVisibility(View.INVISIBLE);
				ivCheckAlc.setVisibility(View.INVISIBLE);
				ivCheckCock.setVisibility(View.VISIBLE);
				rlSoft.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlBeer.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlWine.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlHot.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlAlc.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_white));
				rlCock.setBackground(getResources().getDrawable(R.drawable.rounded_rect_empty_green));
				checkData();
				break;
			// Any other view id, such as a check-mark image, does nothing because none of those
			// register this listener.
			default:
				break;
		}
	}
}
