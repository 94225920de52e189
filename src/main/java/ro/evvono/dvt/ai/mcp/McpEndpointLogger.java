/*
 * Keeps the on-disk state of one MCP endpoint under a per-user folder: a JSON registry file and a
 * JSON status file in the registry folder, plus an appended text log in the logs folder, all named
 * from the id given to setup. setup must run before the write, log and writeRegistryIfMissing
 * methods, since they use the file fields it fills. The clean methods scan the shared folders and
 * use each endpoint's status file as a liveness signal. An endpoint whose status is unreadable or
 * more than 10 seconds old counts as gone, and its files become deletable.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * A single enum constant gives one process-wide instance; the synchronized writers lock on it, so
 * writes from threads in this JVM do not interleave.
 */
public enum McpEndpointLogger {
    INSTANCE;

    private File logFile;
    private File registryFile;
    private File registryStatusFile;
    /**
     * cleanLogs parses the part of a log file name before the first dot with this pattern, so only
     * names that start with a timestamp in this form can expire.
     */
    public static final DateTimeFormatter DATE_FORMATER = DateTimeFormatter.ofPattern("yyyy-MM-dd-HH-mm-ss-SSSSSSSSS");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File LOGS_DIR;
    private static final File REGISTRY_DIR;
    /**
     * Compared with whole days from ChronoUnit.DAYS.between, so a log 6 days 23 hours old gives 6
     * and is kept.
     */
    private static final long LOG_EXPIRY_DAYS = 7;

    static {
        // DVT_USER_DIR, when set, replaces the default base of the home directory plus .dvt; both
        // folders sit under its mcp subfolder.
        String userDir = System.getenv("DVT_USER_DIR");
        if (userDir == null) {
            userDir = System.getProperty("user.home") + File.separatorChar + ".dvt";
        }

        LOGS_DIR = new File(userDir + File.separatorChar + "mcp" + File.separatorChar + "logs");
        REGISTRY_DIR = new File(userDir + File.separatorChar + "mcp" + File.separatorChar + "registry");
    }

    /**
     * Creates the logs folder and its parents when absent; a failed mkdirs is not reported, and
     * later writes then fail inside their own catch blocks.
     */
    private void createLogsDir() {
        if (LOGS_DIR.exists()) {
            return;
        }
        LOGS_DIR.mkdirs();

        if (LOGS_DIR.exists()) {
            return;
        }

    }

    private void createRegistryDir() {
        if (REGISTRY_DIR.exists()) {
            return;
        }
        REGISTRY_DIR.mkdirs();

        if (REGISTRY_DIR.exists()) {
            return;
        }

    }

    /**
     * Fixes the three file names for this endpoint, for example id abc gives logs/abc.endpoint,
     * registry/abc and registry/abc.status. The two registry files are deleted only when the JVM
     * exits normally, so a crashed host leaves them for cleanRegistries to remove once its status
     * goes stale.
     */
    public void setup(String id) {
        try {
            createLogsDir();
            createRegistryDir();
            logFile = new File(LOGS_DIR.getAbsolutePath() + File.separator + id + ".endpoint");

            registryFile = new File(REGISTRY_DIR.getAbsolutePath() + File.separator + id);
            registryFile.deleteOnExit();

            registryStatusFile = new File(REGISTRY_DIR.getAbsolutePath() + File.separator + id + ".status");
            registryStatusFile.deleteOnExit();
        } catch (Exception e) {

        }
    }

    /**
     * Overwrites the registry file with the object as pretty-printed JSON; any failure is
     * swallowed, so callers get no signal.
     */
    public synchronized void writeRegistry(McpRegistry o) {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(registryFile))) {
            bw.write(GSON.toJson(o));
            bw.flush();
        } catch (Exception e) {}
    }

    /**
     * Writes only when no registry file exists yet, leaving an existing one untouched.
     */
    public void writeRegistryIfMissing(McpRegistry o) {
        if (registryFile.exists()) {
            return;
        }
        writeRegistry(o);
    }

    /**
     * Unlike the writers, the readers pass I/O and parse errors to the caller, and they read any
     * given file, not only this endpoint's.
     */
    public McpRegistry readRegistry(File f) throws Exception {
        try (Reader r = new FileReader(f)) {
            return GSON.fromJson(r, McpRegistry.class);
        }
    }

    public synchronized void writeRegistryStatus(McpRegistryStatus o) {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(registryStatusFile))) {
            bw.write(GSON.toJson(o));
            bw.flush();
        } catch (Exception e) {}
    }

    public McpRegistryStatus readRegistryStatus(File f) throws Exception {
        try (Reader r = new FileReader(f)) {
            return GSON.fromJson(r, McpRegistryStatus.class);
        }
    }

    /**
     * Sends the message, a line break, the stack trace text and another line break to the other
     * log method as one write.
     */
    public void log(String msg, Throwable t) {
        log(msg + System.lineSeparator() + DVTUtilsCommon.INSTANCE.getStackTrace(t) + System.lineSeparator());
    }

    /**
     * Opens in append mode on each call, so entries accumulate across runs with the same id; I/O
     * errors are dropped.
     */
    public synchronized void log(String msg) {
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(logFile, true))) {
            bw.write(msg);
            bw.flush();
        } catch (IOException e) {

        }
    }

    public File getRegistryDir() {
        return REGISTRY_DIR;
    }

    public File getLogsDir() {
        return LOGS_DIR;
    }

    /**
     * For each registry file that is not a .status file, deletes it and its matching .status file
     * when the endpoint is judged gone; an error on one file skips only that file.
     */
    public void cleanRegistries() {
        if (REGISTRY_DIR == null) {
            return;
        }

        File[] files = null;
        try {
            files = REGISTRY_DIR.listFiles();
        } catch (Exception e) {
            return;
        }

        if (files == null) {
            return;
        }

        for (File f : files) {
            try {
                String file = f.getName();
                if (file == null || file.isEmpty() || file.endsWith(".status")) {
                    continue;
                }

                // setup names the registry file by the bare id, so the file name is the id whose
                // status is checked.
                if (!isEndpointAlive(file)) {
                    Files.deleteIfExists(f.toPath());
                    Files.deleteIfExists(new File(f.getAbsolutePath() + ".status").toPath());
                }
            } catch (Exception ignore) {}
        }

    }

    /**
     * Deletes logs at least LOG_EXPIRY_DAYS old, taking the age from the timestamp in the name
     * read in the system time zone; names that do not parse throw and are skipped by the per-file
     * catch.
     */
    public void cleanLogs() {
        if (LOGS_DIR == null) {
            return;
        }

        File[] files = null;
        try {
            files = LOGS_DIR.listFiles();
        } catch (Exception e) {
            return;
        }

        if (files == null) {
            return;
        }

        for (File f : files) {
            try {
                String file = f.getName();
                String timestamp = file.split("\\.")[0];
                LocalDateTime logFileDate = LocalDateTime.parse(timestamp, DATE_FORMATER);

                Instant logFileInstant = logFileDate.atZone(ZoneId.systemDefault()).toInstant();
                Instant now = Instant.now();

                long diff = ChronoUnit.DAYS.between(logFileInstant, now);

                if (diff >= LOG_EXPIRY_DAYS) {

                    // Expired .connector logs are removed on age alone, with no liveness check.
                    if (file.endsWith(".connector")) {
                        try {
                            Files.deleteIfExists(f.toPath());
                        } catch (Exception ignore) {}
                        continue;
                    }

                    // Other expired logs are kept while the endpoint whose id equals the name
                    // timestamp still reports alive.
                    if (!isEndpointAlive(timestamp)) {
                        Files.deleteIfExists(f.toPath());
                    }
                }

            } catch (Exception ignore) {}
        }
    }

    /**
     * Status timestamps are epoch seconds: with now at 1000, a timestamp of 990 gives 10 and
     * counts as alive, while 989 gives 11 and does not. A missing or unreadable status returns
     * false.
     */
    private boolean isEndpointAlive(String id) {
        McpRegistryStatus status = getRegistryStatus(id);
        if (status == null) {
            return false;
        }
        long now = Instant.now().getEpochSecond();
        long before = now - status.getTimestamp();

        if (before > 10) {
            return false;
        }

        return true;
    }

    /**
     * Reads registry/<id>.status and maps any failure to null.
     */
    private McpRegistryStatus getRegistryStatus(String id) {
        try {
            File statusFile = new File(getRegistryDir(), id + ".status");
            return readRegistryStatus(statusFile);
        } catch (Exception e) {}

        return null;
    }

}
