// Stand-in for the host IDE's class ro.evvono.dvt.buildconfig.VerissimoCompilationChecks.
package ro.evvono.dvt.buildconfig;

import java.util.Set;

public class VerissimoCompilationChecks {
	private final Set<VerissimoChecksKind> checksKind;

	public VerissimoCompilationChecks(Set<VerissimoChecksKind> checksKind) {
		this.checksKind = checksKind;
	}

	public Set<VerissimoChecksKind> getChecksKind() {
		return checksKind;
	}
}
