/*
 * Sets one key in brinoro.properties under the home directory (brinoro.home, else the working
 * directory), looking in bin first and then in lib. It also sets the key as a system property, so
 * the running JVM sees the new value.
 */
package com.brinoro.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites one key of brinoro.properties, the file PureWrapper reads: <home>/bin, else
 * <home>/lib. Other lines are kept as they are; the system property is updated too.
 */
public class PropertiesUpdater {

    public void updateBrinoRoProperties(String key, String value) throws IOException {
        String home = System.getProperty("brinoro.home", System.getProperty("user.dir"));
        File file = new File(new File(home, "bin"), "brinoro.properties");
        if (!file.exists()) {
            file = new File(new File(home, "lib"), "brinoro.properties");
        }
        // ISO-8859-1 is the encoding java.util.Properties uses for properties files; if neither
        // file exists, the lib path is written as a new file.
        List<String> lines = file.exists()
            ? Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1) : new ArrayList<String>();
        // Backslashes are doubled because properties files treat them as escapes: C:\data is
        // written as C:\\data.
        String entry = key + "=" + value.replace("\\", "\\\\");
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            // The key matches only when = or : follows it, so for key a.b the line "a.b = x"
            // matches but "a.bc=x" and "#a.b=x" do not; every matching line is replaced.
            if (line.startsWith(key) && line.substring(key.length()).trim().matches("[=:].*")) {
                lines.set(i, entry);
                found = true;
            }
        }
        if (!found) {
            lines.add(entry);
        }
        Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);
        System.setProperty(key, value);
    }
}
