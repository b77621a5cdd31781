/*
 * Checks that R and the built resource package agree: it dumps the package with aapt, keeps each
 * spec resource entry, then rebuilds that entry from every field of R's nested classes and
 * requires a match.
 */
package com.elsavel.herodonate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

public class RTest {
    @Test
    public void everyIdInRNamesItsResourceInThePackage() throws Exception {
        // Merging stderr into stdout means one reader drains all output, so aapt cannot block on a
        // full buffer.
        Process aapt = new ProcessBuilder("aapt", "dump", "resources", "target/herodonate.ap_")
                .redirectErrorStream(true).start();
        Set<String> dumped = new TreeSet<>();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(aapt.getInputStream()))) {
            for (String line; (line = out.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("spec resource ")) {
                    // Keeps the text up to the last colon, dropping whatever trails the resource
                    // name.
                    dumped.add(line.substring("spec resource ".length(), line.lastIndexOf(':')));
                }
            }
        }
        assertEquals(0, aapt.waitFor());
        List<String> missing = new ArrayList<>();
        int named = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                named++;
                // Eight zero-padded hex digits match the dump, e.g. 2130837504 becomes 0x7f020000.
                String entry = String.format("0x%08x %s:%s/%s", field.getInt(null),
                        R.class.getPackageName(), type.getSimpleName(), field.getName());
                if (!dumped.contains(entry)) {
                    missing.add(entry);
                }
            }
        }
        assertTrue("not in the package: " + missing, missing.isEmpty());
        // Since every R entry is already in the set, equal sizes mean the package holds no
        // resource that R lacks.
        assertEquals(named, dumped.size());
    }
}
