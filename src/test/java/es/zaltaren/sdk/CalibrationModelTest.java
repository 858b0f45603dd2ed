/*
 * Parses two server calibration records with CalibrationParser2 and checks that state TRAIN_USED
 * counts as used and WAITING does not.
 */
package es.zaltaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import es.zaltaren.sdk.internal.CalibrationParser2;
import es.zaltaren.sdk.model.calibration.RemoteCalibration;

/**
 * The server's states tell which calibrations the model uses.
 */
public class CalibrationModelTest {

    @Test
    public void parsedStatesTellWhichCalibrationsAreUsed() throws Exception {
        CalibrationParser2 parser = new CalibrationParser2();
        // parse's result is cast to RemoteCalibration. A record without a building field gets an
        // empty buildingIdentifier.
        RemoteCalibration trained = (RemoteCalibration) parser.parse(
                "{\"calibrationId\":\"9\",\"floorId\":\"3\",\"state\":\"TRAIN_USED\",\"uri\":\"c/9\"}");
        // A record with only an id and a state still parses, and its state maps to the WAITING
        // constant.
        RemoteCalibration pending = (RemoteCalibration) parser.parse("{\"calibrationId\":\"10\",\"state\":\"WAITING\"}");
        assertTrue(trained.isUsed());
        assertEquals("9", trained.getIdentifier());
        assertEquals("", trained.buildingIdentifier);
        assertFalse(pending.isUsed());
        assertEquals(RemoteCalibration.State.WAITING, pending.state);
    }
}
