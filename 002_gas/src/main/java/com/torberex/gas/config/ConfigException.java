/*
 * Checked exception for configuration errors that can also carry the XML element where the error
 * was found and a failed resource expansion. The element-based constructors build a prefix from
 * the tag name and the file and line stored as element user data, and getMessage joins that
 * prefix, the expansion report and any cause.
 */
package com.torberex.gas.config;

import org.w3c.dom.Element;

public class ConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Null unless a constructor taking a ResourceExpansion is used; getMessage appends its report.
     */
    private final ResourceExpansion expandedValue;
	private final String   fullMessage;
    
    public ConfigException(String message)
    {
        super(message);
        this.expandedValue = null;
        this.fullMessage = null;
    }
    
    public ConfigException(String message, ResourceExpansion expandedValue)
    {
        super(message);
        this.expandedValue = expandedValue;
        this.fullMessage = null;
    }

    public ConfigException(String message, Throwable cause)
    {
        super(message,cause);
        this.expandedValue = null;
        this.fullMessage = null;
    }
    
    public ConfigException(String message, Element source)
    {
    	super(message);
    	// The user data keys must have been set on the element when it was parsed; a missing key
    	// is formatted as null, e.g. "(TAG:null:null) message".
    	this.fullMessage = 
    	        String.format(
    	                "(%s:%s:%s) %s", 
    	                source.getTagName(),
    	                source.getUserData("fileName"),
    	                source.getUserData("lineNumber"),
    	                message);
    	this.expandedValue = null;
    }
    
    public ConfigException(Element source, ResourceExpansion expandedValue)
    {
        // No message is passed to super here, so getMessage relies on fullMessage for its text.
        this.expandedValue = expandedValue;
        this.fullMessage = 
                String.format(
                        "(%s:%s:%s)", 
                        source.getTagName(),
                        source.getUserData("fileName"),
                        source.getUserData("lineNumber"));

    }
    
    public ResourceExpansion getExpandedValue() {
        return this.expandedValue;
    }

    /**
     * Example: prefix "(X:a.xml:3) msg", plus an expansion and a cause, gives "(X:a.xml:3) msg
     * <expansion report>\nReason:\n<cause>".
     */
    @Override
    public String getMessage() {
        String rv = "";
        if( this.fullMessage != null )
            rv += this.fullMessage;
        else
            rv += super.getMessage();
        
        if( this.expandedValue != null )
            rv += " " + this.expandedValue.toString();
        
        Throwable cause = this.getCause();
        if( cause != null )
            rv += "\nReason:\n" + cause.toString();
        
        return rv;
    }
 
}
