package com.torberex.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

/** A Java application class, started by /ua/r, and the in-JVM runtime (JFglrun="TRUE"). */
public class InJvmApplicationsIT {

	private static final String META_CLIENT = "meta Client{{name \"GMA\"}}\n";
	private static final String NAME_AND_GREET = "event _om 1{}{{ConfigureEvent 0{{idRef \"5\"}{value \"Ann\"}}}{ActionEvent 0{{idRef \"11\"}}}}\n";

	private final GasTestServer gma = new GasTestServer("GMA");
	private String sua;

	private String[] run(String start, String app) throws Exception {
		HttpResponse<String> started = gma.get(start);
		assertTrue(started.body(), started.body().startsWith("meta Connection {"));
		sua = "/" + app + "/ua/sua/" + started.headers().firstValue("X-TorbeRex-Id").orElseThrow() + "?appId=0&pageId=";
		return new String[] { gma.post(sua + 1, META_CLIENT).body(), gma.post(sua + 2, NAME_AND_GREET).body() };
	}

	@Test
	public void aJavaApplicationClassStartsFromUaR() throws Exception {
		String[] answers = run("/javademo/ua/r/javademo", "javademo");
		assertTrue(answers[0], answers[0].startsWith("om 0 {{an 0 UserInterface 0 {{name \"javademo\"}"));
		assertEquals("om 1 {{un 7 {{value \"Hello Ann from Java\"}}}}\n", answers[1]);
		// its OK ends the application, and with it the session
		HttpResponse<String> ended = gma.post(sua + 3, "event _om 2{}{{ActionEvent 0{{idRef \"12\"}}}}\n");
		assertEquals("true", ended.headers().firstValue("X-TorbeRex-Closed").orElse(null));
	}

	@Test
	public void theInJvmRuntimeRunsTheProgram() throws Exception {
		String[] answers = run("/jdemo/ua/r/jdemo", "jdemo");
		assertTrue(answers[0], answers[0].startsWith("om 0 {{an 0 UserInterface 0 {{name \"demo\"}"));
		assertTrue(answers[1], answers[1].contains("{un 7 {{value \"Hello Ann\"}}}"));
	}
}
