/*
 * Exercises the host API headlessly against the workspace project "example": resolving paths,
 * writing, reading, creating folders, applying line-range edits and waiting for an incremental
 * build. Params are parsed from JSON strings with Gson, in the shape the core sends them. Every
 * file the tests write lies under the project folder "hs", which is removed once after all tests.
 * The BooleanSupplier passed first to each call is the cancellation check: the last test shows
 * that its turning true ends a wait.
 */
package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import ro.evvono.dvt.ai.AIHostAPI;
import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.model.WaitForIncrementalResult;
import ro.evvono.dvt.ai.model.exceptions.AIException;
import ro.evvono.dvt.ai.model.params.ApplyFileEditsParams;
import ro.evvono.dvt.ai.model.params.CreateDirectoryParams;
import ro.evvono.dvt.ai.model.params.GetFullPathParams;
import ro.evvono.dvt.ai.model.params.ReadFileParams;
import ro.evvono.dvt.ai.model.params.WaitForIncrementalParams;
import ro.evvono.dvt.ai.model.params.WriteFileParams;
import ro.evvono.dvt.ai.model.responses.ApplyFileEditsResponse.ApplyFileEditsResult;

public class HeadlessHostServicesTest {

	private static final AIHostAPI API = AIHostAPI.INSTANCE;
	/**
	 * Never reports cancellation, so each call runs to its own end.
	 */
	private static final BooleanSupplier GO_ON = () -> false;
	private static final IProject PROJECT = ResourcesPlugin.getWorkspace().getRoot().getProject("example");

	/** Params as the core sends them: JSON (Gson reads ' as "). */
	private static <T> T params(Class<T> type, String json) {
		return new Gson().fromJson(json, type);
	}

	@AfterAll
	static void removeWrittenFiles() throws Exception {
		// Runs once after all tests; force true deletes hs with hs/new, hs/x and hs/e.txt even if
		// the workspace is out of sync with the disk.
		PROJECT.getFolder("hs").delete(true, null);
	}

	@Test
	void filesAreWrittenReadAndCreatedInTheWorkspace() throws Exception {
		// Both are absolute OS paths, so file is <project location>/hs/new/a.txt.
		String dir = PROJECT.getLocation().toOSString() + "/hs/new", file = dir + "/a.txt";
		// The relative path with a "." segment resolves to the same absolute path as file.
		assertEquals(file, API.getFullPath(GO_ON, params(GetFullPathParams.class, "{'fileNameOrPath':'hs/./new/a.txt'}")).fullPath);
		// An absolute path is accepted, and the missing folder hs/new is created along the way.
		assertEquals(file, API.writeFile(GO_ON, params(WriteFileParams.class, "{'fileNameOrPath':'" + file + "','content':'one'}")).fullPath);
		// The workspace sees the file at once, not just the disk.
		assertTrue(PROJECT.getFile("hs/new/a.txt").exists());
		assertEquals("one", API.readFile(GO_ON, params(ReadFileParams.class, "{'fileNameOrPath':'hs/new/a.txt'}")).content);

		// Both levels of the nested relative path are created.
		assertTrue(API.createDirectory(GO_ON, params(CreateDirectoryParams.class, "{'path':'hs/x/y'}")).success);
		// An absolute path under the project is accepted too.
		API.createDirectory(GO_ON, params(CreateDirectoryParams.class, "{'path':'" + dir + "/z'}"));
		assertTrue(PROJECT.getFolder("hs/x/y").exists() && PROJECT.getFolder("hs/new/z").exists());

		// Params without content make the write fail; the message quotes the path as given, not as
		// resolved.
		AIException error = assertThrows(AIException.class, () -> API.writeFile(GO_ON, params(WriteFileParams.class, "{'fileNameOrPath':'hs/c.txt'}")));
		assertEquals("Failed to write 'hs/c.txt' file!", error.getMessage());

		// only a path inside the project is made relative to it
		String root = PROJECT.getLocation().toOSString();
		// The result is project-relative with forward slashes.
		assertEquals("hs/new/a.txt", AIPathUtils.INSTANCE.makePathRelativeToProject(file, PROJECT));
		// root + "2" shares the root's text as a prefix but names a sibling folder, so it stays
		// absolute.
		assertEquals(root + "2/a.txt", AIPathUtils.INSTANCE.makePathRelativeToProject(root + "2/a.txt", PROJECT));
		// The root itself comes back unchanged, not as an empty string.
		assertEquals(root, AIPathUtils.INSTANCE.makePathRelativeToProject(root, PROJECT));
	}

	@Test
	void editsReplaceLineRangesWithoutPreview() throws Exception {
		String file = API.writeFile(GO_ON, params(WriteFileParams.class, "{'fileNameOrPath':'hs/e.txt','content':'1\\n2\\n3\\n4'}")).fullPath;
		// The same file named relative and absolute is one file, edited once
		String edits = "{'edits':[{'filePath':'hs/e.txt','startLine':2,'endLine':3,'newContent':'two'},"
				+ "{'filePath':'" + file + "','startLine':1,'endLine':1,'newContent':'one'}]}";
		assertEquals(ApplyFileEditsResult.SUCCESS, API.applyFileEdits(GO_ON, params(ApplyFileEditsParams.class, edits)).result);
		// Read straight from disk, so the edits were saved, with no preview left open.
		assertEquals("one\ntwo\n4", Files.readString(Path.of(file)));

		// Writing through the open document still ends with the content on disk.
		API.writeFile(GO_ON, params(WriteFileParams.class, "{'fileNameOrPath':'" + file + "','content':'all new','writeInDocument':true}"));
		assertEquals("all new", Files.readString(Path.of(file)));
	}

	@Test
	void waitForIncrementalStopsWhenCanceled() {
		// Listening starts before the wait so that the wait has something to wait on.
		API.startListeningForIncrementals(GO_ON);
		long cancelAt = System.currentTimeMillis() + 300;
		// The supplier turns true about 300 ms in, and the call must answer CANCELLED.
		assertEquals(WaitForIncrementalResult.CANCELLED, API.waitForIncremental(() -> System.currentTimeMillis() > cancelAt,
				new WaitForIncrementalParams("rtl/adder.sv", 20_000, 20_000)).result);
	}
}
