package ro.evvono.dvt.ai.model;

/**
 * What a selection-based prompt snippet expands to: the whole file, the selected code, or the
 * enclosing element of the given kind.
 */
public enum SelectionType {
	FILE,
	CODE,
	PACKAGE,
	MODULE,
	ARCHITECTURE,
	ENTITY,
	CLASS,
	CONFIGURATION,
	INTERFACE,
	ACTION_BLOCK,
	PORT_LIST,
	ELEMENT,
	CONTAINER,
	UNIT,
	STRUCT,
	METHOD
}
