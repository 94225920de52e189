/*
 * Answers the assistant's snippet queries from the project's scanned design model. It finds
 * elements around an editor position or by name and turns them into CodeSnippet, OutlineResult,
 * Dependency and TreeElement results, leaving out files restricted by the protect rules on several
 * paths. Most queries fetch the model from RfMixedLangManager, read the file into a fresh Document
 * and cut 1-based line ranges from it through DVTFileUtils. Dependencies take two steps:
 * getDependencySourcesForContainer collects the names used in the container's text, and
 * getDependenciesFromSources fits their definitions into a character budget. Hierarchy context
 * walks design or verification hierarchy nodes depth-first from each top.
 */
package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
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
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.SelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.params.SSCodeBeforeAfterSelectionParams;
import ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams;
import ro.evvono.dvt.ai.model.responses.SSCodeBeforeAfterSelectionResponse;
import ro.evvono.dvt.ai.model.responses.SSProblemsFromSelectedResponse;
import ro.evvono.dvt.ai.tools.AIToolUtils;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.RfElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;

public class AISnippetSolver {

	/**
	 * Only elements of these kinds can become dependency sources, so names of functions, variables
	 * and similar elements are never collected.
	 */
	private static final Set<String> DEPENDENCY_KINDS = Set.of("module", "interface", "program", "package", "class", "entity", "macro");
	/**
	 * An identifier with an optional leading backtick. For example, in `uvm_info(msg) it matches
	 * "`uvm_info" and then "msg".
	 */
	private static final Pattern IDENTIFIER_USE = Pattern.compile("`?\\b\\w+\\b");

	/**
	 * The kinds each selection type picks in getSelectedElement's default branch. A type found
	 * neither here nor in that switch's own cases matches nothing.
	 */
	private static final Map<SelectionType, Set<String>> SELECTION_KINDS = Map.of(SelectionType.PACKAGE, Set.of("package", "package_body"),
			SelectionType.MODULE, Set.of("module"), SelectionType.ARCHITECTURE, Set.of("architecture"), SelectionType.ENTITY, Set.of("entity"),
			SelectionType.CLASS, Set.of("class"), SelectionType.INTERFACE, Set.of("interface"), SelectionType.METHOD, Set.of("function", "task", "procedure"),
			SelectionType.CONTAINER, RfMixedLangProject.SCOPE_KINDS);

	private static final AISnippetSolver INSTANCE = new AISnippetSolver();

	/** A node of a hierarchy: its label, the name of its unit or class, and what finds its children. */
	private record HierarchyNode(String label, String unit, Object handle) {
	}

	private AISnippetSolver() {
	}

	public static AISnippetSolver getInstance() {
		return INSTANCE;
	}

	/**
	 * The text of a prompt expansion has no design elements: every kind but FILE gives the
	 * selected text.
	 */
	public CodeSnippet solveSnippetSelectedInsidePromptExpansionEditor(ITextEditor textEditor, SelectionType selectionType, boolean indicateCursorPosition) {
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(textEditor);
		// With no selection, every type falls back to the whole text, because the text-only branch
		// below needs a selection.
		if (selectionType == SelectionType.FILE || textSelection == null) {
			// The cursor mark is only possible with a selection; otherwise the plain editor text
			// is used.
			String text = indicateCursorPosition && textSelection != null ? AIUtils.getInstance().getEditorContentWithCursorPosition(textEditor, textSelection) : getEditorText(textEditor);
			// The whole-text snippet has no path and -1 for both lines.
			return new CodeSnippet(text, null, -1, -1);
		}
		String code = indicateCursorPosition ? AIUtils.getInstance().addCursorIndicatorToSelection(textSelection.getText(), textEditor) : textSelection.getText();
		return new CodeSnippet(code, null, textSelection.getStartLine() + 1, textSelection.getEndLine() + 1);
	}

	public CodeSnippet solveSnippetSelected(EditorPosition editorPosition, SelectionType selectionType, boolean indicateCursorPosition, DVTEditor dvtEditor, BooleanSupplier isCanceled) {
		RfElement element = getSelectedElement(editorPosition, selectionType);
		String text = DVTFileUtils.getInstance().readFileContent(editorPosition.getFile());
		// A missing element or an unreadable file gives null, not an empty snippet.
		if (element == null || text == null) {
			return null;
		}
		// The cursor mark comes from the open editor, so it is only added when an editor is given.
		ITextSelection textSelection = indicateCursorPosition && dvtEditor != null ? AIUtils.getInstance().getTextSelectionFromActiveEditor(dvtEditor) : null;
		String marked = textSelection == null ? null : AIUtils.getInstance().getEditorContentWithCursorPosition(dvtEditor, textSelection);
		// Lines are cut from the marked editor content when there is one, else from the file
		// content read through DVTFileUtils.
		return getSnippet(element, selectionType == SelectionType.PORT_LIST, new Document(marked == null ? text : marked));
	}

	/**
	 * The declarations of the type: instances of a unit, fields, ports and variables of a type,
	 * classes extending a class.
	 */
	public List<CodeSnippet> solveSnippetExamplesOf(String type, int maxNumberOfExamples, IProject iProject, BooleanSupplier isCanceled) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (model == null || type == null) {
			return null;
		}
		List<CodeSnippet> examples = new ArrayList<>();
		for (RfElement element : model.getElements()) {
			// The limit is checked before each element, so at most maxNumberOfExamples are
			// returned, and a limit of zero or less gives an empty list.
			if (examples.size() >= maxNumberOfExamples || isCanceled != null && isCanceled.getAsBoolean()) {
				break;
			}
			// Keeps the part after the last ':', so pkg::my_type becomes my_type. A name without
			// ':' stays whole, because lastIndexOf gives -1.
			String typeName = element.getTypeName() == null ? null : element.getTypeName().substring(element.getTypeName().lastIndexOf(':') + 1);
			// Elements with no type, and elements in protected files, are dropped before their
			// file is read.
			String text = typeName == null || isProtected(element) ? null : DVTFileUtils.getInstance().readFileContent(element.getFile());
			// VHDL type names are compared ignoring case; names in other languages must match
			// exactly.
			if (text != null && (element.getLanguageKind() == LanguageKind.VHDL ? typeName.equalsIgnoreCase(type) : typeName.equals(type))) {
				examples.add(getSnippet(element, false, new Document(text)));
			}
		}
		return examples;
	}

	/**
	 * The usages of the symbols of that name, or without a name of the symbol at the position.
	 */
	public List<CodeSnippet> solveSnippetUsagesOf(String symbolName, EditorPosition editorPosition, int maxNumberOfUsages, int surroundingLines, IProject iProject, BooleanSupplier isCanceled) {
		List<IRfNamedElement> elements;
		// A position takes priority over the name; symbolName is only used when no position is
		// given.
		if (editorPosition != null) {
			IRfNamedElementAndScope atPosition = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(editorPosition);
			// Nothing at the position gives no usages; it does not fall back to the name.
			elements = atPosition == null ? List.of() : List.of(atPosition.getIRfNamedElement());
		} else {
			elements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolName, iProject, isCanceled);
		}
		// All usages are collected first; the limit and the surrounding lines only apply when the
		// ranges become snippets.
		return getUsagesWithSurroundingLinesFromRanges(getUsagesForNamedElements(elements, isCanceled), surroundingLines, maxNumberOfUsages, isCanceled);
	}

	public OutlineResult solveSnippetOutlineOfSelected(SelectionType selectedType, EditorPosition editorPosition, BooleanSupplier isCanceled) {
		// With no type given, the innermost container around the position is outlined.
		RfElement element = getSelectedElement(editorPosition, selectedType == null ? SelectionType.CONTAINER : selectedType);
		return element == null ? null : getOutline(element);
	}

	/**
	 * Files the protect file restricts are left out.
	 */
	public List<OutlineResult> solveSnippetSymbolOutline(String symbolName, IProject iProject, BooleanSupplier isCanceled) {
		// Each match is cast to RfElement, so every element the symbol solver returns must be one.
		// Outlines that come back null because a file could not be read are dropped.
		return AISymbolSolver.INSTANCE.getNamedElementsByName(symbolName, iProject, isCanceled).stream()
				.map(RfElement.class::cast).filter(e -> !isProtected(e)).map(AISnippetSolver::getOutline).filter(Objects::nonNull).toList();
	}

	public List<String> solveSnippetSymbolFilename(String symbolName, IProject iProject, BooleanSupplier isCanceled) {
		// Only bare file names, each listed once, so two files with the same name in different
		// folders give a single entry.
		return AISymbolSolver.INSTANCE.getNamedElementsByName(symbolName, iProject, isCanceled).stream()
				.map(e -> ((RfElement) e).getFile().getName()).distinct().toList();
	}

	public String getLanguageFromActiveEditor() {
		String fullPath = AIUtils.getInstance().getActiveEditorFullPath();
		// An editor without a path gives null, and so does an extension getLanguage does not know.
		return fullPath == null ? null : getLanguage(fullPath);
	}

	/**
	 * The languages of the project's scanned files.
	 */
	public List<String> solveSnippetLanguage(IProject iProject, BooleanSupplier isCanceled) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		// Files with unlisted extensions are dropped, and each language appears once, in the order
		// it is first seen.
		return model == null ? null : model.getFiles().stream().map(f -> getLanguage(f.getFile().getName())).filter(Objects::nonNull).distinct().toList();
	}

	/**
	 * The places of the editor's unit (the design unit, or class for the verification hierarchy,
	 * around the cursor, else the file's first) in the hierarchy under the set top, else under
	 * every top candidate.
	 */
	public List<TreeElement> solveSnippetDhVhContext(DVTEditor dvtEditor, boolean dhContext, int topExpandLevels, int bottomExpandLevels, BooleanSupplier isCanceled) {
		IFile file = DVTFileUtils.getInstance().getEditorFile(dvtEditor);
		RfMixedLangProject model = file == null ? null : RfMixedLangManager.getInstance().getRfMixedLangProject(file.getProject(), false);
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(dvtEditor);
		// With no selection, the elements at offset 0 are used. The list runs from outermost to
		// innermost, as getSelectedElement also assumes.
		List<RfElement> around = model == null ? List.of() : model.getElementsAt(file, textSelection == null ? 0 : textSelection.getOffset());
		if (around.isEmpty()) {
			return null;
		}
		Predicate<RfElement> isNode = dhContext ? e -> e instanceof RfElement.DesignUnit || e instanceof RfArchitecture : RfClass.class::isInstance;
		// reversed() tries the innermost enclosing element first. If no enclosing element is a
		// node, the first node among the outermost element's children is used, for example the
		// first module of the file when the cursor is outside every module.
		RfElement element = around.reversed().stream().filter(isNode).findFirst()
				.orElse(around.get(0).getChildren().stream().filter(isNode).findFirst().orElse(null));
		// An architecture is replaced by the design unit its entity names, so that it matches the
		// unit names the hierarchy nodes carry.
		if (element instanceof RfArchitecture arch) {
			element = model.getUnits().stream().filter(u -> u instanceof RfElement.DesignUnit && u.hasName(arch.getEntityName())).findFirst().orElse(null);
		}
		if (element == null) {
			return null;
		}
		IProject iProject = file.getProject();
		List<HierarchyNode> tops = new ArrayList<>();
		Function<HierarchyNode, List<HierarchyNode>> children;
		if (dhContext) {
			// A configured top is used alone. Otherwise every candidate becomes a top, with
			// architectures named after their entity.
			String top = BuildConfigManager.getDesignHierarchyTop(iProject);
			(top != null ? List.of(top) : DHBreadcrumbUtils.getTopCandidates(iProject).stream().map(t -> t instanceof RfArchitecture a ? a.getEntityName() : t.getName()).toList())
					.forEach(name -> tops.add(new HierarchyNode(name, name, ElementPath.create(name))));
			// Instances without a binding are dropped. Each child is labelled "instance : unit"
			// and keeps its hierarchy path so it can be expanded further.
			children = node -> DHBreadcrumbUtils.getChildInstances((ElementPath) node.handle(), iProject, Integer.MAX_VALUE).stream().filter(i -> i.getBinding(true) != null)
					.map(i -> new HierarchyNode(i.getDescription().getName() + " : " + i.getBinding(true).getName(), i.getBinding(true).getName(), i.getHierarchyPath())).toList();
		} else {
			HistoryItem top = AIToolUtils.INSTANCE.getVHTop(iProject);
			IVHViewContributor contributor = VHViewUtils.getViewContributor(LanguageKind.VLOG);
			List<HistoryItem> items = top != null ? List.of(top) : contributor == null ? List.of() : contributor.getTopCandidates(iProject);
			// Only top items that stand for a class become nodes; each class's registered object
			// is what yields its children.
			items.stream().filter(i -> i instanceof VHHistoryItem item && item.getNamedElement() instanceof RfClass).map(i -> (RfClass) ((VHHistoryItem) i).getNamedElement())
					.forEach(c -> tops.add(new HierarchyNode(c.getName(), c.getName(), RfVHUtils.getXvmFactory(iProject).getRegisteredObject(c))));
			children = node -> RfXvmFactory.getChildInstances((RfXvmObject) node.handle()).stream()
					.map(i -> new HierarchyNode(i.getName() + " : " + i.getObject().getName(), i.getObject().getName(), i.getObject())).toList();
		}
		List<TreeElement> roots = new ArrayList<>();
		for (HierarchyNode top : tops) {
			// Each top gets a fresh path list, because addContexts pushes onto and pops from the
			// list it is given.
			addContexts(new ArrayList<>(List.of(top)), element, children, topExpandLevels, bottomExpandLevels, roots, isCanceled);
		}
		// No place found gives null, not an empty list.
		return roots.isEmpty() ? null : roots;
	}

	public List<CodeSnippet> solveSnippetEditorsHotspots(int maxNumberOfHotspots, boolean onlyOpenEditors, String excludedFilePath, BooleanSupplier isCanceled) {
		return HotspotManager.getInstance().getHotspots(maxNumberOfHotspots, onlyOpenEditors, excludedFilePath);
	}

	/**
	 * The problems (warnings and lint ones too) on the selected lines.
	 */
	public SSProblemsFromSelectedResponse solveSnippetProblemsFromSelected(SSProblemsFromSelectedParams params, ITextEditor textEditor, ITextSelection textSelection, BooleanSupplier isCanceled) {
		IFile file = DVTFileUtils.getInstance().getEditorFile(textEditor);
		List<Problem> problems = file == null || file.getLocation() == null ? null
				: AIUtils.getInstance().getProblemsForFile(file.getLocation().toOSString(), file.getProject(), true, true);
		List<Problem> selected = problems == null ? List.of()
				: problems.stream().filter(p -> p.getLine() > textSelection.getStartLine() && p.getLine() <= textSelection.getEndLine() + 1).toList();
		return selected.isEmpty() ? null : new SSProblemsFromSelectedResponse(selected);
	}

	/**
	 * The editor's text from its start up to the selection.
	 */
	public SSCodeBeforeAfterSelectionResponse solveSnippetCodeBeforeSelection(SSCodeBeforeAfterSelectionParams params, ITextEditor textEditor, ITextSelection textSelection) {
		String text = getEditorText(textEditor);
		// The offset is clamped to the text length, so a selection past the end returns the whole
		// text instead of failing.
		String code = text == null ? "" : text.substring(0, Math.min(textSelection.getOffset(), text.length()));
		// Blank text gives null, the same as no editor text at all.
		return code.isBlank() ? null : new SSCodeBeforeAfterSelectionResponse(code);
	}

	/**
	 * The editor's text from the selection's end to its end.
	 */
	public SSCodeBeforeAfterSelectionResponse solveSnippetCodeAfterSelection(SSCodeBeforeAfterSelectionParams params, ITextEditor textEditor, ITextSelection textSelection) {
		String text = getEditorText(textEditor);
		// The selection's end is offset plus length. For example, offset 10 and length 5 on a
		// 40-character text return characters 15 to 39.
		String code = text == null ? "" : text.substring(Math.min(textSelection.getOffset() + textSelection.getLength(), text.length()));
		return code.isBlank() ? null : new SSCodeBeforeAfterSelectionResponse(code);
	}

	public List<CodeSnippet> solveSnippetSymbol(String symbolQuery, int maxNumberOfSymbols, IProject iProject, BooleanSupplier isCanceled) {
		return AISymbolSolver.INSTANCE.solveSymbol(symbolQuery, maxNumberOfSymbols, iProject, isCanceled);
	}

	public String solveSnippetNameOfSelectedContainer(EditorPosition editorPosition, BooleanSupplier isCanceled) {
		RfElement container = getSelectedElement(editorPosition, SelectionType.CONTAINER);
		return container == null ? null : container.getName();
	}

	public String solveSnippetKindOfSelectedContainer(EditorPosition editorPosition, BooleanSupplier isCanceled) {
		RfElement container = getSelectedElement(editorPosition, SelectionType.CONTAINER);
		return container == null ? null : container.getKind();
	}

	public List<Dependency> solveSnippetDependenciesOfSelected(EditorPosition editorPosition, SelectionType selectedType, DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled) {
		RfElement container = getSelectedElement(editorPosition, selectedType == null ? SelectionType.CONTAINER : selectedType);
		List<DependencySource> sources = container == null ? null : getDependencySourcesForContainer(container, editorPosition, container.getLanguageKind(), isCanceled);
		return sources == null ? null : getDependenciesFromSources(sources, expansionStrategy, wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);
	}

	/**
	 * The dependencies of the first symbol of that name.
	 */
	public List<Dependency> solveSnippetDependenciesOfSymbol(String symbolName, DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit, IProject iProject, BooleanSupplier isCanceled) {
		List<IRfNamedElement> symbols = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolName, iProject, isCanceled);
		// Dependencies come from the declaration of the first match, while the language is read
		// from the match itself.
		IRfDefElement symbol = symbols.isEmpty() ? null : symbols.get(0).getDeclaration();
		List<DependencySource> sources = symbol == null ? null : getDependencySourcesForContainer(symbol, null, symbols.get(0).getLanguageKind(), isCanceled);
		return sources == null ? null : getDependenciesFromSources(sources, expansionStrategy, wrappingCharCount, separatorCharCount, charCountLimit, isCanceled);
	}

	public List<EditorRange> getUsagesForNamedElements(List<IRfNamedElement> namedElements, BooleanSupplier isCanceled) {
		List<EditorRange> ranges = new ArrayList<>();
		for (IRfNamedElement namedElement : namedElements) {
			// Only RfElement names have a file and so a model; other named elements are skipped.
			RfMixedLangProject model = namedElement instanceof RfElement element
					? RfMixedLangManager.getInstance().getRfMixedLangProject(element.getFile().getProject(), false)
					: null;
			// Once cancelled, the remaining elements are skipped one by one, and the ranges found
			// so far are still returned.
			if (model == null || isCanceled != null && isCanceled.getAsBoolean()) {
				continue;
			}
			model.getUsages((RfElement) namedElement).forEach(u -> ranges.add(new EditorRange(u.file(), u.offset(), u.length())));
		}
		return ranges;
	}

	/**
	 * One snippet per usage line, the usage line with up to surroundingLines lines on each side;
	 * usages in protected files are left out.
	 */
	public List<CodeSnippet> getUsagesWithSurroundingLinesFromRanges(List<EditorRange> ranges, int surroundingLines, int maxResults, BooleanSupplier isCanceled) {
		// A LinkedHashSet keeps the order in which snippets are found and drops any that
		// CodeSnippet.equals finds equal.
		Set<CodeSnippet> snippets = new LinkedHashSet<>();
		for (EditorRange range : ranges) {
			// maxResults counts distinct snippets, not ranges.
			if (snippets.size() >= maxResults || isCanceled != null && isCanceled.getAsBoolean()) {
				break;
			}
			String fullPath = range.getFile().getLocation().toOSString();
			IProject iProject = range.getFile().getProject();
			// Each range reads its file again, even when several ranges lie in the same file.
			String text = DVTFileUtils.getInstance().readFileContent(range.getFile());
			if (text == null || AIProtectManager.INSTANCE.isFileProtected(fullPath, iProject)) {
				continue;
			}
			IDocument document = new Document(text);
			try {
				// getLineOfOffset is 0-based, hence +1.
				int line = document.getLineOfOffset(range.getOffset()) + 1;
				int fromLine = Math.max(1, line - surroundingLines);
				int toLine = Math.min(document.getNumberOfLines(), line + surroundingLines);
				snippets.add(new CodeSnippet(DVTFileUtils.getInstance().getLinesFromFile(range.getFile(), fromLine, toLine, document),
						AIPathUtils.INSTANCE.makePathRelativeToProject(fullPath, iProject), fromLine, toLine));
			} catch (BadLocationException e) {
				// The file changed since the usage was found.
			}
		}
		return new ArrayList<>(snippets);
	}

	/**
	 * The design units, classes, packages and macros whose names the container's text uses,
	 * except the container and what it declares itself, each with the distance of its first use
	 * from the position.
	 */
	public List<DependencySource> getDependencySourcesForContainer(IRfDefElement container, EditorPosition editorPosition, LanguageKind languageKind, BooleanSupplier isCanceled) {
		// Only an RfElement has a file whose text can be scanned.
		if (!(container instanceof RfElement element)) {
			return null;
		}
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(element.getFile().getProject(), false);
		String text = DVTFileUtils.getInstance().readFileContent(element.getFile());
		if (model == null || text == null) {
			return null;
		}
		List<RfElement> symbols = model.getElements().stream()
				.filter(e -> DEPENDENCY_KINDS.contains(e.getKind()) && !isWithin(e, element)).toList();
		IDocument document = new Document(text);
		Map<RfElement, DependencySource> sources = new LinkedHashMap<>();
		try {
			// getLineOffset takes 0-based lines, hence -1. The end line is capped at the
			// document's last line in case the model's end line lies past the text.
			int start = document.getLineOffset(element.getStartLine() - 1);
			int end = document.getLineOffset(Math.min(element.getEndLine(), document.getNumberOfLines()) - 1)
					+ document.getLineLength(Math.min(element.getEndLine(), document.getNumberOfLines()) - 1);
			// region limits matching to the container's lines but keeps offsets in the full text,
			// so word.start() can be compared directly with the editor offset.
			Matcher word = IDENTIFIER_USE.matcher(text).region(start, end);
			while (word.find() && (isCanceled == null || !isCanceled.getAsBoolean())) {
				boolean macroUse = word.group().startsWith("`");
				String name = macroUse ? word.group().substring(1) : word.group();
				// Without a position every source gets distance 0, so after the stable sort they
				// stay in the order of first use.
				int distance = editorPosition == null ? 0 : Math.abs(word.start() - editorPosition.getOffset());
				for (RfElement symbol : symbols) {
					// A backtick use matches only macros, and a plain use only non-macros. The
					// first use of a symbol fixes its distance, and later uses are ignored even if
					// they are nearer.
					if (!sources.containsKey(symbol) && symbol instanceof IMacroInfo == macroUse && symbol.hasName(name)) {
						// Macros keep their definition snippet now; other symbols keep the
						// element, whose definition is looked up later.
						sources.put(symbol, new DependencySource(macroUse, false, macroUse ? AISymbolSolver.INSTANCE.getDefinitionSnippet(symbol) : null,
								macroUse ? null : symbol, distance));
					}
				}
			}
		} catch (BadLocationException e) {
			// A line past the end of the text makes the whole result null, not a partial list.
			return null;
		}
		return new ArrayList<>(sources.values());
	}

	/**
	 * ADAPTIVE takes the sources nearest to the cursor first and leaves out a definition that does
	 * not fit in what is left of the limit, so that shorter ones after it still may. Each
	 * dependency costs its code, the wrapping around it and a separator from the previous one.
	 */
	public List<Dependency> getDependenciesFromSources(List<DependencySource> dependencySources, DependenciesExpansionStrategy expansionStrategy, int wrappingCharCount, int separatorCharCount, int charCountLimit, BooleanSupplier isCanceled) {
		List<Dependency> dependencies = new ArrayList<>();
		int charCount = 0;
		// Filtered sources are dropped first. The sort is stable, so sources at equal distance
		// keep their order.
		for (DependencySource source : dependencySources.stream().filter(s -> !s.isFiltered())
				.sorted(Comparator.comparingInt(DependencySource::getDistanceToCursor)).toList()) {
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				break;
			}
			CodeSnippet definition = source.isMacro() ? source.getMacroDefinition() : AISymbolSolver.INSTANCE.getDefinitionSnippet(source.getDefElement());
			// Sources with no definition code are skipped without using any of the budget.
			if (definition == null || definition.getCode() == null) {
				continue;
			}
			// For example, with limit 100, wrapping 10 and separator 2: a first definition of 50
			// characters costs 60. A second of 40 costs 52 and is skipped, since 112 > 100. A
			// third of 20 costs 32 and fits, bringing the total to 92.
			int cost = definition.getCode().length() + wrappingCharCount + (dependencies.isEmpty() ? 0 : separatorCharCount);
			if (charCount + cost > charCountLimit) {
				continue;
			}
			charCount += cost;
			dependencies.add(new Dependency(definition.getCode(), definition.getPath(), definition.getStartLine(), definition.getEndLine()));
		}
		return dependencies;
	}

	/**
	 * The element of the selection type around the position: the file, the innermost element
	 * (CODE, ELEMENT), the outermost unit (UNIT), the design unit holding the ports (PORT_LIST), else
	 * the innermost element of the type's kinds. The scan has no configurations, structs or action
	 * blocks, so these find nothing.
	 */
	private static RfElement getSelectedElement(EditorPosition editorPosition, SelectionType selectionType) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(editorPosition.getFile().getProject(), false);
		List<RfElement> around = model == null ? List.of() : model.getElementsAt(editorPosition.getFile(), editorPosition.getOffset());
		Predicate<RfElement> isSelected = switch (selectionType) {
			case FILE -> e -> e.getKind().equals("file");
			case CODE, ELEMENT -> e -> !e.getKind().equals("file");
			case UNIT -> e -> RfMixedLangProject.UNIT_KINDS.contains(e.getKind());
			case PORT_LIST -> RfElement.DesignUnit.class::isInstance;
			default -> e -> SELECTION_KINDS.getOrDefault(selectionType, Set.of()).contains(e.getKind());
		};
		List<RfElement> selected = around.stream().filter(isSelected).toList();
		// around runs from outermost to innermost, so UNIT takes the first match and every other
		// type the last. For example, for a cursor in a function of a class, CLASS gives the class
		// and METHOD the function.
		return selected.isEmpty() ? null : selected.get(selectionType == SelectionType.UNIT ? 0 : selected.size() - 1);
	}

	/**
	 * The element's lines (an instance's up to the end of its statement), or those of its ports.
	 */
	private static CodeSnippet getSnippet(RfElement element, boolean portList, IDocument document) {
		int startLine = element.getStartLine();
		// An instance only spans to the first line from its start that holds a ';'.
		int endLine = element instanceof RfElement.Instance ? getStatementEndLine(document, startLine) : element.getEndLine();
		if (portList) {
			// The snippet runs from the first to the last port line, so lines between ports come
			// along too. A unit with no ports gives null.
			List<Integer> portLines = element.getChildren().stream().filter(RfElement.Port.class::isInstance).map(RfElement::getStartLine).toList();
			if (portLines.isEmpty()) {
				return null;
			}
			startLine = Collections.min(portLines);
			endLine = Collections.max(portLines);
		}
		return new CodeSnippet(DVTFileUtils.getInstance().getLinesFromFile(element.getFile(), startLine, endLine, document),
				AIPathUtils.INSTANCE.makePathRelativeToProject(RfMixedLangProject.pathOf(element.getFile()), element.getFile().getProject()), startLine, endLine);
	}

	/**
	 * The element's declaration (in SystemVerilog up to its first ';'), the first line of each
	 * element it declares, and its last line.
	 */
	private static OutlineResult getOutline(RfElement element) {
		String text = DVTFileUtils.getInstance().readFileContent(element.getFile());
		if (text == null) {
			return null;
		}
		IDocument document = new Document(text);
		boolean file = element.getKind().equals("file");
		// The TreeSet sorts the lines and drops duplicates, so a child that starts on a
		// declaration line is printed once.
		SortedSet<Integer> lines = new TreeSet<>();
		if (!file) {
			int declarationEnd = element.getLanguageKind() == LanguageKind.VHDL ? element.getStartLine()
					: Math.min(getStatementEndLine(document, element.getStartLine()), element.getEndLine());
			for (int line = element.getStartLine(); line <= declarationEnd; line++) {
				lines.add(line);
			}
			lines.add(element.getEndLine());
		}
		// A file outline holds only its children's first lines, with no declaration or end line.
		element.getChildren().forEach(child -> lines.add(child.getStartLine()));
		StringBuilder outline = new StringBuilder();
		lines.forEach(line -> outline.append(DVTFileUtils.getInstance().getLinesFromFile(element.getFile(), line, line, document)));
		// A file outline gets -1 for both lines.
		return new OutlineResult(outline.toString(), AIPathUtils.INSTANCE.makePathRelativeToProject(RfMixedLangProject.pathOf(element.getFile()),
				element.getFile().getProject()), file ? -1 : element.getStartLine(), file ? -1 : element.getEndLine());
	}

	/**
	 * The first line from the given one that holds a ';'.
	 */
	private static int getStatementEndLine(IDocument document, int line) {
		try {
			// end is 1-based, while getLineInformation takes 0-based lines, hence end - 1.
			for (int end = line; end <= document.getNumberOfLines(); end++) {
				IRegion region = document.getLineInformation(end - 1);
				if (document.get(region.getOffset(), region.getLength()).contains(";")) {
					return end;
				}
			}
		} catch (BadLocationException e) {
			// The line is past the text: the statement is that line.
		}
		// With no ';' up to the end of the text, the statement is just its start line.
		return line;
	}

	/**
	 * Each place of the element under the path's last node, shown from topExpandLevels levels
	 * above it down to bottomExpandLevels levels below it. A unit already on the path is not
	 * entered again.
	 */
	private static void addContexts(List<HierarchyNode> path, RfElement element, Function<HierarchyNode, List<HierarchyNode>> children, int topExpandLevels,
			int bottomExpandLevels, List<TreeElement> roots, BooleanSupplier isCanceled) {
		HierarchyNode node = path.get(path.size() - 1);
		// A match stops the descent, so the unit is not searched for again below its own place.
		if (element.hasName(node.unit())) {
			TreeElement context = expand(node, children, bottomExpandLevels);
			// The match is wrapped in up to topExpandLevels ancestors, nearest first. For example,
			// path top > a > b > match with topExpandLevels 2 gives a(b(match)), leaving top out.
			for (int i = path.size() - 2; i >= Math.max(0, path.size() - 1 - topExpandLevels); i--) {
				context = new TreeElement(path.get(i).label(), List.of(context));
			}
			roots.add(context);
			return;
		}
		for (HierarchyNode child : children.apply(node)) {
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return;
			}
			// Comparing unit names stops endless recursion through a unit that instantiates
			// itself, directly or through others.
			if (path.stream().noneMatch(n -> n.unit().equals(child.unit()))) {
				path.add(child);
				addContexts(path, element, children, topExpandLevels, bottomExpandLevels, roots, isCanceled);
				// Removing the child after the recursive call restores the path, so one list
				// serves the whole walk.
				path.remove(path.size() - 1);
			}
		}
	}

	private static TreeElement expand(HierarchyNode node, Function<HierarchyNode, List<HierarchyNode>> children, int levels) {
		// Zero or fewer levels give a leaf. Each further level calls children again, so
		// bottomExpandLevels 1 gives the node with its direct children as leaves.
		return new TreeElement(node.label(), levels <= 0 ? List.of() : children.apply(node).stream().map(c -> expand(c, children, levels - 1)).toList());
	}

	static String getLanguage(String fileName) {
		// The extension is lowercased before matching, so top.SVH gives SystemVerilog.
		return switch (BaseUtils.getFileExtension(fileName).toLowerCase()) {
			case "sv", "svh" -> "SystemVerilog";
			case "v", "vh" -> "Verilog";
			case "vhd", "vhdl" -> "VHDL";
			case "e" -> "e";
			default -> null;
		};
	}

	private static String getEditorText(ITextEditor textEditor) {
		// No document provider, or no document, gives null.
		IDocument document = textEditor.getDocumentProvider() == null ? null : textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
		return document == null ? null : document.get();
	}

	private static boolean isProtected(RfElement element) {
		return AIProtectManager.INSTANCE.isFileProtected(RfMixedLangProject.pathOf(element.getFile()), element.getFile().getProject());
	}

	private static boolean isWithin(RfElement element, RfElement container) {
		// Walks up through the parents starting at element itself, so isWithin(x, x) is true.
		for (RfElement e = element; e != null; e = e.getParent()) {
			if (e == container) {
				return true;
			}
		}
		return false;
	}
}
