package com.torberex.gas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import com.torberex.gas.config.RootConfig;

/** File transfers, static files and reports. */
public class FilesIT {

	private final GasTestServer gma = new GasTestServer("GMA");

	private File privateDir(String sid) {
		return new File(RootConfig.INSTANCE.getPrivateDirectory(), sid);
	}

	@Test
	public void fileTransferDownloadsALockedCopyAndUploadsIntoAnUploadTarget() throws Exception {
		String sid = gma.start("demo");
		File out = new File(privateDir(sid), "fgl-files/out.txt");
		Files.writeString(out.toPath(), "first");
		String ft = "/demo/ua/ft/" + sid + "/fgl-files/";
		assertEquals("first", gma.get(ft + "out.txt").body());
		// a lock copy keeps what the file held when it was asked for
		assertEquals(204, gma.send(HttpRequest.newBuilder(URI.create(GasTestServer.base() + ft + "out.txt"))
				.header("X-TorbeRex-LockFile", "1").GET()).statusCode());
		Files.writeString(out.toPath(), "second");
		assertEquals("first", gma.get(ft + "out.txt").body());

		File target = new File(privateDir(sid), "fgl-files/in.txt.upload");
		target.createNewFile();
		assertEquals(200, gma.post(ft + "in.txt.upload", "application/octet-stream", "raw bytes").statusCode());
		assertEquals("raw bytes", Files.readString(target.toPath()));
		String multipart = "--XYZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nfrom a form\r\n--XYZ--\r\n";
		assertEquals(200, gma.post(ft + "in.txt.upload", "multipart/form-data; boundary=XYZ", multipart).statusCode());
		assertEquals("from a form", Files.readString(target.toPath()));
		// only an existing .upload file can be written
		assertEquals(400, gma.post(ft + "out.txt", "application/octet-stream", "x").statusCode());
	}

	@Test
	public void staticFilesComeFromTheirFolders() throws Exception {
		gma.start("demo");
		assertTrue(gma.get("/demo/ua/i/deployment/images/logo.svg").body().startsWith("<svg"));
		assertTrue(gma.get("/demo/ua/w/gbc/js/gbc.js").statusCode() == 200);
		assertTrue(gma.get("/demo/ua/components/hello/hello.html").body().contains("Hello from a web component"));
		assertTrue(gma.get("/demo/ua/components/hello/missing.html").headers().firstValue("X-TorbeRex-Error")
				.orElseThrow().contains("Invalid /ua/components request"));
		// an application's own web client is served once its bootstrap page was asked for
		GasTestServer browser = new GasTestServer("Mozilla/5.0");
		assertTrue(browser.get("/tasks/ua/r/tasks").body().contains("/tasks/ua/aw/tasks/tasks.html"));
		assertTrue(browser.get("/tasks/ua/aw/tasks/tasks.html").body().contains("child program"));
	}

	@Test
	public void reportsAreServedAndProxied() throws Exception {
		String sid = gma.start("demo");
		assertTrue(gma.get("/demo/ua/report/viewer/viewer.html").body().contains("Report viewer"));
		assertTrue(gma.get("/demo/ua/report/public/deployment/report.html").body().contains("Public report"));
		Files.writeString(new File(privateDir(sid), "reports/r.html").toPath(), "private report");
		assertEquals("private report", gma.get("/demo/ua/report/private/" + sid + "/reports/r.html").body());
		// report-r goes through REPORT_REMOTE_URL_PREFIX, which names this server's report files
		HttpResponse<String> remote = gma.get("/demo/ua/report-r/public/deployment/report.html");
		assertEquals(200, remote.statusCode());
		assertTrue(remote.body().contains("Public report"));
	}

	@Test
	public void aRemoteReportThatArrivesInPartsComesBackWhole() throws Exception {
		HttpServer remote = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		remote.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2 * 65536);
			exchange.getResponseBody().write(new byte[65536]);
			exchange.getResponseBody().flush();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			exchange.getResponseBody().write(new byte[65536]);
			exchange.close();
		});
		remote.start();
		GasTestServer admin = new GasTestServer("Mozilla/5.0");
		admin.post("/config", "application/x-www-form-urlencoded", "Name=files&Action=Add&key=res.report.remote.url.prefix&value=http://localhost:" + remote.getAddress().getPort());
		admin.post("/config", "application/x-www-form-urlencoded", "Name=files&Action=Reload");
		assertEquals(2 * 65536, gma.get("/files/ua/report-r/public/report.html").body().length());
		remote.stop(0);
	}
}
