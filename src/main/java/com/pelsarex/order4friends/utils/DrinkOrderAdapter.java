/*
 * Shows the drinks of the current order, each with a count, and lets the user raise or lower the
 * counts when the application's lock state allows it. Each holder reads the lock state once, when
 * it is created. When the lock is open, the frame and the minus button get listeners and swiping
 * is allowed; when it is closed, rows only display. Taps pass the drink name to MyApplication,
 * which holds the order, and every change is followed by saveOrderInPrefs. A minus tap at zero
 * removes the drink from the order and its row from the list.
 */
package com.pelsarex.order4friends.utils;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;

import java.util.List;

public class DrinkOrderAdapter extends RecyclerView.Adapter<DrinkOrderAdapter.MyDrinkOrderHolder> {
    private final List<Drink> list;
    private final Activity mContext;


    public DrinkOrderAdapter(Activity context, List<Drink> list) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {return list.size();}

    @NonNull
    @Override
    public MyDrinkOrderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.swipe_drink_row, parent, false);
        return new MyDrinkOrderHolder(mContext, view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyDrinkOrderHolder holder, int position) {
        Drink drink = list.get(position);
        holder.bind(drink);
    }

    public class MyDrinkOrderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Activity mContext;
        /**
         * Copied from MyApplication in the constructor, so a holder created before a change of
         * that state keeps the old value.
         */
        private boolean isCadenasOpen;
        private TextView tvDrinkName, tvDrinkCount, tvDrinkId;
        private FrameLayout frmDrink;
        private ImageButton btnMinus;
        private SwipeRevealLayout srl;

        private MyDrinkOrderHolder(Activity context, View view) {

            super(view);
            mContext = context;
            MyApplication app = (MyApplication) mContext.getApplication();
            isCadenasOpen = app.isCadenasOpen();

            srl = view.findViewById(R.id.swipe_layout);
            tvDrinkName = view.findViewById((R.id.tvDrinkName));
            tvDrinkCount = view.findViewById(R.id.tv_count_view);
            tvDrinkId = view.findViewById(R.id.tv_drink_id);
            frmDrink = view.findViewById(R.id.frmDrink);
            btnMinus = view.findViewById(R.id.minus_button);
            if (isCadenasOpen) {
                frmDrink.setOnClickListener(this);
                btnMinus.setOnClickListener(this);
            }
            // With the lock closed, the row cannot be swiped either.
            srl.setDragLocked(!isCadenasOpen);
        }

        private void bind(Drink drink) {
            tvDrinkName.setText(drink.getNom());
            tvDrinkCount.setText(String.valueOf(drink.getCount()));
            tvDrinkId.setText(String.valueOf(drink.getId()));
            // A recycled holder may show the other icon: trash at zero, minus above.
            btnMinus.setImageResource(drink.getCount() > 0 ? R.drawable.minus : R.drawable.trash_48);
        }


        @Override
        public void onClick(View view) {
            String s = tvDrinkName.getText().toString();

            // The count comes from the label set in bind, so the label must hold a plain integer.
            int val = Integer.parseInt(tvDrinkCount.getText().toString());
            int id = view.getId();
            // A frame tap adds one, so a label showing "2" becomes "3", and then the order is
            // saved.
            if (id == R.id.frmDrink) {
                val += 1;
                ((MyApplication) mContext.getApplication()).addCountToDrinkId(s);
                tvDrinkCount.setText(String.valueOf(val));
                // si on passe de 0 a 1 il faut changer l'icone du bouton
                if (val == 1) {
                    // The getDrawable overload that takes a theme exists only from Lollipop on;
                    // older versions use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        btnMinus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.minus, null));
                    }
                    else {
                        btnMinus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.minus));
                    }
                }
                ((MyApplication) mContext.getApplication()).saveOrderInPrefs();
            }
            else if (id == R.id.minus_button){
                // A minus tap on a count above zero lowers it, so a row at 1 drops to 0 and shows
                // the trash icon. A further tap at 0 takes the else branch and removes the drink.
                if (val > 0) {
                    val -= 1;
                    ((MyApplication) mContext.getApplication()).subtractCountToDrinkId(s);
                    tvDrinkCount.setText(String.valueOf(val));
                    // si on passe de 1 a 0 il faut changer l'icone du bouton
                    if (val == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            btnMinus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trash_48, null));
                        }
                        else {
                            btnMinus.setImageDrawable(mContext.getResources().getDrawable(R.drawable.trash_48));
                        }
                    }
                }
                else {
                    ((MyApplication) mContext.getApplication()).removeDrinkFromCurrentOrder(s);
                    // getAdapterPosition is read at tap time, so the item removed is the one this
                    // holder currently shows.
                    removeItem(getAdapterPosition());
                }
                ((MyApplication) mContext.getApplication()).saveOrderInPrefs();
            }

        }
    }

    /**
     * Removes the item only from the adapter's list and from the RecyclerView. The caller updates
     * the application's order before calling this.
     */
    private void removeItem(int position) {
            // A second tap before the row is gone finds no position.
            if (position == RecyclerView.NO_POSITION) return;
            list.remove(position);
            notifyItemRemoved(position);

    }
}
