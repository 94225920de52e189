// Stand-in for the host IDE's class ro.evvono.edt.base.model.reflection.views.EVHTopUnitContributor.
package ro.evvono.edt.base.model.reflection.views;

import java.util.List;

import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;

/**
 * The e verification tops. The stand-in has no e model: there are none.
 */
public enum EVHTopUnitContributor {
	INSTANCE;

	public List<RfStruct> getAllTops(RfProject project) {
		return List.of();
	}
}
