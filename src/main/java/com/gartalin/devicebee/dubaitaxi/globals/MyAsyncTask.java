/*
 * Runs ParsingActivity.getResponse on a background thread and routes its result to a
 * ResponseCallback on the UI thread.
 */
package com.gartalin.devicebee.dubaitaxi.globals;

import android.os.AsyncTask;

import com.gartalin.devicebee.dubaitaxi.webfunctions.ParsingActivity;

/**
 * GETs the url off the UI thread as soon as it is constructed, then answers the callback on the UI
 * thread.
 */
public class MyAsyncTask extends AsyncTask<Void, Void, String> {

	private final String url;
	private final ResponseCallback callback;

	public MyAsyncTask(String url, ResponseCallback callback) {
		this.url = url;
		this.callback = callback;
		// The fields are set before execute because doInBackground reads them; each instance runs
		// exactly once.
		execute();
	}

	@Override
	protected String doInBackground(Void... params) {
		return ParsingActivity.getResponse(url);
	}

	@Override
	protected void onPostExecute(String result) {
		// Only the literal "ERROR" counts as failure; any other string, empty included, goes to
		// onSuccess.
		if ("ERROR".equals(result)) {
			callback.onFailure(result);
		} else {
			callback.onSuccess(result);
		}
	}
}
