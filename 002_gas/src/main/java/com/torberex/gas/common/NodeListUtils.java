/*
 * Converts DOM NodeLists into arrays, treating a null list as empty.
 */
package com.torberex.gas.common;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListUtils {

	/**
	 * Convert a NodeList to an Array
	 * @param nl The NodeList
	 * @return An array of Nodes
	 */
	public static Node[] toArray(NodeList nl) {
		if (nl == null)	
			return new Node[0];
		final Node[] rv = new Node[nl.getLength()];
		for (int i = 0; i < rv.length; i++) {
			rv[i] = nl.item(i);
		}
		return rv;
	}
	
	/**
	 * Keeps only element nodes, so text and comment children are dropped and the array may be
	 * shorter than the list.
	 */
	public static Element[] toElementArray(NodeList nl) {
		if (nl == null)	
			return new Element[0];
		
		final ArrayList<Element> rv = new ArrayList<>();
		for (int i = 0; i < nl.getLength(); i++) {
			Node nd = nl.item(i);
			if (nd.getNodeType() == Node.ELEMENT_NODE) {
				rv.add((Element) nd);
			}
		}
		return rv.toArray(new Element[0]);
	}

	
	
}
