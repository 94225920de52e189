// Stand-in for the host IDE's class ro.evvono.dvt.buildconfig.VerissimoChecksKind.
package ro.evvono.dvt.buildconfig;

public enum VerissimoChecksKind {
	INCREMENTAL_BUILD
}
