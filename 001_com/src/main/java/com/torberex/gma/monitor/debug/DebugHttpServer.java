package com.torberex.gma.monitor.debug;

import android.os.Handler;
import android.os.Looper;

import com.torberex.gma.client.AbstractClientActivity;
import com.torberex.gma.client.Application;
import com.torberex.gma.client.controllers.DebugHighlightController;
import com.torberex.gma.client.widgets.GeneroGridLayout;
import com.torberex.gma.core.android.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The debug service's HTTP server. It answers GET requests, as text:
 *   /            what it offers
 *   /console     the log console; /console/clear empties it
 *   /logcat      whether the system log is recorded; /logcat/start and /logcat/stop
 *   /aui         the AUI tree of the program on the screen, as XML
 *   /grid        toggles the layout grid of the forms
 *   /highlight?id=N  flashes the widget of the AUI node N
 */
public class DebugHttpServer implements Runnable {

    private final DebugService mService;
    private final int mPort;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ServerSocket mServerSocket;
    private volatile AbstractClientActivity mActivity;

    public DebugHttpServer(DebugService service, int port) {
        mService = service;
        mPort = port;
    }

    /** Listens on the port; the requests are served on the server's own thread. */
    public void start() throws IOException {
        mServerSocket = new ServerSocket(mPort);
        new Thread(this, "DebugHttpServer").start();
    }

    public void stop() {
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                Log.e("[MONITOR] Cannot close the debug HTTP server: ", e);
            }
        }
    }

    /** The activity whose program the requests are about. */
    public void setActivity(AbstractClientActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        while (!mServerSocket.isClosed()) {
            try (Socket socket = mServerSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                if (!mServerSocket.isClosed()) {
                    Log.e("[MONITOR] Debug HTTP request failed: ", e);
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        socket.setSoTimeout((int) TimeUnit.SECONDS.toMillis(10));
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String requestLine = in.readLine();
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            // headers are not used
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        int status = 200;
        String body;
        if (parts.length < 2 || !parts[0].equals("GET")) {
            status = 405;
            body = "Only GET is served\n";
        } else {
            String path = parts[1];
            String query = "";
            int mark = path.indexOf('?');
            if (mark >= 0) {
                query = path.substring(mark + 1);
                path = path.substring(0, mark);
            }
            try {
                body = answer(path, query);
                if (body == null) {
                    status = 404;
                    body = "Unknown request " + path + "\n";
                }
            } catch (Exception e) {
                status = 500;
                body = e + "\n";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: text/plain; charset=UTF-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    private String answer(String path, String query) throws Exception {
        switch (path) {
            case "/":
                return "/console /console/clear /logcat /logcat/start /logcat/stop /aui /grid /highlight?id=N\n";
            case "/console":
                return mService.getConsole();
            case "/console/clear":
                mService.clearLogs();
                return "cleared\n";
            case "/logcat":
                return "recording: " + mService.isRecordingLogcat() + "\n";
            case "/logcat/start":
            case "/logcat/stop":
                mService.recordLogcat(path.endsWith("start"));
                return "recording: " + path.endsWith("start") + "\n";
            case "/aui":
                return onMainThread(new Callable<String>() {
                    @Override
                    public String call() {
                        Application application = currentApplication();
                        return application == null ? "No program on the screen\n" : application.getUserInterfaceNode().toXml();
                    }
                });
            case "/grid":
                return onMainThread(new Callable<String>() {
                    @Override
                    public String call() {
                        boolean on = GeneroGridLayout.toggleDebugGrid();
                        AbstractClientActivity activity = mActivity;
                        if (activity != null) {
                            activity.getWindow().getDecorView().invalidate();
                        }
                        return "grid: " + on + "\n";
                    }
                });
            case "/highlight":
                final String id = query.startsWith("id=") ? URLDecoder.decode(query.substring(3), "UTF-8") : "";
                return onMainThread(new Callable<String>() {
                    @Override
                    public String call() {
                        Application application = currentApplication();
                        if (application == null) {
                            return "No program on the screen\n";
                        }
                        new DebugHighlightController(application, Integer.parseInt(id));
                        return "highlighted " + id + "\n";
                    }
                });
            default:
                return null;
        }
    }

    private Application currentApplication() {
        AbstractClientActivity activity = mActivity;
        Application application = activity == null ? null : activity.getCurrentApplication();
        return application == null || application.getUserInterfaceNode() == null ? null : application;
    }

    /** Runs the work on the main thread, where the views and the AUI tree live, and waits for it. */
    private String onMainThread(Callable<String> work) throws Exception {
        FutureTask<String> task = new FutureTask<>(work);
        mMainHandler.post(task);
        return task.get(10, TimeUnit.SECONDS);
    }
}
