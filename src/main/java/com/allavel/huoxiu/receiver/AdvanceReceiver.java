package com.allavel.huoxiu.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allavel.huoxiu.R;
import com.allavel.utils.OpenActivity;
import com.allavel.utils.PreferenceSetting;

/**
 * The live-show reminder: AlarmUtil's alarm fires it a minute before a reserved show. It tells
 * the user with a notification that opens the show's action, and the reservation is used up.
 */
public class AdvanceReceiver extends BroadcastReceiver {

	public static final int NOTIFICATION_ID = 1;

	@Override
	public void onReceive(Context context, Intent intent) {
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_popup_reminder)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("《" + intent.getStringExtra("title") + "》马上开始直播了")
				.setAutoCancel(true);
		Intent open = OpenActivity.intentFor(context, intent.getStringExtra("action"));
		if (open != null) {
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT));
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(NOTIFICATION_ID, builder.build());
		PreferenceSetting.setAdvanceLive(context, "");
	}
}
