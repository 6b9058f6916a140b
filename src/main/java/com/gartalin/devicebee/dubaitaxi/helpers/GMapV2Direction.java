/*
 * Fetches route directions as XML and reads values from the parsed DOM; getDocument fetches and
 * parses in the calling thread. Its Document is passed to the getters. They all start from leg(),
 * the first <leg>, and use child() to step to direct children only.
 */
package com.gartalin.devicebee.dubaitaxi.helpers;

import com.google.android.gms.maps.model.LatLng;
import com.gartalin.devicebee.dubaitaxi.webfunctions.ParsingActivity;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Google's directions between two points, as XML. The getters read the first leg of the first
 * route.
 */
public class GMapV2Direction {

	/** The directions in metric units for the mode ("driving"), or null when they can't be had. */
	public Document getDocument(LatLng start, LatLng end, String mode) {
		// Coordinates are appended as Java prints doubles, e.g. 25.2,55.3; mode is not encoded, so
		// it must be a plain word.
		String url = "http://maps.googleapis.com/maps/api/directions/xml?origin=" + start.latitude + ","
				+ start.longitude + "&destination=" + end.latitude + "," + end.longitude
				+ "&sensor=false&units=metric&mode=" + mode;
		try {
			// Any parse failure returns null, so callers must check the Document before using the
			// getters.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(ParsingActivity.getResponse(url))));
		} catch (ParserConfigurationException | SAXException | IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Such as "12.3 km". */
	public String getDistanceText(Document doc) {
		return child(child(leg(doc), "distance"), "text").getTextContent();
	}

	/** In seconds. */
	public int getDurationValue(Document doc) {
		// Integer.parseInt throws NumberFormatException if the value text is not a whole number.
		return Integer.parseInt(child(child(leg(doc), "duration"), "value").getTextContent());
	}

	public String getStartAddress(Document doc) {
		return child(leg(doc), "start_address").getTextContent();
	}

	public String getEndAddress(Document doc) {
		return child(leg(doc), "end_address").getTextContent();
	}

	/** The route's points in order: the start, then the end of each step. */
	public ArrayList<LatLng> getDirection(Document doc) {
		ArrayList<LatLng> points = new ArrayList<LatLng>();
		// Only the steps under the first leg are read; any further legs are ignored.
		NodeList steps = leg(doc).getElementsByTagName("step");
		for (int i = 0; i < steps.getLength(); i++) {
			Element step = (Element) steps.item(i);
			// Only the first step adds its start, because each later step starts where the one
			// before ended; three steps give four points.
			if (i == 0) {
				points.add(location(child(step, "start_location")));
			}
			points.add(location(child(step, "end_location")));
		}
		return points;
	}

	private Element leg(Document doc) {
		// Returns null when the response has no leg, and every getter then throws
		// NullPointerException.
		return (Element) doc.getElementsByTagName("leg").item(0);
	}

	private LatLng location(Element element) {
		return new LatLng(Double.parseDouble(child(element, "lat").getTextContent()),
				Double.parseDouble(child(element, "lng").getTextContent()));
	}

	/** The first child element of that name; the leg's own figures, not its steps'. */
	private Element child(Element parent, String name) {
		// Text and whitespace nodes are passed over because their names never match; the result is
		// null when no child has the name.
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}
}
