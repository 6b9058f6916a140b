/*
 * Collects parsed place results, starting with an empty list so callers can test its size.
 */
package com.gartalin.devicebee.dubaitaxi.models;

import java.util.ArrayList;

public class PlacesObj
{

	public ArrayList<Results> results;

	public PlacesObj()
	{
		results = new ArrayList<Results>();
	}

}
