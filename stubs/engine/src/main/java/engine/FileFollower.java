/*
 * Part of the stand-in for the detection engine that the GUI starts: follows the live input file
 * or named pipe (input_source 2) the way the engine follows its alert stream. See Engine for what
 * the stand-in covers.
 */
package engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a file from its start and then waits for lines appended to it, like {@code tail -f}.
 * A file that shrinks is read again from its start. A named pipe is opened again each time its
 * writer closes it. A file that does not exist yet is waited for.
 */
final class FileFollower implements Runnable {

    private final Engine engine;
    private final File file;
    private final long pollMillis;
    private volatile boolean stopped;

    FileFollower(Engine engine, File file, long pollMillis) {
        this.engine = engine;
        this.file = file;
        this.pollMillis = pollMillis;
    }

    /** Stops following. */
    void stop() {
        stopped = true;
    }

    public void run() {
        try {
            while (!stopped) {
                if (!file.exists()) {
                    Thread.sleep(pollMillis);
                    continue;
                }
                follow();
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    /** Reads the file once through; returns when it must be opened again. */
    private void follow() throws InterruptedException {
        boolean regular = file.isFile();
        long lineNo = 0;
        long position = 0;
        ByteArrayOutputStream partial = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            while (!stopped) {
                int n = in.read(buffer);
                if (n < 0) {
                    if (!regular) {
                        break; // the pipe's writer is gone
                    }
                    if (file.length() < position || !file.exists()) {
                        return; // truncated or replaced: read again from the start
                    }
                    Thread.sleep(pollMillis);
                    continue;
                }
                position += n;
                for (int i = 0; i < n; i++) {
                    if (buffer[i] == '\n') {
                        engine.alertLine(text(partial), ++lineNo, file.getPath());
                        partial.reset();
                    } else {
                        partial.write(buffer[i]);
                    }
                }
            }
            if (partial.size() > 0) {
                engine.alertLine(text(partial), ++lineNo, file.getPath());
            }
        } catch (IOException e) {
            Thread.sleep(pollMillis);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to read anyway
                }
            }
        }
    }

    private static String text(ByteArrayOutputStream bytes) {
        String s = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
