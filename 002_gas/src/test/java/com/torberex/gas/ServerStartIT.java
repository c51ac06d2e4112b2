package com.torberex.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import com.torberex.gas.config.Configuration;
import com.torberex.gas.config.RootConfig;

public class ServerStartIT {

	@Test
	public void startDeploysTheGarAndBuildsEachConfiguration() throws Exception {
		GasTestServer.base();
		RootConfig root = RootConfig.INSTANCE;
		assertTrue(new File(root.getGarDirectory(), "MANIFEST").isFile());
		for (String name : new String[] { "demo", "tasks", "echo" }) {
			Configuration config = root.get(name);
			assertTrue(name + ": " + config.getConfigurationError(), config.isValid());
		}
		Configuration demo = root.get("demo");
		assertEquals("demo.42r", demo.getModule());
		assertEquals(root.getGarDirectory().getPath(), demo.getPath());
		assertTrue(root.get("echo").isService());
	}
}
