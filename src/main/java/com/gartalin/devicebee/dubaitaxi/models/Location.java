/*
 * Keeps a point's latitude and longitude as text, empty until parsed; the map screen turns them
 * into doubles.
 */
package com.gartalin.devicebee.dubaitaxi.models;

public class Location
{

	public String lat;
	public String lng;

	public Location()
	{
		super();
		lat = "";
		lng = "";
	}

}
