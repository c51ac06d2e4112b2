/*
 * Stand-in for the outside language runtime (see the README): one attribute of an AUI node, with
 * the flag that tells whether the front end has yet to receive its value.
 */
package com.torberex.jgenero.core;

import standin.runtime.AuiSyntax;

public class DomAttribute {
	private final String name;
	private String value;
	private boolean dirty = true;

	DomAttribute(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	void setValue(String value) {
		this.value = value;
	}

	public String getValueEscaped() {
		return value == null ? null : AuiSyntax.escape(value);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
}
