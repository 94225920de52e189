package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

/**
 * Sent by name, like ApplyFileEditsResult (lsp4j would send a plain enum as its ordinal).
 */
public enum WaitForIncrementalResult implements IStringRepresentableEnum {
	SUCCESS,
	CANCELLED,
	TIMEOUT,
	INTERNAL_ERROR;

	@Override
	public String getValue() {
		return name();
	}
}
