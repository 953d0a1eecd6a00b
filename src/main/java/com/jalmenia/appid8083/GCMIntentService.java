/*
 * Receives GCM push messages and turns each into a system notification that opens the app's main
 * activity. The base service calls onMessage, onRegistered, onUnregistered and onError on its own
 * schedule. onMessage pulls the text, id and title out of the intent extras and hands them to
 * mostrarNotificacion, which builds the notification and a back stack whose activity depends on
 * Utils.getMenuType(). Registration ids are forwarded to Refs.registerForNotifications, and an
 * empty string is sent there on unregistering.
 */
package com.jalmenia.appid8083;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.vellator.sdks.refs.Refs;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.vellator.GCMPrivateKeys;
import com.jalmenia.appid8083.utils.Utils;

public class GCMIntentService extends GCMBaseIntentService implements
		GCMPrivateKeys {

	public GCMIntentService() {
		// The sender id from GCMPrivateKeys tells the base service which GCM sender to register
		// with.
		super(GCMPrivateKeys.SENDER_ID);
	}

	/**
	 * Funcion que define las acciones que se deben realizar si se produce un
	 * error en la conexion con GCM
	 */
	@Override
	protected void onError(Context context, String errorId) {
		Log.d("GCM", "Error: " + errorId);
	}

	/**
	 * Funcion que define las acciones a realizar si se recibe un mensaje de GCM
	 */
	@Override
	protected void onMessage(Context context, Intent mensaje) {
		Log.v("Siketing", "Message recived");

		Bundle extras = mensaje.getExtras();

		String msg = extras.getString("msg");
		String messageID = extras.getString("id");

		// The title comes from an extra under a fixed literal key; when that extra is absent or
		// empty the app name is shown instead.
		String title = extras.getString("We Observe!");
		if (title == null || title.equals(""))
			title = context.getString(R.string.app_name);
		mostrarNotificacion(title, msg, messageID);
	}

	/**
	 * Funcion que define las acciones a realizar tras registrarse con GCM
	 */
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d("GCM", "onRegistered: Registrado OK.");
		Refs.registerForNotifications(regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		// An empty id is reported on unregistering, so Refs receives the same call as when
		// registering, only with no registration id.
		Refs.registerForNotifications("");
	}

	/**
	 * Funcion que muestra una notificacion en el sistema operativo
	 * 
	 * @param title
	 *            titulo de la notificacion
	 * @param msg
	 *            mensaje a mostrar
	 * @param messageID
	 *            identificador del mensaje, usado como codigo de la notificacion
	 */

	private void mostrarNotificacion(String title, String msg, String messageID) {
		// Large icon

		Bitmap bmp = BitmapFactory.decodeResource(
				GCMIntentService.this.getResources(), R.drawable.launcher_icon);

		Uri sonidoNotificacion = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.launcher_icon)
				.setContentTitle(title)
				.setContentText(msg)
				.setLargeIcon(bmp)
				.setSound(sonidoNotificacion)
				.setAutoCancel(true);
		
		Intent resultIntent;
		// A menu type of "tab", compared ignoring case, opens FragTabActivity; any other value
		// opens FragMenuActivity. The same test is repeated below for the parent stack, so both
		// must agree.
		if(Utils.getMenuType().equalsIgnoreCase("tab"))
			resultIntent = new Intent(this, FragTabActivity.class);
		else
			resultIntent = new Intent(this, FragMenuActivity.class);

		// Without a message id every notification uses id 0, so each new id-less message replaces
		// the previous one instead of stacking.
		int notifId = 0;
		if (messageID != null && !messageID.equals("")) {
			// A non-empty id must be a decimal integer, because Integer.valueOf throws
			// NumberFormatException otherwise and the notification is never shown.
			notifId = Integer.valueOf(messageID);
			// Setting the data makes intents with different ids unequal under Intent.filterEquals.
			// Otherwise all notifications would share the single PendingIntent created with
			// request code 0, and FLAG_UPDATE_CURRENT would overwrite its extras.
			resultIntent.setData(Uri.parse(messageID));
			// The notifId extra is a String here but an int in the else branch, so whoever reads
			// it must accept both types.
			resultIntent.putExtra("notifId", messageID);
		} else
			resultIntent.putExtra("notifId", 0);

		// The parent stack makes Back from the opened activity go through its declared parents
		// instead of leaving the app.
		TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
		
		if(Utils.getMenuType().equalsIgnoreCase("tab"))
			stackBuilder.addParentStack(FragTabActivity.class);
		else
			stackBuilder.addParentStack(FragMenuActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// notifId allows you to update the notification later on.
		mNotificationManager.notify(notifId, mBuilder.getNotification());

	}
}
