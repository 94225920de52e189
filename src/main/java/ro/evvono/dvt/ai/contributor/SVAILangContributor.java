/*
 * Builds the VLOG answers from the project's design model: a forest of compiled files by include,
 * the constraint lines that mention a class field, and the identifiers a file declares. Trees come
 * from walking each file's include directives and resolving them through the model. Constraints
 * come from checking each block's class against the field's class along a type-name chain, then
 * matching the field name as a whole word.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool.ConstraintLocation;
import ro.evvono.dvt.ai.tools.GetFileIdentifiersAITool.FileIdentifier;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;

public class SVAILangContributor implements IAILangContributor {

	@Override
	public LanguageKind getLanguage() {
		return LanguageKind.VLOG;
	}

	@Override
	public List<TreeElement> getCompiledFilesTree(IProject iProject) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (model == null) {
			return null;
		}
		List<RfElement> files = model.getFiles().stream().filter(f -> f.getLanguageKind() == LanguageKind.VLOG).toList();
		Set<RfElement> included = files.stream().flatMap(f -> getIncludedFiles(model, f).stream()).collect(Collectors.toSet());
		// Roots are the VLOG files that no other VLOG file includes. Example: a.sv includes b.svh,
		// which includes c.svh, so included is {b.svh, c.svh} and the single root is a.sv > b.svh
		// > c.svh.
		return files.stream().filter(f -> !included.contains(f)).map(f -> getTree(model, f, Set.of())).toList();
	}

	/**
	 * A file included again below itself is left out there.
	 */
	private TreeElement getTree(RfMixedLangProject model, RfElement file, Set<RfElement> above) {
		// The ancestor set is copied per call, so siblings do not affect each other, and a file
		// included from two branches appears under both.
		Set<RfElement> path = new HashSet<>(above);
		path.add(file);
		return new TreeElement(RfMixedLangProject.pathOf(file.getFile()),
				getIncludedFiles(model, file).stream().filter(i -> !path.contains(i)).map(i -> getTree(model, i, path)).toList());
	}

	private List<RfElement> getIncludedFiles(RfMixedLangProject model, RfElement file) {
		List<RfElement> includes = new ArrayList<>();
		file.visit(e -> {
			if (e.getKind().equals("include")) {
				includes.add(model.resolveInclude(e));
			}
		});
		// Includes the model cannot resolve are dropped, and a file included twice is listed once,
		// at its first position.
		return includes.stream().filter(i -> i != null).distinct().toList();
	}

	/**
	 * Each line of a constraint block that names the field, in the field's class and in the classes
	 * derived from it.
	 */
	@Override
	public List<ConstraintLocation> computeConstraints(IRfNamedElement field) {
		if (!(field instanceof RfElement element) || !(element.getParent() instanceof RfClass fieldClass)) {
			return List.of();
		}
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(element.getFile().getProject(), false);
		if (model == null) {
			return List.of();
		}
		// The name is quoted and bounded by word breaks, so a field named len matches len < 10 but
		// not length.
		Pattern word = Pattern.compile("\\b" + Pattern.quote(element.getName()) + "\\b");
		List<ConstraintLocation> constraints = new ArrayList<>();
		for (RfElement constraint : model.getConstraints()) {
			if (!(constraint.getParent() instanceof RfClass rfClass) || !derivesFrom(model, rfClass, fieldClass)) {
				continue;
			}
			String[] lines = DVTFileUtils.getInstance().getLinesFromFile(constraint.getFile(), constraint.getStartLine(), constraint.getEndLine(), null).split("\n");
			for (int i = 0; i < lines.length; i++) {
				if (word.matcher(lines[i]).find()) {
					// Line of the match: the block's start line plus the line's index within the
					// block.
					constraints.add(new ConstraintLocation(RfMixedLangProject.pathOf(constraint.getFile()), constraint.getStartLine() + i));
				}
			}
		}
		return constraints;
	}

	private static boolean derivesFrom(RfMixedLangProject model, RfElement rfClass, RfClass ancestor) {
		Set<RfElement> seen = new HashSet<>();
		// Follows the chain from the class through the name getTypeName returns, taking the first
		// class unit with that name. A missing name ends the walk, and seen ends it if the chain
		// loops. A class counts as deriving from itself.
		for (RfElement c = rfClass; c != null && seen.add(c);) {
			if (c == ancestor) {
				return true;
			}
			String parentName = c.getTypeName();
			c = model.getUnits().stream().filter(u -> u instanceof RfClass && u.hasName(parentName)).findFirst().orElse(null);
		}
		return false;
	}

	@Override
	public List<FileIdentifier> computeFileIdentifiers(IProject iProject, String fullPath) {
		return AILangContributorManager.getDeclaredIdentifiers(iProject, fullPath, LanguageKind.VLOG);
	}

}
