/*
 * Shows drink categories as tiles in a RecyclerView and opens the drink list of the category the
 * user taps. The adapter passes the hosting Activity and the login id to each holder it creates.
 * bind fills a tile from a DrinkCategory and writes the category id into a label. The holder's
 * click handler reads that id back from the label, so the label is the only place the holder keeps
 * its category. The chosen screen is started for a result from the hosting Activity, which gets
 * the outcome under request code 101.
 */
package com.pelsarex.order4friends.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarex.order4friends.R;
import com.pelsarex.order4friends.activities.ChooseDrinkInCategoryActivity;
import com.pelsarex.order4friends.objects.DrinkCategory;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyCategoryHolder> {
    private final List<DrinkCategory> list;
    private final Activity mContext;
    /**
     * Login id handed to every holder, which forwards it as the "LoginId" extra when a category is
     * opened.
     */
    private String mLoginId;

    public CategoryAdapter(Activity context, String loginId, List<DrinkCategory> list) {
        this.list = list;
        this.mContext = context;
        this.mLoginId = loginId;
    }

    @Override
    public int getItemCount() {return list.size();}


    @NonNull
    @Override
    public MyCategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_square, parent, false);
        return new MyCategoryHolder(mContext, mLoginId, view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyCategoryHolder holder, int position) {
        DrinkCategory drinkCat = list.get(position);
        holder.bind(drinkCat);
    }

    public class MyCategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvCatName;
        private TextView tvCatId;
        private ImageView imgCat;
        private final Activity mContext;
        private ConstraintLayout cat_layout;
        /**
         * Request code for the category screen: the hosting Activity's result handler sees 101
         * when that screen returns.
         */
        private int ORDER_SET = 101;
        /**
         * Read once per holder; onClick passes the custom fade animation bundle only from Jelly
         * Bean on and starts the screen without it on older versions.
         */
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        private String mLoginId;

        private MyCategoryHolder(Activity context, String loginId, View v) {

            super(v);

            mContext = context;
            mLoginId = loginId;
            tvCatName = v.findViewById(R.id.tv_cat_name);
            tvCatId = v.findViewById(R.id.tv_cat_id);
            imgCat = v.findViewById(R.id.img_cat);
            cat_layout = v.findViewById(R.id.cat_layout);

        }

        private void bind(DrinkCategory drinkCat){
            tvCatName.setText(drinkCat.getNom());
            tvCatId.setText(String.valueOf(drinkCat.getCatId()));
            imgCat.setImageResource(drinkCat.getBitmapRef());
            // The listener is set again on every bind. onClick checks the view id, so only taps on
            // the tile's layout start anything.
            cat_layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.cat_layout) {
                Intent intent = new Intent(mContext, ChooseDrinkInCategoryActivity.class);
                // The category id survives only as the label text set in bind, so it is parsed
                // back here. For a category with id 7, bind wrote "7" and this line yields 7
                // again.
                int catId = Integer.parseInt((String) tvCatId.getText());
                intent.putExtra("Category id",catId);
                intent.putExtra("LoginId", mLoginId);
                if(currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN){

                    Bundle bndlanimation =
                            ActivityOptions.makeCustomAnimation(mContext, R.anim.fade_in_left, R.anim.fade_out_right).toBundle();

                    mContext.startActivityForResult(intent, ORDER_SET, bndlanimation);
                }
                else{
                    mContext.startActivityForResult(intent, ORDER_SET);
                }
            }
        }
    }
}
