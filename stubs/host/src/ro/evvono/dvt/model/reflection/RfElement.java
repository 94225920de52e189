// Stand-in for the host IDE's design model elements: every element the line scan of RfScanner finds.
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.LanguageKind;

/**
 * A named element and its own declaration. The kind is the word the language uses (module,
 * class, entity, port, parameter, generic, field, constraint, instance, macro, include, function,
 * task, variable, signal, ...), or "file" for the element of a whole file, whose children are the
 * file's top elements.
 */
public class RfElement implements IRfNamedElement, IRfDefElement {
	private final String kind;
	private final String name;
	private final LanguageKind languageKind;
	private final IFile file;
	private final RfElement parent;
	private final int offset;
	private final int startLine;
	private int endLine;
	private String typeName;
	private boolean rand;
	private final List<RfElement> children = new ArrayList<>();

	public RfElement(String kind, String name, LanguageKind languageKind, IFile file, RfElement parent, int offset, int startLine) {
		this.kind = kind;
		this.name = name;
		this.languageKind = languageKind;
		this.file = file;
		this.parent = parent;
		this.offset = offset;
		this.startLine = startLine;
		this.endLine = startLine;
	}

	public String getKind() {
		return kind;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return languageKind;
	}

	@Override
	public String getFullNameLabel() {
		return name;
	}

	@Override
	public IRfDefElement getDeclaration() {
		return this;
	}

	@Override
	public IFile getFile() {
		return file;
	}

	@Override
	public int getOffset() {
		return offset;
	}

	@Override
	public int getStartLine() {
		return startLine;
	}

	@Override
	public int getEndLine() {
		return endLine;
	}

	public void setEndLine(int endLine) {
		this.endLine = endLine;
	}

	public RfElement getParent() {
		return parent;
	}

	/**
	 * Filled by the scan; a new element is not added to its parent's children by itself.
	 */
	public List<RfElement> getChildren() {
		return children;
	}

	/**
	 * The declared type of a field, port or variable; the unit an instance is of.
	 */
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public boolean isRand() {
		return rand;
	}

	public void setRand(boolean rand) {
		this.rand = rand;
	}

	/**
	 * Names are case-insensitive in VHDL.
	 */
	public boolean hasName(String other) {
		return languageKind == LanguageKind.VHDL ? name.equalsIgnoreCase(other) : name.equals(other);
	}

	public boolean containsLine(int line) {
		return startLine <= line && line <= endLine;
	}

	/**
	 * This element and all below it, parents first.
	 */
	public void visit(Consumer<RfElement> visitor) {
		visitor.accept(this);
		for (RfElement child : children) {
			child.visit(visitor);
		}
	}

	@Override
	public String toString() {
		return kind + " " + getFullNameLabel();
	}

	/** A module, interface, program or entity. */
	public static class DesignUnit extends RfElement implements IRfDesignElement {
		public DesignUnit(String kind, String name, LanguageKind languageKind, IFile file, RfElement parent, int offset, int startLine) {
			super(kind, name, languageKind, file, parent, offset, startLine);
		}

		@Override
		public List<Port> getLocalPorts() {
			return getChildren().stream().filter(Port.class::isInstance).map(Port.class::cast).toList();
		}

		@Override
		public List<RfElement> getLocalParameters() {
			return getChildren().stream().filter(c -> c.getKind().equals("parameter") || c.getKind().equals("generic")).toList();
		}
	}

	public static class Port extends RfElement implements IRfPortElement {
		public Port(String name, LanguageKind languageKind, IFile file, RfElement parent, int offset, int startLine) {
			super("port", name, languageKind, file, parent, offset, startLine);
		}
	}

	public static class Instance extends RfElement implements IRfInstanceElement {
		public Instance(String name, LanguageKind languageKind, IFile file, RfElement parent, int offset, int startLine) {
			super("instance", name, languageKind, file, parent, offset, startLine);
		}
	}

	public static class Macro extends RfElement implements IMacroInfo {
		public Macro(String name, IFile file, RfElement parent, int offset, int startLine) {
			super("macro", name, LanguageKind.VLOG, file, parent, offset, startLine);
		}
	}
}
