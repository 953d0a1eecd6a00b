/*
 * Sends queued events to the server through an AsyncTask, keeping at most one send in flight with
 * static flags. addEvent starts a send when idle; while one runs it only sets newData, and a
 * successful reply then schedules another send 10 seconds later. A reply without OK leaves the
 * running flag set and retries through restartFIFO 10 seconds later.
 */
package com.vellator.sdks.sets;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

public class SetsFIFO{
	static AsyncSendEventsTask asyncSend;
	private static boolean isTaskRunning = false;
	private static boolean newData = false;
	/**
	 * new Handler() binds to the Looper of the thread that initializes this class, and the delayed
	 * runnables run on that thread.
	 */
	private static Handler sendEventHandler = new Handler();
	private static String TAG = "SetsFIFO";

	
	private static Runnable restartThread = new Runnable() {
		public void run() {

			restartFIFO();
		}
	};
	
	private static Runnable beginThread = new Runnable() {
		public void run() {

			beginFIFO();
		}
	};

	/**
	 * Only clears the running flag; it does not start a send.
	 */
	public static void startFIFO(){
		isTaskRunning = false;
	}


	public static void beginFIFO(){
		Log.v(TAG, "Try to begin send event task");
		if(!isTaskRunning){
			isTaskRunning = true;
			
			EventHandler eventHandler = EventHandler.getInstance();
			ArrayList<String> eventList = eventHandler.getEventList();
			if(eventList!=null){
				if(eventList.size() > 0){
					// onPostExecute runs on the main thread after the background send returns.
					new AsyncSendEventsTask(){	
						public void onPostExecute(String result) {
							Log.v(TAG, "Response to send events: "+result);
							// On success the flag is cleared, so a follow-up send happens only if
							// events arrived during this one.
							if(result.contains("\"OK\"")) {
								isTaskRunning = false;
								if(newData){
									newData = false;
									
									//Reschedule
									sendEventHandler.postDelayed(beginThread, 10000L);
								}
							}
							else {
								//Reschedule
								sendEventHandler.postDelayed(restartThread, 10000L);
							}
						}
					}.execute(eventHandler);
				}else{
					// An empty list clears the flag at once so the next addEvent can start a send.
					Log.v(TAG, "Any events to send");
					isTaskRunning = false;
				}
			}
		}else{
			Log.v(TAG, "Task is already running");
		}
	}

	public static void addEvent(String name){

		Log.v(TAG, "Add new event with name: "+name+ "[taskRunning "+isTaskRunning+"]");
		
		if(isTaskRunning){
			newData = true;
		}else{
			beginFIFO();
		}
	}

	/**
	 * Clears the flag first, because beginFIFO does nothing while it is still set.
	 */
	public static void restartFIFO(){
		// If the connection failed we resend the events
		Log.v(TAG, "The connection failed, we try to send events again");
		isTaskRunning = false;
		beginFIFO();
	}


		static class AsyncSendEventsTask extends AsyncTask<Object, Void, String> {
		
			protected String doInBackground(Object...params) {
				EventHandler eventHandler = (EventHandler) params[0];
				return eventHandler.sendEventToServerOptimized();

		    }
		}
	
}
