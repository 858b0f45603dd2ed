package es.zaltaren.sdk.internal;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

/**
 * Reads a building's unpacked positioning model: its directory (floorInfo.txt and one file per
 * floor, as the native core loads them) and the indoor/outdoor thresholds of its snr.txt.
 */
public class ModelReader {
    public final SyncRecord record;
    public final File directory;

    public ModelReader(SyncRecord record, LocalFileProvider fileProvider) {
        this.record = record;
        this.directory = fileProvider.getBuildingModelFile(record.identifier);
    }

    /**
     * snr.txt holds "threshold distance" on its first line and then one line of weights per row
     * of the emission matrix. A model without it has no thresholds of its own and throws.
     */
    public SnrThresholdConfig read() throws FileNotFoundException {
        Scanner scanner = new Scanner(new File(directory, "snr.txt"));
        try {
            String[] first = scanner.nextLine().trim().split("\\s+");
            float threshold = Float.parseFloat(first[0]);
            float distance = first.length > 1 ? Float.parseFloat(first[1]) : -1f;
            java.util.List<float[]> rows = new java.util.ArrayList<>();
            while (scanner.hasNextLine()) {
                String line = scanner.nextLine().trim();
                if (line.isEmpty()) {
                    continue;
                }
                String[] parts = line.split("\\s+");
                float[] row = new float[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    row[i] = Float.parseFloat(parts[i]);
                }
                rows.add(row);
            }
            float[][] weights = rows.isEmpty() ? SnrThresholdConfig.DEFAULT_WEIGHTS : rows.toArray(new float[0][]);
            return new SnrThresholdConfig(threshold, weights, distance);
        } finally {
            scanner.close();
        }
    }
}
