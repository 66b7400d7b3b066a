package com.valsalix.twogbrambooster.utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RunScript {

    /**
     * Runs the command on the device's shell and returns its standard output, lines joined
     * with "\n". An error gives what was read until then.
     */
    public static String runIt(String command) {
        StringBuilder output = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (output.length() > 0) {
                    output.append("\n");
                }
                output.append(line);
            }
            reader.close();
            process.waitFor();
        } catch (Exception ignored) {
        }
        return output.toString();
    }
}
