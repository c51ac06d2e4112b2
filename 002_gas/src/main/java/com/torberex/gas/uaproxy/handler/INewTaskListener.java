/*
 * Single callback, newTask, with no arguments and no result.
 */
package com.torberex.gas.uaproxy.handler;

public interface INewTaskListener {
	void newTask();
}
