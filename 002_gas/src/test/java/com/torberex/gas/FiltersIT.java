package com.torberex.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.http.HttpResponse;
import java.util.Calendar;

import org.junit.Test;

/** Access control and access log, delegation and auto-logout. */
public class FiltersIT {

	private static final String META_CLIENT = "meta Client{{name \"GMA\"}}\n";

	private final GasTestServer gma = new GasTestServer("GMA");

	@Test
	public void accessControlAllowsOrDeniesByAddress() throws Exception {
		assertEquals(200, gma.get("/demo/ua/r/demo").statusCode());
		HttpResponse<String> denied = gma.get("/restricted/ua/r/restricted");
		assertEquals(403, denied.statusCode());
		assertTrue(denied.body().contains("Access denied by configuration"));
		// the access log of the application records each answer
		String log = new GasTestServer("Mozilla/5.0").get("/restricted/monitor/log").body();
		assertTrue(log, log.contains("GET /gas/restricted/ua/r/restricted HTTP/1.1 403"));
	}

	@Test
	public void theDelegateDecidesAndItsEnvironmentReachesTheProgram() throws Exception {
		HttpResponse<String> signIn = gma.get("/delegated/ua/r/delegated");
		assertEquals(200, signIn.statusCode());
		assertTrue(signIn.body(), signIn.body().contains("<form action=\"" + GasTestServer.base() + "/delegated/ua/r/delegated\">"));
		String sid = gma.get("/delegated/ua/r/delegated?user=Jean%20Luc").headers().firstValue("X-TorbeRex-Id").orElseThrow();
		String form = gma.post("/delegated/ua/sua/" + sid + "?appId=0&pageId=1", META_CLIENT).body();
		assertTrue(form, form.contains("{text \"Welcome Jean Luc\"}"));
	}

	private HttpResponse<String> idleThenAsk(String app, String sid, int page) throws Exception {
		Thread.sleep(2300);
		return gma.post("/" + app + "/ua/sua/" + sid + "?appId=0&pageId=" + page, "event _om " + page + "{}{}\n");
	}

	@Test
	public void aCommandVetoKeepsTheSession() throws Exception {
		String sid = gma.start("logoutcmd");
		gma.post("/logoutcmd/ua/sua/" + sid + "?appId=0&pageId=1", META_CLIENT);
		HttpResponse<String> after = idleThenAsk("logoutcmd", sid, 2);
		assertEquals("om 1 {}\n", after.body());
	}

	@Test
	public void theVetoClassLetsTheLogoutHappenOutsideWorkingHours() throws Exception {
		String sid = gma.start("logout");
		gma.post("/logout/ua/sua/" + sid + "?appId=0&pageId=1", META_CLIENT);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// during working hours the class vetoes twice, then lets the third logout happen
		int vetoes = hour >= 9 && hour <= 17 ? 2 : 0;
		for (int page = 2; page < 2 + vetoes; page++) {
			assertEquals("om " + (page - 1) + " {}\n", idleThenAsk("logout", sid, page).body());
		}
		HttpResponse<String> out = idleThenAsk("logout", sid, 2 + vetoes);
		assertEquals("true", out.headers().firstValue("X-TorbeRex-Session-Closed").orElseThrow());
		assertTrue(out.headers().firstValue("X-TorbeRex-Error").orElseThrow().contains("Auto Logout"));
	}
}
