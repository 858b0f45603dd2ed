package es.zaltaren.sdk.model.calibration;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A calibration recorded on this device. Its file name carries what identifies it:
 * {@code <building>_<floor>_<device MAC>_<yyyyMMddHHmmss>_<id>}, plus ".calib" once saved.
 */
public class LocalCalibration {

    public static final String EXTENSION = ".calib";

    private String filename;
    private File file;

    public LocalCalibration(String mac, String buildingIdentifier, int floorId, Date date, long identifier) {
        this.filename = buildingIdentifier + "_" + floorId + "_" + mac + "_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date) + "_" + identifier;
    }

    /**
     * A saved calibration, read back from its file.
     */
    public LocalCalibration(File file) {
        this.file = file;
        this.filename = file.getName();
    }

    public final String getFilename() {
        return filename;
    }

    public final File getFile() {
        return file;
    }

    /**
     * Points at the saved file in the given directory; the name takes the saved file's ending.
     */
    public final void createFile(File directory) {
        filename = filename.endsWith(EXTENSION) ? filename : filename + EXTENSION;
        file = new File(directory, filename);
    }

    public final String getBuildingIdentifier() {
        return filename.split("_", 2)[0];
    }

    public final int getFloorId() {
        return Integer.parseInt(filename.split("_", 3)[1]);
    }

    @Override
    public String toString() {
        return "LocalCalibration{filename='" + filename + "', file=" + file + '}';
    }
}
