/*
 * Wraps a Location, created up front so parsers can set lat and lng directly.
 */
package com.gartalin.devicebee.dubaitaxi.models;

public class Geometry
{

	public Location location;

	public Geometry()
	{
		location = new Location();
	}
}
