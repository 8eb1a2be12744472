/*
 * Reacts to connectivity broadcasts by warning the user whenever Wi-Fi is not connected. onReceive
 * records the mobile network type in the type field, then chooses between a one-time dialog for
 * the four player and detail activities and a toast everywhere else. showDialog and
 * getNetworkClass read that field to word the message. The dialog appears only while the
 * PreferenceSetting show-connect flag is true, and showDialog clears the flag before showing it,
 * so later disconnects in those screens get a toast instead.
 */
package com.allavel.huoxiu.receiver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.allavel.common.Log;
import com.allavel.huoxiu.DailyDetailActivity;
import com.allavel.huoxiu.R;
import com.allavel.huoxiu.UserVideoDetailActivity;
import com.allavel.huoxiu.VideoDetailActivity;
import com.allavel.huoxiu.VrPlayerActivity;
import com.allavel.utils.PreferenceSetting;

public class ConnectReceiver extends BroadcastReceiver {

    /**
     * TelephonyManager network type of the connected mobile link, or 0 when mobile data is down.
     * It is written in onReceive and read by showDialog, so each broadcast overwrites it.
     */
    private int type = 0;
    private boolean connect = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        final NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // 网络类型 (0 while mobile data is not connected)
        type = mobile != null && mobile.isConnected() ? manager.getNetworkType() : 0;

        // Nothing happens while Wi-Fi is connected. Otherwise the receiving context decides the
        // response: the player and detail activities get the dialog path, and any other context
        // gets a toast.
        if (!wifi.isConnected()) {
            if (context instanceof VideoDetailActivity) {
                showDialog(context);
            } else if (context instanceof UserVideoDetailActivity) {
                showDialog(context);
            } else if (context instanceof DailyDetailActivity) {
                showDialog(context);
            } else if (context instanceof VrPlayerActivity) {
                showDialog(context);
            } else {
                // A type of 0 means no mobile data, so the message reports a lost connection. For
                // a mobile type such as LTE, the message names "4G" and warns about data usage.
                if (type == 0) {
                    Toast.makeText(context, "网络连接中断，请检查网络", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "您正在使用" + getNetworkClass(type) + "网络，可能会产生网络流量", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void showDialog(final Context context) {
        Log.v("ConnectReceiver", "type= " + type);
        // The flag is turned off before the dialog is built, so the dialog is shown at most once
        // until something sets the flag back to true.
        if (PreferenceSetting.getShowConnect(context)) {
            PreferenceSetting.setShowConnect(context, false);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.show();
            Window window = dialog.getWindow();
            // The custom layout is installed after show(), replacing the default alert content
            // inside the dialog's window.
            window.setContentView(R.layout.userlogin_dialog);
            TextView negativeBtn = (TextView) window.findViewById(R.id.negativeBtn);
            final TextView positiveBtn = (TextView) window.findViewById(R.id.positiveBtn);
            positiveBtn.setTextColor(context.getResources().getColor(R.color.black));
            final TextView content = (TextView) window.findViewById(R.id.content);
            positiveBtn.setText("确定");

            // With no network at all, only the confirm button remains. On mobile data, the user
            // can also choose the negative button to leave playback.
            if (type == 0) {
                negativeBtn.setVisibility(View.GONE);
                content.setText("WIFI网络已断开");
            } else {
                content.setText("确定要使用" + getNetworkClass(type) + "网络播放");
            }
            // Finishes the host screen; the cast relies on onReceive only routing Activity
            // contexts here.
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                    dialog.dismiss();
                }
            });
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            // The dialog has already been used once, so the same information falls back to a
            // toast.
            if (type == 0) {
                Toast.makeText(context, "网络连接中断，请检查网络", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "您正在使用" + getNetworkClass(type) + "网络播放，可能会产生网络流量", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps a TelephonyManager network type to a generation label. For example, NETWORK_TYPE_HSPAP
     * gives "3G". Any type not listed, including 0, gives an empty string, which leaves the
     * message without a generation label.
     */
    private String getNetworkClass(int networkType) {
        String type = "";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                type = "3G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                type = "4G";
                break;
        }
        return type;
    }
}
