package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;

public class HeadlessProtectRulesTest {

	@Test
	void rulesFilterNotifyOrLetThrough() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("protect-rules");
		if (!project.exists()) {
			project.create(null);
		}
		project.open(null);
		Path root = project.getLocation().toPath();
		String userDir = System.getenv("DVT_USER_DIR");
		Files.createDirectories(root.resolve(".dvt/ai"));
		Files.writeString(root.resolve(".dvt/ai/protect"), String.join("\n",
				"# comment",
				"rtl/secret",
				"notify:verif/*.sv",
				"$NO_SUCH_VARIABLE/rtl",
				"${DVT_USER_DIR}/*.key",
				"notify:**/*.vhd",
				"rtl/**/*.vhd"));
		AIProtectManager protect = AIProtectManager.INSTANCE;

		// a plain path filters the files of the folder it names, with the rule's line
		AIProtectException filtered = assertThrows(AIProtectException.class,
				() -> protect.getProtectLineNumber(root.resolve("rtl/secret/key_rom.sv").toString(), project));
		assertEquals("key_rom.sv", filtered.getData().getProtectedFileName());
		assertEquals(2, filtered.getData().getProtectFileLine());
		assertTrue(protect.isFileProtected(root + "/rtl/secret/key_rom.sv", project));

		// a notify glob lets the file through and gives its line; '*' stays within one folder
		assertEquals(3, protect.getProtectLineNumber(root + "/verif/tb_top.sv", project));
		assertFalse(protect.isFileProtected(root + "/verif/tb_top.sv", project));
		assertEquals(0, protect.getProtectLineNumber(root + "/verif/sub/tb.sv", project));

		// a rule with an unset variable is left out; a set one is replaced
		assertEquals(0, protect.getProtectLineNumber(root + "/rtl/alu.sv", project));
		assertTrue(protect.isFileProtected(userDir + "/a.key", project));

		// the first matching rule decides
		assertEquals(6, protect.getProtectLineNumber(root + "/rtl/counter.vhd", project));

		// a project without a protect file protects nothing
		Files.delete(root.resolve(".dvt/ai/protect"));
		assertEquals(0, protect.getProtectLineNumber(root + "/rtl/secret/key_rom.sv", project));
	}
}
