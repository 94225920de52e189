// Stand-in for the host IDE's class ro.evvono.edt.base.model.reflection.RfStructLayer.
package ro.evvono.edt.base.model.reflection;

public class RfStructLayer {
	private final String name;
	private final RfStruct struct;

	public RfStructLayer(String name, RfStruct struct) {
		this.name = name;
		this.struct = struct;
	}

	public String getName() {
		return name;
	}

	public RfStruct getStruct() {
		return struct;
	}
}
