/*
 * Expands $(name) placeholders in resource values against each other, then uses the results to
 * expand arbitrary strings and the attributes and text of XML documents. Construction resolves
 * every resource once through a recursive walk. That walk caches finished values in expanded and
 * records names that are undefined, part of a cycle, or left with an unmatched $( sequence. expand
 * and resolveXML only read those caches, so they see resource values as they stood at
 * construction. resolveXML changes the document in place and appends a ConfigException for each
 * failing attribute or text node.
 */
package com.torberex.gas.config;

import com.torberex.gas.common.NodeListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ResourceResolver {

	private final ResourceList resources;
	private final HashMap<String, String> expanded;
	private final ArrayList<String> undefined;
	/**
	 * Names currently being resolved, used as a stack for cycle detection; resolveResource pushes
	 * a name before recursing and removes it before returning or throwing.
	 */
	private final ArrayList<String> cycle;
	/**
	 * Names whose expansion hit a cycle, including any resource that refers, directly or through
	 * others, to a cycle member.
	 */
	private final ArrayList<String> incycle;
	private final ArrayList<String> malformed;
	private final Pattern pattern;

	public ResourceResolver(Properties properties) {
		resources = new ResourceList();
		resources.load(properties);
		expanded = new HashMap<>();
		undefined = new ArrayList<>();
		cycle = new ArrayList<>();
		incycle = new ArrayList<>();
		malformed = new ArrayList<>();
		// Matches $( followed by one or more letters, digits, hyphens, underscores or dots, then
		// ), and captures the name. Other forms such as $( a) are not matched and end up reported
		// as malformed.
		pattern = Pattern.compile(Pattern.quote("$(") + "([0-9a-z" + Pattern.quote("-") + "A-Z_.]+)"
				+ Pattern.quote(")"));
		resolveResources();
	}

	public ResourceResolver(ResourceList resources) {
		// The list is kept by reference, but resolution happens only in the constructor. Later
		// changes to the list therefore reach the raw section of toString but not the expanded
		// values.
		this.resources = resources;
		expanded = new HashMap<>();
		undefined = new ArrayList<>();
		cycle = new ArrayList<>();
		incycle = new ArrayList<>();
		malformed = new ArrayList<>();
		pattern = Pattern.compile(Pattern.quote("$(") + "([0-9a-z" + Pattern.quote("-") + "A-Z_.]+)"
				+ Pattern.quote(")"));
		resolveResources();
	}

	private void resolveResources() {
		expanded.clear();
		undefined.clear();
		incycle.clear();
		cycle.clear();
		for (String name : resources.getNames()) {
			// A ResourceCycleException here only means the name was already marked in incycle; it
			// is swallowed so the remaining names still resolve.
			try {
				resolveResource(name);
				cycle.clear();
			} catch (ResourceCycleException rce) {
			}
		}
	}

	/**
	 * Returns the fully expanded value, or null if any placeholder could not be expanded. Trace
	 * with x=$(y), y=$(z), z=$(x): x, y and z are pushed, and the inner lookup of x throws. z
	 * catches it, marks itself incycle and malformed, and rethrows. The same then happens for y
	 * and for x, so none of them is cached.
	 */
	private String resolveResource(String name) throws ResourceCycleException {
		if (cycle.contains(name)) {
			throw new ResourceCycleException(name);
		}
		// Cycle members and failed values are never cached, so a later reference to them walks the
		// chain again. For a cycle member that walk throws again, which marks the referring
		// resource incycle too.
		String rv = expanded.get(name);
		if (rv != null)
			return rv;
		if (undefined.contains(name))
			return null;

		cycle.add(name);

		String value = resources.get(name);
		if ((value == null) && (!undefined.contains(name))) {
			undefined.add(name);
			cycle.remove(name);
			return null;
		}

		Matcher matcher = pattern.matcher(value);
		rv = value;
		boolean failed = false;
		while (matcher.find()) {
			String resourceName = matcher.group(1);
			String resourceValue = null;
			try {
				resourceValue = resolveResource(resourceName);
			} catch (ResourceCycleException rce) {
				if (!incycle.contains(name))
					incycle.add(name);
			}
			if (resourceValue == null) {
				failed = true;
				continue;
			}
			// Quoting both sides keeps names with dots and values containing $ or backslash
			// literal. replaceAll also covers repeated uses, e.g. a="XX $(b) YY" with b="def ghi"
			// gives "XX def ghi YY".
			rv = rv.replaceAll(Pattern.quote("$(" + resourceName + ")"), Matcher.quoteReplacement(resourceValue));
		}

		cycle.remove(name);

		// Any remaining $( means some placeholder stayed, whether unresolved or not matching the
		// pattern, so the value is not cached.
		if (rv.contains("$(")) {
			if (!malformed.contains(name))
				malformed.add(name);
			failed = true;
		} else {
			expanded.put(name, rv);
		}
		// Thrown after cycle.remove so the stack stays balanced as the exception unwinds each
		// frame.
		if (incycle.contains(name))
			throw new ResourceCycleException(name);

		if (failed)
			return null;

		return rv;
	}

	public Set<String> getResourceNames() {
		return expanded.keySet();
	}

	public String get(String name) {
		return expanded.get(name);
	}

	public String get(String name, String defaultValue) {
		String rv = expanded.get(name);
		if (rv == null)
			rv = defaultValue;
		return rv;
	}

	/**
	 * Expands one string using only cached values and returns a ResourceExpansion holding the
	 * outcome, input, output and the offending names. The resolver's own state is not changed.
	 */
	public ResourceExpansion expand(String value) {

		boolean failed = false;
		ArrayList<String> vCycle = new ArrayList<>();
		ArrayList<String> vUndefined = new ArrayList<>();
		ArrayList<String> vMalformed = new ArrayList<>();
		String rv = value;
		Matcher matcher = pattern.matcher(value);

		while (matcher.find()) {
			String resourceName = matcher.group(1);
			if (incycle.contains(resourceName)) {
				if (!vCycle.contains(resourceName))
					vCycle.add(resourceName);
				failed = true;
			}
			if (undefined.contains(resourceName)) {
				if (!vUndefined.contains(resourceName))
					vUndefined.add(resourceName);
				failed = true;
			}
			String resourceValue = expanded.get(resourceName);
			if (resourceValue != null) {
				rv = rv.replaceAll(Pattern.quote("$(" + resourceName + ")"), Matcher.quoteReplacement(resourceValue));
				continue;
			}
			// Any name with no cached value ends up in vUndefined, so a cycle member appears in
			// both vCycle and vUndefined.
			if (!vUndefined.contains(resourceName))
				vUndefined.add(resourceName);
			failed = true;
		}

		// A second scan of the output lists every placeholder still present.
		matcher = pattern.matcher(rv);
		while (matcher.find()) {
			String resourceName = matcher.group(1);
			if (!vUndefined.contains(resourceName))
				vUndefined.add(resourceName);
			failed = true;
		}

		if (rv.contains("$(")) {
			failed = true;
			// vMalformed records the whole input string, not a resource name.
			vMalformed.add(value);
		}

		return new ResourceExpansion(!failed, value, rv, vUndefined, vCycle, vMalformed);
	}

	/**
	 * 
	 * Resolve all the placeholders in the XML document specified as parameter.
	 * 
	 * @param errors
	 *            the output list of configuration exceptions to be filled.
	 * @param xmlDoc
	 *            the XML document to fix with the resource placeholders.
	 * 
	 */
	public void resolveXML(ArrayList<ConfigException> errors, Document xmlDoc) {

		resolveXMLElement(errors, xmlDoc);
	}

	/**
	 * Resolve the placeholders in the attributes and text of the child nodes
	 * of the given node, recursively.
	 * 
	 * @param errors
	 *            the output list of configuration exceptions to be filled.
	 * @param nd
	 *            The DOM Node whose children are processed
	 */
	public void resolveXMLElement(ArrayList<ConfigException> errors, Node nd) {
		Node[] children = NodeListUtils.toArray(nd.getChildNodes());

		for (Node child : children) {

			switch (child.getNodeType()) {
			case Node.ELEMENT_NODE:
				// Recursive call for sub elements.
				resolveXMLElement(errors, child);
				// Runs after the recursive call, so descendants are expanded before this element's
				// own attributes.
				NamedNodeMap attrs = child.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					Attr attr = (Attr) attrs.item(i);
					String value = attr.getValue();
					ResourceExpansion expandedValue = expand(value);
					if (expandedValue.success()) {
						attr.setValue(expandedValue.getOutput());
					} else {
						// On failure the attribute keeps its original value and the error is
						// recorded against the owning element.
						errors.add(new ConfigException((Element) child, expandedValue));
					}
				}
				break;
			case Node.TEXT_NODE:
				String text = child.getTextContent();
				ResourceExpansion expandedText = expand(text);
				if (expandedText.success()) {
					child.setTextContent(expandedText.getOutput());
				} else {
					errors.add(new ConfigException((Element) child.getParentNode(), expandedText));
				}
				break;
			// Comments, CDATA sections and other node types are left untouched.
			default:
			}
		}
	}

	public void dump() {
		System.out.println(this.toString());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("==== Raw\n");
		// Sorted through a TreeSet so the raw and expanded listings come out in name order, while
		// the problem lists keep discovery order.
		for (String name : new TreeSet<String>(resources.getNames())) {
			sb.append(name + " -> " + resources.get(name) + "\n");
		}
		sb.append("==== Expanded\n");
		for (String name : new TreeSet<String>(expanded.keySet())) {
			sb.append(name + " -> " + expanded.get(name) + "\n");
		}
		sb.append("==== Undefinded\n");
		for (String name : undefined) {
			sb.append(name + "\n");
		}
		sb.append("==== In Cycle\n");
		for (String name : incycle) {
			sb.append(name + "\n");
		}
		sb.append("==== Malformed\n");
		for (String name : malformed) {
			sb.append(name + "\n");
		}
		return sb.toString();
	}

	/**
	 * Returns an unmodifiable view of the live list.
	 */
	public List<String> getUndefinedResources() {
		return Collections.unmodifiableList(undefined);
	}

	public List<String> getMalformedResources() {
		return Collections.unmodifiableList(malformed);
	}

	public List<String> getCyclingResources() {
		return Collections.unmodifiableList(incycle);
	}

	public static void main(String[] args) {

		Properties prop = new Properties();
		prop.put("a", "XX $(b) YY");
		prop.put("b", "def ghi");
		prop.put("d", "X $(c) X");
		prop.put("c", "$(e)");
		prop.put("e", "$(d)");
		prop.put("g", "ZZ $(zzz)");
		prop.put("x", "$(y)");
		prop.put("y", "$(z)");
		prop.put("z", "$(x)");

		ResourceList rl = new ResourceList();
		rl.load(prop);

		ResourceResolver res = new ResourceResolver(rl);

		res.dump();

		String v = "Bonjour $(a) comment vas tu ? $(b);dis je vais bien!";
		ResourceExpansion re = res.expand(v);
		re.dump();

		v = "Bonjour $(a) comment $(c) $(xxx) $(zzz) vas tu ? $(b);dis je vais $(hum) bien!";
		re = res.expand(v);
		re.dump();
	}

	/**
	 * Includes only fully expanded resources; undefined, cyclic and malformed ones are absent.
	 */
	public Properties getProperties() {
		Properties rv = new Properties();
		for (Map.Entry<String, String> entry : expanded.entrySet()) {
			rv.setProperty(entry.getKey(), entry.getValue());
		}
		return rv;
	}

}
