/*
 * Keeps the app's drinks and saved orders in a local SQLite database with two tables: drinks,
 * identified in practice by the pair login_id and local_id, and orders, holding one row per drink
 * of a named order per user. openConnection must be called before any other method, since every
 * query and update goes through the db field it sets, and closeConnection afterwards. Drinks that
 * do not come from the server get the next free local_id of their login on insert. Drinks saved
 * under 'local' can later be moved to a real login by swapLocalToLoginId or changeLoginOfDrink.
 * Each update and delete method runs in its own transaction, which rolls back when an SQLException
 * is caught.
 */
package com.pelsarex.order4friends.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.pelsarex.order4friends.objects.Drink;

import java.util.ArrayList;

public class O4FDatabase extends SQLiteOpenHelper {

    /**
     * Set only by openConnection; until then it is null, and every other method that uses it
     * throws NullPointerException.
     */
    private SQLiteDatabase db;
    private static String DB_NAME = "O4Fdb.db";

    public O4FDatabase(Context context) {
        // Version 2; an existing file with a lower version makes SQLiteOpenHelper call onUpgrade
        // before the database is handed out.
        super(context, DB_NAME, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when no database file exists yet, so it builds both tables in their current
        // shape; local_id has no uniqueness constraint, and keeping it distinct per login is left
        // to insertDrink and swapLocalToLoginId.
        Log.d("O4F","create db");
        db.execSQL("CREATE TABLE drinks(" +
                "name_en TEXT " +
                ", name_fr TEXT" +
                ", name_es TEXT" +
                ", name_nl TEXT" +
                ", category TEXT" +
                ", login_id TEXT" +
                ", local_id INTEGER" +
                ", current_status TEXT)");
        db.execSQL("CREATE TABLE orders(" +
                "order_name TEXT " +
                ", user_id TEXT" +
                ", drink_name TEXT" +
                ", drinkCount INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database built at version 1 has only the drinks table, so moving to version 2 creates
        // orders with the same columns onCreate uses.
        if (oldVersion < 2) {
            db.execSQL("CREATE TABLE orders(" +
                    "order_name TEXT " +
                    ", user_id TEXT" +
                    ", drink_name TEXT" +
                    ", drinkCount INTEGER)");
            Log.d("O4F", "O4FDatabase_upgraded");
        }
    }

    public void openConnection() {
        this.db = this.getWritableDatabase();
    }

    public void closeConnection() {
        this.db.close();
    }

    public long insertDrink(Drink drink) {
        ContentValues newDrink = new ContentValues();

        newDrink.put("name_en", drink.getNomEn());
        newDrink.put("name_fr", drink.getNomFr());
        newDrink.put("name_es", drink.getNomEs());
        newDrink.put("name_nl", drink.getNomNl());
        newDrink.put("category", drink.getCategoryName());
        newDrink.put("login_id", drink.getLoginId());
        newDrink.put("local_id", drink.getId());
        // Server drinks keep the id they came with and start as 'ok'; any other source gets the
        // login's highest local_id plus one and status 'new', e.g. a highest of 4 gives 5, and a
        // login with no drinks gives 1.
        if (drink.getSource().equals("server")) {
            newDrink.put("current_status", "ok");
        } else {
            int lastLocalId = getLocalDrinksLastIdByLoginId(drink.getLoginId());
            newDrink.put("local_id", lastLocalId + 1);
            newDrink.put("current_status", "new");
        }

        // SQLiteDatabase.insert returns the new row ID, or -1 when the insert fails.
        return this.db.insert("drinks"    //table name
                , null      //nullColumnHack
                , newDrink);   //ContentValues
    }

    public long checkIfDrinkExistLocally(Drink drink) {

        String[] columns = {"name_en"};
        String[] args = {drink.getNomEn(), drink.getNomFr(), drink.getNomEs(), drink.getNomNl(), drink.getCategoryName(), drink.getLoginId()};

        // Matches all four names and the category, under the drink's own login or 'local'; the
        // limit of 1 keeps at most one row, so the method returns 1 when a match exists and -1
        // otherwise.
        Cursor drinkExist = this.db.query("drinks", columns,
                "name_en=? AND name_fr=? AND name_es=? AND name_nl=? AND category=? AND (login_id=? OR login_id='local')", args, null, null, null, "1");

        long count = 0;

        if (drinkExist.getCount() == 0) {
            count = -1;
        } else {
            count = drinkExist.getCount();
        }
        drinkExist.close();

        return count;
    }

    private int getLocalDrinksLastIdByLoginId(String login_id) {
        int count = 0;
        // Sorting by local_id descending with limit 1 leaves only the highest value, so moveToLast
        // lands on that single row; a login with no drinks returns 0.
        final String MY_QUERY = "SELECT local_id FROM drinks WHERE login_id=? ORDER BY local_id DESC LIMIT 1";
        Cursor cursor = this.db.rawQuery(MY_QUERY, new String[]{String.valueOf(login_id)});

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToLast();

                count = cursor.getInt(0);
            }

            cursor.close();
        }
        return count;
    }

    public Cursor getDrinksInCategory(String loginId, int categoryList) {
        String category = "";
        // Values 0 to 5 map to the six category names; any other value leaves category empty, and
        // the query then returns every drink visible to the login with no category filter.
        switch (categoryList) {
            case 0:
                category = "soft";
                break;

            case 1:
                category = "beer";
                break;

            case 2:
                category = "wine";
                break;

            case 3:
                category = "hot";
                break;

            case 4:
                category = "alcohol";
                break;

            case 5:
                category = "cocktail";
                break;
        }
        String query;
        // Rows whose login_id is empty or 'local' are shown to every login, alongside the login's
        // own rows; the caller owns the returned cursor and must close it.
        if (category.equals(""))
            query = "SELECT * FROM drinks WHERE (login_id=? OR login_id='' OR login_id='local')";
        else
            query = "SELECT * FROM drinks WHERE (login_id=? OR login_id='' OR login_id='local') AND category='" + category + "'";

        return this.db.rawQuery(query, new String[]{String.valueOf(loginId)});
    }

    /**
     * Moves every drink stored under 'local' to the given login, its local_id shifted past the
     * login's highest, so that no two drinks of the login share one.
     */
    public void swapLocalToLoginId(String login_id) {
        // E.g. if the login's highest local_id is 5, a local drink with local_id 2 becomes 7; when
        // the login has no drinks, IFNULL yields 0 and the ids stay unchanged.
        final String MY_QUERY = "UPDATE drinks SET login_id=?, local_id=local_id+" +
                "(SELECT IFNULL(MAX(local_id), 0) FROM drinks WHERE login_id=?) WHERE login_id='local'";
        this.db.execSQL(MY_QUERY, new Object[]{String.valueOf(login_id), String.valueOf(login_id)});
    }

    public void changeStatusOfDrink(Drink drink){
        try {
            // The drink is found by login_id and local_id; local_id is bound as text, which SQLite
            // converts for the comparison because the column has INTEGER affinity.
            db.beginTransaction();
            String sqlUpdate = "UPDATE drinks SET current_status=? WHERE login_id = ? AND local_id = ?";
            SQLiteStatement stmt = db.compileStatement(sqlUpdate);
            stmt.clearBindings();

            stmt.bindString(1, drink.getStatus());
            stmt.bindString(2, drink.getLoginId());
            stmt.bindString(3, String.valueOf(drink.getId()));

            stmt.executeUpdateDelete();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // Failures are only logged, and the caller gets no signal; since
            // setTransactionSuccessful was skipped, endTransaction rolls the update back.
            Log.d("O4F-changeStatus exc:", "" + e);
        } finally {
            db.endTransaction();
        }
    }

    public void changeLoginOfDrink(Drink drink){
        try {
            db.beginTransaction();
            // Moves only a row still stored under 'local' with this local_id, to the login that
            // the Drink object now carries; unlike swapLocalToLoginId, its local_id is kept as is.
            String sqlUpdate = "UPDATE drinks SET login_id=? WHERE login_id = ? AND local_id = ?";
            SQLiteStatement stmt = db.compileStatement(sqlUpdate);
            stmt.clearBindings();

            stmt.bindString(1, drink.getLoginId());
            stmt.bindString(2, "local");
            stmt.bindString(3, String.valueOf(drink.getId()));

            stmt.executeUpdateDelete();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.d("O4F-changeLoginId exc:", "" + e);
        } finally {
            db.endTransaction();
        }
    }

    public void modifyDrink(Drink drink) {
        try {
            db.beginTransaction();
            // Rewrites the names, category and status of the row found by login_id and local_id;
            // those two key columns are left unchanged.
            String sqlUpdate = "UPDATE drinks SET name_en=?,name_fr=?,name_es=?,name_nl=?,category=?,current_status = ?" +
                    " WHERE login_id = ? AND local_id = ? ";
            SQLiteStatement stmt = db.compileStatement(sqlUpdate);
            stmt.clearBindings();

            stmt.bindString(1, drink.getNomEn());
            stmt.bindString(2, drink.getNomFr());
            stmt.bindString(3, drink.getNomEs());
            stmt.bindString(4, drink.getNomNl());
            stmt.bindString(5, drink.getCategoryName());
            stmt.bindString(6, drink.getStatus());
            stmt.bindString(7, drink.getLoginId());
            stmt.bindString(8, String.valueOf(drink.getId()));

            stmt.executeUpdateDelete();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            // If an SQLException was caught, setTransactionSuccessful was skipped, so this rolls
            // the update back without telling the caller.
            db.endTransaction();
        }
    }

    public void deleteDrink(Drink drink) {
        try {
            String login_id = drink.getLoginId();
            int local_id = drink.getId();
            db.beginTransaction();

            // Other rows keep their local_id, so deleting a login's highest one lets the next
            // insertDrink reuse that number.
            String sqlDelete = "DELETE FROM drinks WHERE login_id = ? AND local_id = ?";

            SQLiteStatement stmt = db.compileStatement(sqlDelete);
            stmt.clearBindings();

            stmt.bindString(1, login_id);
            stmt.bindString(2, String.valueOf(local_id));

            stmt.executeUpdateDelete();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }

    public int getCategoryId(int drinkId, String loginId) {

        // Inverse of the mapping in getDrinksInCategory: 0 to 5 for a known category, and -1 when
        // no row matches or the stored category is not one of the six.
        int cat_id = -1;
        String[] columns = {"category"};
        String[] selectArgs = {loginId, String.valueOf(drinkId)};
        Cursor drinkCategory = db.query("drinks", columns, "login_id = ? AND local_id = ?", selectArgs,
                null, null, null, "1");

        if (drinkCategory != null) {
            if (drinkCategory.getCount() > 0) {
                drinkCategory.moveToFirst();
                String category = drinkCategory.getString(0);

                switch (category) {
                    case "soft":
                        cat_id = 0;
                        break;

                    case "beer":
                        cat_id = 1;
                        break;

                    case "wine":
                        cat_id = 2;
                        break;

                    case "hot":
                        cat_id = 3;
                        break;

                    case "alcohol":
                        cat_id = 4;
                        break;

                    case "cocktail":
                        cat_id = 5;
                        break;
                }

            }
            drinkCategory.close();
        }

        return cat_id;
    }

    public void deleteOrder(String login_id, String order_name) {
        try {
            db.beginTransaction();

            // Removes every drink row of the named order for this user.
            String sqlDelete = "DELETE FROM orders WHERE order_name = ? AND user_id = ?";

            SQLiteStatement stmt = db.compileStatement(sqlDelete);
            stmt.clearBindings();

            stmt.bindString(1, order_name);
            stmt.bindString(2, login_id);

            stmt.executeUpdateDelete();

            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }

    public void registerOrder(String orderName, String userId, ArrayList<Drink> list) {

        String[] columns = {"order_name"};
        String[] selectArgs = {userId};
        // Only checks whether the user has any saved order at all; when one exists, the rows under
        // this orderName are deleted before reinsertion, so saving under an existing name replaces
        // its drinks instead of adding to them.
        Cursor orderExist = db.query("orders", columns, "user_id = ?", selectArgs,
                null, null, null, "1");

        if (orderExist != null) {
            if (orderExist.getCount() > 0) {
                orderExist.moveToFirst();
                Log.d("O4F-Database", orderExist.getString(0));
                try {
                    db.beginTransaction();

                    String sqlDelete = "DELETE FROM orders WHERE order_name = ? AND user_id = ?";

                    SQLiteStatement stmt = db.compileStatement(sqlDelete);
                    stmt.clearBindings();

                    stmt.bindString(1, orderName);
                    stmt.bindString(2, userId);

                    stmt.executeUpdateDelete();

                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                } finally {
                    db.endTransaction();
                }
            }
            orderExist.close();
        }

        // Each drink becomes one row holding its name and count; these inserts run outside the
        // transaction above, each as its own write.
        for (Drink drink : list) {
            ContentValues rowValue = new ContentValues();
            rowValue.put("order_name", orderName);
            rowValue.put("user_id", userId);
            rowValue.put("drink_name", drink.getNom());
            rowValue.put("drinkCount", drink.getCount());

            db.insert("orders", null, rowValue);
        }
    }

    public ArrayList<String> getOrders(String userId) {
        ArrayList<String> orderList = new ArrayList<>();
        String[] columns = {"order_name"};
        String[] selectArgs = {userId};
        Cursor orderExist = db.query("orders", columns, "user_id = ?", selectArgs,
                null, null, null, null);

        // Collects distinct order names in cursor order: the first row is added directly, and each
        // later row only when its name is not yet in the list, e.g. rows A, A, B give [A, B].
        if (orderExist != null) {
            if (orderExist.getCount() > 0) {
                orderExist.moveToFirst();
                orderList.add(orderExist.getString(0));
            }
            try {
                while (orderExist.moveToNext()) {
                    boolean addItem = false;
                    for (String item : orderList) {
                        if (item.equals(orderExist.getString(0)))
                            addItem = true;
                    }
                    if (!addItem)
                        orderList.add(orderExist.getString(0));
                }
            } finally {
                orderExist.close();
            }
        }
        return orderList;
    }

    public ArrayList<Drink> getDrinksFromSavedOrder(String userId, String orderName) {
        ArrayList<Drink> drinkList = new ArrayList<>();
        // A single string holding both column names, which SQL reads as two columns, so index 0 is
        // drink_name and index 1 is drinkCount.
        String[] columns = {"drink_name, drinkCount"};
        String[] selectArgs = {userId, orderName};
        Cursor orderedDrinks = db.query("orders", columns, "user_id = ? AND order_name = ?", selectArgs,
                null, null, null, null);

        if (orderedDrinks != null) {
            try {
                while (orderedDrinks.moveToNext()) {
                    // Only the name and the count are set on each rebuilt Drink.
                    Drink d = new Drink();
                    d.setNom(orderedDrinks.getString(0));
                    d.setCount(orderedDrinks.getInt(1));
                    drinkList.add(d);
                }
            } finally {
                orderedDrinks.close();
            }
        }
        return drinkList;
    }
}
