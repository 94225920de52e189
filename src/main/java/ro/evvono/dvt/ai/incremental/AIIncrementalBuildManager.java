/*
 * Lets a caller block until a given file has been recompiled by an incremental build. The caller
 * calls startListening first, which turns collection on and starts an empty set. Build threads
 * then call notifyIncrementalBuild, which adds paths only while listening is on.
 * waitForIncremental polls that set every 100 ms until the file appears or the timeout passes, and
 * turns listening off on every exit. A file not found in any compiled-file set of the selected
 * project counts as done at once.
 */
package ro.evvono.dvt.ai.incremental;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum AIIncrementalBuildManager {
    INSTANCE;


    // Build threads add to this set while a waiter polls it
    private volatile Set<String> incrementallyCompiledFiles = ConcurrentHashMap.newKeySet();

    /**
     * Gates notifyIncrementalBuild so that paths are collected only between startListening and the
     * end of a waitForIncremental call.
     */
    private volatile boolean listeningForIncrementals;

    private static final long POLLING_INTERVAL_MILLIS = 100;

    /**
     * Returns true when the file is not tracked as compiled or has been seen in a build
     * notification, and false on timeout or interrupt. For example, a 1000 ms timeout gives about
     * ten polls.
     */
    public boolean waitForIncremental(String relOrAbsLocationPath, int timeoutMillis) {
        try {
            long startTime = System.currentTimeMillis();

            String filePath = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(relOrAbsLocationPath, AIUtils.getInstance().getSelectedProject());
            // A file outside the project's compiled sets never appears in build notifications, so
            // waiting for it could only time out.
            if (!isFileCompiled(filePath)) {
                return true;
            }

            while (System.currentTimeMillis() < startTime + timeoutMillis) {
                if (wasFileIncrementallyCompiled(filePath)) {
                    return true;
                }

                try {
                    Thread.sleep(POLLING_INTERVAL_MILLIS);
                } catch (InterruptedException e) {
                    DVTLogger.INSTANCE.logError(e);
                    // An interrupt ends the wait with false, just as a timeout does.
                    return false;
                }
            }

            return false;
        } finally {
            // Runs on every return and on exceptions, so builds that arrive after the wait are not
            // collected until the next startListening.
            stopListening();
        }
    }

    public void notifyIncrementalBuild(List<String> compiledFiles) {
        // Notifications that arrive before startListening, or after a wait has finished, are
        // dropped.
        if (listeningForIncrementals) {
            incrementallyCompiledFiles.addAll(compiledFiles);
        }
    }


    public void startListening() {
        listeningForIncrementals = true;
        // Replacing the set drops paths left over from an earlier wait.
        incrementallyCompiledFiles = ConcurrentHashMap.newKeySet();
    }

    private void stopListening() {
        listeningForIncrementals = false;
    }

    /**
     * Uses pathsAreEqual against the selected project rather than string equality, so two
     * different spellings of the same file can still match.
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

    /**
     * Returns false when the selected project has no mixed-language project. Otherwise it checks
     * each single-language project's compiled-file set in turn and skips sets that are null.
     */
    private boolean isFileCompiled(String filePath) {
        RfMixedLangManager rfMixedLangManager = RfMixedLangManager.getInstance();
        RfMixedLangProject rfMixedLangProject = rfMixedLangManager.getRfMixedLangProject(AIUtils.getInstance().getSelectedProject(), false);
        if (rfMixedLangProject == null) {
            return false;
        }

        Collection<IRfSingleLangProject> singleLangProjects = rfMixedLangProject.getSingleLangProjects();
        for (IRfSingleLangProject singleLangProject : singleLangProjects) {

            Set<ParserPath> compiledFileSet = singleLangProject.getCompiledFilesSet();

            if (compiledFileSet == null) {
                continue;
            }

            ParserPath file = new ParserPath(filePath);
            if (compiledFileSet.contains(file)) {
                return true;
            }
        }

        return false;
    }
}
