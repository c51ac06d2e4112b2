package com.torberex.gas;

import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;

import org.junit.Test;

/** A web service of the deployment answers through the DVM stand-in. */
public class WebServiceIT {

	@Test
	public void aStatelessServiceAnswersEachRequest() throws Exception {
		HttpResponse<String> answer = new GasTestServer("curl").post("/ws/r/echo/hello?x=1", "payload");
		assertEquals(200, answer.statusCode());
		assertEquals("POST /gas/ws/r/echo/hello?x=1\npayload", answer.body());
	}
}
