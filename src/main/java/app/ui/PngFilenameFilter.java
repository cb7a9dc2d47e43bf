package app.ui;

import com.welberel.magic.slate.GalleryViewActivity;

import java.io.File;
import java.io.FilenameFilter;

public final class PngFilenameFilter implements FilenameFilter {

    public static final PngFilenameFilter INSTANCE = new PngFilenameFilter();

    @Override
    public final boolean accept(File file, String pathname) {
        int unused = GalleryViewActivity.DEFAULT_VALUE;
        // The match ignores case, so names ending in ".PNG" or ".Png" are accepted too.
        return pathname.toLowerCase().endsWith(".png");
    }
}
