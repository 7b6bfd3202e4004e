/*
 * Keeps app-wide drink ordering state in memory: the drinks loaded for the current login, the
 * names picked in a selection, and the current order with per-drink counts. getDrinkListFromLocal
 * reads rows for mLoginId from O4FDatabase into name-sorted Drink objects and stores them as
 * mListOfDrinks. selectDrink flags entries, addSelectionToOrder moves flagged drinks into
 * mCurrentOrder, the count methods adjust them, and saveOrderInPrefs writes name-to-count pairs to
 * Preferences. Drinks are matched by their getNom value throughout, so that name must be set, as
 * the loader does, before a drink reaches these methods.
 */
package com.pelsarex.order4friends.objects;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.util.Log;

import com.pelsarex.order4friends.utils.O4FDatabase;
import com.pelsarex.order4friends.utils.Preferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

public class MyApplication extends Application {

    protected Preferences settings;
    /**
     * Holds the same Drink objects as mListOfDrinks when filled through addSelectionToOrder, so a
     * count change is seen from both lists.
     */
    protected ArrayList<Drink> mCurrentOrder;
    protected ArrayList<Drink> mListOfDrinks;
    /**
     * Plain names, not Drink objects; selectDrink in "new" mode uses them to restore selection
     * flags after a reload.
     */
    protected ArrayList<String> mCurrentSelectionOfDrinks;
    String mLoginId;
    String mCurrentSavedOrderName;
    int mLoginMode;
    boolean mCadenasOpen;

    public MyApplication() {
        mCurrentOrder = new ArrayList<>();
        mListOfDrinks = new ArrayList<>();
        mCurrentSelectionOfDrinks = new ArrayList<>();
    }

    /**
     * Returns a new sorted list on each call, but its Drink objects are those held in the order,
     * so changing a count through it changes the order.
     */
    public ArrayList<Drink> getCurrentOrder() {
        return getDrinkListOrdered(mCurrentOrder);
    }

    public void clearCurrentOrder() {
        mCurrentOrder.clear();
    }

    /**
     * Insertion sort on the uppercased local name: each drink goes before the first sorted entry
     * whose name is greater, else at the end, so equal names keep their input order. The first
     * drink is seeded up front and skipped when its turn comes, since it never sorts below itself.
     * Example with names B, A, C: [B], then A goes to index 0 giving [A, B], then C is appended
     * giving [A, B, C]. An empty input gives an empty list, and the input list is left unchanged.
     */
    public ArrayList<Drink> getDrinkListOrdered(@NonNull final ArrayList<Drink> drinks) {
        ArrayList<Drink> sortedList = new ArrayList<>();
        boolean inserted;
        int position;
        String currentName, currentNameFromList;

        if (drinks.size() > 0) {
            Drink first = drinks.get(0);
            sortedList.add(first);

            for (Drink drink : drinks) {
                inserted = false;
                position = 0;
                currentName = getDrinkNameLocal(drink);
                for (Drink ordered : sortedList) {
                    currentNameFromList = getDrinkNameLocal(ordered);
                    if (currentName.compareTo(currentNameFromList) < 0) {
                        inserted = true;
                        position = sortedList.indexOf(ordered);
                        break;
                    }
                }
                if (inserted) sortedList.add(position, drink);
                else if (drink != first) sortedList.add(drink);
            }
        }
        return sortedList;
    }

    public void addDrinkToCurrentSelection(String drinkName) {
        mCurrentSelectionOfDrinks.add(drinkName);
    }

    /**
     * Removes every entry equal to the name, not just the first; the iterator's remove avoids the
     * ConcurrentModificationException a for-each loop would raise.
     */
    public void removeDrinkToCurrentSelection(String drinkName) {
        ListIterator<String>  selectionIterator = mCurrentSelectionOfDrinks.listIterator();
        while (selectionIterator.hasNext()) {
            String selected = selectionIterator.next();
            Log.d("O4F", selected);
            if (selected.equals(drinkName)) {
                selectionIterator.remove();
            }
        }
    }

    public void clearCurrentDrinkSelection() {
        mCurrentSelectionOfDrinks.clear();
    }

    public ArrayList<String> getCurrentSelectionOfDrinks() {
        return mCurrentSelectionOfDrinks;
    }

    /**
     * Uses the stored display name when non-empty, otherwise the name for the device language with
     * English as fallback. The result is uppercased, and a null name becomes an empty string so
     * sorting never compares against null. getNom must not be null, as equals is called on it.
     */
    private String getDrinkNameLocal(Drink drink) {
        String language = Locale.getDefault().getLanguage();
        String drinkName;
        if (!drink.getNom().equals("")) {
            drinkName = drink.getNom();
        } else{
            switch (language) {
                case "fr": drinkName = drink.getNomFr(); break;
                case "en": drinkName = drink.getNomEn(); break;
                case "es": drinkName = drink.getNomEs(); break;
                case "nl": drinkName = drink.getNomNl(); break;
                default: drinkName = drink.getNomEn();
            }
        }
        return drinkName != null ? drinkName.toUpperCase() : "";
    }

    /**
     * A drink already present by name only gets its count raised when stock is true. A new drink
     * is added as the same object, not a copy, with its count reset to 1 when stock is true and
     * left as it was otherwise.
     */
    public void addDrinkToCurrentOrder(@NonNull Drink drink, boolean stock) {
        boolean isItThere = false;
        if (mCurrentOrder != null) {
            // Si la boisson est déjà dans le panier, c'est qu'on l'a demandé en double
            // Maj. de la quantité demandée
            for (Drink d : mCurrentOrder) {
                if (d.getNom().equals(drink.getNom())) {
                    if (stock) d.setCount(d.getCount() + 1);
                    isItThere = true;
                    break;
                }
            }
        }
        if (!isItThere) {
            if (stock) drink.setCount(1);
            mCurrentOrder.add(drink);
        }
    }

    public void removeDrinkFromCurrentOrder(@NonNull String drinkName) {

        String currentDrinkName;
        for (Drink d : mCurrentOrder) {
            currentDrinkName = d.getNom();
            if (currentDrinkName.equals(drinkName)) {
                // The break is needed: removing from the list inside a for-each and then
                // continuing would throw ConcurrentModificationException.
                mCurrentOrder.remove(d);
                break;
            }
        }
    }

    public void selectDrink(Drink drink, boolean selected, String mode) {
        // "new" reloads the list, replacing mListOfDrinks; the current selection is flagged again.
        if (mode.equals("new")) {
            getDrinkListFromLocal("");
            for (Drink d : mListOfDrinks) d.setSelected(mCurrentSelectionOfDrinks.contains(d.getNom()));
        }
        if (mListOfDrinks != null) {
            for (Drink d : mListOfDrinks) {
                // Only the first drink with the same name is flagged.
                if (d.getNom().equals(drink.getNom())) {
                    d.setSelected(selected);
                    break;
                }
            }
        }
    }

    public void addCountToDrinkId(String drinkName) {
        if (mCurrentOrder != null) {
            for (Drink d : mCurrentOrder) {
                if (d.getNom().equals(drinkName)) {
                    d.setCount(d.getCount() + 1);
                    break;
                }
            }
        }
    }

    /**
     * Nothing stops the count at zero, and the drink stays in the order whatever its count; only
     * removeDrinkFromCurrentOrder takes it out.
     */
    public void subtractCountToDrinkId(String drinkName) {
        if (mCurrentOrder != null) {
            for (Drink d : mCurrentOrder) {
                if (d.getNom().equals(drinkName)) {
                    d.setCount(d.getCount() - 1);
                    break;
                }
            }
        }
    }

    public String getLoginId() {
        return mLoginId;
    }

    public void setLoginId(final String loginId) {mLoginId = loginId; }

    public String getCurrentSavedOrderName() {
        return mCurrentSavedOrderName;
    }

    public void setCurrentSavedOrderName(final String orderName) {
        mCurrentSavedOrderName = orderName;
    }

    public int getLoginMode() {
        return mLoginMode;
    }

    public void setLoginMode(final int mode) {mLoginMode = mode;}

    public boolean isCadenasOpen() { return mCadenasOpen; }

    public void setCadenasOpen(final boolean open) { mCadenasOpen = open; }


    /**
     * mLoginId must be set first, as it is passed to the query.
     */
    public ArrayList<Drink> getDrinkListFromLocal(String filter) {

        ArrayList<Drink> outputList = new ArrayList<>();

        String language = Locale.getDefault().getLanguage();
        String nom;
        int nomQueryIndex;
        // Cursor columns 0 to 3 hold the English, French, Spanish and Dutch names, so this picks
        // the column for the device language, English otherwise.
        switch (language) {
            case "en": nomQueryIndex = 0; break;
            case "fr": nomQueryIndex = 1; break;
            case "es": nomQueryIndex = 2; break;
            case "nl": nomQueryIndex = 3; break;
            default: nomQueryIndex = 0;
        }

        O4FDatabase database = new O4FDatabase(getBaseContext());

        database.openConnection();
        Cursor cursor = database.getDrinksInCategory(mLoginId, -1);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                nom = cursor.getString(nomQueryIndex).toUpperCase();
                // In a do-while, continue jumps to the moveToNext condition, so a row with no name
                // in this language is skipped without stalling the loop.
                if (nom.equals("")) continue;
                // An empty filter keeps every row. Otherwise the filter is matched
                // case-sensitively against the uppercased name, so a lowercase filter such as
                // "cola" does not match "COLA".
                if (filter.equals("")) {
                    Drink drink = new Drink();
                    drink.setNom(nom);
                    drink.setNomEn(cursor.getString(0));
                    drink.setNomFr(cursor.getString(1));
                    drink.setNomEs(cursor.getString(2));
                    drink.setNomNl(cursor.getString(3));
                    drink.setCategoryName(cursor.getString(4));
                    drink.setLoginId(cursor.getString(5));
                    drink.setId(cursor.getInt(6));
                    // Column 7 is the row status; deleted rows are left out, and the status is not
                    // stored on the Drink.
                    if(!cursor.getString(7).equals("deleted")) {
                        outputList.add(drink);
                    }
                } else if (nom.contains(filter)) {
                    Drink drink = new Drink();
                    drink.setNom(nom);
                    drink.setNomEn(cursor.getString(0));
                    drink.setNomFr(cursor.getString(1));
                    drink.setNomEs(cursor.getString(2));
                    drink.setNomNl(cursor.getString(3));
                    drink.setCategoryName(cursor.getString(4));
                    drink.setLoginId(cursor.getString(5));
                    drink.setId(cursor.getInt(6));
                    if(!cursor.getString(7).equals("deleted")) {
                        outputList.add(drink);
                    }
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        database.closeConnection();
        // Replaces mListOfDrinks, so selection flags set on the old objects are lost; selectDrink
        // in "new" mode reapplies them from the name list.
        mListOfDrinks = getDrinkListOrdered(outputList);
        return mListOfDrinks;
    }

    /**
     * Each flagged drink is unflagged and added with stock true, so it starts at count 1 or raises
     * the count of a same-named drink already in the order.
     */
    public void addSelectionToOrder() {

        for (Drink drink : mListOfDrinks) {
            if (drink.getSelected()) {
                drink.setSelected(false);
                addDrinkToCurrentOrder(drink, true);
            }
        }
    }

    /**
     * Returns true only if the database file opens read-only. An SQLiteException, such as one for
     * a missing file, is swallowed and yields false, and a handle that did open is closed right
     * away.
     */
    public boolean checkO4Fdb() {
        SQLiteDatabase checkDB = null;
        try {
            File dbFile = getDatabasePath("O4Fdb.db");
            checkDB = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
        }
        if(checkDB != null) { checkDB.close(); }
        return checkDB != null;
    }

    /**
     * Drinks sharing a name collapse to one key holding the count of the last one. A new
     * Preferences is built on each call.
     */
    public void saveOrderInPrefs() {
        Map<String,Integer> composition = new HashMap<>();
        for (Drink drink : mCurrentOrder) {
            composition.put(drink.getNom(), drink.getCount());
        }
        settings = new Preferences(this.getApplicationContext());
        settings.saveMap(composition);
    }
}
