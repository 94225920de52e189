/*
 * Severity a log message carries, as used in LogParams.
 */
package ro.evvono.dvt.ai.model;

public enum LogSeverity {
	INFO,
	WARNING,
	ERROR
}
