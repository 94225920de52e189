// Stand-in for the host IDE's class ro.evvono.edt.base.model.reflection.RfStruct.
package ro.evvono.edt.base.model.reflection;

public class RfStruct {
	private final String name;

	public RfStruct(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
