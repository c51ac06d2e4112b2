package com.torberex.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;

import com.torberex.gas.common.ws.DVMLauncher;
import com.torberex.gas.common.ws.DVMProxy;
import com.torberex.gas.config.RootConfig;

/** Stateless web services, served by a pool of runtime processes, and sticky web services. */
public class WebServiceIT {

	@Test
	public void aStatelessServiceAnswersEveryRequestWhole() throws Exception {
		GasTestServer client = new GasTestServer("curl");
		HttpResponse<String> answer = client.post("/ws/r/echo/hello?x=1", "payload");
		assertEquals(200, answer.statusCode());
		assertEquals("POST /gas/ws/r/echo/hello?x=1\npayload", answer.body());
		String big = "0123456789abcdef".repeat(8 * 1024);
		assertEquals("POST /gas/ws/r/echo/big\n" + big, client.post("/ws/r/echo/big", big).body());
		// requests that arrive together wait in the queue for a process of the pool
		List<CompletableFuture<String>> answers = new ArrayList<>();
		for (int i = 0; i < 8; i++) {
			String path = "/ws/r/echo/p" + i;
			answers.add(CompletableFuture.supplyAsync(() -> {
				try {
					return new GasTestServer("curl").post(path, "x").body();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}));
		}
		for (int i = 0; i < 8; i++) {
			assertEquals("POST /gas/ws/r/echo/p" + i + "\nx", answers.get(i).get());
		}
	}

	@Test
	public void aLaunchedProcessCountsAsStartingUntilItHasConnected() throws Exception {
		GasTestServer.base();
		DVMLauncher launcher = new DVMLauncher(RootConfig.INSTANCE.get("echo"));
		launcher.start(0, null);
		DVMProxy process = new DVMProxy("launched", null);
		launcher.launchDVM(process);
		// the pool starts no process beyond its proxies while this one is accepted
		while (true) {
			int starting = launcher.getLaunchedDVMCount();
			if (process.isConnected()) {
				break;
			}
			assertEquals(1, starting);
		}
		launcher.stop();
		process.release();
	}

	@Test
	public void aStickyServiceKeepsOneProcessForEachSession() throws Exception {
		GasTestServer first = new GasTestServer("curl");
		assertEquals("1", first.post("/ws/r/session/a", "1").headers().firstValue("X-Dvm-Requests").orElseThrow());
		assertEquals("2", first.post("/ws/r/session/b", "2").headers().firstValue("X-Dvm-Requests").orElseThrow());
		HttpResponse<String> other = new GasTestServer("curl").post("/ws/r/session/c", "3");
		assertEquals("1", other.headers().firstValue("X-Dvm-Requests").orElseThrow());
		assertTrue(other.body().endsWith("\n3"));
	}
}
