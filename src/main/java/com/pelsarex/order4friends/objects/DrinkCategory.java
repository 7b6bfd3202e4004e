/*
 * Holds a category's name, numeric id and an int bitmap reference, each with a getter and setter;
 * nothing is initialised, so unset fields read as null or 0.
 */
package com.pelsarex.order4friends.objects;

public class DrinkCategory {
    private String mNom;
    private int mCatId;
    private int mBitmapRef;

    public String getNom() {
        return mNom;
    }

    public void setNom(final String nom) {
        mNom = nom;
    }

    public int getCatId() {
        return mCatId;
    }

    public void setCatId(final int catId) {
        mCatId = catId;
    }

    public int getBitmapRef() {
        return mBitmapRef;
    }

    public void setBitmapRef(final int bitmapRef) {mBitmapRef = bitmapRef;}

}
