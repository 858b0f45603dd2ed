// Stand-in for the Android Beacon Library's (org.altbeacon:android-beacon-library) BeaconParser, which the registry does not serve.
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes manufacturer-specific advertisements by a layout such as
 * "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25": comma-separated terms "type:start-end[=hex]" with
 * inclusive byte offsets into the manufacturer data (its 2-byte company id at 0-1). m = bytes that must
 * equal the hex value, i = an identifier, p = the signed 1 m power, d = an unsigned data field.
 */
public class BeaconParser {
    private int[] matcher;
    private byte[] matcherValue;
    private final List<int[]> identifierRanges = new ArrayList<>();
    private final List<int[]> dataRanges = new ArrayList<>();
    private int[] powerRange;

    public BeaconParser setBeaconLayout(String layout) {
        matcher = null;
        matcherValue = null;
        powerRange = null;
        identifierRanges.clear();
        dataRanges.clear();
        for (String term : layout.split(",")) {
            String[] typeAndRange = term.trim().split(":", 2);
            if (typeAndRange.length != 2) {
                throw new IllegalArgumentException("Bad layout term: " + term);
            }
            String[] rangeAndValue = typeAndRange[1].split("=", 2);
            String[] bounds = rangeAndValue[0].split("-", 2);
            int[] range;
            try {
                range = new int[] {Integer.parseInt(bounds[0]), Integer.parseInt(bounds[bounds.length - 1])};
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad layout term: " + term);
            }
            if (range[0] < 0 || range[1] < range[0]) {
                throw new IllegalArgumentException("Bad layout range: " + term);
            }
            switch (typeAndRange[0]) {
                case "m":
                    if (rangeAndValue.length != 2) {
                        throw new IllegalArgumentException("Matcher without value: " + term);
                    }
                    matcher = range;
                    matcherValue = hex(rangeAndValue[1], range[1] - range[0] + 1);
                    break;
                case "i":
                    identifierRanges.add(range);
                    break;
                case "p":
                    powerRange = range;
                    break;
                case "d":
                    dataRanges.add(range);
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported layout term: " + term);
            }
        }
        if (matcher == null || identifierRanges.isEmpty()) {
            throw new IllegalArgumentException("A layout needs an m: and an i: term: " + layout);
        }
        return this;
    }

    private static byte[] hex(String value, int length) {
        if (value.length() != 2 * length || !value.matches("[0-9a-fA-F]+")) {
            throw new IllegalArgumentException("Matcher value " + value + " is not " + length + " hex bytes");
        }
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++) {
            b[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * The beacon in the first manufacturer-specific structure (AD type 0xFF) of a raw advertisement
     * that fits this layout, or null. Data fields lying past the end of the data are left out.
     */
    Beacon fromScanData(byte[] advertisement, int rssi) {
        if (matcher == null || advertisement == null) {
            return null;
        }
        int i = 0;
        while (i + 1 < advertisement.length) {
            int length = advertisement[i] & 0xFF;
            if (length == 0 || i + length >= advertisement.length) {
                break;
            }
            if ((advertisement[i + 1] & 0xFF) == 0xFF) {
                byte[] data = new byte[length - 1];
                System.arraycopy(advertisement, i + 2, data, 0, data.length);
                Beacon beacon = fromManufacturerData(data, rssi);
                if (beacon != null) {
                    return beacon;
                }
            }
            i += length + 1;
        }
        return null;
    }

    private Beacon fromManufacturerData(byte[] data, int rssi) {
        if (matcher[1] >= data.length) {
            return null;
        }
        for (int k = 0; k < matcherValue.length; k++) {
            if (data[matcher[0] + k] != matcherValue[k]) {
                return null;
            }
        }
        List<Identifier> identifiers = new ArrayList<>();
        for (int[] r : identifierRanges) {
            if (r[1] >= data.length) {
                return null;
            }
            byte[] id = new byte[r[1] - r[0] + 1];
            System.arraycopy(data, r[0], id, 0, id.length);
            identifiers.add(new Identifier(id));
        }
        int txPower = 0;
        if (powerRange != null) {
            if (powerRange[1] >= data.length) {
                return null;
            }
            txPower = data[powerRange[1]]; // signed dBm
        }
        List<Long> dataFields = new ArrayList<>();
        for (int[] r : dataRanges) {
            if (r[1] < data.length) {
                dataFields.add(unsigned(data, r));
            }
        }
        return new Beacon(identifiers, dataFields, (int) unsigned(data, matcher), txPower, rssi);
    }

    private static long unsigned(byte[] data, int[] r) {
        long v = 0;
        for (int k = r[0]; k <= r[1]; k++) {
            v = (v << 8) | (data[k] & 0xFF);
        }
        return v;
    }
}
