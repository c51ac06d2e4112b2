package com.torberex.gma.client.model;

/**
 * Interface indicating that the node can be managed by the windows stack layout controller.
 */
public interface IStackLayoutableNode extends INode {
    
    
    /**
     * Indicates whether or not the node can take the full screen height.
     */
    public boolean canTakeFullScreen();

    /**
     * AUI 'height' attribute
     */
    SizeAttribute getAuiHeight();

    /**
     * Returns the node height
     */
    SizeAttribute getHeight();
    
    /**
     * Returns the flags used by the stack layout when computing the node height.
     */
    int getStackHeightFlags();


    /**
     * Returns the node minimum height in the stack layout
     */
    int getStackMinimumHeight();
    
    /**
     * Whether or not the node has a 'height' AUI attribute
     */
    boolean hasAuiHeight();

}
