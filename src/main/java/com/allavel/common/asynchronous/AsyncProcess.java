package com.allavel.common.asynchronous;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The work an Asynchronous runs on its worker thread. What it hands to the callback goes in
 * through setCallbackParameter.
 */
public abstract class AsyncProcess {

	private final Map<String, Object> callbackParameters = new HashMap<String, Object>();

	/**
	 * Runs off the UI thread. The value returned becomes the callback message's what; an
	 * exception thrown goes to the AsyncExceptionHandle instead of the callback.
	 */
	public abstract int process(Context context, Map<String, Object> inputparameter)
			throws Exception;

	protected void setCallbackParameter(String key, Object value) {
		callbackParameters.put(key, value);
	}

	Map<String, Object> getCallbackParameters() {
		return callbackParameters;
	}
}
