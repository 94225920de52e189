package ro.evvono.dvt.ai;

import java.nio.file.FileSystems;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;

/**
 * Symbol queries: a name, where * matches any run of characters; a name in double quotes, taken
 * literally; either prefixed by a kind ("module:alu"). "file:" takes a file name or a path glob,
 * relative to the project or absolute. A VHDL architecture is named "entity [architecture]"
 * (whitespace ignored), so "counter*" also gives the architectures of counter and "*[rtl]" the
 * rtl architectures. Without a kind, a name holding a '.' is a file name.
 */
public enum AISymbolSolver {
	INSTANCE;

	private static final Set<String> SYMBOL_KINDS = Set.of("class", "module", "interface", "macro", "file", "package", "package_body",
			"covergroup", "checker", "program", "entity", "architecture", "sequence");

	private record Query(String kind, String pattern, boolean exact) {
	}

	public List<String> getFullPathsFromCompiledFileQuery(String query, IProject iProject, BooleanSupplier isCanceled) {
		return find(query, iProject).stream().map(e -> RfMixedLangProject.pathOf(e.getFile())).distinct().toList();
	}

	/**
	 * The definitions in protected files are left out.
	 */
	public List<CodeSnippet> solveSymbol(String symbolQuery, int maxResults, IProject iProject, BooleanSupplier isCanceled) {
		return find(symbolQuery, iProject).stream().map(e -> getDefinitionSnippet(e)).filter(cs -> cs != null).limit(maxResults).toList();
	}

	public List<String> getValidSymbols(List<String> symbols, IProject iProject, BooleanSupplier isCanceled) {
		return symbols == null ? List.of() : symbols.stream().filter(s -> !find(s, iProject).isEmpty()).toList();
	}

	/**
	 * The first match; a file has no line.
	 */
	public GetSymbolLocationResponse.SymbolLocation getSymbolLocation(String simpleQuery, IProject iProject, BooleanSupplier isCanceled) {
		return find(simpleQuery, iProject).stream().findFirst()
				.map(e -> new GetSymbolLocationResponse.SymbolLocation(RfMixedLangProject.pathOf(e.getFile()),
						e.getKind().equals("file") ? null : e.getStartLine()))
				.orElse(null);
	}

	/**
	 * The names that start as the query does, each in the form a query takes back.
	 */
	public List<String> getSymbolsForAutocomplete(String symbolQuery, IProject iProject, BooleanSupplier isCanceled) {
		String query = symbolQuery == null || symbolQuery.contains("*") ? symbolQuery : symbolQuery + "*";
		return find(query, iProject).stream().map(e -> e instanceof RfArchitecture arch ? arch.getEntityName() + "[" + arch.getName() + "]" : e.getName())
				.distinct().sorted().toList();
	}

	public List<IRfNamedElement> getNamedElementsByName(String name, IProject iProject, BooleanSupplier isCanceled) {
		return new ArrayList<>(find(name, iProject));
	}

	/**
	 * The lines of the declaration (the whole text of a file, with no lines), with the path
	 * relative to its project; null for a file the protect file restricts.
	 */
	CodeSnippet getDefinitionSnippet(IRfDefElement definition) {
		if (!(definition instanceof RfElement element)) {
			return null;
		}
		String fullPath = RfMixedLangProject.pathOf(element.getFile());
		IProject iProject = element.getFile().getProject();
		if (AIProtectManager.INSTANCE.isFileProtected(fullPath, iProject)) {
			return null;
		}
		String path = AIPathUtils.INSTANCE.makePathRelativeToProject(fullPath, iProject);
		if (element.getKind().equals("file")) {
			return new CodeSnippet(DVTFileUtils.getInstance().readFileContent(element.getFile()), path, -1, -1);
		}
		return new CodeSnippet(DVTFileUtils.getInstance().getLinesFromFile(element.getFile(), element.getStartLine(), element.getEndLine(), null),
				path, element.getStartLine(), element.getEndLine());
	}

	private List<RfElement> find(String symbolQuery, IProject iProject) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (model == null || symbolQuery == null || symbolQuery.isBlank()) {
			return List.of();
		}
		Query query = parse(symbolQuery);
		String kind = query.kind() == null && query.pattern().contains(".") ? "file" : query.kind();
		List<RfElement> candidates = new ArrayList<>(model.getFiles());
		candidates.addAll(model.getElements());
		return candidates.stream().filter(e -> SYMBOL_KINDS.contains(e.getKind()) && (kind == null ? !e.getKind().equals("file") : kind.equals(e.getKind()))
				&& matches(query, e, iProject)).toList();
	}

	private Query parse(String symbolQuery) {
		String text = symbolQuery.trim();
		String kind = null;
		int colon = text.indexOf(':');
		if (colon > 0 && SYMBOL_KINDS.contains(text.substring(0, colon).trim())) {
			kind = text.substring(0, colon).trim();
			text = text.substring(colon + 1).trim();
		}
		boolean exact = text.length() > 1 && text.startsWith("\"") && text.endsWith("\"");
		if (exact) {
			text = text.substring(1, text.length() - 1);
		}
		if (!"file".equals(kind)) {
			// A macro may be written as it is used, with its backtick.
			text = text.replaceAll("\\s+", "").replaceFirst("^`", "");
		}
		return new Query(kind, text, exact);
	}

	private boolean matches(Query query, RfElement element, IProject iProject) {
		String pattern = query.pattern();
		if (element.getKind().equals("file") && (pattern.contains("/") || pattern.contains("\\"))) {
			String fullPattern = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(pattern, iProject);
			String fullPath = RfMixedLangProject.pathOf(element.getFile());
			return fullPattern != null && (query.exact() ? fullPattern.equals(fullPath)
					: FileSystems.getDefault().getPathMatcher(AIPathUtils.PATH_MATCHER_GLOB_SYNTAX + fullPattern).matches(Paths.get(fullPath)));
		}
		StringMatcher matcher = new StringMatcher(pattern, element.getLanguageKind() == LanguageKind.VHDL, query.exact());
		return matcher.match(element.getName())
				|| element instanceof RfArchitecture arch && matcher.match(arch.getEntityName() + "[" + arch.getName() + "]");
	}
}
