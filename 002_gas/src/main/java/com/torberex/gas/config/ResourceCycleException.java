/*
 * Checked exception, carrying only a message, for resource cycles.
 */
package com.torberex.gas.config;

public class ResourceCycleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceCycleException(String message) {
        super(message);
    }

}
