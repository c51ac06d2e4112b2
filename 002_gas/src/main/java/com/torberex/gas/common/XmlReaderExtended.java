package com.torberex.gas.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML document into a DOM whose elements carry the user data "fileName" (the source name
 * given) and "lineNumber" (where the element starts), so that configuration errors can tell where
 * they come from. Comments and whitespace-only text are left out.
 */
public class XmlReaderExtended {
	private XmlReaderExtended() {
	}

	public static Document readXML(String sourceName, InputStream in)
			throws ParserConfigurationException, SAXException, IOException {
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		parser.parse(in, new DefaultHandler() {
			private final Deque<Node> parents = new ArrayDeque<Node>();
			private final StringBuilder text = new StringBuilder();
			private Locator locator;

			{
				parents.push(doc);
			}

			@Override
			public void setDocumentLocator(Locator locator) {
				this.locator = locator;
			}

			private void flushText() {
				if (text.toString().trim().length() > 0) {
					parents.peek().appendChild(doc.createTextNode(text.toString()));
				}
				text.setLength(0);
			}

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				flushText();
				Element element = doc.createElementNS(uri.isEmpty() ? null : uri, qName);
				for (int i = 0; i < attributes.getLength(); i++) {
					String attributeUri = attributes.getURI(i);
					element.setAttributeNS(attributeUri.isEmpty() ? null : attributeUri, attributes.getQName(i),
							attributes.getValue(i));
				}
				element.setUserData("fileName", sourceName, null);
				element.setUserData("lineNumber", String.valueOf(locator != null ? locator.getLineNumber() : 0), null);
				parents.peek().appendChild(element);
				parents.push(element);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				flushText();
				parents.pop();
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}
		});
		return doc;
	}
}
