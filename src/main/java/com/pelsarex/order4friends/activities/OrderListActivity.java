/*
 * Reads the user's saved order names from O4FDatabase once, when the screen is created, and hands
 * them to an OrderListAdapter, which handles the choice of a row. The toolbar arrow closes the
 * screen without a result.
 */
package com.pelsarex.order4friends.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.MyApplication;
import com.pelsarex.order4friends.utils.O4FDatabase;
import com.pelsarex.order4friends.utils.OrderListAdapter;

import java.util.ArrayList;

/**
 * Lists the user's saved orders. A chosen row goes back to the caller with result code 150.
 */
public class OrderListActivity extends AppCompatActivity implements View.OnClickListener {
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.order_list_toolbar);
        toolbar.setNavigationIcon(R.mipmap.left_arrow_24);
        toolbar.setNavigationOnClickListener(this);

        // Orders are listed for the login id kept in MyApplication, and the list is not read again
        // while the screen stays open.
        String loginId = ((MyApplication) getApplication()).getLoginId();
        O4FDatabase db = new O4FDatabase(this);
        db.openConnection();
        ArrayList<String> orders = db.getOrders(loginId);
        db.closeConnection();

        recyclerView = (RecyclerView) findViewById(R.id.order_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recyclerView.setAdapter(new OrderListAdapter(this, getApplicationContext(), orders));
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar navigation icon uses this listener.
        finish();
    }
}
