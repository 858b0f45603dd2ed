/*
 * Filename filter that accepts only names ending in ".calib"; the repository passed to its
 * constructor is not kept.
 */
package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FilenameFilter;

public class CalibFileFilter implements FilenameFilter {

    public CalibFileFilter(CalibrationStorage2 repository) {
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".calib");
    }
}
