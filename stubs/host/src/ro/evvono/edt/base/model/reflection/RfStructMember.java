// Stand-in for the host IDE's class ro.evvono.edt.base.model.reflection.RfStructMember.
package ro.evvono.edt.base.model.reflection;

public class RfStructMember {
	private final String name;
	private final String signatureTypeName;

	public RfStructMember(String name, String signatureTypeName) {
		this.name = name;
		this.signatureTypeName = signatureTypeName;
	}

	public String getName() {
		return name;
	}

	public String getSignatureTypeName() {
		return signatureTypeName;
	}
}
