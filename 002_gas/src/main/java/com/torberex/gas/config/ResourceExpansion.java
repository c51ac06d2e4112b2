/*
 * Immutable report of one resource expansion: input text, expanded output, a success flag and the
 * names found to be undefined, cyclic or malformed. The lists are wrapped read-only at
 * construction. toString renders everything as a multi-line report, which ConfigException appends
 * to its message.
 */
package com.torberex.gas.config;

import java.util.Collections;
import java.util.List;

public class ResourceExpansion {
	
	private final boolean success;
	private final String  input;
	private final String  output;
	
	private final List<String> undefined;
	private final List<String> incycle;
	private final List<String> malformed;
	
	public ResourceExpansion( boolean success,
			                  String source,
			                  String output,
			                  List<String> undefined,
			                  List<String> incycle,
			                  List<String> malformed) {
		this.success = success;
		this.input = source;
		this.output = output;
		// The wrappers are read-only views of the caller's lists, so later changes made by the
		// caller still show through; passing a null list throws NullPointerException.
		this.undefined = Collections.unmodifiableList(undefined);
		this.incycle = Collections.unmodifiableList(incycle);
		this.malformed = Collections.unmodifiableList(malformed);
	}
	
	public boolean success() {
		return this.success;
	}

	public String getInput() { return this.input; }
	public String getOutput() { return this.output; }
	
	public List<String> getUndefinedResources()
	{
		return this.undefined;
	}
	
	public List<String> getCyclingResources()
	{
		return this.incycle;
	}
	
	public List<String> getMalformedResources()
	{
		return this.malformed;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Resource expansion " + (success ? "success" : "failed") + ": " + this.input + "\n");
		
		// Output is printed only on success. Each non-empty list adds a heading and one " -name"
		// line per entry; e.g. a failed input with one undefined name X yields three lines, the
		// last " -X".
		if ( this.success ) {
			sb.append("Expanded as: " + this.output + "\n");
		}
		if ( undefined.size()>0 ) {
			sb.append("Undefined resources:\n");
			for(String name:undefined) {
				sb.append(" -" + name + "\n");
			}
		}
		if ( incycle.size()>0 ) {
			sb.append("In Cycle resources:\n");
			for(String name:incycle) {
				sb.append(" -" + name + "\n");
			}
		}
		if ( malformed.size()>0 ) {
			sb.append("Malformed resources:\n");
			for(String name:malformed) {
				sb.append(" -" + name + "\n");
			}
		}
		
		return sb.toString();
	}
	
	public void dump() { System.out.println(this.toString()); }
}
