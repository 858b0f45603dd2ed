/*
 * Turns a calibration JSON document into a CalibrationData holding a grid and a list of reference
 * points. The points array is read first, then the optional grid object. Each JSON entry becomes
 * one CartesianCoordinate or IntegerCell, kept in input order, and parse returns the pair as a
 * plain Object to fit the JsonParser interface.
 */
package es.zaltaren.sdk.internal;

import es.zaltaren.sdk.model.cartography.calibration.Grid;
import es.zaltaren.sdk.model.cartography.calibration.IntegerCell;
import es.zaltaren.sdk.model.location.CartesianCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CalibrationParser implements JsonParser {
    @Override
    public Object parse(String json) throws JSONException {
        List<CartesianCoordinate> points = new ArrayList<>();
        JSONObject calibrationJSON = new JSONObject(json);
        // points is required: getJSONArray throws JSONException when it is missing or not an
        // array, while an empty array yields an empty list.
        JSONArray pointsJSON = calibrationJSON.getJSONArray("points");
        for (int i = 0; i < pointsJSON.length(); i++) {
            JSONObject pointJSON = pointsJSON.getJSONObject(i);
            double x = pointJSON.getDouble("x");
            double y = pointJSON.getDouble("y");
            points.add(new CartesianCoordinate(x, y));
        }

        Grid grid;
        // isNull is true both for a missing key and for an explicit null, so either case falls to
        // the all-zero grid below.
        if (!calibrationJSON.isNull("grid")) {
            JSONObject gridJSON = calibrationJSON.getJSONObject("grid");

            List<IntegerCell> cells = new ArrayList<>();
            JSONArray cellsJSON = gridJSON.getJSONArray("cells");
            for (int i = 0; i < cellsJSON.length(); i++) {
                JSONObject cellJSON = cellsJSON.getJSONObject(i);
                cells.add(
                        new IntegerCell(
                                cellJSON.getInt("x"),
                                cellJSON.getInt("y"),
                                cellJSON.getInt("value")));
            }

            grid = new Grid(gridJSON.getInt("width"), gridJSON.getInt("height"), gridJSON.getInt("cell_size"),
                    gridJSON.getInt("max_value"), cells);
        } else {
            grid = new Grid(0, 0, 0, 0, Collections.<IntegerCell>emptyList());

        }

        return new CalibrationData(grid, points);
    }
}
