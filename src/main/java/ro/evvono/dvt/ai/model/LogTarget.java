/*
 * Where a log message is sent; AI_CONSOLE is its only constant.
 */
package ro.evvono.dvt.ai.model;

public enum LogTarget {
	AI_CONSOLE
}
