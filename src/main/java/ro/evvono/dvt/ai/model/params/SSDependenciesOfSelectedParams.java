/*
 * Adds to the inherited container options which kind of enclosing element the selection expands
 * to.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.SelectionType;

public class SSDependenciesOfSelectedParams extends SSDependenciesOfSelectedContainerParams {

	@SerializedName("selectedType")
	public SelectionType selectedType;

}
