/*
 * Scans the kernel's memory report line by line and returns at the first MemTotal match, so later
 * lines are never parsed.
 */
package com.snail.utilsdk;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {

    /**
     * Total RAM in kB, the MemTotal line of /proc/meminfo; 0 when it cannot be read.
     */
    public static long getTotalMemory() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // "MemTotal:        3854300 kB"
                if (line.startsWith("MemTotal:")) {
                    // Cuts off the label and splits on runs of whitespace so the number is first:
                    // "MemTotal:        3854300 kB" gives ["3854300", "kB"], parsed as 3854300.
                    String[] parts = line.substring("MemTotal:".length()).trim().split("\\s+");
                    return Long.parseLong(parts[0]);
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Reached when no line starts with MemTotal, or reading or parsing failed.
        return 0;
    }
}
