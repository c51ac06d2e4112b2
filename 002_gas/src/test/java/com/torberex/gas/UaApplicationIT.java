package com.torberex.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;

import org.junit.Test;

/** Starting an application and its session traffic, through the DVM stand-in. */
public class UaApplicationIT {

	private static final String META_CLIENT = "meta Client{{name \"GMA\"}{encoding \"UTF-8\"}{version \"1\"}}\n";

	private final GasTestServer gma = new GasTestServer("GMA");

	private static String header(HttpResponse<?> response, String name) {
		return response.headers().firstValue(name).orElse(null);
	}

	private String start(String app) throws Exception {
		HttpResponse<String> start = gma.get("/" + app + "/ua/r/" + app);
		assertEquals(200, start.statusCode());
		assertTrue(start.body(), start.body().startsWith("meta Connection {"));
		return header(start, "X-TorbeRex-Id");
	}

	@Test
	public void startAnswersTheDvmGreetingWithTheSessionHeaders() throws Exception {
		HttpResponse<String> start = gma.get("/demo/ua/r/demo");
		assertTrue(start.body().startsWith("meta Connection {"));
		assertTrue(header(start, "X-TorbeRex-Id").matches("[0-9a-f]{32}"));
		assertEquals("300", header(start, "X-TorbeRex-Timeout"));
		assertEquals("60", header(start, "X-TorbeRex-Request-Result"));
		assertTrue(header(start, "X-TorbeRex-GBC").endsWith("/gas/demo/ua/w/gbc"));
	}

	@Test
	public void aBrowserGetsTheBootstrapPage() throws Exception {
		HttpResponse<String> page = new GasTestServer("Mozilla/5.0").get("/demo/ua/r/demo");
		assertEquals(200, page.statusCode());
		assertTrue(header(page, "Content-Type").startsWith("text/html"));
		assertTrue(page.body(), page.body().contains("startUri: \"" + GasTestServer.base() + "/demo/ua/r/demo\""));
	}

	@Test
	public void eventsGetTheProgramsAnswersPageByPage() throws Exception {
		String sid = start("demo");
		String sua = "/demo/ua/sua/" + sid + "?appId=0&pageId=";
		assertTrue(gma.post(sua + 1, META_CLIENT).body().startsWith("om 0 {{an 0 UserInterface 0 {{name \"demo\"}"));
		String event = "event _om 1{}{{ConfigureEvent 0{{idRef \"5\"}{value \"Bob\"}}}{ActionEvent 0{{idRef \"11\"}}}}\n";
		String answer = gma.post(sua + 2, event).body();
		assertEquals("om 1 {{un 7 {{value \"Hello Bob\"}}}}\n", answer);
		// the previous page again gets the same answer, and the program is not asked twice
		assertEquals(answer, gma.post(sua + 2, event).body());
		assertEquals(200, gma.post("/demo/ua/ping/" + sid + "?appId=0", "").statusCode());
		assertEquals(200, gma.post("/demo/ua/interrupt/" + sid + "?appId=0", "").statusCode());
		// accept ends the program: the runtime closes its connection, and the answer says so
		assertEquals("true", header(gma.post(sua + 3, "event _om 2{}{{ActionEvent 0{{idRef \"12\"}}}}\n"), "X-TorbeRex-Closed"));
		String log = GasTestServer.dvmLog(sid);
		assertTrue(log, log.contains("received: " + event.trim()));
		assertTrue(log, log.contains("received: interrupt"));
		assertEquals(1, log.split("action greet", -1).length - 1);
	}

	@Test
	public void closeEndsTheProgram() throws Exception {
		String sid = start("demo");
		gma.post("/demo/ua/sua/" + sid + "?appId=0&pageId=1", META_CLIENT);
		assertEquals(200, gma.post("/demo/ua/close/" + sid, "").statusCode());
		HttpResponse<String> after = gma.post("/demo/ua/sua/" + sid + "?appId=0&pageId=2", "event _om 1{}{}\n");
		assertEquals("true", header(after, "X-TorbeRex-Closed"));
		assertTrue(GasTestServer.dvmLog(sid).contains("received: close"));
	}

	@Test
	public void aChildProgramIsANewTask() throws Exception {
		String sid = start("tasks");
		String sua = "/tasks/ua/sua/" + sid + "?appId=";
		gma.post(sua + "0&pageId=1", META_CLIENT);
		HttpResponse<String> open = gma.post(sua + "0&pageId=2", "event _om 1{}{{ActionEvent 0{{idRef \"3\"}}}}\n");
		String task = header(open, "X-TorbeRex-NewTask");
		if (task == null) {
			task = header(gma.get("/tasks/ua/newtask/" + sid + "?appId=0"), "X-TorbeRex-NewTask");
		}
		assertEquals("1", task);
		assertEquals("1", header(gma.get("/tasks/ua/wait/" + sid + "?appId=1"), "X-TorbeRex-VmReady"));
		HttpResponse<String> child = gma.post(sua + "1&pageId=1", "");
		assertTrue(child.body(), child.body().startsWith("meta Connection {") && child.body().contains("procIdParent"));
		assertTrue(gma.post(sua + "1&pageId=2", META_CLIENT).body().contains("{name \"child\"}"));
	}

	@Test
	public void mistakesGetTheErrorAnswers() throws Exception {
		String sid = start("demo");
		assertEquals(404, gma.post("/demo/ua/sua/0123456789abcdef0123456789abcdef?appId=0&pageId=1", META_CLIENT).statusCode());
		assertEquals(400, gma.get("/demo/ua/nosuchkind/" + sid).statusCode());
		HttpResponse<String> noPage = gma.post("/demo/ua/sua/" + sid + "?appId=0", META_CLIENT);
		assertTrue(header(noPage, "X-TorbeRex-Error").contains("Missing page identifier"));
		HttpResponse<String> outOfSequence = gma.post("/demo/ua/sua/" + sid + "?appId=0&pageId=7", META_CLIENT);
		assertEquals(200, outOfSequence.statusCode());
		assertTrue(header(outOfSequence, "X-TorbeRex-Error").contains("Out of sequence"));
	}
}
