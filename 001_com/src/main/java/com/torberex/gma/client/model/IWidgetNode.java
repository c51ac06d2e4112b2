package com.torberex.gma.client.model;

/**
 * The is* methods return false both when the attribute was never sent and when it was sent as
 * false. Call the matching has* method when those two cases must be treated differently. The same
 * applies to getAuiColor, getAuiHidden and getAuiJustify: their values mean nothing on their own
 * unless the matching has* method reports that the attribute exists.
 */
public interface IWidgetNode {
    
    /**
     * AUI "color" attribute
     *
     * @return Color AUI "color" attribute
     */
    AbstractNode.Color getAuiColor();

    /**
     * AUI "hidden" attribute
     *
     * @return Visibility AUI "hidden" attribute
     */
    AbstractNode.Visibility getAuiHidden();

    /**
     * AUI "justify" attribute
     *
     * @return TextJustify AUI "justify" attribute
     */
    AbstractNode.TextJustify getAuiJustify();
    
    /**
     * Returns whether or not the node has a "bold" attribute
     *
     * @return true if the corresponding "bold" attribute exists, false otherwise
     */
    boolean hasAuiBold();

    /**
     * Returns whether or not the node has a "color" attribute
     *
     * @return true if the corresponding "color" attribute exists, false
     *         otherwise
     */
    boolean hasAuiColor();

    /**
     * Returns whether or not the corresponding "hidden" AUI attribute exists
     *
     * @return true if the corresponding "hidden" attribute exists, false
     *         otherwise
     */
    boolean hasAuiHidden();

    /**
     * Returns whether or not the corresponding "isPassword" AUI attribute
     * exists
     *
     * @return true if the corresponding "isPassword" attribute exists, false
     *         otherwise
     */
    boolean hasAuiIsPassword();

    /**
     * Returns whether or not the corresponding "justify" AUI attribute exists
     *
     * @return true if the corresponding "justify" attribute exists, false
     *         otherwise
     */
    boolean hasAuiJustify();

    /**
     * Returns whether or not the corresponding "reverse" AUI attribute exists
     *
     * @return true if the corresponding "reverse" attribute exists, false
     *         otherwise
     */
    boolean hasAuiReverse();

    /**
     * Returns whether or not the corresponding "underline" AUI attribute exists
     *
     * @return true if the corresponding "underline" attribute exists, false
     *         otherwise
     */
    boolean hasAuiUnderline();

    /**
     * AUI "bold" attribute
     *
     * @return true if the corresponding "bold" attribute is set true, false
     *         otherwise
     */
    boolean isAuiBold();

    /**
     * AUI "isPassword" attribute
     *
     * @return true if the corresponding "isPassword" attribute is set true,
     *         false otherwise
     */
    boolean isAuiIsPassword();

    /**
     * AUI "reverse" attribute
     *
     * @return true if the corresponding "reverse" attribute is set true, false
     *         otherwise
     */
    boolean isAuiReverse();

    /**
     * AUI "underline" attribute
     *
     * @return true if the corresponding "underline" attribute is set true,
     *         false otherwise
     */
    boolean isAuiUnderline();
}
