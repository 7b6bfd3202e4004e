/*
 * Lists the drinks of one category and records which ones the user picks, keeping the selection
 * held by MyApplication in step with the rows. In single-choice mode a tap adds the drink straight
 * to the current order and closes the screen with RESULT_OK. In multiple-choice mode a tap toggles
 * the row, updating both the row's check icon and the application's selection. Each row stores its
 * selected state as the text "0" or "1" in a label, and onClick parses that label to decide which
 * way to toggle. bind and onClick must therefore keep the label in step with the icon.
 */
package com.pelsarex.order4friends.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.objects.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class DrinkCatListAdapter extends RecyclerView.Adapter<DrinkCatListAdapter.MyDrinkCatHolder> {
    private final List<Drink> list;
    /**
     * Drink names taken from the application's current selection when the adapter is built. bind
     * compares each row's name against this list.
     */
    private ArrayList<String> mSelectedDrinks;
    private final Activity mContext;
    /**
     * When false, one tap picks a drink and finishes the screen; when true, taps toggle rows on
     * and off.
     */
    private boolean mMultipleChoice;

    public DrinkCatListAdapter(Activity context, List<Drink> list, boolean choice) {
        this.list = list;
        mContext = context;
        mMultipleChoice = choice;
        MyApplication app = (MyApplication) mContext.getApplication();
        mSelectedDrinks = app.getCurrentSelectionOfDrinks();
    }

    @Override
    public int getItemCount() {return list.size();}

    @NonNull
    @Override
    public MyDrinkCatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drink_cat_row, parent, false);
        return new MyDrinkCatHolder(mContext, view, mMultipleChoice);
    }

    public class MyDrinkCatHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final Activity mContext;
        private TextView textView;
        private TextView tvSelected;
        private ImageView selectDrinkBtn;
        private boolean mMultipleChoice;
        private LinearLayout llDrink;


        private MyDrinkCatHolder(Activity act, View v, boolean choice) {

            super(v);
            mContext = act;
            mMultipleChoice = choice;
            llDrink = v.findViewById(R.id.ll_drink_in_cat);
            llDrink.setOnClickListener(this);

            textView = v.findViewById((R.id.tvDrinkName));
            tvSelected = v.findViewById(R.id.tv_selected);
            // New rows start unselected, with the toggle text at "0" and the check icon hidden.
            tvSelected.setText("0");
            selectDrinkBtn= v.findViewById(R.id.add_drink_btn);
            selectDrinkBtn.setVisibility(View.GONE);
            ConstraintLayout cl = v.findViewById((R.id.cl_drink_cat));
            cl.setOnClickListener(this);
        }
        private void bind(Drink drink) {
            textView.setText(drink.getNom());
            // Matching is by drink name. The flag is set on the Drink object itself; a tap that
            // deselects the row clears it.
            for (String s: mSelectedDrinks){
                if (s.equals(drink.getNom())){  // true if drink was clicked and present in currentSelectionDrink
                    drink.setSelected(true);
                }
            }
            // A selected drink is added to the application's selection again and passed to
            // selectDrink with the tag "new". Taps in onClick pass an empty string as that tag
            // instead.
            if (drink.getSelected()){
                selectDrinkBtn.setVisibility(View.VISIBLE);
                tvSelected.setText("1");
                ((MyApplication) mContext.getApplication()).addDrinkToCurrentSelection(drink.getNom());
                ((MyApplication) mContext.getApplication()).selectDrink(drink, true, "new");
            } else {
                // A recycled holder may have shown a selected drink.
                selectDrinkBtn.setVisibility(View.GONE);
                tvSelected.setText("0");
            }
        }

        /**
         * Wraps the name in a fresh Drink, so only the name reaches the order. Finishing with
         * RESULT_OK returns control to the Activity that started this screen for a result.
         */
        private void addDrinkToOrder(String s){
            Drink drink = new Drink();
            drink.setNom(s);
            ((MyApplication) mContext.getApplication()).addDrinkToCurrentOrder(drink, true);
            Intent intent = new Intent();
            mContext.setResult(Activity.RESULT_OK, intent);
            mContext.finish();
        }


        @Override
        public void onClick(View view) {
            String s = textView.getText().toString();
            // The row layout and the constraint layout both use this holder as their listener, but
            // only taps whose id is the row layout do anything.
            int id = view.getId();
            if (id == R.id.ll_drink_in_cat) {
                if (!mMultipleChoice) {
                    addDrinkToOrder(s);
                }
                else if (Integer.parseInt(tvSelected.getText().toString()) == 1){

                    // Deselect: hide the icon, reset the label to "0", and clear the flag on the
                    // list item so that a later bind of this row does not show it as selected from
                    // the flag alone.
                    selectDrinkBtn.setVisibility(View.GONE);
                    tvSelected.setText("0");
                    list.get(getAdapterPosition()).setSelected(false);
                    Drink drink = new Drink();
                    drink.setNom(s);
                    ((MyApplication) mContext.getApplication()).removeDrinkToCurrentSelection(s);
                    ((MyApplication) mContext.getApplication()).selectDrink(drink, false, "");
                } else {
                    // Select: the reverse of the branch above, except that the list item's flag is
                    // left unchanged. The row shows as selected through its label and icon only.
                    selectDrinkBtn.setVisibility(View.VISIBLE);
                    tvSelected.setText("1");
                    Drink drink = new Drink();
                    drink.setNom(s);
                    ((MyApplication) mContext.getApplication()).addDrinkToCurrentSelection(s);
                    ((MyApplication) mContext.getApplication()).selectDrink(drink, true, "");

                }
            }

        }

    }



    @Override
    public void onBindViewHolder(@NonNull MyDrinkCatHolder holder, int position) {
        Drink drink = list.get(position);
        holder.bind(drink);
    }


}
