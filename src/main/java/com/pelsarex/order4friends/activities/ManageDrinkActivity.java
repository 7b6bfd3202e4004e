/*
 * Lists the locally stored drinks in a RecyclerView and narrows that list as the user types in an
 * upper-cased search field. Each text change asks MyApplication.getDrinkListFromLocal for the
 * matching drinks and installs a new DrinkListAdapter that also receives the login id. The search
 * text is kept across recreation under the "searchString" key. Coming back with request code 500
 * reloads the list with the last search string, and the toolbar arrow closes the screen.
 */
package com.pelsarex.order4friends.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.DrinkListAdapter;

import java.util.ArrayList;

public class ManageDrinkActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Kept as an Activity so the anonymous text watcher can reach getApplication() and hand the
	 * adapter a context.
	 */
	private Activity mContext;

	String mLoginId;
	ArrayList<Drink> mListDrinks = new ArrayList<>();
	RecyclerView recyclerView;
	TextView tvSearch;
	/**
	 * Last search text, upper-cased. It is reused when the list is reloaded in onActivityResult.
	 */
	String mSearchString;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mLoginId = ((MyApplication)getApplication()).getLoginId();
		mContext = this;
		setContentView(R.layout.activity_manage_drink);
		Toolbar tbManage = (Toolbar) findViewById(R.id.manage_toolbar);
		tbManage.setNavigationIcon(R.mipmap.left_arrow_24);
		tbManage.setNavigationOnClickListener(this);

		tvSearch = (TextView) findViewById(R.id.searchText);
		tvSearch.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		tvSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mSearchString = s.toString().toUpperCase();
				// Each change replaces both the list and the adapter, instead of filtering the
				// current adapter.
				mListDrinks = ((MyApplication)mContext.getApplication()).getDrinkListFromLocal(mSearchString);
				recyclerView.setAdapter(new DrinkListAdapter(mContext, mListDrinks, mLoginId));
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Assigned after the watcher is registered. That works because the watcher only fires on
		// later text changes.
		recyclerView = (RecyclerView) findViewById(R.id.mRV_drinks_in_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

		// First load uses an empty search string, before anything is typed.
		mListDrinks = ((MyApplication)getApplication()).getDrinkListFromLocal("");
		recyclerView.setAdapter(new DrinkListAdapter(mContext, mListDrinks, mLoginId));
		recyclerView.requestFocus();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		mSearchString = tvSearch.getText().toString().toUpperCase();
		savedInstanceState.putString("searchString", mSearchString);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		mSearchString = savedInstanceState.getString("searchString");
		// Setting the text fires the watcher, which reloads the list for the restored query, so no
		// explicit reload is needed here.
		tvSearch.setText(mSearchString);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Reload the list after returning from the modify screen
		if (requestCode == 500)
		{
			mListDrinks = ((MyApplication)getApplication()).getDrinkListFromLocal(mSearchString);
			recyclerView.setAdapter(new DrinkListAdapter(mContext, mListDrinks, mLoginId));
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the toolbar navigation arrow registers this listener, so any click here leaves the
		// screen.
		finish();
	}
}
