/*
 * Blocks a caller until an incremental build, and when incremental lint checks are enabled also an
 * incremental lint, has reported a given file. It does this by polling two concurrent sets that
 * build callbacks fill. startListening must run first: it clears the sets, turns on collection and
 * stamps the start time that the deadline is counted from. notifyIncrementalBuildDone and
 * notifyIncrementalLintDone record paths only while listening. waitForIncremental polls every 100
 * ms and turns listening off on every exit, so each later wait needs its own startListening call.
 */
package ro.evvono.dvt.ai.build.incremental;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.WaitForIncrementalResult;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.VerissimoChecksKind;
import ro.evvono.dvt.buildconfig.VerissimoCompilationChecks;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum AIIncrementalBuildManager {
	INSTANCE;

	private static final long POLLING_INTERVAL_MILLIS = 100;

	// Build threads add to these while a waiter polls them
	private Set<String> incrementallyCompiledFiles = ConcurrentHashMap.newKeySet();
	private Set<String> incrementallyLintedFiles = ConcurrentHashMap.newKeySet();
	/**
	 * Volatile so that build threads see at once the flag that startListening sets and
	 * waitForIncremental clears.
	 */
	private volatile boolean listeningForIncrementals;

	/**
	 * The deadline is measured from this stamp, not from the wait call, so time spent between
	 * startListening and the wait counts against the timeout.
	 */
	private volatile long startTime;

	/**
	 * Returns CANCELLED when isCanceled reports true, SUCCESS when the file is not in any compiled
	 * set or has been recorded, INTERNAL_ERROR on interrupt, and TIMEOUT otherwise; isCanceled may
	 * be null.
	 */
	public WaitForIncrementalResult waitForIncremental(String filePath, int noLintTimeoutMillis, int withLintTimeoutMillis,
			BooleanSupplier isCanceled) {
		try {
			// Determine if incremental linting is enabled, and choose the effective timeout
			VerissimoCompilationChecks verissimoChecks = BuildConfigManager.getVerissimoChecks(AIUtils.getInstance().getSelectedProject());
			boolean shouldWaitForLint = verissimoChecks != null && verissimoChecks.getChecksKind().contains(VerissimoChecksKind.INCREMENTAL_BUILD);
			// Example: startTime 10,000 ms and a 5,000 ms lint timeout give a deadline of 15,000;
			// a wait starting at 12,000 gets only 3,000 ms. If startListening never ran, startTime
			// is 0, the deadline is long past and a compiled file gets TIMEOUT without polling.
			long timeout = startTime + (shouldWaitForLint ? withLintTimeoutMillis : noLintTimeoutMillis);

			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return WaitForIncrementalResult.CANCELLED;
			}

			// The caller's path is made absolute and normalized against the selected project
			// before the compiled-files lookup and the comparisons.
			filePath = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(filePath, AIUtils.getInstance().getSelectedProject());

			// File is not part of the compiled files, no point waiting
			if (!isFileCompiled(filePath)) {
				return WaitForIncrementalResult.SUCCESS;
			}

			while (System.currentTimeMillis() < timeout) {
				if (isCanceled != null && isCanceled.getAsBoolean()) {
					return WaitForIncrementalResult.CANCELLED;
				}

				if (shouldWaitForLint) {
					// With lint enabled, a compile report alone is not enough; both sets must
					// contain the file.
					if (wasFileIncrementallyLinted(filePath) && wasFileIncrementallyCompiled(filePath)) {
						return WaitForIncrementalResult.SUCCESS;
					}
				} else {
					if (wasFileIncrementallyCompiled(filePath)) {
						return WaitForIncrementalResult.SUCCESS;
					}
				}

				try {
					Thread.sleep(POLLING_INTERVAL_MILLIS);
				} catch (InterruptedException e) {
					// An interrupt ends the wait after logging, without waiting out the rest of
					// the timeout.
					DVTLogger.INSTANCE.logError(e);
					return WaitForIncrementalResult.INTERNAL_ERROR;
				}
			}

			return WaitForIncrementalResult.TIMEOUT;
		} finally {
			// Runs on every return, including early SUCCESS and CANCELLED, so notifications
			// arriving after this are dropped.
			stopListening();
		}
	}

	/**
	 * Ignored unless listening; repeated paths collapse in the set.
	 */
	public void notifyIncrementalBuildDone(List<String> compiledFiles) {
		if (listeningForIncrementals) {
			incrementallyCompiledFiles.addAll(compiledFiles);
		}
	}

	public void notifyIncrementalLintDone(List<String> lintedFiles) {
		if (listeningForIncrementals) {
			incrementallyLintedFiles.addAll(lintedFiles);
		}
	}

	/**
	 * The sets are cleared before the flag is raised, so entries left from an earlier round cannot
	 * satisfy the new wait.
	 */
	public void startListening() {
		// Reset the state and start listening
		incrementallyCompiledFiles.clear();
		incrementallyLintedFiles.clear();
		listeningForIncrementals = true;

		startTime = System.currentTimeMillis();
	}

	private void stopListening() {
		listeningForIncrementals = false;
	}

	/**
	 * Each stored path is compared through pathsAreEqual, with both sides resolved against the
	 * selected project, instead of a set lookup, so the cost grows with the number of recorded
	 * files.
	 */
	private boolean wasFileIncrementallyCompiled(String filePath) {
		IProject iProject = AIUtils.getInstance().getSelectedProject();
		for (String compiledFile : incrementallyCompiledFiles) {
			if (AIPathUtils.INSTANCE.pathsAreEqual(compiledFile, iProject, filePath, iProject)) {
				return true;
			}
		}
		return false;
	}

	private boolean wasFileIncrementallyLinted(String filePath) {
		IProject iProject = AIUtils.getInstance().getSelectedProject();
		for (String compiledFile : incrementallyLintedFiles) {
			if (AIPathUtils.INSTANCE.pathsAreEqual(compiledFile, iProject, filePath, iProject)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when any single-language project of the selected project's mixed-language model lists
	 * the file as compiled. With no model it is false, and the wait then returns SUCCESS at once.
	 */
	private boolean isFileCompiled(String filePath) {
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance()
				.getRfMixedLangProject(AIUtils.getInstance().getSelectedProject(), false);
		if (rfMixedLangProject == null) {
			return false;
		}
		Collection<IRfSingleLangProject> singleLangProjects = rfMixedLangProject.getSingleLangProjects();
		for (IRfSingleLangProject singleLangProject : singleLangProjects) {
			Set<ParserPath> compiledFiles = singleLangProject.getCompiledFilesSet();
			if (compiledFiles != null && compiledFiles.contains(new ParserPath(filePath))) {
				return true;
			}
		}
		return false;
	}
}
