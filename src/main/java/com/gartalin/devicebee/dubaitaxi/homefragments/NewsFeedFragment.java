/*
 * Shows news items fetched asynchronously from a JSON web service. onCreateView returns an empty
 * ListView at once and starts the request. When the JSON array arrives on the UI thread, each
 * object becomes a two-line row; a failed request only shows a toast.
 */
package com.gartalin.devicebee.dubaitaxi.homefragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.gartalin.devicebee.dubaitaxi.globals.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The taxi service's news, a title and a date each.
 */
public class NewsFeedFragment extends SherlockFragment {

	Context thisContext;
	ListView newsLV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The context is kept so the request callbacks use the same one the list was built with.
		thisContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new list is made each time the view is created, so every view creation also fetches
		// the news again.
		newsLV = new ListView(thisContext);
		getNews();
		return newsLV;
	}

	void getNews() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get("https://www.dtc.gov.ae/dtcmservice1/api/MNews", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray response) {
				List<Map<String, String>> news = new ArrayList<Map<String, String>>();
				// optString turns a missing "MTitle" or "MDate" into an empty string instead of
				// throwing.
				for (int i = 0; i < response.length(); i++) {
					JSONObject item = response.optJSONObject(i);
					Map<String, String> row = new HashMap<String, String>();
					row.put("MTitle", item.optString("MTitle"));
					row.put("MDate", item.optString("MDate"));
					news.add(row);
				}
				// The whole adapter is replaced on each successful load, and rows keep the array's
				// order.
				newsLV.setAdapter(new SimpleAdapter(thisContext, news,
						android.R.layout.simple_list_item_2, new String[] { "MTitle", "MDate" },
						new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Utilities.showToast(thisContext, "Could not get news");
			}
		});
	}
}
