package com.torberex.gas.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * As defined by the documentation, resources are simple.
 * They have a name, which is a String, and a Value, which is also
 * a string.
 */
public class Resource 
{
	private final String name;
	private final String value;
	private final ResourceSource source;
	
	public Resource(String name,String value,ResourceSource source)
	{
		String tmpValue=null;
		
		this.name=name;
		
		switch (source)
		{
			case SYSTEM:
			case INTERNAL:
				tmpValue = value;
				break;
			case ENVIRON:
				{
					/* If we look in the environment and it's not found, return an empty value */
					tmpValue = System.getenv(value);
					if ( tmpValue == null )
						tmpValue = "";
				}
				break;
			default:
				break;
		}
		this.value=tmpValue;
		this.source = source;
	}
	
	public String getValue() {
		return this.value;
	}
	public String getName() {
		return this.name;
	}
	
	public Element toElement( Document xmlDoc )
	{
		Element rv = xmlDoc.createElement("RESOURCE");
		rv.setAttribute("Id", name);
		rv.setAttribute("Source", source.name());
		rv.setTextContent(value);
		return rv;
	}
}
