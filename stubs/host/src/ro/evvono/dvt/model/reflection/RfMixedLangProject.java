// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.RfMixedLangProject.
package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * The design model of a project: its build state and the scanned elements of each HDL file
 * (see RfScanner), with the queries the host answers from them.
 */
public class RfMixedLangProject {
	public static final Set<String> UNIT_KINDS = Set.of("module", "interface", "program", "package", "package_body", "class", "entity", "architecture");
	public static final Set<String> SCOPE_KINDS = Set.of("module", "interface", "program", "package", "package_body", "class", "entity",
			"architecture", "function", "task", "procedure", "property", "sequence", "covergroup", "checker", "constraint");

	public record Usage(IFile file, int offset, int length) {
	}

	private record SingleLangProject(LanguageKind getLanguageKind, Set<ParserPath> getCompiledFilesSet) implements IRfSingleLangProject {
	}

	private record NamedElementAndScope(IRfNamedElement getIRfNamedElement, LanguageKind getLanguageKind) implements IRfNamedElementAndScope {
	}

	private final IProject project;
	private volatile RfProjectState state = RfProjectState.NEW;
	// Absolute path of each scanned file to the element of that file.
	private final Map<String, RfElement> files = new ConcurrentSkipListMap<>();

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

	/**
	 * One model per language found, each holding the absolute paths of its files.
	 */
	public Collection<IRfSingleLangProject> getSingleLangProjects() {
		Map<LanguageKind, Set<ParserPath>> paths = new EnumMap<>(LanguageKind.class);
		files.forEach((path, file) -> paths.computeIfAbsent(file.getLanguageKind(), k -> new LinkedHashSet<>()).add(new ParserPath(path)));
		return paths.entrySet().stream().map(e -> (IRfSingleLangProject) new SingleLangProject(e.getKey(), e.getValue())).toList();
	}

	public boolean hasNature(String natureId) {
		return getSingleLangProjects().stream().anyMatch(p -> p.getLanguageKind().NATURE_ID.equals(natureId));
	}

	public static String pathOf(IFile file) {
		return file.getLocation().toOSString();
	}

	public void setFiles(Map<String, RfElement> scanned) {
		files.keySet().retainAll(scanned.keySet());
		files.putAll(scanned);
	}

	public void putFile(RfElement file) {
		files.put(pathOf(file.getFile()), file);
	}

	public void removeFile(IFile file) {
		files.remove(pathOf(file));
	}

	/**
	 * The elements of the scanned files (kind "file"), ordered by path.
	 */
	public Collection<RfElement> getFiles() {
		return files.values();
	}

	public RfElement getFile(String path) {
		return path == null ? null : files.get(path);
	}

	/**
	 * Every element below the files, in file order.
	 */
	public List<RfElement> getElements() {
		List<RfElement> elements = new ArrayList<>();
		for (RfElement file : files.values()) {
			file.visit(elements::add);
			elements.remove(file);
		}
		return elements;
	}

	public List<RfElement> getElements(String kind) {
		return getElements().stream().filter(e -> e.getKind().equals(kind)).toList();
	}

	public List<RfElement> getUnits() {
		return getElements().stream().filter(e -> UNIT_KINDS.contains(e.getKind())).toList();
	}

	public List<RfElement> getInstances() {
		return getElements("instance");
	}

	public List<RfElement> getFields() {
		return getElements("field");
	}

	public List<RfElement> getConstraints() {
		return getElements("constraint");
	}

	public List<RfElement> getMacros() {
		return getElements("macro");
	}

	public List<RfElement> getIncludes() {
		return getElements("include");
	}

	/**
	 * The file an include names: beside the including file, else any scanned file of that name.
	 */
	public RfElement resolveInclude(RfElement include) {
		String beside = Paths.get(pathOf(include.getFile())).resolveSibling(include.getName()).normalize().toString();
		if (files.containsKey(beside)) {
			return files.get(beside);
		}
		String suffix = File.separator + Paths.get(include.getName()).normalize();
		return files.entrySet().stream().filter(e -> e.getKey().endsWith(suffix)).map(Map.Entry::getValue).findFirst().orElse(null);
	}

	/**
	 * Visible in the whole project: what a file or a package declares.
	 */
	public static boolean isGlobal(RfElement element) {
		RfElement parent = element.getParent();
		return parent == null || Set.of("file", "package", "package_body").contains(parent.getKind());
	}

	/**
	 * Word matches of the element's name: in every file for a global element, else in the lines
	 * of the element that declares it. The declared name itself is not a usage.
	 */
	public List<Usage> getUsages(RfElement element) {
		Pattern word = Pattern.compile("\\b" + Pattern.quote(element.getName()) + "\\b",
				element.getLanguageKind() == LanguageKind.VHDL ? Pattern.CASE_INSENSITIVE : 0);
		RfElement scope = isGlobal(element) ? null : element.getParent();
		List<IFile> searched = scope == null ? files.values().stream().map(RfElement::getFile).toList() : List.of(scope.getFile());
		List<Usage> usages = new ArrayList<>();
		for (IFile file : searched) {
			String text = DVTFileUtils.getInstance().readFileContent(file);
			Matcher m = word.matcher(text == null ? "" : text);
			while (m.find()) {
				boolean declaration = file.equals(element.getFile()) && m.start() == element.getOffset();
				if (!declaration && (scope == null || scope.containsLine(lineOf(text, m.start())))) {
					usages.add(new Usage(file, m.start(), m.end() - m.start()));
				}
			}
		}
		return usages;
	}

	/**
	 * The element named by the word at the offset: the one declared there, else the nearest
	 * declaration of that name in the enclosing elements, else a global one. A name the scan does
	 * not declare (an argument, a loop variable) is taken as local to the innermost enclosing
	 * element, declared where it is first written there.
	 */
	public IRfNamedElementAndScope getNamedElementAndScope(IFile file, int offset) {
		RfElement fileElement = files.get(pathOf(file));
		String text = fileElement == null ? null : DVTFileUtils.getInstance().readFileContent(file);
		if (text == null || offset < 0 || offset > text.length()) {
			return null;
		}
		int start = offset;
		int end = offset;
		while (start > 0 && Character.isLetterOrDigit(text.charAt(start - 1)) || start > 0 && text.charAt(start - 1) == '_') {
			start--;
		}
		while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
			end++;
		}
		if (start == end) {
			return null;
		}
		String word = text.substring(start, end);
		int line = lineOf(text, start);
		int wordStart = start;
		List<RfElement> inFile = new ArrayList<>();
		fileElement.visit(inFile::add);
		RfElement found = inFile.stream().filter(e -> e != fileElement && e.getOffset() == wordStart).findFirst().orElse(null);
		RfElement scope = inFile.stream().filter(e -> e == fileElement || SCOPE_KINDS.contains(e.getKind()) && e.containsLine(line))
				.reduce((outer, inner) -> inner).orElse(fileElement);
		for (RfElement s = scope; found == null && s != null; s = s.getParent()) {
			found = s.getChildren().stream().filter(c -> c.hasName(word) && !c.getKind().equals("include")).findFirst().orElse(null);
		}
		if (found == null) {
			found = getElements().stream().filter(e -> isGlobal(e) && e.hasName(word) && !e.getKind().equals("include")).findFirst().orElse(null);
		}
		if (found == null) {
			Matcher first = Pattern.compile("\\b" + Pattern.quote(word) + "\\b").matcher(text);
			int firstOffset = start;
			while (first.find()) {
				if (scope.containsLine(lineOf(text, first.start()))) {
					firstOffset = first.start();
					break;
				}
			}
			found = new RfElement("identifier", word, scope.getLanguageKind(), file, scope, firstOffset, lineOf(text, firstOffset));
		}
		return new NamedElementAndScope(found, found.getLanguageKind());
	}

	/**
	 * The element of the file, then the elements whose lines hold the offset, outermost first.
	 */
	public List<RfElement> getElementsAt(IFile file, int offset) {
		RfElement element = files.get(pathOf(file));
		String text = element == null ? null : DVTFileUtils.getInstance().readFileContent(file);
		if (text == null) {
			return List.of();
		}
		int line = lineOf(text, offset);
		List<RfElement> around = new ArrayList<>();
		for (; element != null; element = element.getChildren().stream().filter(c -> c.containsLine(line)).findFirst().orElse(null)) {
			around.add(element);
		}
		return around;
	}

	private static int lineOf(String text, int offset) {
		int line = 1;
		for (int i = text.indexOf('\n'); i >= 0 && i < offset; i = text.indexOf('\n', i + 1)) {
			line++;
		}
		return line;
	}
}
