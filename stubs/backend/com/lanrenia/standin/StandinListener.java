/*
 * Starts the stand-in backend (StandinBackend) as its own process before the tests of this JVM and ends
 * it after them; registered in surefire's configuration, so tests and the README's start command get it
 * with no setup of their own. Its output ("mail" codes, reports) goes to this JVM's output.
 */
package com.lanrenia.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

public class StandinListener extends RunListener {

    private static Process process;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        stop();
    }

    static synchronized void start() throws IOException, InterruptedException {
        if (process != null) {
            return;
        }
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), StandinBackend.class.getName(),
                System.getProperty("standin.keystore"), System.getProperty("standin.storepass"),
                System.getProperty("standin.data")).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(StandinListener::stop));
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = out.readLine()) != null && !line.equals("standin ready")) {
            System.out.println(line);
        }
        if (line == null) {
            throw new IllegalStateException("the stand-in backend did not start");
        }
        Thread pump = new Thread(() -> {
            try {
                String l;
                while ((l = out.readLine()) != null) {
                    System.out.println(l);
                }
            } catch (IOException ignored) {
                // the process ended
            }
        });
        pump.setDaemon(true);
        pump.start();
    }

    static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            process = null;
        }
    }
}
