/*
 * Receives a MyAsyncTask's outcome on the UI thread: the response text on success, the failure
 * text otherwise.
 */
package com.gartalin.devicebee.dubaitaxi.globals;

public interface ResponseCallback {

	void onSuccess(String response);

	void onFailure(String exception);
}
