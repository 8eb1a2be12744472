/*
 * Runs Umeng update checks at most once per six epoch hours for automatic calls, while manual
 * calls always go ahead. checkUpdate stamps the time and starts a thread that posts a message
 * carrying the channel; the static handler then configures UmengUpdateAgent and runs a silent or
 * interactive update with the stored context.
 */
package com.allavel.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.allavel.common.Log;
import com.umeng.update.UmengUpdateAgent;

/**
 * 版本更新
 */

public class UpdateUtil {
    public static String TAG = "UpdateUtil";
    
    private static long lastCheckedTime = 0L;
    private static Context _context = null;

    private static final int MSG_SILENT_UPDATE = 0x0000;
    private static final int MSG_UPDATE = 0x0001;

    /**
     * Created with no looper argument, so it binds to the looper of the thread that first loads
     * the class, and the update agent runs there.
     */
    final static Handler myViewUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SILENT_UPDATE:
                    UmengUpdateAgent.setDefault();
                    UmengUpdateAgent.setChannel(msg.obj.toString());
                    UmengUpdateAgent.silentUpdate(_context);
                    break;
                case MSG_UPDATE:
                    UmengUpdateAgent.setDefault();
                    UmengUpdateAgent.setChannel(msg.obj.toString());
                    UmengUpdateAgent.update(_context);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static boolean checkUpdate(Context context,boolean isAuto,String channel) {
        // Kept statically and read when the message arrives, so a later call's context replaces an
        // earlier one.
        _context = context;
        if (context instanceof Activity) {
        	// hours since epoch
        	long begintime = lastCheckedTime/3600000L;
        	// Hour buckets: a last check in hour 100 and now in hour 106 pass even if only about
        	// five hours elapsed; lastCheckedTime 0 lets the first automatic call through.
        	long endtime = System.currentTimeMillis()/3600000L;
        	
            if (endtime-begintime>=6 || !isAuto){
            	// Stamped before the channel is checked, so a blank channel still uses up the
            	// window.
            	lastCheckedTime = System.currentTimeMillis();
	            final String _channel = channel;
	            Thread t = new Thread(new Runnable() {
	            	  		
					@Override
					public void run() {
						try{
							if(_channel!=null && _channel.trim().length()>0){
								Message m = Message.obtain(myViewUpdateHandler);
								if(isAuto){
									m.what = MSG_SILENT_UPDATE;
									m.obj = _channel;
								}else{
									m.what = MSG_UPDATE;
									m.obj = _channel;
								}
								m.sendToTarget();
							}
						}catch(Exception ee){
						}									
					}
	            });
	            t.start();
            }
        } else {
            Log.v(TAG, "context is not available");
        }
        return false;
    }
}
