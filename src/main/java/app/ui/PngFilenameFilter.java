/*
 * Accepts file names ending in ".png", so a directory listing returns only PNG files.
 */
package app.ui;

import java.io.File;
import java.io.FilenameFilter;

public final class PngFilenameFilter implements FilenameFilter {

    public static final PngFilenameFilter INSTANCE = new PngFilenameFilter();

    @Override
    public final boolean accept(File dir, String name) {
        // Lowercasing first makes the match case-insensitive, so "A.PNG" is accepted.
        return name.toLowerCase().endsWith(".png");
    }
}
