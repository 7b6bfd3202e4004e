/*
 * Fetches a user's drinks from the server on a background thread and passes the whole reply, as
 * one string, to the listener on the main thread. The three parameters are URL-encoded into the
 * query. The body's lines are joined with no separator. Any failure gives an empty string instead
 * of an exception.
 */
package com.pelsarex.order4friends.activities;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Lecture des boissons d'un utilisateur via serveur.php. La réponse (préfixe de 4 caractères puis
 * tableau json des boissons) est transmise à l'écouteur.
 */
public class ReadDrinksFromServer extends AsyncTask<String, Void, String> {

    /**
     * Set it before execute; if none is set, the reply is dropped.
     */
    private ResponseListener mListener;

    public interface ResponseListener {
        void onResponseReceived(String result);
    }

    public void setUpdateListener(ResponseListener listener) {
        mListener = listener;
    }

    /**
     * Needs at least three parameters; with fewer, the index error is caught below and an empty
     * reply is returned.
     */
    protected String doInBackground(String... params) {
        //-- login_id, cat_id, action
        BufferedReader reader = null;
        String response = "";
        HttpURLConnection urlConnection;

        try {
            //-- Lecture des boissons via serveur.php
            URL url = new URL("http://www.o4f-server.example/O4F/serveur.php?login_id=" +
                    Uri.encode(params[0]) + "&cat_id=" + Uri.encode(params[1]) + "&action=" + Uri.encode(params[2]));

            urlConnection = (HttpURLConnection) url.openConnection();

            try {
                StringBuilder sb = new StringBuilder();

                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // Assigned only after the whole body is read, so a read that fails part way
                // returns an empty string rather than a partial reply.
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
        if (mListener != null) mListener.onResponseReceived(result);
    }
}
