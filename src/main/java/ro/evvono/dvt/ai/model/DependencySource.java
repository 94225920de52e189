/*
 * Holds one dependency gathered as code context: whether it is a macro, whether it was filtered,
 * the macro's definition snippet, the reflection element it refers to, and how far it lies from
 * the cursor. Every field has a plain getter and setter. Equality and hashing use all fields
 * except the distance, so two sources that differ only in distance count as the same one.
 */
package ro.evvono.dvt.ai.model;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.IRfDefElement;

public class DependencySource {
	private boolean isMacro;
	private boolean isFiltered;
	private CodeSnippet macroDefinition;
	private IRfDefElement defElement;
	private int distanceToCursor;
	
	public DependencySource(boolean isMacro, boolean isFiltered, CodeSnippet macroDefinition, IRfDefElement defElement, int distanceToCursor) {
		this.isMacro = isMacro;
		this.isFiltered = isFiltered;
		this.macroDefinition = macroDefinition;
		this.defElement = defElement;
		this.distanceToCursor = distanceToCursor;		
	}
	
	public boolean isMacro() {
		return isMacro;
	}
	
	public void setMacro(boolean isMacro) {
		this.isMacro = isMacro;
	}
	
	public boolean isFiltered() {
		return isFiltered;
	}
	
	public void setFiltered(boolean isFiltered) {
		this.isFiltered = isFiltered;
	}
	
	public CodeSnippet getMacroDefinition() {
		return macroDefinition;
	}

	public void setMacroDefinition(CodeSnippet macroDefinition) {
		this.macroDefinition = macroDefinition;
	}

	public IRfDefElement getDefElement() {
		return defElement;
	}

	public void setDefElement(IRfDefElement defElement) {
		this.defElement = defElement;
	}

	public int getDistanceToCursor() {
		return distanceToCursor;
	}

	public void setDistanceToCursor(int distanceToCursor) {
		this.distanceToCursor = distanceToCursor;
	}

	/**
	 * distanceToCursor is left out here, matching equals, so a hash set keeps one entry per source
	 * whatever its distance.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(defElement, isMacro, isFiltered, macroDefinition);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DependencySource other = (DependencySource) obj;
		// Objects.equals treats a null defElement or macroDefinition on both sides as equal.
		if (Objects.equals(defElement, other.defElement) && isMacro == other.isMacro && isFiltered == other.isFiltered &&
				Objects.equals(macroDefinition, other.macroDefinition)) {
			return true;
		}
		return false;
	}
	
}
