/*
 * Asks the user to confirm, using a message and a single positive button. Pressing the button,
 * cancelling the dialog, or releasing the back key all report to the listener through the same
 * onConfirmed call. newInstance builds a fresh fragment on every call and keeps the listener only
 * in a field.
 */
package app.navigation.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import app.ids.LayoutIds;
import app.ids.StringIds;

@SuppressLint("ValidFragment")
public class ConfirmDialog extends DialogFragment {
	public static final String TAG = ConfirmDialog.class.getSimpleName();
	private ConfirmListener listener;
	
	public static ConfirmDialog newInstance(ConfirmListener listener) {
		ConfirmDialog uploadConfirmDialog = new ConfirmDialog();
		uploadConfirmDialog.listener = listener;
		return uploadConfirmDialog;
	}
	
	private void onConfirm(DialogInterface dialog, int id) {
		// The null check covers a fragment that the system rebuilt with the default constructor,
		// where the listener field was never set.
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
		// Acts only on release, and skips events flagged as canceled, so one normal back press
		// reaches the listener here once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& !event.isCanceled()) {
			if (this.listener != null) {
				this.listener.onConfirmed();
			}
		}
		// Returning false lets the dialog's own back handling still run after the listener has
		// been told.
		return false;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity(), LayoutIds.dialogTheme);
		builder.setMessage(StringIds.confirmMessage)
				.setPositiveButton(StringIds.confirmButton, (dialog, id) ->
						ConfirmDialog.this.onConfirm(dialog, id))
				.setOnCancelListener((dialog) ->
						ConfirmDialog.this.onCancelled(dialog))
				.setOnKeyListener((dialog, keyCode, event) ->
							ConfirmDialog.this.onBackKey(dialog, keyCode, event))
				.setCancelable(true);
		// DialogFragment pushes its own cancelable flag onto the dialog it shows, so this flag is
		// set to match the builder's.
		this.setCancelable(true);
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	public interface ConfirmListener {
		void onConfirmed();
	}
}
