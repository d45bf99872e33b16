/*
 * Runs the Google Play services advertising-id lookup off the main thread and hands the result to
 * a callback. doInBackground does the blocking query and returns the info or null; AsyncTask then
 * passes that value to onPostExecute on the main thread, which forwards it to the listener given
 * at construction.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.ReceiverCallNotAllowedException;
import android.os.AsyncTask;

import com.calldorado.android.Logger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdTask extends AsyncTask<Object, Object, Object> {

    private Context appContext = null;

    private static final String TAG = AdvertisingIdTask.class.getSimpleName();


    public interface AdIdCallback {
        void processFinish(AdvertisingIdClient.Info output);
    }

    private AdIdCallback listener = null;

    public AdvertisingIdTask(Context context, String from, AdIdCallback listener) {
        this.appContext = context;
        this.listener = listener;
        // The from label is only written to the debug log.
        Logger.debug(TAG, "contstructed from = " + from);
    }

    @Override
    protected Object doInBackground(Object... params) {
        return fetchAdvertisingInfo();
    }

    /**
     * Queries Google Play services for the advertising id
     * @return the info held about the users advertising profile, or null on failure
     */
    private AdvertisingIdClient.Info fetchAdvertisingInfo() {
        Logger.debug(TAG, "doInBackground()");
        // Stays null when any of the four caught exceptions is thrown, so the callback receives
        // null instead of an exception.
        AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (ReceiverCallNotAllowedException e) {
            e.printStackTrace();
        }
        return adInfo;
    }

    @Override
    protected void onPostExecute(Object output) {
        // The cast is needed because the task's result type is Object; a null result passes
        // through it unchanged.
        AdvertisingIdClient.Info info = (AdvertisingIdClient.Info) output;
        Logger.debug(TAG, "onPostExecute()");
        super.onPostExecute(info);

        listener.processFinish(info);
    }


}
