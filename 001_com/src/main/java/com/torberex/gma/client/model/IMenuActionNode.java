package com.torberex.gma.client.model;

/**
 * Every display getter here has a matching has* method; use it to tell a missing attribute from
 * its default value.
 */
public interface IMenuActionNode extends IActionNode {

    /**
     * AUI "comment" attribute
     */
    String getAuiComment();

    /**
     * AUI "hidden" attribute
     */
    AbstractNode.Visibility getAuiHidden();

    /**
     * AUI "image" attribute
     */
    String getAuiImage();

    /**
     * AUI "tag" attribute
     */
    String getAuiTag();

    /**
     * Returns whether or not the corresponding "comment" AUI attribute exists
     */
    boolean hasAuiComment();

    /**
     * Returns whether or not the corresponding "hidden" AUI attribute exists
     */
    boolean hasAuiHidden();

    /**
     * Returns whether or not the corresponding "image" AUI attribute exists
     */
    boolean hasAuiImage();

    /**
     * Returns whether or not the corresponding "tag" AUI attribute exists
     */
    boolean hasAuiTag();

    boolean isFloating();

    boolean isVisible();
}
