package ro.evvono.dvt.ai;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.symbolcollector.SymbolQueryUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public enum AIPathUtils {
	INSTANCE;

	// Glob pattern utilities
	public static final String STAR_STAR_GLOB_PATTERN = "**";
	public static final String PATH_MATCHER_GLOB_SYNTAX = "glob:";
	public static final String BACKSLASH_CHARACTER_STRING = "\\";
	public static final String BACKSLASH_CHARACTER_ESCAPED = BACKSLASH_CHARACTER_STRING + BACKSLASH_CHARACTER_STRING;
	private static final Character UNIX_PATH_SEPARATOR_CHARACTER = '/';
	private static final Character WINDOWS_PATH_SEPARATOR_CHARACTER = '\\';
	/**
	 * Matches $NAME and ${NAME}. Each brace is optional on its own, so "${NAME" and "$NAME}" also
	 * match.
	 */
	private static final Pattern ENV_VAR_PATTERN = Pattern.compile("\\$\\{?(?<varName>[A-Za-z_][A-Za-z0-9_]*)\\}?");

	// @formatter:off
	/**
	 * Glob pattern special characters list.
	 */
	private static final Set<Character> GLOB_PATTERNS_SPECIAL_CHARACTERS = new HashSet<Character>(Arrays.asList(
		Character.valueOf('*'),
		Character.valueOf('?'),
		Character.valueOf('['),
		Character.valueOf(']'),
		Character.valueOf('{'),
		Character.valueOf('}')
	));
	// @formatter:on

	/**
	 * Uppercases the device (if it exists) letter (for windows)
	 * 
	 * @param fullPath A full path
	 * @return A normalized absolute path string: uppercased device letter
	 */
	public String normalizePath(String fullPath) {
		// A null input gives an empty string, not null.
		if (fullPath == null) {
			return "";
		}
		IPath path = Path.fromOSString(fullPath);
		String device = path.getDevice();
		if (device != null && !device.isEmpty()) {
			// For example "c:\ws" becomes "C:\ws". Paths without a device are returned in OS form
			// unchanged.
			path = path.setDevice(device.toUpperCase());
		}
		return path.toOSString();
	}

	/**
	 * @param fullPath An absolute path
	 * @param iProject The project to relativize the path to
	 * @return A relative path (to the project); If the fullPath or IProject is
	 *         null or if projectLocation is null then null is returned; if the
	 *         fullPath is not inside the project it is returned unchanged
	 */
	public String makePathRelativeToProject(String fullPath, IProject iProject) {
		if (fullPath == null) {
			return null;
		}
		if (iProject == null) {
			return null;
		}
		IPath projectLocation = iProject.getLocation();
		if (projectLocation == null) {
			return null;
		}
		String projectPathString = projectLocation.toOSString();
		if (projectPathString == null) {
			return null;
		}
		// Compare the paths with normalized device letters (if on windows)
		if (AIPathUtils.INSTANCE.normalizePath(fullPath)
				.startsWith(AIPathUtils.INSTANCE.normalizePath(projectPathString) + File.separator)) {
			return fullPath.substring(projectPathString.length() + 1);
		}

		// In case the path is not inside the project we just return the path
		return fullPath;
	}

	/**
	 * @param iProject Project to search in
	 * @return The path of the AI project protect file; will be null if not found
	 */
	public java.nio.file.Path getProtectFilePath(IProject iProject) {
		if (iProject == null) {
			return null;
		}
		IPath projectLocation = iProject.getLocation();
		if (projectLocation == null) {
			return null;
		}
		String osString = projectLocation.toOSString();
		if (osString == null) {
			return null;
		}
		java.nio.file.Path protectFilePath = Paths.get(osString, AIUtils.AI_PROTECT_FILE_PATH);
		// Only an existing regular file counts. A directory at that path gives null.
		if (protectFilePath == null || !protectFilePath.toFile().isFile()) {
			return null;
		}

		return protectFilePath;
	}

	/**
	 * Replaces all occurrences of ${VAR_NAME} or $VAR_NAME with the value of the
	 * environment variable from the project's build configuration
	 * 
	 * @param path           Path to replace the envrionment variable in
	 * @param invalidEnvVars List of strings that stores invalid env vars (not set)
	 * @param iProject       Project whose environment is used
	 * @return Path with environment variables replaced with their values; null if
	 *         the project is null
	 */
	public String replaceEnvVarsInPath(String path, List<String> invalidEnvVars, IProject iProject) {
		if (iProject == null) {
			return null;
		}

		Map<String, String> env = BuildConfigManager.getenv(iProject);

		Matcher matcher = ENV_VAR_PATTERN.matcher(path);
		// StringBuffer matches the Matcher.appendReplacement overload that takes it.
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String varName = matcher.group("varName");
			String value = env.get(varName);
			// Each occurrence of an unset variable is recorded, so repeats add duplicates, and the
			// variable is replaced with an empty string.
			if (value == null) {
				invalidEnvVars.add(varName);
				value = "";
			}
			// quoteReplacement keeps '$' and '\' in the value literal instead of being read as
			// group references.
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(result);

		return result.toString();
	}

	/**
	 * @param pathString Path to normalize
	 * @param iProject   project relative to which to make the path absolute
	 * @return A normalized and absolute path string of {@code pathString}
	 */
	public String normalizeAndMakePathAbsolute(String pathString, IProject iProject) {
		if (pathString == null) {
			return null;
		}
		// Glob characters are swapped out before Paths.get, which rejects characters such as '*'
		// on Windows. They are restored after normalizing.
		pathString = DVTFileUtils.getInstance().replaceSpecialCharactersInGlobPattern(pathString);
		java.nio.file.Path path = Paths.get(pathString);
		if (path == null) {
			return null;
		}
		// Absolute paths ignore the project entirely, so a null project is allowed here.
		if (path.isAbsolute()) {
			return DVTFileUtils.getInstance()
					.undoSpecialCharactersInGlobPatternReplacement(normalizePath(path.normalize().toString()));
		}
		if (iProject == null) {
			return null;
		}
		IPath projectLocation = iProject.getLocation();
		if (projectLocation == null) {
			return null;
		}
		String osString = projectLocation.toOSString();
		if (osString == null) {
			return null;
		}
		// Relative paths resolve against the project location. normalize() then removes "." and
		// ".." segments.
		java.nio.file.Path absolutePath = Paths.get(osString, pathString);
		if (absolutePath == null) {
			return null;
		}
		return DVTFileUtils.getInstance()
				.undoSpecialCharactersInGlobPatternReplacement(normalizePath(absolutePath.normalize().toString()));
	}

	/**
	 * @param fileNameOrPath Filename or filepath (if filepath has to be relative)
	 * @param iProject       IProject to make the relative path absolute
	 * @param isCanceled     BooleanSupplier instance
	 * @return String containing the file full path
	 */
	public String getAbsolutePathFromFileNameOrPath(String fileNameOrPath, IProject iProject,
			BooleanSupplier isCanceled) {
		String fullPath = fileNameOrPath;

		// A bare name is looked up among compiled files, and the first match wins. With no match,
		// the name is resolved relative to the project.
		if (!fileNameOrPath.contains(File.separator)) {
			// If the filename does not contain the separator, then it is treated as a
			// filename and looked up among the compiled files
			List<String> fullPaths = AISymbolSolver.INSTANCE.getFullPathsFromCompiledFileQuery(
					SymbolQueryKey.FILE.toString() + ":" + SymbolQueryUtils.makeExactPattern(fileNameOrPath), iProject,
					isCanceled);
			if (fullPaths != null && !fullPaths.isEmpty()) {
				fullPath = fullPaths.get(0);
			}
		}

		return normalizeAndMakePathAbsolute(fullPath, iProject);
	}

	/**
	 * @param path1    First path to check equality
	 * @param project1 First project to be checked for equality
	 * @param path2    Second path to check equality
	 * @param project2 Second project to be checked for equality
	 * @return {@code true} if path1 from project1 is the same as path2 from
	 *         project2
	 */
	public boolean pathsAreEqual(String path1, IProject project1, String path2, IProject project2) {
		if (path1 == null && path2 == null) {
			// Both paths are null (there is no path and they are equal)
			return true;
		}
		if (path1 == null || path2 == null) {
			// Only one path is null (they are not equal)
			return false;
		}
		// With both projects null the paths themselves are never compared, so any two non-null
		// paths count as equal.
		if (project1 == null && project2 == null) {
			// Both projects are null (considered equal)
			return true;
		}
		if (project1 == null || project2 == null) {
			// Only one project is null (they are not equal)
			return false;
		}
		if (!project1.equals(project2)) {
			// Projects are different (so they can't be equal)
			return false;
		}

		// Projects are the same, check if paths are the same (when they are absolute)
		String path1Normalized = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(path1, project1);
		String path2Normalized = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(path2, project2);
		// A path that cannot be made absolute gives false, even when both strings are identical.
		return path1Normalized != null && path1Normalized.equals(path2Normalized);
	}

	/**
	 * Searches for glob pattern special characters.
	 * 
	 * @param path Path to be searched
	 * @return Zero-based index of the first glob pattern special character found;
	 *         Returns -1 is no such special character was found
	 */
	public int getIndexOfFirstGlobPatternCharInPath(String path) {
		// Index 0 is never checked, so strings shorter than two characters cannot contain a
		// pattern.
		if(path == null || path.length() < 2){
			return -1;
		}
		int result = -1;
		// Start searching from the second character, because if there
		// are special characters like * or ? on the first index of the
		// path, we still consider the path not be a glob pattern
		for(int i = 1; i < path.length(); i++) {
			if (GLOB_PATTERNS_SPECIAL_CHARACTERS.contains(path.charAt(i))) {
				// If we have a "\" in front of a special character and are on unix
				if(path.charAt(i - 1) == WINDOWS_PATH_SEPARATOR_CHARACTER && File.separatorChar == UNIX_PATH_SEPARATOR_CHARACTER) {
					// On unix the backslash escapes the special character, so it
					// is not considered part of a pattern
					continue;
				}
				// We found a special character
				// Save the index and break the search
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Searches for the last path separator character in a
	 * file system to System specific path. The path can be
	 * a path with glob pattern in it (example: /home/*).
	 * 
	 * @param path Path to find the last path separator
	 * @return Zero-based index of the last path separator
	 *         found in the given path; Returns -1 is no such
	 *         character was found
	 */
	public int getLastPathSeparatorIndexInPath(String path) {
		if(path == null || path.isEmpty()) {
			return -1;
		}

		int result = -1;
		for(int i = path.length() - 1; i >= 0; i--) {
			char chr = path.charAt(i);

			if(chr == UNIX_PATH_SEPARATOR_CHARACTER) {
				result = i;
				break;
			}
			if(chr == WINDOWS_PATH_SEPARATOR_CHARACTER && File.separatorChar == WINDOWS_PATH_SEPARATOR_CHARACTER) {
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Sorts and Eliminates duplicate paths.
	 * 
	 * @param fullPaths List of paths to sort (sorted in place; the
	 * 					result is returned in a new List without
	 * 					duplicates)
	 * 
	 * @return Sorted full paths List with eliminated duplicates
	 */
	public List<String> sortPathsAndEliminateDuplicates(List<String> fullPaths) {
		// Elements are sorted lexicographically
		fullPaths.sort(String::compareTo);

		// Eliminate duplicates
		Set<String> uniqueFullPaths = new LinkedHashSet<>(fullPaths);
		return new ArrayList<>(uniqueFullPaths);
	}

}
