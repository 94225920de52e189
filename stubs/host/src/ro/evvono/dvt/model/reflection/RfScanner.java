// Stand-in for the host IDE's HDL parsers: a plain line scan of one file into the RfElements of the design model.
package ro.evvono.dvt.model.reflection;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * Reads declarations one line at a time (comments blanked): design units and the blocks that
 * nest in them, ports, parameters, fields, variables, constraint blocks, instances, `define
 * macros and `include lines. Expressions and statements are not parsed.
 */
public final class RfScanner {
	public static final Set<String> HDL_EXTENSIONS = Set.of("sv", "svh", "v", "vh", "vhd", "vhdl");

	private static final Set<String> SV_SCOPES = Set.of("module", "interface", "program", "package", "class");
	private static final Set<String> SV_KEYWORDS = Set.of("assign", "always", "always_ff", "always_comb", "always_latch",
			"initial", "final", "return", "import", "export", "typedef", "if", "else", "for", "foreach", "while", "repeat",
			"forever", "case", "begin", "end", "fork", "join", "wait", "disable", "assert", "assume", "cover", "input",
			"output", "inout", "ref", "parameter", "localparam", "genvar", "generate", "endgenerate", "default", "force",
			"release", "bind", "extern", "pure", "virtual", "new", "super", "this", "posedge", "negedge", "or", "and", "not");
	private static final Set<String> VHDL_KEYWORDS = Set.of("process", "block", "for", "if", "while", "loop", "assert",
			"postponed", "with", "case", "generate", "report");

	private static final Pattern SV_DEFINE = Pattern.compile("^\\s*`define\\s+(\\w+)");
	private static final Pattern SV_INCLUDE = Pattern.compile("^\\s*`include\\s+\"([^\"]+)\"");
	private static final Pattern SV_BLOCK = Pattern.compile(
			"^\\s*((?:(?:virtual|static|protected|local|pure|extern)\\s+)*)(module|macromodule|interface|package|program|class|function|task|property|sequence|covergroup|checker)\\b(.*)");
	private static final Pattern SV_BLOCK_END = Pattern.compile("\\bend(module|interface|package|program|class|function|task|property|sequence|group|checker)\\b");
	private static final Pattern SV_UNIT_NAME = Pattern.compile("^\\s*(?:(?:automatic|static)\\s+)?(\\w+)");
	private static final Pattern SV_ROUTINE_NAME = Pattern.compile("(\\w+)\\s*(?:[(;]|$)");
	private static final Pattern SV_EXTENDS = Pattern.compile("\\bextends\\s+(\\w+)");
	private static final Pattern SV_CONSTRAINT = Pattern.compile("^\\s*(?:static\\s+)?constraint\\s+(\\w+)");
	private static final Pattern SV_PARAMETER = Pattern.compile("\\b(?:parameter|localparam)\\b(?:\\s+\\w+)*?\\s+(\\w+)\\s*=");
	private static final Pattern SV_PORT = Pattern.compile(
			"\\b(?:input|output|inout|ref)\\s+(?:[\\w:]+\\s+)*?(?:\\[[^\\]]*\\]\\s*)*(\\w+)\\s*(?:\\[[^\\]]*\\]\\s*)*(?=[,;)=]|$)");
	private static final Pattern SV_INSTANCE = Pattern.compile("^\\s*(\\w+)\\s*(?:#\\s*\\(.*\\))?\\s+(\\w+)\\s*\\(");
	private static final Pattern SV_DECLARATION = Pattern.compile(
			"^\\s*((?:(?:rand|randc|local|protected|static|const|var|automatic)\\s+)*)(\\w+(?:::\\w+)?)\\b\\s*(?:#\\s*\\(.*?\\)\\s*)?(?:\\[[^\\]]*\\]\\s*)*(\\w.*);\\s*$");
	private static final Pattern DECLARATOR = Pattern.compile("(?:^|,)\\s*(\\w+)[^,]*");

	private static final int NOCASE = Pattern.CASE_INSENSITIVE;
	private static final Pattern VHDL_ENTITY = Pattern.compile("^\\s*entity\\s+(\\w+)\\s+is\\b", NOCASE);
	private static final Pattern VHDL_ARCHITECTURE = Pattern.compile("^\\s*architecture\\s+(\\w+)\\s+of\\s+(\\w+)\\s+is\\b", NOCASE);
	private static final Pattern VHDL_PACKAGE = Pattern.compile("^\\s*package\\s+(body\\s+)?(\\w+)\\s+is\\b", NOCASE);
	private static final Pattern VHDL_ROUTINE = Pattern.compile("^\\s*(?:(?:pure|impure)\\s+)?(function|procedure)\\s+(\\w+)(.*)", NOCASE);
	private static final Pattern VHDL_END = Pattern.compile("^\\s*end\\b\\s*(\\w+)?\\s*(\\w+)?\\s*;", NOCASE);
	private static final Pattern VHDL_INTERFACE = Pattern.compile(
			"^\\s*(?:(?:port|generic)\\s*\\(\\s*)?(\\w+(?:\\s*,\\s*\\w+)*)\\s*:(?!=)\\s*(in|out|inout|buffer|linkage)?\\b", NOCASE);
	private static final Pattern VHDL_OBJECT = Pattern.compile("^\\s*(?:shared\\s+)?(signal|constant|variable)\\s+(\\w+(?:\\s*,\\s*\\w+)*)\\s*:", NOCASE);
	private static final Pattern VHDL_INSTANCE = Pattern.compile(
			"^\\s*(\\w+)\\s*:\\s*(?:entity\\s+(?:\\w+\\.)?(\\w+)|component\\s+(\\w+)|(\\w+)\\s*(?:(?:port|generic)\\s+map\\b|$))", NOCASE);
	private static final Pattern VHDL_IS = Pattern.compile("\\bis\\b", NOCASE);
	private static final Pattern NAME_LIST = Pattern.compile("\\w+");

	private RfScanner() {
	}

	public static boolean isHdlFile(IFile file) {
		return file.getFileExtension() != null && HDL_EXTENSIONS.contains(file.getFileExtension().toLowerCase());
	}

	public static LanguageKind getLanguageKind(IFile file) {
		String extension = file.getFileExtension() == null ? "" : file.getFileExtension().toLowerCase();
		return extension.startsWith("vhd") ? LanguageKind.VHDL : LanguageKind.VLOG;
	}

	/**
	 * The element of the whole file; its children are the elements the scan found.
	 */
	public static RfElement scan(IFile file, String text) {
		LanguageKind language = getLanguageKind(file);
		String[] lines = text.split("\n", -1);
		RfElement fileElement = new RfElement("file", file.getName(), language, file, null, 0, 1);
		fileElement.setEndLine(lines.length);
		Scan scan = new Scan(file, language, fileElement);
		boolean[] inBlockComment = { false };
		int lineStart = 0;
		for (int i = 0; i < lines.length; i++) {
			String code = language == LanguageKind.VHDL ? blankFrom(lines[i], lines[i].indexOf("--")) : stripSvComments(lines[i], inBlockComment);
			scan.line = i + 1;
			scan.lineStart = lineStart;
			if (language == LanguageKind.VHDL) {
				scan.vhdlLine(code);
			} else {
				scan.svLine(code);
			}
			lineStart += lines[i].length() + 1;
		}
		for (RfElement open : scan.stack) {
			open.setEndLine(lines.length);
		}
		return fileElement;
	}

	private static String blankFrom(String line, int index) {
		return index < 0 ? line : line.substring(0, index) + " ".repeat(line.length() - index);
	}

	/**
	 * Comments become blanks, so offsets in the line stay those of the file.
	 */
	private static String stripSvComments(String line, boolean[] inBlockComment) {
		char[] code = line.toCharArray();
		for (int i = 0; i < code.length; i++) {
			if (inBlockComment[0]) {
				if (line.startsWith("*/", i)) {
					inBlockComment[0] = false;
					code[i++] = ' ';
				}
				code[i] = ' ';
			} else if (line.startsWith("//", i)) {
				return blankFrom(new String(code), i);
			} else if (line.startsWith("/*", i)) {
				inBlockComment[0] = true;
				code[i++] = ' ';
				code[i] = ' ';
			}
		}
		return new String(code);
	}

	private static final class Scan {
		private final IFile file;
		private final LanguageKind language;
		private final RfElement fileElement;
		private final Deque<RfElement> stack = new ArrayDeque<>();
		private RfElement openConstraint;
		private int braceDepth;
		private RfElement openMacro;
		private int line;
		private int lineStart;

		Scan(IFile file, LanguageKind language, RfElement fileElement) {
			this.file = file;
			this.language = language;
			this.fileElement = fileElement;
		}

		private RfElement scope() {
			return stack.isEmpty() ? fileElement : stack.peek();
		}

		private <T extends RfElement> T add(T element) {
			element.getParent().getChildren().add(element);
			return element;
		}

		private RfElement element(String kind, String name, Matcher m, int group) {
			return add(new RfElement(kind, name, language, file, scope(), lineStart + m.start(group), line));
		}

		private void svLine(String code) {
			if (openMacro != null) {
				openMacro.setEndLine(line);
				openMacro = code.stripTrailing().endsWith("\\") ? openMacro : null;
				return;
			}
			if (openConstraint != null) {
				countBraces(code);
				return;
			}
			Matcher m;
			if ((m = SV_DEFINE.matcher(code)).find()) {
				RfElement macro = add(new RfElement.Macro(m.group(1), file, fileElement, lineStart + m.start(1), line));
				openMacro = code.stripTrailing().endsWith("\\") ? macro : null;
				return;
			}
			if ((m = SV_INCLUDE.matcher(code)).find()) {
				element("include", m.group(1), m, 1);
				return;
			}
			if ((m = SV_BLOCK.matcher(code)).find()) {
				svBlock(m, code);
			} else if ((m = SV_CONSTRAINT.matcher(code)).find()) {
				openConstraint = element("constraint", m.group(1), m, 1);
				braceDepth = 0;
				countBraces(code);
				return;
			} else if (SV_SCOPES.contains(scope().getKind()) && !svParametersAndPorts(code)) {
				svInstanceOrDeclaration(code);
			}
			Matcher end = SV_BLOCK_END.matcher(code);
			while (end.find()) {
				String kind = end.group(1).equals("group") ? "covergroup" : end.group(1);
				if (stack.stream().anyMatch(e -> e.getKind().equals(kind))) {
					RfElement closed;
					do {
						closed = stack.pop();
						closed.setEndLine(line);
					} while (!closed.getKind().equals(kind));
				}
			}
		}

		private void svBlock(Matcher m, String code) {
			String kind = m.group(2).equals("macromodule") ? "module" : m.group(2);
			boolean routine = kind.equals("function") || kind.equals("task");
			Matcher name = (routine ? SV_ROUTINE_NAME : SV_UNIT_NAME).matcher(m.group(3));
			if (!name.find()) {
				return;
			}
			int offset = lineStart + m.start(3) + name.start(1);
			RfElement parent = scope();
			RfElement block = switch (kind) {
			case "class" -> new RfClass(name.group(1), file, parent, offset, line);
			case "module", "interface", "program" -> new RfElement.DesignUnit(kind, name.group(1), language, file, parent, offset, line);
			default -> new RfElement(kind, name.group(1), language, file, parent, offset, line);
			};
			add(block);
			Matcher superClass = SV_EXTENDS.matcher(m.group(3));
			if (kind.equals("class") && superClass.find()) {
				block.setTypeName(superClass.group(1));
			}
			// A prototype (extern, pure) has no body to close.
			if (!m.group(1).contains("extern") && !m.group(1).contains("pure")) {
				stack.push(block);
				if (block instanceof RfElement.DesignUnit) {
					svParametersAndPorts(code);
				}
			}
		}

		private void countBraces(String code) {
			for (char c : code.toCharArray()) {
				braceDepth += c == '{' ? 1 : c == '}' ? -1 : 0;
			}
			openConstraint.setEndLine(line);
			if (braceDepth <= 0 && (code.contains("}") || code.contains(";"))) {
				openConstraint = null;
			}
		}

		private boolean svParametersAndPorts(String code) {
			boolean found = false;
			Matcher m = SV_PARAMETER.matcher(code);
			while (m.find()) {
				element("parameter", m.group(1), m, 1);
				found = true;
			}
			if (scope() instanceof RfElement.DesignUnit) {
				m = SV_PORT.matcher(code);
				while (m.find()) {
					add(new RfElement.Port(m.group(1), language, file, scope(), lineStart + m.start(1), line));
					found = true;
				}
			}
			return found;
		}

		private void svInstanceOrDeclaration(String code) {
			Matcher m = SV_INSTANCE.matcher(code);
			if (scope() instanceof RfElement.DesignUnit && m.find() && !SV_KEYWORDS.contains(m.group(1))) {
				add(new RfElement.Instance(m.group(2), language, file, scope(), lineStart + m.start(2), line)).setTypeName(m.group(1));
				return;
			}
			m = SV_DECLARATION.matcher(code);
			if (!m.find() || SV_KEYWORDS.contains(m.group(2))) {
				return;
			}
			String kind = scope() instanceof RfClass ? "field" : "variable";
			boolean rand = m.group(1).contains("rand");
			Matcher declarator = DECLARATOR.matcher(m.group(3));
			while (declarator.find()) {
				RfElement declared = add(new RfElement(kind, declarator.group(1), language, file, scope(),
						lineStart + m.start(3) + declarator.start(1), line));
				declared.setTypeName(m.group(2));
				declared.setRand(rand);
			}
		}

		private void vhdlLine(String code) {
			Matcher m;
			if ((m = VHDL_ENTITY.matcher(code)).find()) {
				stack.push(add(new RfElement.DesignUnit("entity", m.group(1), language, file, scope(), lineStart + m.start(1), line)));
			} else if ((m = VHDL_ARCHITECTURE.matcher(code)).find()) {
				stack.push(add(new RfArchitecture(m.group(1), m.group(2), file, scope(), lineStart + m.start(1), line)));
			} else if ((m = VHDL_PACKAGE.matcher(code)).find()) {
				stack.push(element(m.group(1) == null ? "package" : "package_body", m.group(2), m, 2));
			} else if ((m = VHDL_ROUTINE.matcher(code)).find()) {
				RfElement routine = element(m.group(1).toLowerCase(), m.group(2), m, 2);
				// Only a body (with "is") has an end; a declaration ends with the line.
				if (VHDL_IS.matcher(m.group(3)).find()) {
					stack.push(routine);
				}
			} else if ((m = VHDL_END.matcher(code)).find()) {
				String word = m.group(1) == null ? null : m.group(1).toLowerCase();
				if (!stack.isEmpty() && (word == null || Set.of("entity", "architecture", "package", "function", "procedure").contains(word)
						|| stack.peek().hasName(m.group(1)))) {
					stack.pop().setEndLine(line);
				}
			} else if ((m = VHDL_OBJECT.matcher(code)).find()) {
				names(m, 2, m.group(1).toLowerCase());
			} else if (scope().getKind().equals("entity") && (m = VHDL_INTERFACE.matcher(code)).find()) {
				names(m, 1, m.group(2) == null ? "generic" : "port");
			} else if (scope() instanceof RfArchitecture && (m = VHDL_INSTANCE.matcher(code)).find()) {
				String unit = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
				if (!VHDL_KEYWORDS.contains(unit.toLowerCase()) && !VHDL_KEYWORDS.contains(m.group(1).toLowerCase())) {
					add(new RfElement.Instance(m.group(1), language, file, scope(), lineStart + m.start(1), line)).setTypeName(unit);
				}
			}
		}

		private void names(Matcher m, int group, String kind) {
			Matcher name = NAME_LIST.matcher(m.group(group));
			while (name.find()) {
				int offset = lineStart + m.start(group) + name.start();
				add(kind.equals("port") ? new RfElement.Port(name.group(), language, file, scope(), offset, line)
						: new RfElement(kind, name.group(), language, file, scope(), offset, line));
			}
		}
	}
}
