/*
 * Bridges Java code and a JNI library for step-based dead reckoning and altitude. The library
 * loads when the class initializes, and one shared instance serves both NativePedometerProvider,
 * which pushes sensor readings and polls results, and PedometerSession, which starts and stops
 * dead reckoning and feeds server poses. receivePose turns a pose array into a Location. It uses
 * the registered session's ServerDispatcher to convert coordinates and reuses the dispatcher's
 * last location for building, floor and quality, then broadcasts the result.
 */
package es.zaltaren.sdk.v1.nat;

import es.zaltaren.sdk.internal.ServerDispatcher;
import es.zaltaren.sdk.model.cartography.Point;
import es.zaltaren.sdk.model.location.Angle;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;

/**
 * This class serves as a bridge between the native pedometer and the Location SDK.
 *
 * The native pedometer is a library accessed through JNI.
 */
class NativePedometer {

    static {
        // Runs during class initialization, so the first use of the class (for example, reading
        // instance) fails with UnsatisfiedLinkError if the library cannot be loaded.
        System.loadLibrary("androidPodometro");
    }

    /**
     * Both the provider's sensor feed and the session's dead reckoning calls go through this one
     * object.
     */
    public static final NativePedometer instance = new NativePedometer();

    /**
     * Has no methods; receivePose casts the registered value to PedometerSession, so any other
     * implementation assigned to session would throw ClassCastException there.
     */
    public interface PedometerCallback {
    }

    /**
     * Stays null until PedometerSession.start assigns it; while it is null, receivePose ignores
     * every pose.
     */
    public PedometerCallback session = null;

    public NativePedometer() {
    }

    /**
     * Calls to native methods.
     */

    public native long newAltimeter();

    public native long newPedometer(boolean phoneInHand);

    /**
     * The motion mode char uses the same codes as setMotionMode: '0' for foot and '1' for car.
     */
    public native long newPedometer(boolean phoneInHand, char motionMode);

    public native void initDeadReckoning();

    public native void sendAcc(float[] data, float accuracy);

    public native void sendGyro(float[] data, float timestamp);

    public native void sendMagneticField(float[] data, int status, float timestamp);

    public native void sendPressure(long timestamp, float pressure, float accuracy);

    public native void stopDeadReckoning();

    // Motion mode.
    public native void setMotionMode(char motionMode);

    /**
     * PedometerSession passes cartesian x and y plus the cartesian bearing in radians.
     */
    public native void setServerPose(float x, float y, float angle);

    public native boolean isPhoneInHand();

    public native float[] getData();

    public native float[] getDataAltimeter();

    /**
     * Method for informing about the received pose estimation.
     *
     * @param pose [x, y, angle, pitch, roll]
     */
    public void receivePose(float[] pose) {
        if (session != null) {
            final float x = pose[0];
            final float y = pose[1];
            final float rad = pose[2];

            final float pitch = pose[3];
            final float roll = pose[4];

            PedometerSession pedometerSession = (PedometerSession) this.session;
            long time = System.currentTimeMillis();
            // Throttles broadcasts. start resets lastUpdateMillis to 0, so the first pose passes.
            // A pose 50 ms later is dropped, and one 101 ms later passes. The timestamp is updated
            // before the checks below, so a pose that those checks reject still uses up the 100 ms
            // window.
            if (time - pedometerSession.lastUpdateMillis > 100) {
                pedometerSession.lastUpdateMillis = time;
                // Nothing is broadcast until the session has received a server location through
                // updateLocation.
                if (pedometerSession.lastLocation != null) {
                    ServerDispatcher dispatcher = pedometerSession.server;
                    if (dispatcher.deadReckoningEnabled) {
                        if (dispatcher.lastLocation != null) {
                            // Pose estimate is valid.
                            if (x != 0 && y != 0) {
                                CartesianCoordinate xyCartesianCoordinate = new CartesianCoordinate(x, y);

                                // Use the last known level with the new estimated ones.
                                Coordinate coordinate = dispatcher.coordinateConverter.toCoordinate(xyCartesianCoordinate);
                                Point point = new Point(
                                        dispatcher.lastLocation.getBuildingIdentifier(),
                                        dispatcher.lastLocation.getFloorIdentifier(),
                                        coordinate, xyCartesianCoordinate);

                                // The raw angle in degrees can be negative; the next steps wrap it
                                // and derive the converted bearing.
                                float degrees = (float) Math.toDegrees(rad);

                                Angle bearing = dispatcher.coordinateConverter.toAngle(
                                        Angle.fromRadians(rad));
                                // The converter's bearing is shifted by 90 degrees; for example,
                                // 10° becomes 100°.
                                Angle cartesianBearing = Angle.fromDegrees(
                                        bearing.degrees() + 90.0);
                                // Wraps negative angles once, so -90° becomes 270°.
                                float correctedDegrees = degrees < 0 ? (360f + degrees) : degrees;
                                // Copies the dispatcher's last location and overrides only
                                // bearing, pitch, roll and position. Overall quality and bearing
                                // quality are carried over unchanged.
                                dispatcher.broadcastLocation(new Location.Builder(
                                        dispatcher.lastLocation)
                                        .cartesianBearing(
                                                Angle.fromDegrees(correctedDegrees),
                                                cartesianBearing,
                                                dispatcher.lastLocation.getBearingQuality())
                                        .pitch(Angle.fromRadians(pitch))
                                        .roll(Angle.fromRadians(roll))
                                        .position(point)
                                        .quality(dispatcher.lastLocation.getQuality())
                                        .build());
                            }
                        }
                    }
                }
            }
        }
    }
}
