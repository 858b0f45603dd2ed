/*
 * Runs the scanning side of a calibration as an IntentService, handling command 1 to start and 2
 * to stop as sent by CalibrationManagerImpl. Start restarts the SDK's SensorController only if it
 * is not already STARTED, then shows a foreground notification with the Wi-Fi and BLE flags from
 * LocationConfig. Stop shuts down the controller and its dispatcher and resets it. A null intent
 * or any other command does nothing.
 */
package es.zaltaren.sdk.calibration.internal;

import android.app.IntentService;
import android.content.Intent;

import es.zaltaren.sdk.internal.ForegroundNotificationFactory;
import es.zaltaren.sdk.internal.LocationConfig;
import es.zaltaren.sdk.internal.NotificationHolder;
import es.zaltaren.sdk.internal.SdkState;
import es.zaltaren.sdk.internal.SensorController;

/**
 * Service that is launched when a calibration is going to take place.
 */
public class CalibrationService extends IntentService {

  private static final int START_COMMAND = 1;
  private static final int STOP_COMMAND = 2;
  public static final int DEFAULT_COMMAND = 0;

  /**
   * Taken from SdkState when the service is constructed.
   */
  public SensorController calibrationEngine;

  public CalibrationService() {
    super("CalibrationService");
    calibrationEngine = SdkState.getSensorController();
  }

  @Override public void onHandleIntent(Intent intent) {
    int command = DEFAULT_COMMAND;
    if (null != intent) {
      command = intent.getIntExtra("command", DEFAULT_COMMAND);
    }
    switch (command) {
      case START_COMMAND:
        // A controller that is already running is left alone, so a repeated start command does not
        // interrupt scanning.
        if (!calibrationEngine.state.equals(SensorController.SensorState.STARTED)) {
          calibrationEngine.stop();
          NotificationHolder.notification =
              ForegroundNotificationFactory.buildNotification(this);
          calibrationEngine.start();
          // The scans the request records: nothing else starts the scanner for a calibration.
          calibrationEngine.dispatcher.showNotification(NotificationHolder.notification,
              LocationConfig.recordWifi, LocationConfig.recordBle, false);
        }
        return;
      case STOP_COMMAND:
        // An IllegalStateException during shutdown is printed and not rethrown.
        try {
          calibrationEngine.stop();
          calibrationEngine.dispatcher.stop();
          calibrationEngine.reset();
        } catch (IllegalStateException e) {
          e.printStackTrace();
        }
        return;
    }
  }
}
