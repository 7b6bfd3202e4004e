/*
 * Keeps a local drink database and a remote server in step, for one Activity and, optionally, one
 * login id, category and gif view. synchronize() checks connectivity, then takes one of two paths.
 * If no local database file exists, it requests a full copy from the server. Otherwise it reads
 * the user's local drinks, pushes each one marked "new", "modified" or "deleted" to the server
 * through a background HTTP task, and then fetches the server list. The server reply arrives
 * through a listener, and its four-character prefix chooses between inserting every server drink
 * locally and inserting only those missing from the local list. The fields jsonDrinks,
 * mListDrinksFromLocal and mListDrinksFromServer carry data between these steps, and the gif is
 * shown while work runs and hidden as steps finish.
 */
package com.pelsarex.order4friends.activities;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.pelsarex.order4friends.objects.Drink;
import com.pelsarex.order4friends.utils.O4FDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class Syncing {

    /**
     * Server reply with its four-character prefix removed. It is set in the response listener and
     * parsed by copyServerDBToLocalDB and getDrinksLists.
     */
    private String jsonDrinks;
    /**
     * Used as the Context for database connections, the connectivity service and the database file
     * path.
     */
    private Activity mContext;
    /**
     * Filled from jsonDrinks by getDrinksLists and cleared at the start of each parse.
     */
    private ArrayList<Drink> mListDrinksFromServer = new ArrayList<>();
    /**
     * Filled by readLocalDatabase and used both for the upload loop and for the comparison in
     * syncDatas.
     */
    private ArrayList<Drink> mListDrinksFromLocal = new ArrayList<>();
    /**
     * May be null, which showGif tolerates.
     */
    private GifImageView mGif;
    /**
     * Sent to the server as the second parameter of the drink read request.
     */
    private int mCatId;
    /**
     * Used for the local queries, as the login stored on newly added drinks, and as user_id in add
     * requests.
     */
    private String mLoginId;

    /**
     * Constructeur
     *
     * @param context contexte
     */
    Syncing(Activity context) {
        // With this constructor mLoginId stays null, mCatId stays 0 and mGif stays null, so
        // showGif has no effect.
        mContext = context;
    }

    /**
     * Constructeur
     *
     * @param context    contexte
     * @param login_id   login id de l'utilisateur
     * @param cat_id     numéro de la catégorie
     * @param gif la vue gif affichée pendant la synchronisation
     */
    Syncing(Activity context, String login_id, int cat_id, GifImageView gif) {
        mLoginId = login_id;
        mCatId = cat_id;
        mContext = context;
        mGif = gif;
    }

    /**
     * Affichage du message gif selon éventualité de synchronisation d'une base de données
     *
     * @param shown booléan
     */
    private void showGif(boolean shown) {
        // This null check lets Syncing run without any gif view attached.
        if (mGif != null) {
            if (shown)
                mGif.setVisibility(View.VISIBLE);
            else
                mGif.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Réservé à la synchronization des bases de données du serveur et de l'appareil
     */
    public void synchronize() {
        // Without Wi-Fi or mobile data the method does nothing, and the gif is never shown.
        if (isInternetOn()) {
            // "not" marks the normal path. It switches to "ini" when no local database file
            // exists, and that skips the upload loop below.
            String action_suitante = "not";
            showGif(true);

            //-- Va copier la base de données du serveur dans la base de données locale
            if (!doesDatabaseExist(mContext)) {
                action_suitante = "ini";
                // The request is asynchronous, so its reply is handled later by the listener set
                // in getDrinksFromServer.
                getDrinksFromServer(action_suitante);
                // At this point jsonDrinks holds whatever an earlier reply left, which is null on
                // a first run. In that case the method only opens and closes the database; the
                // later "ini-" reply calls it again with data.
                copyServerDBToLocalDB();
            }

            //-- Va envoyer au serveur les modifications des boissons locales
            if (action_suitante.equals("not")) {
                // Must run before the loop, since it refills mListDrinksFromLocal from the
                // database.
                readLocalDatabase();
                for (Drink drinker : mListDrinksFromLocal) {
                    // Drinks with an empty login id are skipped whatever their status.
                    if (!drinker.getLoginId().equals("")) {
                        // Any status outside the three cases, such as "ok", sends nothing.
                        switch (drinker.getStatus()) {
                            case "new":
                                // Each upload task hides the gif when it finishes, so the gif is
                                // shown again before every new upload.
                                showGif(true);
                                Log.d("O4F-synchronize", "login_id = " + drinker.getLoginId());
                                addDrink(drinker);
                                break;

                            case "modified":
                                showGif(true);
                                modifyDrink(drinker);
                                break;

                            case "deleted":
                                showGif(true);
                                deleteDrink(drinker);
                                break;
                        }
                    }
                }
                // AsyncTask.execute queues tasks on a serial executor, so this read is queued
                // behind the uploads started above.
                getDrinksFromServer("not");
            }
        }
    }

    /**
     * Ranger la réponse serveur sous forme d'une liste
     */
    private void getDrinksLists() {

        // The list is never null, because it is initialised at declaration; clearing it drops
        // drinks left from a previous reply.
        if (mListDrinksFromServer != null)
            mListDrinksFromServer.clear();

        // Transformation de la chaîne json reçue du server en une liste de boissons
        try {
            // A JSON error ends parsing but keeps the drinks parsed so far. For example, if the
            // third object lacks "nom_nl", the first two stay in the list and syncDatas still
            // runs.
            JSONArray arr = new JSONArray(jsonDrinks);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Drink drinker = new Drink();
                drinker.setNomEn(obj.getString("nom_en"));
                drinker.setNomFr(obj.getString("nom_fr"));
                drinker.setNomEs(obj.getString("nom_es"));
                drinker.setNomNl(obj.getString("nom_nl"));
                drinker.setCategoryName(obj.getString("categorie"));
                drinker.setLoginId(obj.getString("login_id"));
                drinker.setId(obj.getInt("local_id"));
                drinker.setStatus(obj.getString("status"));
                drinker.setSource("server");

                mListDrinksFromServer.add(drinker);
            }

        } catch (JSONException ignored) {
        }

        // Runs even when parsing failed, comparing whatever was collected.
        syncDatas();
    }

    /**
     * Fonction âme pour la synchronisation des données
     */
    private void syncDatas() {
//-- Comparaison des boissons et ajout dans la base de données locale si besoin
        Drink drinker = new Drink();
        // Each server drink that isDrinkInArrayList does not find in the local list is inserted
        // locally.
        for (Drink newDrinker : mListDrinksFromServer) {
            // This Drink instance exists only to call isDrinkInArrayList.
            if (!drinker.isDrinkInArrayList(newDrinker, mListDrinksFromLocal)) {
                //...--> ajout de la boisson dans la base de données local
                O4FDatabase db = new O4FDatabase(mContext);
                db.openConnection();
                db.insertDrink(newDrinker);
                db.closeConnection();
            }
        }
//-- Arret de l'affichage du message gif
        showGif(false);
    }

    /**
     * Copie la base de données du serveur dans la base de données  locales
     */
    private void copyServerDBToLocalDB() {
        // The connection is opened before the null check, so the early return has to close it.
        O4FDatabase db = new O4FDatabase(mContext);
        db.openConnection();

        // jsonDrinks is null until a server reply has been stored.
        if (jsonDrinks == null) {
            db.closeConnection();
            return;
        }

        // Transformation de la chaîne json reçue du server en une liste de boissons
        try {
            // A parse error stops the loop, but drinks already inserted remain and the connection
            // is still closed below.
            JSONArray arr = new JSONArray(jsonDrinks);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                Drink drinker = new Drink();
                drinker.setNomEn(obj.getString("nom_en"));
                drinker.setNomEs(obj.getString("nom_es"));
                drinker.setNomFr(obj.getString("nom_fr"));
                drinker.setNomNl(obj.getString("nom_nl"));
                drinker.setCategoryName(obj.getString("categorie"));
                drinker.setLoginId(obj.getString("login_id"));
                drinker.setId(obj.getInt("local_id"));
                drinker.setStatus(obj.getString("status"));
                drinker.setSource("server");

                // Inserts every server drink without comparing it to local rows, unlike syncDatas.
                db.insertDrink(drinker);
            }

        } catch (JSONException ignored) {
        }

        db.closeConnection();

//-- Arret de l'affichage du message gif
        showGif(false);
    }

    /**
     * Vérification qu'il existe une connexion internet
     *
     * @return boolean
     */
    private boolean isInternetOn() {
        // The active-network check alone is not enough; isNetworkConnect also requires the network
        // type to be Wi-Fi or mobile.
        ConnectivityManager connec = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ARE WE CONNECTED TO THE NET
        return connec.getActiveNetworkInfo() != null && isNetworkConnect(connec);
    }

    /**
     * Queries the active network again, so it returns false if the network disappeared between the
     * two calls.
     */
    private boolean isNetworkConnect(ConnectivityManager connec) {
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        if (networkInfo == null)
            return false;

        int networkType = networkInfo.getType();
        // Other network types, for example Ethernet, count as not connected.
        return networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Lecture de la base de données local et remplissage de la liste
     */
    private void readLocalDatabase() {
        // Clearing prevents local drinks from a previous sync from appearing twice.
        if (mListDrinksFromLocal != null)
            mListDrinksFromLocal.clear();

        O4FDatabase db = new O4FDatabase(mContext);
        db.openConnection();
        // Runs before the query so that the following read sees its changes.
        db.swapLocalToLoginId(mLoginId);

        Cursor drinkCursor = db.getDrinksInCategory(mLoginId, -1);

        // moveToFirst returns false on an empty cursor, which leaves the local list empty.
        if (drinkCursor != null && drinkCursor.moveToFirst()) {
            do {
                Drink drinker = new Drink();
                // Column indexes 0 to 7 are read in this order: nom_en, nom_fr, nom_es, nom_nl,
                // category, login_id, id, status.
                drinker.setNomEn(drinkCursor.getString(0));
                drinker.setNomFr(drinkCursor.getString(1));
                drinker.setNomEs(drinkCursor.getString(2));
                drinker.setNomNl(drinkCursor.getString(3));
                drinker.setCategoryName(drinkCursor.getString(4));
                drinker.setLoginId(drinkCursor.getString(5));
                // The id is read as text and parsed; non-numeric text throws
                // NumberFormatException.
                drinker.setId(Integer.parseInt(drinkCursor.getString(6)));
                drinker.setStatus(drinkCursor.getString(7));
                drinker.setSource("server");

                mListDrinksFromLocal.add(drinker);

            } while (drinkCursor.moveToNext());
        }
        if (drinkCursor != null) drinkCursor.close();

        db.closeConnection();
    }

    /**
     * Sends one new drink to the server as query parameters and returns the response body, or ""
     * if anything fails.
     */
    private class AddDrink extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            //-- id_local, nom_en, nom_fr, nom_es, nom_nl, categorie, login_id
            BufferedReader reader = null;
            // Stays "" if the URL, the connection or the read fails.
            String response = "";
            HttpURLConnection urlConnection;

            try {
//-- Enregistrement d'une nouvelle boisson via serveur.php
                String encoded_params = "&id=" + Uri.encode(params[0]) + "&nom_en=" + Uri.encode(params[1]) +
                        "&nom_fr=" + Uri.encode(params[2]) + "&nom_es=" + Uri.encode(params[3]) +
                        "&nom_nl=" + Uri.encode(params[4]) + "&category=" + Uri.encode(params[5]) +
                        "&login_id=" + Uri.encode(params[6]) + "&user_id=" + Uri.encode(mLoginId);
                // Uri.encode percent-escapes each value, so a name containing a space or "&" does
                // not split the query. Indexes 0 to 6 are id, nom_en, nom_fr, nom_es, nom_nl,
                // category and login_id, and user_id comes from mLoginId.
                URL url = new URL("http://www.o4f-server.example/O4F/serveur.php?register_new_drink=1" +
                        encoded_params);
                Log.d("O4F-AddDrink", url.toString());

                // No request is sent until getInputStream is called.
                urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    StringBuilder sb = new StringBuilder();

                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String line;
                    // readLine drops line breaks, so a multi-line body is joined without
                    // separators.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // reader is still null if getInputStream threw, so there is nothing to close.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // The outer catch covers URL construction and openConnection failures.
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the UI thread, which is why the gif view can be changed here.
            showGif(false);
            Log.d("O4F", "addToServer = " + result);
        }
    }

    /**
     * Ajout d'une boisson
     */
    private void addDrink(@NonNull Drink drinker) {
        // The "ok" status is saved locally before the upload is queued, so the next synchronize
        // does not send this drink again, whatever the server replies.
        drinker.setStatus("ok");
        O4FDatabase db = new O4FDatabase(mContext);
        db.openConnection();
        db.changeStatusOfDrink(drinker);
        // The drink's login id is replaced by mLoginId, both in the database and in parameters[6].
        drinker.setLoginId(mLoginId);
        db.changeLoginOfDrink(drinker);
        db.closeConnection();

        //-- Utilisation de la classe asynchrone AddDrink
        AddDrink taskAddDrink = new AddDrink();

        // The array order must match the indexes AddDrink reads when building its URL.
        String[] parameters = new String[7];
        parameters[0] = String.valueOf(drinker.getId());

        parameters[1] = drinker.getNomEn();
        parameters[2] = drinker.getNomFr();
        parameters[3] = drinker.getNomEs();
        parameters[4] = drinker.getNomNl();
        parameters[5] = drinker.getCategoryName();
        parameters[6] = drinker.getLoginId();

        taskAddDrink.execute(parameters);
    }

    /**
     * Requests deletion on the server using params[0] as the drink id and params[1] as user_id.
     */
    private class DeleteDrink extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            //-- id_local, login_id
            BufferedReader reader = null;
            String response = "";
            HttpURLConnection urlConnection;

            try {
                //--Delete drink order using php{serveur.php}
                URL url = new URL("http://www.o4f-server.example/O4F/serveur.php?delete_drink=" +
                        Uri.encode(params[0]) + "&user_id=" + Uri.encode(params[1]));

                urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    StringBuilder sb = new StringBuilder();

                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            showGif(false);
        }
    }

    /**
     * Effacement d'une boisson
     */
    private void deleteDrink(@NonNull Drink drinker) {
        // The local row is deleted before the server request is made, so a failed request leaves
        // no local trace of the drink.
        drinker.setStatus("ok");
        O4FDatabase db = new O4FDatabase(mContext);
        db.openConnection();
        db.deleteDrink(drinker);
        db.closeConnection();

        DeleteDrink taskDeleteDrink = new DeleteDrink();

        String[] parameters = new String[2];
        parameters[0] = String.valueOf(drinker.getId());

        // The drink's own login id is sent as user_id, not mLoginId.
        parameters[1] = drinker.getLoginId();

        taskDeleteDrink.execute(parameters);
    }

    /**
     * Sends a drink's id, four names, category and login id to the server and returns the response
     * body, or "" on failure.
     */
    private class ModifyDrink extends AsyncTask<String, Void, String> {

        protected String doInBackground(String... params) {
            //-- id_local,nom_en,nom_fr,nom_es,nom_nl,categorie,login_id,status
            BufferedReader reader = null;
            String response = "";
            HttpURLConnection urlConnection;

            try {
                //-- Modification de la boisson via serveur.php
                URL url = new URL("http://www.o4f-server.example/O4F/serveur.php?modify_drink_id=" +
                        Uri.encode(params[0]) + "&nom_en=" + Uri.encode(params[1]) + "&nom_fr=" + Uri.encode(params[2]) +
                        "&nom_es=" + Uri.encode(params[3]) + "&nom_nl=" + Uri.encode(params[4]) +
                        "&category=" + Uri.encode(params[5]) + "&login_id=" + Uri.encode(params[6]));

                urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    StringBuilder sb = new StringBuilder();

                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    response = sb.toString();

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            showGif(false);
        }
    }

    /**
     * Modification d'une boisson
     *
     * @param drinker la boisson à modifier
     */
    private void modifyDrink(@NonNull Drink drinker) {
        // Unlike addDrink, only the status is saved; the drink's login id is left as it is.
        drinker.setStatus("ok");
        O4FDatabase db = new O4FDatabase(mContext);
        db.openConnection();
        db.changeStatusOfDrink(drinker);
        db.closeConnection();

        //-- Utilisation de la classe asynchrone ModifyDrink
        ModifyDrink taskModifyDrink = new ModifyDrink();

        // Indexes 0 to 6 must match those ModifyDrink reads.
        String[] parameters = new String[8];
        parameters[0] = String.valueOf(drinker.getId());

        parameters[1] = drinker.getNomEn();
        parameters[2] = drinker.getNomFr();
        parameters[3] = drinker.getNomEs();
        parameters[4] = drinker.getNomNl();
        parameters[5] = drinker.getCategoryName();
        parameters[6] = drinker.getLoginId();
        parameters[7] = drinker.getStatus();

        taskModifyDrink.execute(parameters);
    }

    /**
     * Indique si la base de données existe ou pas
     *
     * @param context le contexte
     * @return true si la base de données existe déjà
     */
    private static boolean doesDatabaseExist(@NonNull Context context) {
        // getDatabasePath resolves the name inside the app's database directory. Only the file's
        // existence is tested, not its contents.
        File dbFile = context.getDatabasePath("O4Fdb.db");
        return dbFile.exists();
    }

    /**
     * Lecture des boissons du serveur via la tâche asynchrone {ReadDrinksFromServer}.
     * Une réponse commençant par "ini-" déclenche la copie dans la base de données locale.
     *
     * @param action "ini" pour une copie initiale, "not" sinon
     */
    private void getDrinksFromServer(String action) {
        // The parameters are the login id, the category id as text, and the action.
        String[] myParams = new String[3];
        myParams[0] = mLoginId;
        myParams[1] = String.valueOf(mCatId);
        myParams[2] = action;

        ReadDrinksFromServer taskReadDrinksFromServer = new ReadDrinksFromServer();
        taskReadDrinksFromServer.setUpdateListener(new ReadDrinksFromServer.ResponseListener() {
            @Override
            public void onResponseReceived(String result) {
                // An empty reply is ignored and leaves jsonDrinks unchanged.
                if (!result.equals("")) {
                    // The first four characters are the prefix. For example, "ini-[...]" gives the
                    // prefix "ini-" and jsonDrinks "[...]". A non-empty reply shorter than four
                    // characters makes substring throw StringIndexOutOfBoundsException.
                    String prefix = result.substring(0, 4);
                    jsonDrinks = result.substring(4);
                    if (prefix.equals("ini-"))
                        copyServerDBToLocalDB();
                    else
                        getDrinksLists();
                }
            }
        });
        // execute returns at once; all further work happens in the listener above.
        taskReadDrinksFromServer.execute(myParams);
    }
}
