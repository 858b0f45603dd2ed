/*
 * Lets the user choose regular or accessible navigation by tapping one of two layouts, with an
 * optional "remember" checkbox. When the box is checked, the choice is written to the default
 * SharedPreferences, shown in a toast and logged to analytics. Either way, the dialog then
 * dismisses itself and passes the route points it was given back to the listener, together with
 * the chosen mode. As in ChoiceDialog, newInstance reuses one shared object while it lives. The
 * origin, destination and sameSide values survive recreation through the saved Bundle, but the
 * listener does not.
 */
package app.navigation.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.ids.IdRes;
import app.ids.LayoutIds;
import app.ids.LayoutRes;
import app.ids.StringIds;
import app.navigation.NavSettingEvent;

import app.config.AppConfig;

import com.meldetro.dizinav.content.PointOfInterest;

public class NavModeDialog extends DialogFragment {
	public static final String TAG = NavModeDialog.class.getSimpleName();
	@SuppressLint("StaticFieldLeak")
	static NavModeDialog instance = null;
	/**
	 * Set in onCreateDialog; they stay null if the activity was finishing when the dialog was
	 * built.
	 */
	LinearLayout regularLayout, handicapLayout;
	private CheckBox alwaysCheckBox;
	/**
	 * Called without a null check by both save methods, so it must be set before the user taps a
	 * layout.
	 */
	NavModeListener listener;
	boolean sameSide;
	PointOfInterest origin;
	PointOfInterest destination;
	private void setSameSide(boolean sameSide) {
		this.sameSide = sameSide;
	}
	private void setDestination(PointOfInterest destination) {
		this.destination = destination;
	}
	
	public void setListener(NavModeListener listener) {
		this.listener = listener;
	}

	/**
	 * Overwrites all four values on the shared object, so a second call while the dialog is
	 * showing changes the route it reports.
	 */
	public static NavModeDialog newInstance(NavModeListener listener,
											PointOfInterest origin,
											PointOfInterest destination,
											boolean sameSide) {
		if (instance == null) {
			instance = new NavModeDialog();
		}
		instance.setListener(listener);
		instance.setOrigin(origin);
		instance.setDestination(destination);
		instance.setSameSide(sameSide);
		return instance;
	}

	/**
	 * Tapping anywhere on the remember row flips the box, so the row acts as one large hit target.
	 */
	private void toggleCheckBox(View view) {
		this.alwaysCheckBox.setChecked(!alwaysCheckBox.isChecked());
	}

	/**
	 * The preference is written only when the box is checked; otherwise apply commits an empty
	 * edit and leaves any saved mode unchanged.
	 */
	private void saveHandicapNav(
			SharedPreferences.Editor e,
			View view) {
		if (this.alwaysCheckBox.isChecked()) {
			e.putString(getString(StringIds.navModePrefKey),
					getString(StringIds.handicapNavPrefValue));
			Toast.makeText(this.getActivity()
							.getApplicationContext(),
					getString(StringIds.navModeSavedMessage), Toast.LENGTH_LONG)
					.show();
			AppConfig.analytics.logEvent(NavSettingEvent.
					CHANGED_SETTING_ALWAYS_HANDICAP_NAV.toString());
		}
		// Apply is asynchronous, so the listener below may run before the preference reaches disk.
		e.apply();
		this.dismiss();
		// false marks the accessible choice; the listener's first parameter is true only for
		// regular navigation.
		this.listener.onNavModeChanged(
				false,
				this.origin,
				this.destination,
				this.sameSide
		);
	}

	private void saveRegularNav(
			SharedPreferences.Editor e,
			View view) {
		if (this.alwaysCheckBox.isChecked()) {
			e.putString(getString(StringIds.navModePrefKey),
					getString(StringIds.regularNavPrefValue));
			Toast.makeText(this.getActivity()
							.getApplicationContext(),
					getString(StringIds.navModeSavedMessage), Toast.LENGTH_LONG)
					.show();
			AppConfig.analytics.logEvent(NavSettingEvent.
					CHANGED_SETTING_ALWAYS_REGULAR_NAV.toString());
		}
		e.apply();
		this.dismiss();
		// true marks regular navigation.
		this.listener.onNavModeChanged(
				true,
				this.origin,
				this.destination,
				this.sameSide
		);
	}
	
	private void setOrigin(PointOfInterest origin) {
		this.origin = origin;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity(),
						LayoutIds.dialogTheme);
		// When there is no activity, or it is finishing, no view, title or key listener is added
		// and an empty dialog is returned.
		final Activity a = getActivity();
		if (a != null && !a.isFinishing()) {
			final View view = a.getLayoutInflater()
					.inflate(LayoutRes.navModeDialog,
					null, false);
			regularLayout = view.findViewById(IdRes.regularNavLayout);
			handicapLayout = view.findViewById(IdRes.handicapNavLayout);
			this.alwaysCheckBox = view.findViewById(IdRes.alwaysCheckBox);
			LinearLayout rememberChoiceLayout =
					view.findViewById(IdRes.rememberChoiceLayout);

			final NavModeDialog dialog = this;
			
			rememberChoiceLayout.setOnClickListener(
					(v) -> {
						dialog.toggleCheckBox(v);
			});

			// One editor is created for each built dialog and shared by both click handlers; only
			// the handler that runs writes to it.
			SharedPreferences.Editor e =
					PreferenceManager.
							getDefaultSharedPreferences(
							this.getActivity()
									.getApplicationContext())
							.edit();
				this.handicapLayout.setOnClickListener(
						(v) -> {
							dialog.saveHandicapNav(
									e,
									v);
				});
				this.regularLayout.setOnClickListener(
						(v) -> {
							dialog.saveRegularNav(
									e,
									v);
				});
			builder.setView(view)
					.setTitle(StringIds.navModeDialogTitle);
			// Cancelling is disabled and back is swallowed, so the user must pick a mode to close
			// the dialog.
			builder.setCancelable(false);
			builder.setOnKeyListener((dialog1,
									  keyCode, event) ->
					NavModeDialog.isBackKey(dialog1,
					keyCode, event));
		}
		return builder.create();
	}

	/**
	 * A dialog the system recreates gets its points back here; its owner sets the listener again.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A bundle exists only when the system rebuilds the fragment; a fresh object keeps what
		// newInstance set.
		if (savedInstanceState != null) {
			this.origin = savedInstanceState.getParcelable("origin");
			this.destination = savedInstanceState.getParcelable("destination");
			this.sameSide = savedInstanceState.getBoolean("sameSide");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back in onCreate.
		outState.putParcelable("origin", this.origin);
		outState.putParcelable("destination", this.destination);
		outState.putBoolean("sameSide", this.sameSide);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if it still points to this object.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Consumes both the press and the release of back, and lets every other key pass through.
	 */
	private static boolean isBackKey(
			DialogInterface dialog,
			int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return false;
		}
	}
	
	public interface NavModeListener {
		void onNavModeChanged(boolean regularNav,
							  PointOfInterest start,
							  PointOfInterest end,
							  boolean sameSide);
	}
}
