package com.torberex.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.Test;

import com.torberex.gas.config.RootConfig;

/** The monitor, the configuration servlet and the redirect of short start URLs. */
public class AdministrationIT {

	private final GasTestServer admin = new GasTestServer("Mozilla/5.0");

	private HttpResponse<String> action(String name, String action, String more) throws Exception {
		return admin.post("/config", "application/x-www-form-urlencoded", "Name=" + name + "&Action=" + action + more);
	}

	@Test
	public void theMonitorAnswersConfigurationAndLogs() throws Exception {
		HttpResponse<String> names = admin.get("/monitor/configuration/application/name");
		assertEquals(200, names.statusCode());
		assertTrue(names.body().contains("<ENTRY Name=\"defaultwa\"/>"));
		assertEquals(501, admin.get("/monitor").statusCode());
		assertEquals(400, admin.get("/monitor/configuration/application/other").statusCode());
		new GasTestServer("GMA").start("demo");
		assertTrue(admin.get("/demo/monitor/log").body().contains("\"Response sent\""));
		assertEquals(400, admin.get("/demo/monitor/log/a/b").statusCode());
	}

	@Test
	public void theConfigurationServletShowsAndEditsResources() throws Exception {
		HttpResponse<String> view = admin.get("/config?Name=tasks");
		assertEquals(200, view.statusCode());
		assertTrue(view.body().contains("&lt;MODULE&gt;tasks.42r&lt;/MODULE&gt;"));
		assertEquals(400, admin.get("/config?Name=nosuchapp").statusCode());

		assertTrue(action("tasks", "Add", "&key=res.colour&value=blue").body().contains("value=\"blue\""));
		assertEquals("blue", RootConfig.INSTANCE.getResources("tasks").get("res.colour"));
		action("tasks", "Update", "&res.colour=green&old_res.colour=blue");
		assertEquals("green", RootConfig.INSTANCE.getResources("tasks").get("res.colour"));
		// a form posted with its charset, as scripts post it
		admin.post("/config", "application/x-www-form-urlencoded; charset=UTF-8", "Name=tasks&Action=Remove&key=res.colour");
		assertEquals(null, RootConfig.INSTANCE.getResources("tasks").get("res.colour"));

		action("tasks", "Pause", "");
		GasTestServer gma = new GasTestServer("GMA");
		assertEquals(410, gma.get("/tasks/ua/r/tasks").statusCode());
		action("tasks", "Play", "");
		assertEquals(200, gma.get("/tasks/ua/r/tasks").statusCode());
		Object before = RootConfig.INSTANCE.get("tasks");
		assertEquals(200, action("tasks", "Reload", "").statusCode());
		assertTrue(before != RootConfig.INSTANCE.get("tasks"));
		assertEquals(200, gma.get("/tasks/ua/r/tasks").statusCode());
	}

	@Test
	public void aShortStartUrlIsRedirected() throws Exception {
		HttpResponse<String> redirect = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(GasTestServer.base() + "/ua/r/demo?Arg=1")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(302, redirect.statusCode());
		assertEquals("/gas/demo/ua/r/demo?Arg=1", redirect.headers().firstValue("Location").orElseThrow());
	}
}
