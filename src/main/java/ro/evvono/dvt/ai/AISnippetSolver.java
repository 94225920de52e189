package ro.evvono.dvt.ai;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.Dependency;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.SelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.params.SSCodeBeforeAfterSelectionParams;
import ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams;
import ro.evvono.dvt.ai.model.responses.SSCodeBeforeAfterSelectionResponse;
import ro.evvono.dvt.ai.model.responses.SSProblemsFromSelectedResponse;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;

public class AISnippetSolver {

	private static final AISnippetSolver INSTANCE = new AISnippetSolver();

	private AISnippetSolver() {
	}

	public static AISnippetSolver getInstance() {
		return INSTANCE;
	}

	public CodeSnippet solveSnippetSelectedInsidePromptExpansionEditor(ITextEditor textEditor, SelectionType selectionType, boolean indicateCursorPosition) {
		throw new UnsupportedOperationException();
	}

	public CodeSnippet solveSnippetSelected(EditorPosition editorPosition, SelectionType selectionType, boolean indicateCursorPosition, DVTEditor dvtEditor, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<CodeSnippet> solveSnippetExamplesOf(String type, int maxNumberOfExamples, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<CodeSnippet> solveSnippetUsagesOf(String symbolName, EditorPosition editorPosition, int maxNumberOfUsages, int surroundingLines, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public OutlineResult solveSnippetOutlineOfSelected(SelectionType selectedType, EditorPosition editorPosition, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<OutlineResult> solveSnippetSymbolOutline(String symbolName, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<String> solveSnippetSymbolFilename(String symbolName, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public String getLanguageFromActiveEditor() {
		throw new UnsupportedOperationException();
	}

	public List<String> solveSnippetLanguage(IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<TreeElement> solveSnippetDhVhContext(DVTEditor dvtEditor, boolean dhContext, int topExpandLevels, int bottomExpandLevels, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<CodeSnippet> solveSnippetEditorsHotspots(int maxNumberOfHotspots, boolean onlyOpenEditors, String excludedFilePath, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public SSProblemsFromSelectedResponse solveSnippetProblemsFromSelected(SSProblemsFromSelectedParams params, ITextEditor textEditor, ITextSelection textSelection, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public SSCodeBeforeAfterSelectionResponse solveSnippetCodeBeforeSelection(SSCodeBeforeAfterSelectionParams params, ITextEditor textEditor, ITextSelection textSelection) {
		throw new UnsupportedOperationException();
	}

	public SSCodeBeforeAfterSelectionResponse solveSnippetCodeAfterSelection(SSCodeBeforeAfterSelectionParams params, ITextEditor textEditor, ITextSelection textSelection) {
		throw new UnsupportedOperationException();
	}

	public List<CodeSnippet> solveSnippetSymbol(String symbolQuery, int maxNumberOfSymbols, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public String solveSnippetNameOfSelectedContainer(EditorPosition editorPosition, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public String solveSnippetKindOfSelectedContainer(EditorPosition editorPosition, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<Dependency> solveSnippetDependenciesOfSelected(EditorPosition editorPosition, SelectionType selectedType, DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<Dependency> solveSnippetDependenciesOfSymbol(String symbolName, DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit, IProject iProject, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<EditorRange> getUsagesForNamedElements(List<IRfNamedElement> namedElements, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<CodeSnippet> getUsagesWithSurroundingLinesFromRanges(List<EditorRange> ranges, int surroundingLines, int maxResults, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<DependencySource> getDependencySourcesForContainer(IRfDefElement container, EditorPosition editorPosition, LanguageKind languageKind, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}

	public List<Dependency> getDependenciesFromSources(List<DependencySource> dependencySources, DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled) {
		throw new UnsupportedOperationException();
	}
}
