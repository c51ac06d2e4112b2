package com.torberex.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The configuration checker and the small commands, run as the README runs them. */
public class CommandsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String run(String mainClass, String... args) throws Exception {
		String classPath = new File(GasServer.MODULE_DIR, "target/classes") + File.pathSeparator
				+ new File(javax.servlet.ServletContext.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		List<String> command = new ArrayList<>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", classPath, mainClass));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, process.waitFor());
		return output;
	}

	@Test
	public void theCheckerPrintsTheMergedConfigurationAndTheErrors() throws Exception {
		File asXcf = new File(GasServer.MODULE_DIR, "src/main/webapp/WEB-INF/as.xcf");
		File good = folder.newFile("good.xcf");
		Files.writeString(good.toPath(), "<APPLICATION><EXECUTION><PATH>/apps</PATH><MODULE>prog.42r</MODULE></EXECUTION></APPLICATION>");
		File bad = folder.newFile("bad.xcf");
		Files.writeString(bad.toPath(), "<APPLICATION><EXECUTION><PATH>/apps</PATH><BOGUS/></EXECUTION></APPLICATION>");
		String output = run("com.torberex.gas.config.RootConfig", asXcf.getPath(), good.getPath(), bad.getPath());
		String[] parts = output.split("Processing: ");
		assertTrue(parts[1], parts[1].contains("<MODULE>prog.42r</MODULE>") && parts[1].contains("<USER_AGENT>300</USER_AGENT>"));
		assertTrue(parts[2], parts[2].contains("(EXECUTION:bad.xcf:1) The element 'BOGUS' is not allowed."));
		assertTrue(parts[2], parts[2].contains("Missing child element 'MODULE'."));
	}

	@Test
	public void theSmallCommandsRun() throws Exception {
		// GetoptTest parses a fixed command line that names this readable file
		File bashrc = new File("/home/jdoe/.bashrc");
		boolean made = !bashrc.exists() && bashrc.getParentFile().mkdirs() | bashrc.createNewFile();
		try {
			assertTrue(run("com.torberex.gas.common.getopt.GetoptTest").contains("configurationFile: as.xcf"));
		} finally {
			if (made) {
				bashrc.delete();
				bashrc.getParentFile().delete();
			}
		}
		assertTrue(run("com.torberex.gas.config.ResourceList").contains("<RESOURCE Id=\"kitten\" Source=\"INTERNAL\">dogs</RESOURCE>"));
		assertTrue(run("com.torberex.gas.config.ResourceResolver").contains("==== Raw"));
		assertTrue(run("com.torberex.gas.common.lexer.Lexer").contains("Token: 1000 hello"));
		String indented = run("com.torberex.gas.common.AUIIndenter");
		assertTrue(indented, indented.contains("{ idRef \"100\" }\n    { pageSize \"23\" }\n    { bufferSize \"24\" }\n  }\n  ConfigureEvent 0 {\n"));
		assertTrue(run("com.torberex.gas.common.CommandLineUtils").contains("Arg: echo"));
	}
}
