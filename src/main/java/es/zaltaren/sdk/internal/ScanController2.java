/*
 * Declares a scanner that delivers BLE and Wi-Fi scan batches to ScanListeners, each added with
 * either a LayoutFilter or a CheckOption, plus calls to show a notification and to stop.
 * CheckOption and LayoutFilter each have a singleton variant that carries nothing (NoCheck,
 * NoFilter) and one variant that carries a value and compares by it.
 */
package es.zaltaren.sdk.internal;

import android.app.Notification;

import java.util.List;

import org.altbeacon.beacon.Identifier;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public interface ScanController2 {
  void removeListener(ScanListener listener);

  void addFilteredListener(ScanListener listener, LayoutFilter layoutFilter);

  void addCheckedListener(ScanListener listener, CheckOption checkOption);

  void showNotification(Notification notification,
                        boolean wifiEnabled,
                        boolean bleEnabled,
                        boolean periodicChecks);

  void stop();

  /**
   * Receives scan results: BLE batches as BatchEvent and Wi-Fi batches as WifiScanBatch.
   */
  interface ScanListener {
    void onBleScans(BatchEvent batchEvent);

    void onWifiScans(WifiScanBatch wifiScanBatch);
  }

  public abstract static class CheckOption {
    public CheckOption() {
    }

    /**
     * NoCheck does not override equals, so two NoCheck objects are equal only if they are the same
     * object; use INSTANCE to compare reliably.
     */
    public static final class NoCheck extends CheckOption {
      public static final NoCheck INSTANCE = new NoCheck();

      public NoCheck() {
        super(null);
      }
    }

    public static final class WifiVirtualMacCheck extends CheckOption {
      public final boolean isWifiVirtualMacSupportEnabled;

      public WifiVirtualMacCheck(boolean isWifiVirtualMacSupportEnabled) {
        super(null);
        this.isWifiVirtualMacSupportEnabled = isWifiVirtualMacSupportEnabled;
      }

      @Override
      public boolean equals(Object other) {
        if (this == other) {
          return true;
        } else if (!(other instanceof WifiVirtualMacCheck)) {
          return false;
        } else {
          // Equality depends only on the flag, so any two checks with the same flag are
          // interchangeable.
          boolean same = this.isWifiVirtualMacSupportEnabled == ((WifiVirtualMacCheck)other).isWifiVirtualMacSupportEnabled;
          return same;
        }
      }

      @Override
      public int hashCode() {
        // The hash is 1 for true and 0 for false, which matches equals.
        int hash = this.isWifiVirtualMacSupportEnabled ? 1 : 0;
        if (hash != 0) {
          hash = 1;
        }

        return hash;
      }

      @Override
      public String toString() {
        // The printed label is CheckWifiVirtualMacSupport, not the class name, which matters when
        // searching logs.
        return "CheckWifiVirtualMacSupport(isWifiVirtualMacSupportEnabled=" + this.isWifiVirtualMacSupportEnabled + ")";
      }
    }

    /**
     * Subclasses call super(null), which selects this overload; the marker is ignored and
     * construction goes to the no-argument constructor.
     */
    public CheckOption(DefaultConstructorMarker marker) {
      this();
    }
  }

  public abstract static class LayoutFilter {
    public LayoutFilter() {
    }

    public static final class CustomLayoutsFilter extends LayoutFilter {
      public final List<Identifier> customLayouts;

      public CustomLayoutsFilter(List<? extends Identifier> customLayouts) {
        super(null);
        // A null list throws at once. The list is then stored without copying, so later changes by
        // the caller alter equals and hashCode.
        Intrinsics.checkNotNullParameter(customLayouts, "customLayouts");
        this.customLayouts = (List<Identifier>) customLayouts;
      }

      @Override
      public boolean equals(Object other) {
        if (this == other) {
          return true;
        } else if (!(other instanceof CustomLayoutsFilter)) {
          return false;
        } else {
          CustomLayoutsFilter that = (CustomLayoutsFilter)other;
          // areEqual uses List.equals, so two filters with the same identifiers in the same order
          // are equal.
          return Intrinsics.areEqual(this.customLayouts, that.customLayouts);
        }
      }

      @Override
      public int hashCode() {
        return this.customLayouts.hashCode();
      }

      @Override
      public String toString() {
        return "FilterCustomLayouts(customLayouts=" + this.customLayouts + ")";
      }
    }

    /**
     * As with NoCheck, equality is by identity, so NoFilter.INSTANCE is the value to pass and
     * compare.
     */
    public static final class NoFilter extends LayoutFilter {
      public static final NoFilter INSTANCE = new NoFilter();

      public NoFilter() {
        super(null);
      }
    }

    public LayoutFilter(DefaultConstructorMarker marker) {
      this();
    }
  }
}
