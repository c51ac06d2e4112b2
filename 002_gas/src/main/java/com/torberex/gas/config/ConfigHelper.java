package com.torberex.gas.config;

import com.torberex.gas.common.NodeListUtils;
import com.torberex.gas.common.XmlUtils;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper for the configuration subsystem
 */
public class ConfigHelper {
	
	private ConfigHelper(){}
	
	/**
	 * Check the {@code attrName} attribute of {@code element}.
	 * If valued attribute isn't one of the {@code attrValues} values, then a
	 * {@link ConfigException} is added to the errors list.
	 * 
	 * @param errors the error where to add error.
	 * @param element the element to parse.
	 * @param attrName the name of the attribute to check.
	 * @param attrValues the acceptable values for the attribute.
	 * @return {@code true} if the element attribute match one of his values.
	 * {@code false} otherwise.
	 */
	public static boolean elementCheckAttributeValue(
			ArrayList<ConfigException> errors,
			Element element,
			String attrName,
			String[] attrValues
	) {
		if( element == null )
			return true;
		
		assert element.hasAttribute(attrName);
		String attrValue = element.getAttribute(attrName);
		for (String v : attrValues) {
			if( v.equals( attrValue ))
				return true;
		}
		String allowedValues = null;
		for (String v : attrValues) {
			if( allowedValues == null )
				allowedValues = v;
			else
				allowedValues += ", "+v;
		}
		errors.add(new ConfigException(
				"Invalid '"+attrName+"' attribute value, requires: "+ allowedValues,
				element));
		return false;
	}

	/**
	 * Verify that {@code parent} element contains only children mentioned in {@code elementNames}.
	 * If a child is not included in {@code elementNames}, then the function
	 * add a {@link ConfigException} to the {@code errors} list and return
	 * {@code false}
	 * @param errors the errors list where to add the errors.
	 * @param parent the element to parse.
	 * @param elementNames the accepted children names.
	 * @return {@code true} if the element doesn't contains any unwanted child.
	 */
	public static boolean elementCheckAllowedChildren(
	        ArrayList<ConfigException> errors,
	        Element parent,
	        String[] elementNames)
	{
	    boolean rv = true;

	    Element[] children = NodeListUtils.toElementArray(parent.getChildNodes());
	    for( Element child : children ) {
            boolean valid = false;

            for( String name : elementNames )
            {
                if( child.getTagName().equals( name ))
                {
                    valid = true;
                    break;
                }
            }
            
            if( !valid ) {
                errors.add(new ConfigException(
                        "The element '" + child.getTagName() +
                        "' is not allowed.",
                        parent));
                rv = false;
            }
        }
	    
	    return rv;
	}
	
	
	/**
     * Verify that {@code parent} element contains all mandatory children
     * specified in {@code elementNames}.
     * If a mandatory element is missing, then the function add a
     * {@link ConfigException} to the {@code errors} list and return
     * {@code false}
     * @param errors the errors list where to add the errors.
     * @param parent the element to parse.
     * @param elementNames the accepted children names.
     * @return {@code true} if the element contains all mandatory children.
     */
	public static boolean elementCheckRequiredChildren(
            ArrayList<ConfigException> errors, 
            Element parent, 
            String[] elementNames)
    {
	    boolean rv = true;
	    Element[] children =  NodeListUtils.toElementArray(parent.getChildNodes());
	    for( String name : elementNames ) {
            boolean found = false;
            
            for( Element child : children )
            {
                if( child.getTagName().equals( name ))
                {
                    found = true;
                    break;
                }
            }
            
            if( !found ) {
                errors.add(new ConfigException(
                        "Missing required element '" + name +
                        "'.",
                        parent));
                rv = false;
            }
	    }
	    
	    return rv;
    }

    
	/**
	 * Iterate on the {@code element} attributes and verify if they are
     * specified in {@code attrNames}.
     * If an attributes are not specified in {@code attrNames}, then the
     * function add a {@link ConfigException} to the {@code errors} list and return
     * {@code false}.
     * @param errors the errors list where to add the errors.
     * @param element the element to parse.
     * @param attrNames the attributes allowed for element.
     * @return {@code true} if there is no extra attributes contained in
     * {@code element}.
     */
	public static boolean elementCheckAllowedAttributes(
            ArrayList<ConfigException> errors, 
            Element element,
            String[] attrNames)
    {
        boolean rv=true;

        if( element == null )
            return true;

        NamedNodeMap attrs = element.getAttributes();
        for(int i = 0; i < attrs.getLength(); i++) {
            boolean found=false;
            Node ndAttr = attrs.item(i);

            if( ndAttr.getNodeType() == Node.ATTRIBUTE_NODE ) {
                Attr attr = (Attr)ndAttr;
                for( String attrName : attrNames ) {
                    if(attr.getName().equals( attrName) ) {
                        found=true;
                        break;
                    }
                }

                if( !found ) {
                    rv=false;
                    errors.add(new ConfigException(
                            "The attribute '" + attr.getName() +
                            "' is not allowed.",
                        element));
                }
            }
        }
        
        return rv;
    }
	

	/**
     * Verify that {@code element} contains all mandatory attributes
     * specified in {@code attrNames}.
     * If a mandatory attribute is missing, then the function add a
     * {@link ConfigException} to the {@code errors} list.
     * @param errors the errors list where to add the errors.
     * @param element the element to parse.
     * @param attrNames the mandatory attribute.
     * @return {@code true} if the element contains all mandatory attributes.
     */
    public static boolean elementCheckRequiredAttributes(
            ArrayList<ConfigException> errors, 
            Element element, 
            String[] attrNames)
    {
        boolean rv = true;

        if( element == null )
            return true;
        
        NamedNodeMap attrs = element.getAttributes();
        for( String attrName : attrNames ) {
            boolean found=false;
            for(int i = 0; i< attrs.getLength(); i++){
                Node ndAttr = attrs.item(i);
                if( ndAttr.getNodeType() == Node.ATTRIBUTE_NODE ) {
                    Attr attr = (Attr)ndAttr;
                    if( attr.getName().equals(attrName) ) {
                        found=true;
                        break;
                    }
                }
            }
            
            if( !found ) {
                rv=false;
                errors.add(new ConfigException(
                        "Missing '" + attrName + "' attribute.\n" +
                        XmlUtils.nodeToString(element),
                    element));
            }
        }
        
        return rv;
    }
	
    
    /**
     * Verify if {@code element} contains child.
     * If element have child, then it is added to {@code errors}.
     * @param errors the errors list where to add the errors.
     * @param element the element to parse.
     * @return {@code true} if the element contains no child element.
     */
    public static boolean elementCheckNoChildElement( ArrayList<ConfigException> errors,
                                                      Element element)
    {
        Element[] children = NodeListUtils.toElementArray(element.getChildNodes() );
        String childList=null;
        for(Element child : children)
        {
            if( childList == null )
                childList=child.getTagName();
            else
                childList += ", " + child.getTagName();
        }
        if( childList != null ) {
            errors.add(new ConfigException(
                    "The elements '" + childList +
                    "' are not allowed to be children of the element '" + element.getTagName() + "'.",
                    element));
            return false;
        }
        return true;
    }


    /**
     * Search for a child in {@code parent} with the name specified
     * in {@code name}. If there is no child or if there is more than
     * one child then {@code errors} if added a {@link ConfigException}
     * with according message detailing the error.
     * 
     * @param errors the errors list where to add the errors.
     * @param parent the parent element where to search a child.
     * @param name the child name to search.
     * @param optional if {@code true}, then if {@code name} is not
     * a child of {@code parent}, no error is added to {@code errors}.
     * @return the child {@link Element} if found. {@code null} otheriwse.
     */
	public static Element elementByName(
            ArrayList<ConfigException> errors,
			Element parent,
			String name,
			boolean optional){
	    
	    if( parent == null )
	        return null;
		
		NodeList nl = parent.getElementsByTagName(name);
        if( nl.getLength() > 1  ) {
            errors.add( new ConfigException("Only one child element '" + name + "' is allowed.", parent));
            return null;
        }
        if (nl.getLength()==0 && !optional)
        {
            errors.add( new ConfigException("Missing child element '" + name + "'.", parent));
            return null;
        }
		
		return (Element)nl.item(0);
	}

	
	/**
	 * Search for a <u>direct</u> child in {@code parent} with the name specified
	 * in {@code name}. If there is no child or if there is more than
	 * one child then {@code errors} if added a {@link ConfigException}
     * with according message detailing the error.
     * 
	 * @param errors the errors list where to add the errors.
	 * @param parent the parent element where to search a child.
	 * @param name the child name to search.
	 * @param optional if {@code true}, then if {@code name} is not
     * a child of {@code parent}, no error is added to {@code errors}.
	 * @return the child {@link Element} if found. {@code null} otheriwse.
	 */
	public static Element childByName(
            ArrayList<ConfigException> errors,
			Element parent, 
			String name, 
			boolean optional) {
		Element rv=null;
		if( parent == null )
			return null;

		NodeList nl= parent.getChildNodes();
		for (Element e : NodeListUtils.toElementArray( nl ) ) {
			if( e.getTagName().equals( name )) {
				if( rv == null )
					rv = e;
				else {
					errors.add(new ConfigException("Only one child element '"+name+"' is allowed.", parent));
					return null;
				}
			}
		}

		if( rv == null && !optional ) {
			errors.add( new ConfigException("Missing child element '" + name + "'.", parent ));
			return null;
		}

		return rv;
	}

	
	/**
	 * Merge two element's attributes.
	 * 
	 * <p>For each attribute name, the value of {@code in} is taken if
	 * {@code in} defines it, otherwise the value of {@code root}.</p>
	 * @param out the resulting element.
	 * @param root the root element <i>ahead</i> of merge.
	 * @param in the child element that inherits.
	 * @param attributeNames the attribute names to merge.
	 */
	public static void elementMergeAttributes(
			Element out, 
			Element root, 
			Element in, 
			String[] attributeNames) {
		for(String name : attributeNames) {
			String value = null;
			if( in != null && in.hasAttribute( name ))
				value = in.getAttribute(name);
			else if( root != null && root.hasAttribute( name ))
				value = root.getAttribute(name);

			if( value != null )
				out.setAttribute(name, value);
		}

	}
}
