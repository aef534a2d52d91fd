/*
 * Shadow listing class names from class-path directories instead of a dex.
 */
package org.nortavik.just_silence.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

import dalvik.system.DexFile;

/**
 * Stand-in for the device's dex file under Robolectric, which has no dex to list: entries() lists
 * the classes found under the class path's directories, so that Sugar ORM finds its tables.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * Ignores the file name; DexFile would open it.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        Set<String> names = new TreeSet<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path dir = new File(entry).toPath();
            if (!Files.isDirectory(dir))
                continue;
            try (Stream<Path> files = Files.walk(dir)) {
                files.map(f -> dir.relativize(f).toString())
                        .filter(name -> name.endsWith(".class"))
                        .forEach(name -> names.add(name.substring(0, name.length() - 6).replace(File.separatorChar, '.')));
            }
        }
        return Collections.enumeration(names);
    }
}
