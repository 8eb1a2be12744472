/*
 * Schedules and cancels a one-shot wake-up alarm whose broadcast goes to AdvanceReceiver, carrying
 * the title and, when given, the action as extras. Both methods build the PendingIntent from the
 * same component and request code 0. Scheduling again therefore replaces the earlier alarm, and
 * cancelling removes whichever one is pending.
 */
package com.allavel.huoxiu.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmUtil {
    public static AlarmManager getAlarmManager(Context ctx) {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    // 定时给AdvanceReceiver发送广播
    public static void sendUpdateBroadcast(Context context, String title, String act, long time) {
        AlarmManager am = getAlarmManager(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("action", act);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent i = new Intent(context, AdvanceReceiver.class);
        i.putExtra("title", title);
        // A null action leaves the extra out entirely, so the receiver sees no "action" key rather
        // than a null value.
        if(act != null){
            i.putExtra("action", act);
        }
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and overwrites its
        // extras, so at most one alarm from this class is pending at a time.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);

    }

    public static void cancelUpdateBroadcast(Context context){
        AlarmManager am = getAlarmManager(context);
        Intent i = new Intent(context, AdvanceReceiver.class);
        // PendingIntent matching ignores extras, so this bare intent matches the one built in
        // sendUpdateBroadcast and cancel() removes that alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pendingIntent);
        Toast.makeText(context, "取消预约", Toast.LENGTH_SHORT).show();
    }

}
