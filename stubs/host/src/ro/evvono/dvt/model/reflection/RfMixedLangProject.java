// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.RfMixedLangProject.
package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;

/**
 * The design model of a project: its build state and one model per language found.
 */
public class RfMixedLangProject {
	private final IProject project;
	private volatile RfProjectState state = RfProjectState.NEW;
	// Filled by the design-model scan, one entry per language.
	private final List<IRfSingleLangProject> singleLangProjects = new CopyOnWriteArrayList<>();

	public RfMixedLangProject(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}

	public boolean isState(RfProjectState state) {
		return this.state == state;
	}

	public void setState(RfProjectState state) {
		this.state = state;
	}

	public boolean isBuildDone() {
		return state == RfProjectState.BUILT;
	}

	public Collection<IRfSingleLangProject> getSingleLangProjects() {
		return singleLangProjects;
	}

	public boolean hasNature(String natureId) {
		return singleLangProjects.stream().anyMatch(p -> p.getLanguageKind().NATURE_ID.equals(natureId));
	}
}
