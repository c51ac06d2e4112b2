/*
 * Holds nine connection attributes as plain strings, each paired with a flag recording whether it
 * was set. Values are stored verbatim with no parsing, so setAttribute here cannot fail on their
 * content. The generic hasAttribute, getAttribute and setAttribute map each listed AttributeType
 * to its field pair and send any other type to AbstractNode, while the typed getters and
 * has-methods read the same fields directly.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

/**
 * A connection node.
 */
public final class ConnectionNode extends AbstractNode {
	
	/**
	 * The nine entries match the cases in hasAttribute, getAttribute and setAttribute one to one;
	 * a new type needs an entry here, a field pair and a case in all three switches, or it falls
	 * through to AbstractNode. One static array serves every instance.
	 */
	private static final AttributeType[] mAttributeTypes = {
		AttributeType.COMPRESSION,
		AttributeType.ENCAPSULATION,
		AttributeType.ENCODING,
		AttributeType.FILETRANSFER,
		AttributeType.INTERFACE_VERSION,
		AttributeType.PROC_ID,
		AttributeType.PROTOCOL_VERSION,
		AttributeType.RUNTIME_VERSION,
		AttributeType.FRONT_END_ID
	};
	
    /**
     * Every value starts as the empty string, so an unset attribute and one set to "" read the
     * same; only the flags below distinguish them.
     */
    private String mAuiCompression         = "";
    private String mAuiEncapsulation       = "";
    private String mAuiEncoding            = "";
    private String mAuiFiletransfer        = "";
    private String mAuiInterfaceVersion    = "";
    private String mAuiProcId              = "";
    private String mAuiProtocolVersion     = "";
    private String mAuiRuntimeVersion      = "";
    private String mAuiFrontEndId          = "";

    /**
     * Each flag turns true on the first setAttribute of its type, and nothing here resets it.
     */
    private boolean mHasAuiCompression         = false;
    private boolean mHasAuiEncapsulation       = false;
    private boolean mHasAuiEncoding            = false;
    private boolean mHasAuiFiletransfer        = false;
    private boolean mHasAuiInterfaceVersion    = false;
    private boolean mHasAuiProcId              = false;
    private boolean mHasAuiProtocolVersion     = false;
    private boolean mHasAuiRuntimeVersion      = false;
    private boolean mHasAuiFrontEndId          = false;

    public ConnectionNode(Application app, int idRef, AbstractNode parent)
    {
        super(app, idRef, parent);
        Log.v("public ConnectionNode(app='", app, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.CONNECTION;
    }
    
    @Override
    public AttributeType[] getAttributeTypes() {
    	return mAttributeTypes;
    }

    /**
     * Answers from the local flag for the nine listed types and lets AbstractNode decide for any
     * other.
     */
    @Override
    public final boolean hasAttribute(AttributeType attr )
    {
        switch( attr )
        {
                case COMPRESSION: return mHasAuiCompression;
                case ENCAPSULATION: return mHasAuiEncapsulation;
                case ENCODING: return mHasAuiEncoding;
                case FILETRANSFER: return mHasAuiFiletransfer;
                case INTERFACE_VERSION: return mHasAuiInterfaceVersion;
                case PROC_ID: return mHasAuiProcId;
                case PROTOCOL_VERSION: return mHasAuiProtocolVersion;
                case RUNTIME_VERSION: return mHasAuiRuntimeVersion;
                case FRONT_END_ID: return mHasAuiFrontEndId;
            default:
                return super.hasAttribute(attr);
        }
    }

    /**
     * For the nine listed types this returns the same field the matching getAui method returns, so
     * both paths agree; an unset type yields "" rather than null.
     */
    @Override
    public final String getAttribute(AttributeType attr )
    {
        switch( attr )
        {
                case COMPRESSION: return mAuiCompression;
                case ENCAPSULATION: return mAuiEncapsulation;
                case ENCODING: return mAuiEncoding;
                case FILETRANSFER: return mAuiFiletransfer;
                case INTERFACE_VERSION: return mAuiInterfaceVersion;
                case PROC_ID: return mAuiProcId;
                case PROTOCOL_VERSION: return mAuiProtocolVersion;
                case RUNTIME_VERSION: return mAuiRuntimeVersion;
                case FRONT_END_ID: return mAuiFrontEndId;
            default:
                return super.getAttribute(attr);
        }
    }

    /**
     * A null value is stored as is and marks the attribute present, after which getAttribute
     * returns null for it.
     */
    @Override
    public void setAttribute(AttributeType attr, String value )
    {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch( attr )
        {
                case COMPRESSION:
                    mAuiCompression = value;
                    mHasAuiCompression = true;
                    break;
                case ENCAPSULATION:
                    mAuiEncapsulation = value;
                    mHasAuiEncapsulation = true;
                    break;
                case ENCODING:
                    mAuiEncoding = value;
                    mHasAuiEncoding = true;
                    break;
                case FILETRANSFER:
                    mAuiFiletransfer = value;
                    mHasAuiFiletransfer = true;
                    break;
                case INTERFACE_VERSION:
                    mAuiInterfaceVersion = value;
                    mHasAuiInterfaceVersion = true;
                    break;
                case PROC_ID:
                    mAuiProcId = value;
                    mHasAuiProcId = true;
                    break;
                case PROTOCOL_VERSION:
                    mAuiProtocolVersion = value;
                    mHasAuiProtocolVersion = true;
                    break;
                case RUNTIME_VERSION:
                    mAuiRuntimeVersion = value;
                    mHasAuiRuntimeVersion = true;
                    break;
                case FRONT_END_ID:
                    mAuiFrontEndId = value;
                    mHasAuiFrontEndId = true;
                    break;
            // Types outside the list are not stored here but still reach the base call below.
            default:
                break; // Nothing specific to process.
        }
        // Runs after the local store for every type, so AbstractNode is given the same value
        // whether or not this class keeps a copy.
        super.setAttribute(attr, value);
    }

    /**
     * The typed getters below bypass the switch and return the fields directly; after
     * setAttribute(ENCODING, "x"), both getAuiEncoding() and getAttribute(ENCODING) give "x".
     */
    public final String getAuiCompression() {
        return mAuiCompression;
    }

    public final String getAuiEncapsulation() {
        return mAuiEncapsulation;
    }

    public final String getAuiEncoding() {
        return mAuiEncoding;
    }

    public final String getAuiFiletransfer() {
        return mAuiFiletransfer;
    }

    public final String getAuiInterfaceVersion() {
        return mAuiInterfaceVersion;
    }

    public final String getAuiProcId() {
        return mAuiProcId;
    }

    public final String getAuiProtocolVersion() {
        return mAuiProtocolVersion;
    }

    public final String getAuiRuntimeVersion() {
        return mAuiRuntimeVersion;
    }

    public final String getAuiFrontEndId() {
        return mAuiFrontEndId;
    }

    /**
     * Each typed has-method mirrors hasAttribute for its type, returning false until setAttribute
     * of that type has run.
     */
    public final boolean hasAuiCompression() {
        return mHasAuiCompression;
    }

    public final boolean hasAuiEncapsulation() {
        return mHasAuiEncapsulation;
    }

    public final boolean hasAuiEncoding() {
        return mHasAuiEncoding;
    }

    public final boolean hasAuiFiletransfer() {
        return mHasAuiFiletransfer;
    }

    public final boolean hasAuiInterfaceVersion() {
        return mHasAuiInterfaceVersion;
    }

    public final boolean hasAuiProcId() {
        return mHasAuiProcId;
    }

    public final boolean hasAuiProtocolVersion() {
        return mHasAuiProtocolVersion;
    }

    public final boolean hasAuiRuntimeVersion() {
        return mHasAuiRuntimeVersion;
    }

    public final boolean hasAuiFrontEndId() {
        return mHasAuiFrontEndId;
    }

}
