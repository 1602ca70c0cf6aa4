// Stand-in for ARCore (com.google.ar.core): the images a session looks for, by name. Its
// serialized form is the stand-in's own: UTF-8 text whose first line is "imgdb", then one image
// name per line; blank lines and lines starting with "#" are skipped.
package com.google.ar.core;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AugmentedImageDatabase {
    private static final String MAGIC = "imgdb";
    private final List<String> names = new ArrayList<>();

    public AugmentedImageDatabase(Session session) {
    }

    public static AugmentedImageDatabase deserialize(Session session, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        if (!MAGIC.equals(reader.readLine())) {
            throw new IOException("not an image database");
        }
        AugmentedImageDatabase db = new AugmentedImageDatabase(session);
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                db.names.add(line);
            }
        }
        return db;
    }

    /** Adds an image; returns its index. */
    public int addImage(String name, Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("no image for " + name);
        }
        names.add(name);
        return names.size() - 1;
    }

    List<String> getNames() {
        return names;
    }
}
