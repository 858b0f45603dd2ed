/*
 * Tests of the calibration jobs against the rule's server, with SdkCaller.start run before each
 * test. The walk helper drives CalibrationManager through start, one simulated Wi-Fi scan, a
 * second point and stop. It handles by hand the CalibrationService commands Robolectric only
 * records. The tests then save, upload, list, enable and delete that walk, check the scans and
 * rail the server keeps for it, and round-trip the rail width. Each server call goes through
 * SdkCaller.fetch, which takes the call as a lambda receiving a Handler and returns the call's
 * result.
 */
package es.zaltaren.sdk;

import static es.zaltaren.sdk.SdkCaller.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import es.zaltaren.sdk.calibration.CalibrationListener;
import es.zaltaren.sdk.calibration.CalibrationManager;
import es.zaltaren.sdk.calibration.CalibrationRequest;
import es.zaltaren.sdk.calibration.internal.CalibrationService;
import es.zaltaren.sdk.model.calibration.CalibrationReport;
import es.zaltaren.sdk.model.calibration.CalibrationScans;
import es.zaltaren.sdk.model.calibration.LocalCalibration;
import es.zaltaren.sdk.model.calibration.RemoteCalibration;
import es.zaltaren.sdk.model.cartography.BuildingInfo;
import es.zaltaren.sdk.model.cartography.CalibrationArea;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.cartography.calibration.Scans;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.utils.Handler;
import testsupport.MainLooper;
import testsupport.ManifestApplication;
import testsupport.Platform;
import testsupport.StandInServerRule;

/** Calibration: a walk with Wi-Fi scans on the ground floor is recorded, saved, uploaded, listed, put to use and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class CalibrationJobsTest {

    /**
     * Each test gets its own server.
     */
    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void start() {
        // Initialises the SDK before each test, so ZaltarenSdk's managers are ready.
        SdkCaller.start();
    }

    /** A walk on the floor from a start point to a second point with one Wi-Fi scan between; returns its report. */
    private static CalibrationReport walk(BuildingInfo info, Floor ground, CalibrationManager calibration) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> scans = new ArrayList<>();
        // The walk begins at (32.08, 34.7885) on the given floor of the building.
        calibration.start(CalibrationRequest.newBuilder().building(info.getBuilding()).floor(ground).build(),
                new Coordinate(32.08, 34.7885), new CalibrationListener() {
                    // Any calibration error fails the test from inside the listener, with the code
                    // as the message.
                    @Override public void onError(CalibrationManager.Code code) {
                        throw new AssertionError(String.valueOf(code));
                    }
                    @Override public void onSpeedUpdate(float speed) { }
                    @Override public void onDistanceCalibratedUpdate(float distance) { }
                    @Override public void onPedometerSpeedUpdate(float speed) { }
                    // Each Wi-Fi scan's count is collected; the test waits on this list and checks
                    // the first entry.
                    @Override public void onWifiScanned(int count) {
                        scans.add(count);
                    }
                    @Override public void onBleScanned(int count) { }
                });
        // start asks for CalibrationService through startService. Robolectric only records the
        // intent, so the service is built here and its command handled directly.
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(CalibrationService.class.getName(), command.getComponent().getClassName());
        CalibrationService service = Robolectric.buildService(CalibrationService.class, command).create().get();
        service.onHandleIntent(command);

        // Two access points are set as the scan results, so the broadcast below should report a
        // count of 2.
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(Platform.wifi("00:11:22:33:44:55", -60), Platform.wifi("00:11:22:33:44:66", -70)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The looper runs until the receiver has handled the broadcast and the listener has
        // recorded the scan.
        assertTrue(MainLooper.runUntil(() -> !scans.isEmpty()));
        assertEquals(Integer.valueOf(2), scans.get(0));
        // The second point is 0.0002 degrees of longitude east of the start, and add reports it
        // accepted.
        assertTrue(calibration.add(new Coordinate(32.08, 34.7887)));
        CalibrationReport report = calibration.stop();
        // stop sends another service command, which is handled here like the first one.
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        // Once stopped, no receiver for scan results remains registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)));
        // The report's string is the failure message, so an invalid walk shows why.
        assertTrue(String.valueOf(report), report.isValid());
        return report;
    }

    @Test
    public void aWalkIsRecordedSavedAndUploaded() throws Exception {
        // "1001" is the building the server provides. Its first floor is used as the ground floor,
        // in the iteration order of the returned collection.
        BuildingInfo info = fetch(h -> ZaltarenSdk.communicationManager().fetchBuildingInfo("1001", h));
        CalibrationManager calibration = ZaltarenSdk.calibrationManager();
        walk(info, info.getFloors().iterator().next(), calibration);
        // save returns the walk as a LocalCalibration, wrapped in a list because upload takes a
        // list.
        List<LocalCalibration> saved = Collections.singletonList(calibration.save());
        assertEquals(saved.get(0).getFilename(), calibration.getSavedCalibrations().get(0).getFilename());
        assertEquals(1, calibration.getSavedCalibrations().size());

        List<LocalCalibration> uploaded = fetch(h -> calibration.upload(saved, h));
        // upload hands back the calibrations it uploaded, equal to the list it was given.
        assertEquals(saved, uploaded);
        List<RemoteCalibration> remote = fetch(h -> calibration.fetchCalibrations(info.getBuilding(), h));
        assertEquals(saved.get(0).getFilename(), remote.get(0).name);
        // A freshly uploaded walk is listed as WAITING. Enabling it turns it USED, and deleting it
        // empties the list.
        assertEquals(RemoteCalibration.State.WAITING, remote.get(0).state);
        // The Handler type is written out because the result is discarded, so fetch's type
        // parameter cannot be inferred from an assignment.
        fetch((Handler<Object> h) -> calibration.enableCalibrations(info.getBuilding(), remote, h));
        assertEquals(RemoteCalibration.State.USED,
                fetch((Handler<List<RemoteCalibration>> h) -> calibration.fetchCalibrations(info.getBuilding(), h)).get(0).state);
        fetch((Handler<Object> h) -> calibration.delete(info.getBuilding(), remote, h));
        assertTrue(fetch((Handler<List<RemoteCalibration>> h) -> calibration.fetchCalibrations(info.getBuilding(), h)).isEmpty());
    }

    @Test
    public void theScansOfAnUploadedWalkAreTheOnesRecorded() throws Exception {
        BuildingInfo info = fetch(h -> ZaltarenSdk.communicationManager().fetchBuildingInfo("1001", h));
        Floor ground = info.getFloors().iterator().next();
        CalibrationManager calibration = ZaltarenSdk.calibrationManager();
        CalibrationReport report = walk(info, ground, calibration);
        List<LocalCalibration> saved = Collections.singletonList(calibration.save());
        fetch((Handler<List<LocalCalibration>> h) -> calibration.upload(saved, h));
        RemoteCalibration remote = fetch((Handler<List<RemoteCalibration>> h) -> calibration.fetchCalibrations(info.getBuilding(), h)).get(0);

        // One CalibrationScans per uploaded walk on the floor, linked to the remote calibration by
        // its identifier.
        List<CalibrationScans> scans = fetch(h -> calibration.fetchWifiScans(ground, h));
        assertEquals(1, scans.size());
        CalibrationScans walked = scans.get(0);
        assertEquals(remote.getIdentifier(), walked.getCalibrationIdentifier());
        // The ground truth holds the walk's two points, and their distance equals the trajectory
        // length to within 0.01.
        assertEquals(2, walked.getGt().size());
        CartesianCoordinate from = walked.getGt().get(0), to = walked.getGt().get(1);
        assertEquals(report.getTrajectoryLength(), from.distanceTo(to), 0.01);
        // The one Wi-Fi scan came before the second point was added, so its recorded position is
        // the start point.
        assertEquals(Collections.singletonList(from), walked.getWifi());
        assertTrue(walked.getBle().isEmpty());

        // the floor's Wi-Fi scan positions (no BLE ones), and its calibrated area: the walk as a 2 m wide rail
        Scans wifi = fetch(h -> ZaltarenSdk.communicationManager().fetchCalibrationWifiScans(info.getBuilding(), ground, h));
        // The communication manager's per-floor scans return the same positions as the walk's own
        // scans.
        assertEquals(walked.getWifi(), new ArrayList<>(wifi.cartesianCoordinates));
        assertTrue(fetch((Handler<Scans> h) -> ZaltarenSdk.communicationManager().fetchCalibrationBleScans(info.getBuilding(), ground, h))
                .cartesianCoordinates.isEmpty());
        List<Point> rail = new ArrayList<>(fetch((Handler<Collection<CalibrationArea>> h) ->
                ZaltarenSdk.communicationManager().fetchCalibratedArea(info.getBuilding(), ground, h))).get(0).points;
        // The rail has four corners: the first side is as long as the walk, and the side from
        // corner 0 to corner 3 is 2 m, the width fetchRailWidth first reports.
        assertEquals(4, rail.size());
        assertEquals(report.getTrajectoryLength(), rail.get(0).getCartesianCoordinate().distanceTo(rail.get(1).getCartesianCoordinate()), 0.01);
        assertEquals(2, rail.get(0).getCartesianCoordinate().distanceTo(rail.get(3).getCartesianCoordinate()), 0.01);
    }

    @Test
    public void theRailWidthSetIsTheOneFetched() throws Exception {
        // A delta of 0 demands exact equality: 2.0 is read first, then 3.5 is read back after the
        // update.
        assertEquals(2.0f, fetch((Handler<Float> h) -> ZaltarenSdk.communicationManager().fetchRailWidth("1001", h)), 0f);
        fetch((Handler<Object> h) -> ZaltarenSdk.communicationManager().updateRailWidth("1001", 3.5f, h));
        assertEquals(3.5f, fetch((Handler<Float> h) -> ZaltarenSdk.communicationManager().fetchRailWidth("1001", h)), 0f);
    }
}
