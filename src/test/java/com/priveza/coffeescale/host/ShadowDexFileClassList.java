package com.priveza.coffeescale.host;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDexFile;

/**
 * Host part: on a device, Sugar ORM finds its entity classes by listing the app's dex file. Under
 * Robolectric there is no dex, so the list is read from the folder of the app's compiled classes.
 */
@Implements(DexFile.class)
public class ShadowDexFileClassList extends ShadowDexFile {

    @Implementation
    protected static String[] getClassNameList(Object cookie) throws IOException, URISyntaxException {
        Path root = new File(ShadowDexFileClassList.class.getClassLoader()
                .getResource("com/priveza/coffeescale/R.class").toURI()).toPath()
                .getParent().getParent().getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            return files.map(p -> root.relativize(p).toString())
                    .filter(p -> p.endsWith(".class") && !p.contains("$"))
                    .map(p -> p.substring(0, p.length() - ".class".length()).replace(File.separatorChar, '.'))
                    .toArray(String[]::new);
        }
    }
}
