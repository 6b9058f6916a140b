package com.gartalin.devicebee.dubaitaxi.webfunctions;

import android.net.Uri;
import android.util.Log;

import com.gartalin.devicebee.dubaitaxi.models.PlacesObj;
import com.gartalin.devicebee.dubaitaxi.models.Results;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParsingActivity
{
	private static final int	TIMEOUT	= 30000;

	/**
	 * Performs a GET request on the given url.
	 * 
	 * @param url
	 * @return the response body, or "ERROR" if the request failed
	 */
	public static String getResponse(String url)
	{
		// Only spaces are escaped. Other reserved characters pass through unchanged.
		url = url.replaceAll(" ", "%20");
		// Stays "ERROR" when execute fails or the response has no entity, so this method never
		// returns null.
		String result = "ERROR";
		HttpClient httpclient = new DefaultHttpClient();

		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		HttpParams _params = httpclient.getParams();
		_params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		// 30 s for connecting and 30 s for each wait for data.
		HttpConnectionParams.setConnectionTimeout(_params, TIMEOUT);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(_params, TIMEOUT);

		HttpResponse response = null;
		try
		{
			HttpGet httpget = new HttpGet(url);
			response = httpclient.execute(httpget);
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			result = "ERROR";
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = "ERROR";
		}

		HttpEntity entity = null;
		try
		{
			if (response != null)
			{
				entity = response.getEntity();
			}
			if (entity != null)
			{
				InputStream instream = entity.getContent();
				result = convertStreamToString(instream);
			}
		}
		catch (IOException e)
		{

		}
		// Runs on every path, so the connections of this one-off client are always released.
		httpclient.getConnectionManager().shutdown();
		return result;
	}

	/**
	 * Decodes with the platform default charset and ends every line, including the last, with
	 * "\n". A read error returns what was read up to that point.
	 */
	private static String convertStreamToString(InputStream is)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Always returns a PlacesObj. Null input gives an empty list. A missing key stops parsing but
	 * keeps the results added before it.
	 */
	public static PlacesObj parseEventModel(JSONObject eventObj)
	{
		Log.d("in parsing function", "in parsing function");
		PlacesObj Mainobj = new PlacesObj();
		if (eventObj != null)
		{
			Log.d("event obj not null", "not null");
			try
			{
				JSONArray resultsArray = eventObj.getJSONArray("results");
				for (int i = 0; i < resultsArray.length(); i++)
				{
					Results thisresult = new Results();
					JSONObject obj = resultsArray.getJSONObject(i);
					// The address starts as the search result's "vicinity". getAddress can later
					// overwrite it with the details address.
					thisresult.formatted_address = obj.getString("vicinity");
					/* Getting latlng values */
					JSONObject locationobj = obj.getJSONObject("geometry").getJSONObject("location");
					thisresult.geometry.location.lat = locationobj.getString("lat");
					thisresult.geometry.location.lng = locationobj.getString("lng");
					thisresult.name = obj.getString("name");
					thisresult.reference = obj.getString("reference");
					Mainobj.results.add(thisresult);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
		return Mainobj;
	}

	/**
	 * Getting the formatted address from a place details url
	 * 
	 * @param url
	 * @return address
	 */
	public static String getaddress(String url)
	{
		// The API key is left out of the log
		int keyIndex = url.indexOf("&key=");
		Log.d("adress_url is ", keyIndex >= 0 ? url.substring(0, keyIndex) : url);
		String address = "";
		String result = ParsingActivity.getResponse(url);
		if (result != null)
		{
			Log.d("result", result);
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				// Any parse failure, including an "ERROR" body, gives an empty address.
				address = jsonObject.getJSONObject("result").getString("formatted_address");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Log.d("JSONException", "JSONException");
				address = "";
			}
		}

		return address;
	}

	/**
	 * Returns null when the body has no "results" array. locationText is escaped as a query value.
	 */
	public static JSONArray getUserEnteredLocation(String locationText)
	{
		String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + Uri.encode(locationText) + "&sensor=true";
		Log.d("user_entered_location_url is", url);
		String result = ParsingActivity.getResponse(url);
		JSONArray resultObj = null;
		if (result != null)
		{
			try
			{

				JSONObject jsonObject = new JSONObject(result);
				resultObj = jsonObject.getJSONArray("results");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return resultObj;
	}
}
