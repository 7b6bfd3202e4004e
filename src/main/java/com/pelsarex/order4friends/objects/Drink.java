/*
 * Holds one drink: names in four languages plus a display name, its category, owner login, status,
 * local id, and the count and selection flag used while building an order. Apart from the plain
 * accessors, isDrinkInArrayList checks whether a candidate is already in a list by comparing its
 * login, four names and category, and toString prints those fields for logging.
 */
package com.pelsarex.order4friends.objects;

import android.util.Log;

import java.util.ArrayList;

public class Drink {
    private String mLoginId;
    private String mNomEn;
    private String mNomFr;
    private String mNomEs;
    private String mNomNl;
    private String mCat;
    private String mStatus;
    private int mId;
    private int mUsed;
    /**
     * Starts at 0; MyApplication sets it to 1 when the drink enters an order with stock true and
     * raises or lowers it from there.
     */
    private int mCount = 0;
    /**
     * Set by MyApplication.selectDrink and cleared when addSelectionToOrder moves the drink into
     * the order.
     */
    private boolean mSelected;
    /**
     * MyApplication fills this with the uppercased name for the device language and uses it as the
     * key when matching drinks in orders and selections.
     */
    private String mNom;
    /**
     * Optional; toString prints it only when it is non-null.
     */
    private String mSource;

    public Drink() {}

    public String getSource() {
        return mSource;
    }

    public void setSource(final String source) { mSource = source; }

    public String getNom() {
        return mNom;
    }

    public void setNom(final String nom) { mNom = nom; }

    public String getNomEn() {
        return mNomEn;
    }

    public void setNomEn(final String nom) {
        mNomEn = nom;
    }

    public String getNomEs() {
        return mNomEs;
    }

    public void setNomEs(final String nom) {
        mNomEs = nom;
    }

    public String getNomNl() {
        return mNomNl;
    }

    public void setNomNl(final String nom) {
        mNomNl = nom;
    }

    public String getNomFr() {
        return mNomFr;
    }

    public void setNomFr(final String nom) {
        mNomFr = nom;
    }

    public String getLoginId() {
        return mLoginId;
    }

    public void setLoginId(final String loginId) { mLoginId = loginId; }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(final String status) {
        mStatus = status;
    }

    public String getCategoryName() {
        return mCat;
    }

    public void setCategoryName(final String category) {
        mCat = category;
    }

    public int getUsed() {
        return mUsed;
    }

    public void setUsed(final int used) {
        mUsed = used;
    }

    public int getId() {
        return mId;
    }

    public void setId(final int id) {
        mId = id;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public boolean getSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    /**
     * Returns false only when the candidate's status is "ok" and no entry matches, an empty list
     * included. Any other status returns true.
     */
    public boolean isDrinkInArrayList(final Drink candidate, final ArrayList<Drink> drinkList) {

        boolean foundIt = true;

        // Reads only the candidate and the list; the fields of the object this is called on play
        // no part in the result.
        String nomEn = candidate.getNomEn();
        String nomFr = candidate.getNomFr();
        String nomEs = candidate.getNomEs();
        String nomNl = candidate.getNomNl();
        String category = candidate.getCategoryName();
        String login = candidate.getLoginId();

        // The candidate's status must be non-null, as equals is called on it.
        if (candidate.getStatus().equals("ok")) {
            foundIt = false;
            for (Drink drink : drinkList) {
                // A match needs all six fields equal; the display name, id, count and status are
                // not compared, so a drink loaded again with another id still matches.
                if (drink.getLoginId().equals(login) &&
                        drink.getNomEn().equals(nomEn) &&
                        drink.getNomFr().equals(nomFr) &&
                        drink.getNomEs().equals(nomEs) &&
                        drink.getNomNl().equals(nomNl) &&
                        drink.getCategoryName().equals(category)) {
                    foundIt = true;
                    break;
                }
            }
            if (!foundIt) {Log.d("O4F", "boisson pas trouvée dans la liste: " + candidate.getNomFr());}
        }

        return foundIt;
    }

    @Override
    public String toString() {

        // Example output: nom_en=Beer nom_fr=Bière nom_es=Cerveza nom_nl=Bier category=Beers
        // login_id=u1 local_id=3 current_status=ok, with any unset string printed as null.
        String output = "nom_en=" + getNomEn() + " nom_fr=" + getNomFr() + " nom_es=" + getNomEs() + " nom_nl=" + getNomNl() + " category=" + getCategoryName() + " login_id=" + getLoginId() + " local_id=" + getId() + " current_status=" + getStatus();
        if( getSource() != null) { output += " source=" + getSource(); }
        return output;
    }
}
