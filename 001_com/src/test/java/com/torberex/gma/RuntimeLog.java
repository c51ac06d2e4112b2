package com.torberex.gma;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * What the runtime stand-in logs (it writes what it receives on the standard error) while a test
 * runs it in this JVM, still shown on the standard error.
 */
final class RuntimeLog implements AutoCloseable {

    private final PrintStream original = System.err;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    RuntimeLog() {
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                log.write(b);
                original.write(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                log.write(b, off, len);
                original.write(b, off, len);
            }
        }, true));
    }

    boolean contains(String text) {
        return toString().contains(text);
    }

    @Override
    public String toString() {
        return new String(log.toByteArray(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        System.setErr(original);
    }
}
