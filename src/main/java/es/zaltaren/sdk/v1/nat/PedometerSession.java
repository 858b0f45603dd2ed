/*
 * Connects a ServerDispatcher to the shared NativePedometer for dead reckoning. start resets the
 * throttle and location state, initializes native dead reckoning and registers itself as the
 * pedometer's session, so receivePose can broadcast. updateLocation forwards server fixes as the
 * native pose only while running is set, and stop halts dead reckoning.
 */
package es.zaltaren.sdk.v1.nat;

import es.zaltaren.sdk.internal.ServerDispatcher;
import es.zaltaren.sdk.model.location.Location;

public class PedometerSession implements NativePedometer.PedometerCallback {

    public ServerDispatcher server;
    public NativePedometer pedometer;
    public boolean running;
    /**
     * Zeroed in start so the first pose passes receivePose's 100 ms check.
     */
    public long lastUpdateMillis;
    public Location lastLocation;

    public PedometerSession(ServerDispatcher server) {
        this.server = server;
    }

    public synchronized void start() {
        this.lastUpdateMillis = 0;
        this.lastLocation = null;
        pedometer = NativePedometer.instance;
        pedometer.initDeadReckoning();
        // Registers only after initDeadReckoning, so receivePose sees this session only once the
        // native side has been initialized.
        pedometer.session = this;
        this.running = true;
    }

    public synchronized void stop() {
        // Before any start, pedometer is null and stop does nothing.
        if (this.pedometer != null) {
            this.pedometer.stopDeadReckoning();
            this.running = false;
        }
    }

    /**
     * Passes the location received from the server to the native pedometer as its pose.
     */
    public void updateLocation(Location location) {
        boolean running;
        synchronized (this) {
            running = this.running;
        }
        if (!running) {
            return;
        }
        // A null location is stored too, which makes receivePose skip poses until a non-null
        // location arrives.
        this.lastLocation = location;
        if (location != null && pedometer != null) {
            float x = (float) location.getCartesianCoordinate().getX();
            float y = (float) location.getCartesianCoordinate().getY();
            float angle = (float) location.getCartesianBearing().radians();
            pedometer.setServerPose(x, y, angle);
        }
    }
}
