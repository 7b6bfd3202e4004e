/*
 * Shows saved order names as swipeable rows in a RecyclerView. Tapping a row's frame returns that
 * name to the hosting activity as a SAVED_ORDER result and finishes it. The delete button removes
 * the order from the orders table through O4FDatabase, then from the shown list. The list passed
 * in is held by reference, so those removals also change the caller's list.
 */
package com.pelsarex.order4friends.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.activities.OrderActivity;
import com.pelsarex.order4friends.objects.MyApplication;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.MyOrderListHolder> {

    private final ArrayList<String> list;
    private Activity mActivity;
    private Context mContext;

    public OrderListAdapter(Activity activity, Context context, ArrayList<String> arrayList) {
        mActivity = activity;
        mContext = context;
        list = arrayList;
    }

    @NonNull
    @Override
    public MyOrderListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_order_row, parent, false);
        return new MyOrderListHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyOrderListHolder holder, int position) {
        String orderName = list.get(position);
        holder.bind(orderName);
    }

    private void removeItem(int position) {
        // A second tap before the row is gone finds no position.
        if (position == RecyclerView.NO_POSITION) return;
        list.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward so that they match their new
        // positions.
        notifyItemRangeChanged(position, list.size());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //Main holder for row
    public class MyOrderListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private FrameLayout frmOrder;
        private ImageButton btnDelete;
        private SwipeRevealLayout srl;
        private TextView tvOrderName;
        private LinearLayout ll;
        private ImageView img;

        private MyOrderListHolder(View view){
            super(view);
            frmOrder = view.findViewById(R.id.frmOrder);
            frmOrder.setOnClickListener(this);

            btnDelete = view.findViewById(R.id.delete_order_btn);
            btnDelete.setOnClickListener(this);

            srl = view.findViewById(R.id.swipe_order_list);

            tvOrderName = view.findViewById(R.id.order_label);

            ll = view.findViewById(R.id.ll_list_order);
            ll.setOnClickListener(this);

            img = view.findViewById(R.id.img_order);
        }

        /**
         * Holders are reused across rows, so each bind restores visibility and unlocks dragging
         * rather than keeping the state left by the previous row.
         */
        private void bind(String orderName){
            tvOrderName.setText(orderName);
            ll.setVisibility(View.VISIBLE);
            srl.setDragLocked(false);
            img.setVisibility(View.VISIBLE);
        }

        private void deleteOrder(String orderName){
            // Deletes under the login held by the MyApplication instance, opening a fresh database
            // connection for this one call and closing it before the row leaves the list.
            MyApplication appContext = (MyApplication) mActivity.getApplication();
            String loginId = appContext.getLoginId();
            O4FDatabase dbHandler;

            dbHandler = new O4FDatabase(mContext);
            dbHandler.openConnection();
            dbHandler.deleteOrder(loginId, orderName);
            dbHandler.closeConnection();

            removeItem(getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            // Every tap first closes the swipe layout; a tap on the ll_list_order area matches
            // neither branch below, so closing is all it does.
            srl.close(true);

            // The name comes from the bound TextView, so it is the text that bind last set for
            // this holder.
            String orderName = tvOrderName.getText().toString();
            int id = v.getId();

            if(id == R.id.frmOrder){
                Intent intent = new Intent();
                intent.putExtra("Saved_order", orderName);
                mActivity.setResult(OrderActivity.SAVED_ORDER, intent);
                mActivity.finish();
            } else if(id == R.id.delete_order_btn) {
                deleteOrder(orderName);
            }
        }
    }
}
