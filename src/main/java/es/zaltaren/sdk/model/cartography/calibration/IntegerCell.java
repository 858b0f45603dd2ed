package es.zaltaren.sdk.model.cartography.calibration;

/**
 * A cell of a calibration {@link Grid} and its value.
 */
public class IntegerCell {

    private final int x;
    private final int y;
    private final int value;

    public IntegerCell(int x, int y, int value) {
        this.x = x;
        this.y = y;
        this.value = value;
    }

    @Override
    public String toString() {
        return "IntegerCell{x=" + x + ", y=" + y + ", value=" + value + '}';
    }
}
