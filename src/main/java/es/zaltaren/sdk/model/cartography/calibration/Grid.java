package es.zaltaren.sdk.model.cartography.calibration;

import java.util.List;

/**
 * Calibration coverage of a floor: a grid of cells of {@code cellSize} metres with a value each,
 * up to {@code maxValue}.
 */
public class Grid {

    private final int width;
    private final int height;
    private final int cellSize;
    private final int maxValue;
    private final List<IntegerCell> cells;

    public Grid(int width, int height, int cellSize, int maxValue, List<IntegerCell> cells) {
        this.width = width;
        this.height = height;
        this.cellSize = cellSize;
        this.maxValue = maxValue;
        this.cells = cells;
    }

    @Override
    public String toString() {
        return "Grid{width=" + width + ", height=" + height + ", cellSize=" + cellSize + ", maxValue=" + maxValue
                + ", cells=" + cells.size() + '}';
    }
}
