package events;

import app.config.AppConfig;

/** The app's event bus: events posted to it are logged as analytics events. */
public class EventHub {
    private static final EventHub instance = new EventHub();
    private final Bus bus = new Bus();

    public static EventHub getInstance() {
        return instance;
    }

    public Bus getBus() {
        return bus;
    }

    public static class Bus {
        public void post(Object event) {
            AppConfig.analytics.logEvent(String.valueOf(event));
        }
    }
}
