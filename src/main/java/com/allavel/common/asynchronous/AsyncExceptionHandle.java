package com.allavel.common.asynchronous;

import android.content.Context;
import android.os.Message;

/**
 * Called on the UI thread, instead of the callback, when the process threw.
 */
public interface AsyncExceptionHandle {
	void handle(Context context, Exception e, Message m);
}
