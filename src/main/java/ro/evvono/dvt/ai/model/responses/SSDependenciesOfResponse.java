/*
 * Maps a JSON object's results array to a list of Dependency entries, with no constructor of its
 * own.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.Dependency;

public class SSDependenciesOfResponse {

	@SerializedName("results")
	public List<Dependency> results;

}
