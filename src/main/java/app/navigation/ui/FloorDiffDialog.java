/*
 * Shows a message built from the current floor, the floor difference, the same-side flag, a target
 * floor and a mode, with one OK button. The default text from NetworkUtils is passed to AppConfig,
 * and the dialog shows whatever text AppConfig returns; a title is added only if AppConfig
 * supplies one. OK, cancel and a released back key all report through the listener's onConfirmed,
 * in the same way as the other confirm dialogs.
 */
package app.navigation.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import app.ids.LayoutIds;
import app.ids.StringIds;
import app.navigation.DebugLog;
import app.navigation.NetworkUtils;

import app.config.AppConfig;

public class FloorDiffDialog extends DialogFragment {
	public static final String TAG = FloorDiffDialog.class.getSimpleName();
	private FloorDiffListener listener;
	private double floor;
	private double floorDiff;
	private boolean sameSide;
	private String message;
	/**
	 * A value of -1 means there is no target floor, and onCreateDialog shows a text resource in
	 * its place.
	 */
	private int targetFloor;
	/**
	 * Passed unchanged to the message builder.
	 */
	private int mode;
	
	
	/**
	 * The values live only in fields, not in arguments or saved state, so a fragment the system
	 * rebuilds gets default values and a null listener.
	 */
	public static FloorDiffDialog newInstance(FloorDiffListener listener,
											  double floor,
											  double floorDiff,
											  boolean sameSide,
											  int targetFloor,
											  int mode) {
		FloorDiffDialog floorDiffDialog = new FloorDiffDialog();
		floorDiffDialog.listener = listener;
		floorDiffDialog.floor = floor;
		floorDiffDialog.floorDiff = floorDiff;
		floorDiffDialog.sameSide = sameSide;
		floorDiffDialog.targetFloor = targetFloor;
		floorDiffDialog.mode = mode;
		return floorDiffDialog;
	}
	
	private void onConfirm(DialogInterface dialog, int id) {
		// Guarded, because the listener can be null when the fragment was rebuilt by the system.
		if (this.listener != null) {
			this.listener.onConfirmed();
		}
	}
	
	private void onCancelled(DialogInterface dialog) {
		if (this.listener != null) {
			this.listener.onConfirmed();
		}
	}
	
	private boolean onBackKey(DialogInterface dialog,
							  int keyCode, KeyEvent event) {
		// Reports once per completed back press: on release, and only when the event was not
		// canceled.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& !event.isCanceled()) {
			if (this.listener != null) {
				this.listener.onConfirmed();
			}
		}
		// Returning false leaves normal back handling, which cancels the dialog, in place.
		return false;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), LayoutIds.dialogTheme);
		DebugLog.debug(TAG, " floorDiff is : "
				+ floorDiff + " , isSameSide " + sameSide);
		// Example: a targetFloor of 3 becomes "3", while -1 is replaced by the no-target text.
		String targetText = targetFloor+ "";
		if (targetFloor == -1) { targetText = getActivity().getString(StringIds.noTargetFloorText); }
		// calc from diff
		String msgFromDiff = NetworkUtils.buildFloorDiffMessage(
				getActivity(),
				floor,
				floorDiff,
				sameSide,
				targetText,
				mode);
		// get config diff msg
		String msgFromConfig = AppConfig.getInstance()
				.getFloorDiffMessage(getActivity(), msgFromDiff);
		// If the config text is empty, the dialog has no message at all, and the message field
		// keeps its earlier value.
		if (!TextUtils.isEmpty(msgFromConfig)) {
			builder.setMessage(msgFromConfig);
			this.message = msgFromConfig;
		}
		String titleMsg = AppConfig.getInstance().getFloorDiffTitle(getActivity());
		// An empty title from config leaves the dialog without a title.
		if (!TextUtils.isEmpty(titleMsg)) {
			builder.setTitle(titleMsg);
		}
		builder.setPositiveButton(StringIds.floorDiffOkButton, (dialog, id) ->
						FloorDiffDialog.this.onConfirm(dialog, id))
				.setOnCancelListener((dialog) ->
						FloorDiffDialog.this.onCancelled(dialog))
				.setOnKeyListener((dialog, keyCode, event) ->
						FloorDiffDialog.this.onBackKey(dialog, keyCode, event))
				.setCancelable(true);
		// Matches the builder, because DialogFragment applies its own cancelable flag to the
		// dialog.
		this.setCancelable(true);
		return builder.create();
	}
	
	
	public interface FloorDiffListener {
		void onConfirmed();
	}
}
