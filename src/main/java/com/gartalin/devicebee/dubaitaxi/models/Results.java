/*
 * One place from a search reply: name, position, address text and the reference used to ask for
 * its details; every field starts non-null, strings empty.
 */
package com.gartalin.devicebee.dubaitaxi.models;

public class Results
{


	public Geometry geometry;
	public String name;
	public String reference;
	public String photo_reference;
	public String photo_link;
	public String formatted_address;

	public Results()
	{
		geometry = new Geometry();
		name = "";
		reference = "";
		photo_reference = "";
		photo_link = "";
		formatted_address = "";
	}

}
