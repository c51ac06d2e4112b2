/*
 * Tags the origin of a resource value: internal, environment or system.
 */
package com.torberex.gas.config;

public enum ResourceSource {
	INTERNAL,
	ENVIRON,
	SYSTEM
}
