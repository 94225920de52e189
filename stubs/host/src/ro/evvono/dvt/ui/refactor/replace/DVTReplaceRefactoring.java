// Stand-in for the host IDE's class ro.evvono.dvt.ui.refactor.replace.DVTReplaceRefactoring.
package ro.evvono.dvt.ui.refactor.replace;

import java.util.List;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Replaces line ranges of files.
 */
public class DVTReplaceRefactoring extends Refactoring {

	/**
	 * Replaces lines startLine to endLine (1-based, inclusive, without the last line's end) with
	 * the text; an endLine before startLine inserts the text at the start of startLine.
	 */
	public record LineReplacement(int startLine, int endLine, String text) {
	}

	/**
	 * The replacements of one file, given by absolute path or path relative to the project.
	 */
	public record FileChanges(String filePath, List<LineReplacement> replacements) {
	}

	private final String name;
	private final String changeName;
	private final IProject project;
	private final List<FileChanges> changes;
	private CompositeChange change;

	public DVTReplaceRefactoring(String name, String changeName, IProject project, List<FileChanges> changes) {
		this.name = name;
		this.changeName = changeName;
		this.project = project;
		this.changes = changes;
	}

	@Override
	public String getName() {
		return name;
	}

	public IFile getFile(IProject project, FileChanges fileChanges) {
		return DVTFileUtils.getInstance().findProjectFile(project, fileChanges.filePath());
	}

	@Override
	public RefactoringStatus checkInitialConditions(IProgressMonitor pm) {
		for (FileChanges fileChanges : changes) {
			if (getFile(project, fileChanges) == null) {
				return RefactoringStatus.createFatalErrorStatus("File not found in the workspace: " + fileChanges.filePath());
			}
		}
		return new RefactoringStatus();
	}

	@Override
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm) throws CoreException {
		change = new CompositeChange(changeName);
		ITextFileBufferManager manager = FileBuffers.getTextFileBufferManager();
		for (FileChanges fileChanges : changes) {
			IFile file = getFile(project, fileChanges);
			manager.connect(file.getFullPath(), LocationKind.IFILE, pm);
			try {
				IDocument document = manager.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE).getDocument();
				MultiTextEdit edit = new MultiTextEdit();
				for (LineReplacement replacement : fileChanges.replacements()) {
					edit.addChild(toEdit(document, replacement));
				}
				TextFileChange fileChange = new TextFileChange(file.getName(), file);
				fileChange.setEdit(edit);
				change.add(fileChange);
			} catch (BadLocationException | MalformedTreeException e) {
				return RefactoringStatus.createFatalErrorStatus("Invalid line range in " + fileChanges.filePath() + ": " + e.getMessage());
			} finally {
				manager.disconnect(file.getFullPath(), LocationKind.IFILE, pm);
			}
		}
		return new RefactoringStatus();
	}

	private static ReplaceEdit toEdit(IDocument document, LineReplacement replacement) throws BadLocationException {
		int lines = document.getNumberOfLines();
		int start = Math.max(replacement.startLine(), 1);
		int end = Math.min(replacement.endLine(), lines);
		int offset = start <= lines ? document.getLineOffset(start - 1) : document.getLength();
		int endOffset = offset;
		if (end >= start) {
			IRegion lastLine = document.getLineInformation(end - 1);
			endOffset = lastLine.getOffset() + lastLine.getLength();
		}
		return new ReplaceEdit(offset, endOffset - offset, replacement.text() == null ? "" : replacement.text());
	}

	@Override
	public Change createChange(IProgressMonitor pm) {
		return change;
	}
}
