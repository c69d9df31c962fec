/*
 * Runs an external program with its error stream merged into its output and reads everything into
 * memory. It then asserts a zero exit code, using the collected output as the failure message. run
 * decodes the same bytes as UTF-8.
 */
package com.weldatro.you.video;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Runs a command-line tool (ffmpeg, ffprobe) for a test; a non-zero exit fails the test with the tool's output. */
public final class Commands {
    private Commands() {
    }

    public static byte[] runBytes(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[8192];
            // Draining the output before waitFor keeps the child from blocking on a full pipe;
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toByteArray();
    }

    public static String run(String... cmd) throws Exception {
        return new String(runBytes(cmd), "UTF-8");
    }
}
