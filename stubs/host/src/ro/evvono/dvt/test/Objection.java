// Stand-in for the host IDE's class ro.evvono.dvt.test.Objection.
package ro.evvono.dvt.test;

public enum Objection {
	AI_INPUT_DIALOG
}
