/*
 * Holds named configuration resources, each with a string value and an origin tag, in a map keyed
 * by name. A later entry with the same name replaces the earlier one. Entries arrive one at a
 * time, in bulk from a Properties object, or from XML elements that carry an Id attribute. They
 * leave as plain values, as a Properties copy or as a generated RESOURCES document.
 */
package com.torberex.gas.config;

import com.torberex.gas.common.XmlUtils;
import com.torberex.gas.logger.Logger;

import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResourceList {
	
	/**
	 * Keyed by resource name, and each key equals the name of the Resource stored under it because
	 * both put methods use that name.
	 */
	private final HashMap<String, Resource> resources;
	private final String name;
	
	public ResourceList(String name) {
		resources = new HashMap<String, Resource>();
		this.name = name;
	}
	
	public ResourceList() {
		resources = new HashMap<String, Resource>();
		// Lists built without a name report "<internal>" as the fileName user data in toXML.
		this.name = "<internal>";
	}
	
	/**
	 * Returns only the value, dropping the source tag, and returns null when no resource has this
	 * name.
	 */
	public String get(String name) {
		Resource res = resources.get(name);
		if (res == null) return null;
		return res.getValue();
	}
	
	public boolean contains(String name) {
		return resources.containsKey(name);
	}
	
	public void put(Resource resource) {
		if (resource == null) return;
		resources.put(resource.getName(), resource);
	}
	
	public void put(String name, String value) {
		assert(name != null);
		assert(value != null);
		resources.put(name, new Resource(name, value, ResourceSource.INTERNAL));
	}
	
	public void remove(String name) {
		resources.remove(name);
	}
	
	/**
	 * The returned set is the map's live key view, so it changes with later put and remove calls.
	 */
	public Set<String> getNames() {
		return resources.keySet();
	}
	
	public Properties toProperties() {
		Properties out = new Properties();
		for (String name: resources.keySet()) {
			out.put(name, resources.get(name).getValue());
		}
		return out;
	}
	
	public void load(Properties props, ResourceSource source) {
		// stringPropertyNames skips entries whose key or value is not a String, and it includes
		// names from the defaults table.
		for (String name: props.stringPropertyNames()) {
			put(new Resource(name, props.getProperty(name), source));
		}
	}
	
	public void load(Properties props) {
		load(props, ResourceSource.INTERNAL);
	}

	public void load(Element[] resources) {
		for (Element resource: resources) {
			assert(resource.hasAttribute("Id"));
			String id = resource.getAttribute("Id");
			// DOM getAttribute returns an empty string when Id is absent, so with assertions off a
			// missing Id is also logged and skipped here.
			if (id.trim().length() <= 0) {
				Logger.getSystemLogger().debug("Ignoring RESOURCE: ", XmlUtils.nodeToString(resource));
				continue;
			}
			assert(id.trim().length() > 0);
			String value = resource.getTextContent();
			// Source defaults to INTERNAL. A value other than the three enum names stores nothing,
			// and it only trips the assertion when assertions are enabled.
			String source = resource.hasAttribute("Source") ? resource.getAttribute("Source") : "INTERNAL";
			switch (source) {
			case "INTERNAL":
				put(new Resource(id, value, ResourceSource.INTERNAL));
				break;
			case "SYSTEM":
				put(new Resource(id, value, ResourceSource.SYSTEM));
				break;
			case "ENVIRON":
				put(new Resource(id, value, ResourceSource.ENVIRON));
				break;
			default:
				assert false : "RESOURCE: The Source attribute only accepts INTERNAL or ENVIRON value.";
				break;
			}
		}
	}
	
	public Document toXML() {

		Document rv = null;
		DocumentBuilder builder = null;
		DocumentBuilderFactory builderFactory = null;

		builderFactory = DocumentBuilderFactory.newInstance();

		builderFactory.setIgnoringElementContentWhitespace(true);
		builderFactory.setNamespaceAware(true);
		builderFactory.setIgnoringComments(true);

		try {
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Returns null instead of a document when the parser cannot be configured.
			return null;
		}
		rv = builder.newDocument();
		rv.appendChild(rv.createElement("RESOURCES"));
		Element outRoot = rv.getDocumentElement();
		
		// Attach the file name and a line number as user data to every element.
		int lineNo = 1;
		outRoot.setUserData("fileName", this.name, null);
		outRoot.setUserData("lineNumber", String.valueOf(lineNo), null);
		lineNo++;
		// The numbers count positions in this generated document, with the root at 1 and resources
		// from 2 in map iteration order, so they are not lines of any file.
		for (String name: resources.keySet()) {
			Element res = resources.get(name).toElement(rv);
			outRoot.appendChild(res);
			res.setUserData("fileName", this.name, null);
			res.setUserData("lineNumber", String.valueOf(lineNo), null);
			lineNo++;
		}
		return rv;
	}
	
	public static void main(String[] args) {
		ResourceList rl = new ResourceList();
		rl.put("hello", "world");
		rl.put("kitten", "dogs");
		rl.put("foo", "bar");
		rl.put(new Resource("bar", "PATH", ResourceSource.ENVIRON));
		System.out.println(XmlUtils.nodeToString(rl.toXML().getDocumentElement()));
	}
	
}
