/*
 * Shows the saved drinks as swipeable rows with edit and delete buttons, plus a placeholder row
 * that cannot be swiped. bind stores each drink's id, name and login id in text views. onClick
 * reads all three back from those views before acting, so the views are the holder's only record
 * of its drink. Edit starts ModifyDrinkActivity for a result from the hosting Activity with
 * request code 500. Delete asks for confirmation, then updates the O4FDatabase and removes the row
 * from the adapter's list through removeItem.
 */
package com.pelsarex.order4friends.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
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
import com.pelsarex.order4friends.activities.ModifyDrinkActivity;
import com.pelsarex.order4friends.objects.Drink;

import java.util.List;

public class DrinkListAdapter extends RecyclerView.Adapter<DrinkListAdapter.MyDrinkListHolder> {
    private final List<Drink> list;
    private final Activity mContext;
    /**
     * Read once when the adapter is built; compared with Jelly Bean before the fade animation
     * bundle is passed when edit opens a screen.
     */
    private final int currentapiVersion = android.os.Build.VERSION.SDK_INT;


    public DrinkListAdapter(Activity context, List<Drink> list, String login) {
        mContext = context;
        this.list = list;
    }

    @Override
    public int getItemCount() {return list.size();}


    @NonNull
    @Override
    public MyDrinkListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.swipe_drink_list_row, parent, false);
        return new MyDrinkListHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyDrinkListHolder holder, int position) {
        Drink drink = list.get(position);
        holder.bind(drink);
    }

    /**
     * Holds one row: a SwipeRevealLayout with edit and delete buttons around the drink's frame.
     * The frame, the edit button and the delete button all share this listener, and onClick tells
     * them apart by view id.
     */
    public class MyDrinkListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvDrinkName, tvDrinkId, tvDrinkLoginId;
        private FrameLayout frmDrink;
        private ImageButton btnEdit, btnDelete;
        private SwipeRevealLayout srl;
        private LinearLayout ll_list;
        private ImageView img;

        private MyDrinkListHolder(View v) {

            super(v);

            tvDrinkName = v.findViewById((R.id.tvDrinkName));
            tvDrinkId = v.findViewById(R.id.tv_drink_id);
            tvDrinkLoginId = v.findViewById(R.id.tv_drink_login_id);

            frmDrink = v.findViewById(R.id.frmDrink);
            frmDrink.setOnClickListener(this);

            btnEdit = v.findViewById(R.id.edit_button_list);
            btnEdit.setOnClickListener(this);

            srl = v.findViewById(R.id.swipe_layout_list);

            btnDelete = v.findViewById(R.id.delete_button_list);
            btnDelete.setOnClickListener(this);

            ll_list = v.findViewById(R.id.ll_list);
            img = v.findViewById(R.id.imageView7);


        }

        private void bind(Drink drink) {
            tvDrinkName.setText(drink.getNom());
            tvDrinkId.setText(String.valueOf(drink.getId()));
            tvDrinkLoginId.setText(drink.getLoginId());

            // An empty login id marks the placeholder row. It gets a pale background, its list
            // panel and image are hidden, and its swipe is locked. Every other row sets all four
            // back, which a recycled holder needs after it has shown the placeholder.
            if (drink.getLoginId().equals("")) {    // si c'est un drink vide
                // I make the background of the <add new drink> to stand out
                        frmDrink.setBackgroundColor(mContext.getResources().getColor(R.color.color_pale_gray));
                        ll_list.setVisibility(View.GONE);
                        srl.setDragLocked(true);
                        img.setVisibility(View.GONE);
                    }
                    else {
                frmDrink.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
                ll_list.setVisibility(View.VISIBLE);
                srl.setDragLocked(false);
                img.setVisibility(View.VISIBLE);
            }

        }


        /**
         * Builds a Yes/No dialog whose message is the supprimer string followed by the drink name.
         * Only Yes changes anything; No just closes the dialog.
         */
        private void deleteDrink(final String drinkName, final int drinkId, final Context context, final String drinkLoginId) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            String mess = mContext.getResources().getString(R.string.supprimer) + " " + drinkName;
            alertDialog.setMessage(mess);

            alertDialog.setPositiveButton(mContext.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                                // The database connection is opened and closed inside the Yes
                                // handler, so no connection is held while the dialog waits for an
                                // answer.
                                O4FDatabase database = new O4FDatabase(context);
                                database.openConnection();
                                Drink drink = new Drink();
                                // A drink with login id "local" is deleted from the database. Any
                                // other drink is kept and its status is set to "deleted" through
                                // changeStatusOfDrink. In both cases the Drink passed to the
                                // database carries only its id and login id, plus the status in
                                // the second case.
                                if (drinkLoginId.equals("local")){
                                    drink.setId(drinkId);
                                    drink.setLoginId(drinkLoginId);
                                    database.deleteDrink(drink);
                                }else{
                                    drink.setStatus("deleted");
                                    drink.setId(drinkId);
                                    drink.setLoginId(drinkLoginId);
                                    database.changeStatusOfDrink(drink);
                                }

                                database.closeConnection();
                                // The position is read when Yes is pressed, not when the dialog
                                // opens, so it reflects list changes made in between. RecyclerView
                                // returns NO_POSITION when the holder is no longer bound to an
                                // item: the drink is then deleted but no row is removed.
                                int pos = getAdapterPosition();
                                if (pos != RecyclerView.NO_POSITION) removeItem(pos);
                        }
                    });

                    alertDialog.setNegativeButton(mContext.getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                final AlertDialog dialog = alertDialog.create();
                dialog.show();
            }

        @Override
        public void onClick(View view) {
            // All three values are parsed on every click, including a plain frame tap, from the
            // labels filled in bind.
            int drinkId = Integer.parseInt(tvDrinkId.getText().toString());
            String drinkName = tvDrinkName.getText().toString();
            String drinkLoginId = tvDrinkLoginId.getText().toString();
            int id = view.getId();
            // A tap on the frame only closes an open swipe panel.
            if (id == R.id.frmDrink) {
                srl.close(true);
            }
            else if (id == R.id.edit_button_list){
                // The panel is closed before leaving, so the row is shown closed when the user
                // comes back.
                srl.close(true);
                Intent intent = new Intent(mContext, ModifyDrinkActivity.class);
                Bundle b = new Bundle();
                b.putString("drinkLoginId", drinkLoginId);
                b.putInt("drinkId", drinkId);
                b.putString("drinkName", drinkName);
                intent.putExtras(b);
                if(currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN){
                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(mContext, R.anim.fade_in_left, R.anim.fade_out_right).toBundle();
                    // Request code 500 identifies this edit in the hosting Activity's result
                    // handler.
                    mContext.startActivityForResult(intent, 500, bndlanimation);
                }
                else{
                    mContext.startActivityForResult(intent, 500);
                }

            }
            else if (id == R.id.delete_button_list){

                // This only shows the dialog. The database change and the row removal happen later
                // in its Yes handler, so the panel closes before the user answers.
                deleteDrink(drinkName, drinkId, mContext,drinkLoginId);
                srl.close(true);
            }
        }


    }

    /**
     * Removes the item from the list given to the constructor and tells the RecyclerView.
     * notifyItemRangeChanged rebinds the rows from the removed position onward, so their holders
     * pick up the shifted items. For example, removing position 2 of five rows leaves four rows,
     * and rebinding starts at position 2.
     */
    private void removeItem(final int position)
    {
        list.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, list.size());
    }

}
