/*
 * Turns the edits of an apply-edits request into per-file line replacements; within a file they
 * stay in the order the edits list them. All the grouping is done once in the constructor, and the
 * other methods only read the result. Null edits give no file changes, so
 * refactoringPerformsSingleFileEdits is false and getSingleFileChanges returns null.
 */
package ro.evvono.dvt.ai.ui.refactoring;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.FileEdit;
import ro.evvono.dvt.ai.model.params.ApplyFileEditsParams;
import ro.evvono.dvt.ui.refactor.replace.DVTReplaceRefactoring;
import ro.evvono.dvt.ui.refactor.replace.DVTReplaceRefactoring.FileChanges;
import ro.evvono.dvt.ui.refactor.replace.DVTReplaceRefactoring.LineReplacement;

/**
 * Groups the edits by file, in the order the files first appear, into one replace refactoring
 * on the selected project.
 */
public class DVTReplaceRefactoringFactory {

	private final String refactoringName;
	private final String changeName;
	private final List<FileChanges> fileChanges = new ArrayList<>();

	public DVTReplaceRefactoringFactory(ApplyFileEditsParams params, String refactoringName, String changeName) {
		this.refactoringName = refactoringName;
		this.changeName = changeName;

		Map<String, List<LineReplacement>> replacementsByFile = new LinkedHashMap<>();
		if (params.edits != null) {
			for (FileEdit edit : params.edits) {
				// Paths are resolved first, so a file named once relative and once absolute is one file.
				Path resolvedPath = AIUtils.getInstance().resolveFilePath(edit.filePath);
				// A path that can't be resolved keeps its text as given, so it only merges with
				// edits written exactly the same way.
				String filePath = resolvedPath == null ? edit.filePath : resolvedPath.toString();
				// For example, edits to a.sv, b.sv and a.sv give two entries: a.sv with both of
				// its replacements in edit order, then b.sv.
				replacementsByFile.computeIfAbsent(filePath, path -> new ArrayList<>())
						.add(new LineReplacement(edit.startLine, edit.endLine, edit.newContent));
			}
		}
		replacementsByFile.forEach((filePath, replacements) -> fileChanges.add(new FileChanges(filePath, replacements)));
	}

	public boolean refactoringPerformsSingleFileEdits() {
		// True only for exactly one file; zero files or several both give false.
		return fileChanges.size() == 1;
	}

	public FileChanges getSingleFileChanges() {
		return refactoringPerformsSingleFileEdits() ? fileChanges.get(0) : null;
	}

	public DVTReplaceRefactoring createDVTReplaceRefactoring() {
		// The selected project is read at each call, not when the factory is built.
		return new DVTReplaceRefactoring(refactoringName, changeName, AIUtils.getInstance().getSelectedProject(), fileChanges);
	}
}
