// Stand-in for the host IDE's class ro.evvono.dvt.LanguageKind.
package ro.evvono.dvt;

public enum LanguageKind {
	VLOG("ro.evvono.vlogdt.VlogNature", "Verilog/SystemVerilog"),
	VHDL("ro.evvono.vhdldt.VhdlNature", "VHDL"),
	E("ro.evvono.edt.ENature", "e Language");

	public final String NATURE_ID;
	public final String VIEW_NAME;

	private LanguageKind(String natureId, String viewName) {
		NATURE_ID = natureId;
		VIEW_NAME = viewName;
	}

	public String getViewName() {
		return VIEW_NAME;
	}
}
