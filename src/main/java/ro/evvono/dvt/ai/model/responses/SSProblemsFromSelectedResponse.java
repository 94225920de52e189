/*
 * Wraps a list of Problem entries as the JSON member problems; the constructor stores the given
 * list reference itself, without copying it.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.Problem;

public class SSProblemsFromSelectedResponse {

	@SerializedName("problems")
	public List<Problem> problems;

	public SSProblemsFromSelectedResponse(List<Problem> problems) {
		this.problems = problems;
	}

}
