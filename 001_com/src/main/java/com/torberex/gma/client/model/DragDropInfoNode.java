/*
 * Holds the drag-and-drop state of a model node: the accepted flag, buffer, copy and move
 * permissions, feedback, an id reference, MIME types, operation and required MIME type, plus NAME
 * and TAG. Each attribute is a typed field with a has-flag. setAttribute parses the incoming
 * string into that type, raises the flag and forwards the pair to AbstractNode. getAttribute
 * renders the field back into a string, so it returns a normalized form rather than the text
 * originally received. Attribute types not listed here fall through to AbstractNode.
 */
package com.torberex.gma.client.model;

import com.torberex.gma.client.Application;
import com.torberex.gma.core.android.Log;

public final class DragDropInfoNode extends AbstractNode {

    /**
     * Each of these eleven types has its own case in hasAttribute, getAttribute and setAttribute.
     */
    private static final AttributeType[] mAttributeTypes            = { AttributeType.DND_ACCEPTED, AttributeType.DND_BUFFER, AttributeType.DND_CAN_COPY,
            AttributeType.DND_CAN_MOVE, AttributeType.DND_FEEDBACK, AttributeType.DND_ID_REF, AttributeType.DND_MIME_TYPES, AttributeType.DND_OPERATION,
            AttributeType.DND_REQUIRED_MIME_TYPE, AttributeType.NAME, AttributeType.TAG        };
    // Configuration attributes
    private boolean                      mAuiDndAccepted            = false;
    private String                       mAuiDndBuffer              = "";
    private boolean                      mAuiDndCanCopy             = false;
    private boolean                      mAuiDndCanMove             = false;
    /**
     * Until a value arrives, feedback defaults to INSERT, operation to NONE and the id reference
     * to 0, so a fresh node already reports INSERT's string form for DND_FEEDBACK; the has-flags
     * separate these defaults from received values.
     */
    private DndFeedback                  mAuiDndFeedback            = DndFeedback.INSERT;
    private int                          mAuiDndIdRef               = 0;
    /**
     * Both MIME fields are kept as the raw strings passed in; this class does not split or check
     * them.
     */
    private String                       mAuiDndMimeTypes           = "";
    private DndOperation                 mAuiDndOperation           = DndOperation.NONE;
    private String                       mAuiDndRequiredMimeType    = "";
    private String                       mAuiName                   = "";
    private String                       mAuiTag                    = "";
    // Configuration attributes validity
    private boolean                      mHasAuiDndAccepted         = false;
    private boolean                      mHasAuiDndBuffer           = false;
    private boolean                      mHasAuiDndCanCopy          = false;
    private boolean                      mHasAuiDndCanMove          = false;
    private boolean                      mHasAuiDndFeedback         = false;
    private boolean                      mHasAuiDndIdRef            = false;
    private boolean                      mHasAuiDndMimeTypes        = false;
    private boolean                      mHasAuiDndOperation        = false;
    private boolean                      mHasAuiDndRequiredMimeType = false;
    private boolean                      mHasAuiName                = false;
    private boolean                      mHasAuiTag                 = false;

    public DragDropInfoNode(Application application, int idRef, AbstractNode parent) {
        super(application, idRef, parent);
        Log.v("public DragDropInfoNode(app='", application, "', idRef='", idRef, "', parent='", parent, "')");
    }

    @Override
    public final NodeType getType() {
        return NodeType.DRAG_DROP_INFO;
    }

    @Override
    public AttributeType[] getAttributeTypes() {
        return mAttributeTypes;
    }

    @Override
    public final boolean hasAttribute(AttributeType attr) {
        switch (attr) {
            case DND_ACCEPTED:
                return mHasAuiDndAccepted;
            case DND_BUFFER:
                return mHasAuiDndBuffer;
            case DND_CAN_COPY:
                return mHasAuiDndCanCopy;
            case DND_CAN_MOVE:
                return mHasAuiDndCanMove;
            case DND_FEEDBACK:
                return mHasAuiDndFeedback;
            case DND_ID_REF:
                return mHasAuiDndIdRef;
            case DND_MIME_TYPES:
                return mHasAuiDndMimeTypes;
            case DND_OPERATION:
                return mHasAuiDndOperation;
            case DND_REQUIRED_MIME_TYPE:
                return mHasAuiDndRequiredMimeType;
            case NAME:
                return mHasAuiName;
            case TAG:
                return mHasAuiTag;
            default:
                return super.hasAttribute(attr);
        }
    }

    @Override
    public final String getAttribute(AttributeType attr) {
        switch (attr) {
            case DND_ACCEPTED:
                // Booleans are written as "1" or "0" whatever integer text was stored; for
                // example, setting DND_CAN_COPY to "7" later reads back as "1".
                return mAuiDndAccepted ? "1" : "0";
            case DND_BUFFER:
                return mAuiDndBuffer;
            case DND_CAN_COPY:
                return mAuiDndCanCopy ? "1" : "0";
            case DND_CAN_MOVE:
                return mAuiDndCanMove ? "1" : "0";
            case DND_FEEDBACK:
                return mAuiDndFeedback.getDvmName();
            case DND_ID_REF:
                // Formatted from the parsed int, so "042" comes back as "42" and "-3" as "-3".
                return Integer.toString(mAuiDndIdRef);
            case DND_MIME_TYPES:
                return mAuiDndMimeTypes;
            case DND_OPERATION:
                return mAuiDndOperation.getDvmName();
            case DND_REQUIRED_MIME_TYPE:
                return mAuiDndRequiredMimeType;
            case NAME:
                return mAuiName;
            case TAG:
                return mAuiTag;
            default:
                return super.getAttribute(attr);
        }
    }

    @Override
    public void setAttribute(AttributeType attr, String value) {
        Log.v("public void setAttribute(attr='", attr, "', value='", value, "')");
        switch (attr) {
            case DND_ACCEPTED:
                // Integer.parseInt rejects non-integer text such as "yes" with
                // NumberFormatException; the assignment and the flag line then do not run, and the
                // old value stays.
                mAuiDndAccepted = Integer.parseInt(value) != 0;
                mHasAuiDndAccepted = true;
                break;
            case DND_BUFFER:
                mAuiDndBuffer = value;
                mHasAuiDndBuffer = true;
                break;
            case DND_CAN_COPY:
                mAuiDndCanCopy = Integer.parseInt(value) != 0;
                mHasAuiDndCanCopy = true;
                break;
            case DND_CAN_MOVE:
                mAuiDndCanMove = Integer.parseInt(value) != 0;
                mHasAuiDndCanMove = true;
                break;
            case DND_FEEDBACK:
                // The feedback and operation strings go through their enums' fromDvmName;
                // DndFeedback and DndOperation decide what happens with text they do not
                // recognize.
                mAuiDndFeedback = DndFeedback.fromDvmName(value);
                mHasAuiDndFeedback = true;
                break;
            case DND_ID_REF:
                // Parsed as an int, so text outside the int range, such as "3000000000", throws
                // NumberFormatException instead of wrapping.
                mAuiDndIdRef = Integer.parseInt(value);
                mHasAuiDndIdRef = true;
                break;
            case DND_MIME_TYPES:
                mAuiDndMimeTypes = value;
                mHasAuiDndMimeTypes = true;
                break;
            case DND_OPERATION:
                mAuiDndOperation = DndOperation.fromDvmName(value);
                mHasAuiDndOperation = true;
                break;
            case DND_REQUIRED_MIME_TYPE:
                mAuiDndRequiredMimeType = value;
                mHasAuiDndRequiredMimeType = true;
                break;
            case NAME:
                mAuiName = value;
                mHasAuiName = true;
                break;
            case TAG:
                mAuiTag = value;
                mHasAuiTag = true;
                break;
            default:
                break;
        }
        // Reached only after the local switch completes, so a value whose parsing throws never
        // reaches AbstractNode.
        super.setAttribute(attr, value);
    }

    /**
     * The typed getters return the parsed fields directly; callers that need to know whether a
     * value was received use the matching has-method.
     */
    public final boolean isAuiDndAccepted() {
        return mAuiDndAccepted;
    }

    public final String getAuiDndBuffer() {
        return mAuiDndBuffer;
    }

    public final boolean isAuiDndCanCopy() {
        return mAuiDndCanCopy;
    }

    public final boolean isAuiDndCanMove() {
        return mAuiDndCanMove;
    }

    public final DndFeedback getAuiDndFeedback() {
        return mAuiDndFeedback;
    }

    /**
     * Returns 0 both when the id reference is unset and when "0" was received; hasAuiDndIdRef
     * separates the two cases.
     */
    public final int getAuiDndIdRef() {
        return mAuiDndIdRef;
    }

    public final String getAuiDndMimeTypes() {
        return mAuiDndMimeTypes;
    }

    public final DndOperation getAuiDndOperation() {
        return mAuiDndOperation;
    }

    public final String getAuiDndRequiredMimeType() {
        return mAuiDndRequiredMimeType;
    }

    public final String getAuiName() {
        return mAuiName;
    }

    public final String getAuiTag() {
        return mAuiTag;
    }

    public final boolean hasAuiDndAccepted() {
        return mHasAuiDndAccepted;
    }

    public final boolean hasAuiDndBuffer() {
        return mHasAuiDndBuffer;
    }

    public final boolean hasAuiDndCanCopy() {
        return mHasAuiDndCanCopy;
    }

    public final boolean hasAuiDndCanMove() {
        return mHasAuiDndCanMove;
    }

    public final boolean hasAuiDndFeedback() {
        return mHasAuiDndFeedback;
    }

    public final boolean hasAuiDndIdRef() {
        return mHasAuiDndIdRef;
    }

    public final boolean hasAuiDndMimeTypes() {
        return mHasAuiDndMimeTypes;
    }

    public final boolean hasAuiDndOperation() {
        return mHasAuiDndOperation;
    }

    public final boolean hasAuiDndRequiredMimeType() {
        return mHasAuiDndRequiredMimeType;
    }

    public final boolean hasAuiName() {
        return mHasAuiName;
    }

    public final boolean hasAuiTag() {
        return mHasAuiTag;
    }

}
