package ro.evvono.dvt.ai;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectExceptionData;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Reads the project's protect file ({@link AIUtils#AI_PROTECT_FILE_PATH}), one rule a line: a path
 * or glob (relative to the project or absolute, with $VAR or ${VAR}) filters the files it matches
 * out; the same prefixed with "notify:" lets them through but has their access reported. Empty
 * lines and lines starting with '#' are skipped, and the first rule that matches decides.
 */
public enum AIProtectManager {
	INSTANCE;

	private static final String NOTIFY_RULE_PREFIX = "notify:";
	private static final String COMMENT_PREFIX = "#";

	public boolean isFileProtected(String fullPath, IProject iProject) {
		try {
			getProtectLineNumber(fullPath, iProject);
			return false;
		} catch (AIProtectException e) {
			return true;
		}
	}

	/**
	 * @return The line of the notify rule that matches the file, or 0 when no rule matches
	 * @throws AIProtectException When a rule filters the file out
	 */
	public int getProtectLineNumber(String fullPath, IProject iProject) {
		Path protectFilePath = AIPathUtils.INSTANCE.getProtectFilePath(iProject);
		String normalizedPath = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(fullPath, iProject);
		if (protectFilePath == null || normalizedPath == null) {
			return 0;
		}

		List<String> rules;
		try {
			rules = Files.readAllLines(protectFilePath);
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
			return 0;
		}

		for (int i = 0; i < rules.size(); i++) {
			String rule = rules.get(i).trim();
			if (rule.isEmpty() || rule.startsWith(COMMENT_PREFIX)) {
				continue;
			}
			boolean isNotifyRule = rule.startsWith(NOTIFY_RULE_PREFIX);
			if (isNotifyRule) {
				rule = rule.substring(NOTIFY_RULE_PREFIX.length()).trim();
			}
			if (!ruleMatches(rule, normalizedPath, iProject)) {
				continue;
			}
			if (isNotifyRule) {
				return i + 1;
			}
			throw new AIProtectException(new AIProtectExceptionData(new File(normalizedPath).getName(), i + 1));
		}
		return 0;
	}

	private boolean ruleMatches(String rule, String normalizedPath, IProject iProject) {
		List<String> invalidEnvVars = new ArrayList<>();
		String pattern = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(
				AIPathUtils.INSTANCE.replaceEnvVarsInPath(rule, invalidEnvVars, iProject), iProject);
		// A rule naming an unset variable would match more than it says, so it is left out.
		if (pattern == null || !invalidEnvVars.isEmpty()) {
			return false;
		}
		if (AIPathUtils.INSTANCE.getIndexOfFirstGlobPatternCharInPath(pattern) >= 0) {
			return FileSystems.getDefault().getPathMatcher(AIPathUtils.PATH_MATCHER_GLOB_SYNTAX + pattern)
					.matches(Paths.get(normalizedPath));
		}
		// A plain path names the file itself or a folder holding it.
		return normalizedPath.equals(pattern) || normalizedPath.startsWith(pattern + File.separator);
	}
}
