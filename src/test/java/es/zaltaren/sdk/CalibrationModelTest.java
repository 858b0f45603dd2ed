package es.zaltaren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import org.junit.Test;

import es.zaltaren.sdk.internal.CalibrationParser2;
import es.zaltaren.sdk.model.calibration.LocalCalibration;
import es.zaltaren.sdk.model.calibration.RemoteCalibration;

/**
 * Saved calibrations are found again by building and floor from their file, and the server's
 * states tell which calibrations the model uses.
 */
public class CalibrationModelTest {

    @Test
    public void savedCalibrationKeepsBuildingAndFloor() {
        LocalCalibration recorded = new LocalCalibration("AABBCCDDEEFF", "42", 3, new Date(0), 17L);
        recorded.createFile(new File("calibrations"));
        LocalCalibration saved = new LocalCalibration(recorded.getFile());
        assertTrue(saved.getFilename().endsWith(".calib"));
        assertEquals("42", saved.getBuildingIdentifier());
        assertEquals(3, saved.getFloorId());
    }

    @Test
    public void parsedStatesTellWhichCalibrationsAreUsed() throws Exception {
        CalibrationParser2 parser = new CalibrationParser2();
        RemoteCalibration trained = (RemoteCalibration) parser.parse(
                "{\"calibrationId\":\"9\",\"floorId\":\"3\",\"state\":\"TRAIN_USED\",\"uri\":\"c/9\"}");
        RemoteCalibration pending = (RemoteCalibration) parser.parse("{\"calibrationId\":\"10\",\"state\":\"WAITING\"}");
        assertTrue(trained.isUsed());
        assertEquals("9", trained.getIdentifier());
        assertEquals("", trained.buildingIdentifier);
        assertFalse(pending.isUsed());
        assertEquals(RemoteCalibration.State.WAITING, pending.state);
    }
}
