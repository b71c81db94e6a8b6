/*
 * Runs one shell command line and collects its standard output as a list of lines. An I/O failure
 * is logged rather than thrown, so callers always get a list back.
 */
package com.obroro.licensesclient.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JShellUtil {

    private static final Logger log = LoggerFactory.getLogger(JShellUtil.class);

    /**
     * Runs the command through sh -c, so pipelines work, and returns its standard output lines.
     * A missing or failing command gives whatever it printed, possibly nothing.
     */
    public static List<String> exec(String command) {
        List<String> lines = new ArrayList<>();
        try {
            // Standard error is discarded, so error text never mixes into the returned lines and
            // the child cannot stall on a full error pipe.
            Process process = new ProcessBuilder("sh", "-c", command)
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            // Output is read to the end before waitFor, because waiting first could deadlock once
            // the child fills the stdout pipe.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (IOException ex) {
            log.error("Falha ao executar o comando: " + command, ex);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag for the caller; the lines already read are still
            // returned.
            Thread.currentThread().interrupt();
        }
        return lines;
    }
}
