/*
 * Queues outgoing events in a database table and sends them one at a time in the background,
 * removing a row only after a reply containing "OK". startFIFO must run first, because it sets the
 * shared database handle that beginFIFO and addEvent use. The static isTaskRunning flag stops
 * beginFIFO from starting a second send while one is pending; addEvent stores the row and then
 * either starts a send or sets newData. A failed reply retries through restartFIFO after 10
 * seconds.
 */
package com.vellator.sdks.refs;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.vellator.sdks.refs.dto.REFSRequest;
import com.vellator.sdks.refs.interfaces.IElement;
import com.vellator.sdks.refs.util.UtilDataBase;
import com.vellator.sdks.sets.UtilComms;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Sends queued events one at a time from the FIFO table of the database. Each row is deleted only
 * after the server answers OK.
 */
class RefsFIFO implements IElement {
    private static UtilDataBase db;

    private static boolean isTaskRunning = false;
    private static boolean newData = false;
    /**
     * Created when the class loads, so delayed retries and restarts run on the looper of the
     * thread that first touches the class.
     */
    private static Handler sendEventHandler = new Handler();

    static AsyncSendEventsTask asyncSend;

	private static String TAG = "RefsFIFO";

    public static void startFIFO(){
        isTaskRunning = false;
        db = UtilDataBase.getInstance();
        beginFIFO();
    }

    public static void beginFIFO(){
        Log.v(TAG, "Try to begin send event task");
        if(!isTaskRunning) {
            isTaskRunning = true;

            Cursor c = db.getCursor(UtilDataBase.TABLE_ID_REFS_FIFO, null);
            REFSRequest auxRequest, request = new REFSRequest();

            // Only the first row is read and sent.
            if (c.moveToFirst()) {
                do {
                    auxRequest = new REFSRequest(c);
                    request.copy(auxRequest);
                    Log.v(TAG, "REFSFIFO-header: " + request.getParams());
                } while (auxRequest == null && c.moveToNext());
                c.close();
            }

            c.close();

            // Without a URL there is nothing to send, so the flag is cleared at once and a later
            // addEvent can start a send.
            if (request.getUrl() != null) {
                AsyncSendEventsTask task = new AsyncSendEventsTask() {
                    @Override
                    public void onPostExecute(String response) {
                        Log.v(TAG, "Response to send events: " + response);
                        // The row is deleted only on success. If newData is false, rows still
                        // queued wait for the next addEvent or start call.
                        if (response.contains("\"OK\"")) {
                            isTaskRunning = false;
                            db.delete(UtilDataBase.TABLE_ID_REFS_FIFO, request.getId());

                            if (newData) {
                                newData = false;
                                sendEventHandler.postDelayed(beginThread, 10000);
                            }
                        } else {
                            // isTaskRunning stays true until restartFIFO runs, so events added
                            // meanwhile only set newData.
                            sendEventHandler.postDelayed(restartThread, 10000);
                        }
                    }
                };
                task.execute(request.getUrl(), request.getParams());
            }else{
                isTaskRunning = false;
            }
        }else{
			Log.v(TAG, "Task is already running");
		}
    }

    /**
     * Needs startFIFO to have set db. The event is stored before any send, so it stays queued if
     * an attempt fails.
     */
    public static void addEvent(String url, ArrayList<NameValuePair> params){
        Log.v(TAG, "Add new event with name: " + url + "[taskRunning " + isTaskRunning + "]");

        REFSRequest refsRequest = new REFSRequest();
        refsRequest.setUrl(url);
        refsRequest.setParams(params);

        db.insert(UtilDataBase.TABLE_ID_REFS_FIFO, refsRequest.toContentValues());

        if (isTaskRunning){
            newData = true;
        }else{
            beginFIFO();
        }
    }

    public static void restartFIFO(){
        Log.v(TAG, "The connection failed, we try to send events again");
        isTaskRunning = false;
        beginFIFO();
    }

    static class AsyncSendEventsTask extends AsyncTask<Object,Void,String> {

        @Override
        protected String doInBackground(Object... params) {
            Log.v(TAG, "doinback");
            // The arguments are the URL and the parameter list from beginFIFO, in that order. The
            // URL text must parse as a decimal integer, which is passed to
            // UtilComms.phpInteraction; otherwise parseInt throws NumberFormatException.
            String url = params[0].toString();
            @SuppressWarnings("unchecked")
            ArrayList<NameValuePair> urlParams = (ArrayList<NameValuePair>) params[1];

            String res = UtilComms.phpInteraction(Integer.parseInt(url), urlParams);
            Log.v(TAG, "response: " + res);
            return res;
        }
    }

    private static Runnable restartThread = new Runnable() {
        @Override
        public void run() {
            restartFIFO();
        }
    };

    private static Runnable beginThread = new Runnable() {
        @Override
        public void run() {
            beginFIFO();
        }
    };
}
