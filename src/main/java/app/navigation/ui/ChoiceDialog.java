/*
 * Shows a dialog with two choice views and a cancel view, inflated from a layout, which the user
 * cannot close by touching outside it or by pressing back. Picking a choice calls the matching
 * listener method and then dismisses the dialog; cancel only dismisses it. newInstance hands out
 * one shared object while it lives and swaps in the new listener each time, and onDestroy clears
 * that shared reference.
 */
package app.navigation.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.ids.IdRes;
import app.ids.LayoutIds;
import app.ids.LayoutRes;

public class ChoiceDialog extends DialogFragment {
	public static final String TAG = NavModeDialog.class.getSimpleName();
	/**
	 * Shared object while it lives: newInstance returns it and replaces the listener; it is
	 * cleared when destroyed.
	 */
	static ChoiceDialog instance = null;
	ChoiceListener listener;


	/**
	 * Because the object is reused, calling this while the dialog is showing changes which
	 * listener its views report to.
	 */
	public static ChoiceDialog newInstance(ChoiceListener listener) {
		if (instance == null) {
			instance = new ChoiceDialog();
		}
		instance.setListener(listener);
		return instance;
	}

	/**
	 * The listener must be non-null here, since it is called without a check; newInstance is the
	 * only shown path that sets it.
	 */
	private void onFirstChoiceClicked(View view) {
		this.listener.onFirstChoice();
		this.dismiss();
	}

	private void onSecondChoiceClicked(View view) {
		this.listener.onSecondChoice();
		this.dismiss();
	}

	private void onCancelClicked(View view) {
		this.dismiss();
	}

	private void setListener(ChoiceListener listener) {
		this.listener = listener;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity(),
						LayoutIds.choiceDialogTheme);
		View view = getActivity().getLayoutInflater()
				.inflate(LayoutRes.choiceDialog, null, false);
		View firstChoice =
				view.findViewById(IdRes.firstChoice);
		View secondChoice =
				view.findViewById(IdRes.secondChoice);
		View cancel =
				view.findViewById(IdRes.cancelChoice);

		final ChoiceDialog dialog = this;

		firstChoice.setOnClickListener(
				(v) -> {
					dialog.onFirstChoiceClicked(v);
				});
		secondChoice.setOnClickListener(
				(v) -> {
					dialog.onSecondChoiceClicked(v);
				});
		cancel.setOnClickListener(
				(v) -> {
					dialog.onCancelClicked(v);
				});
		builder.setView(view);
		// With cancel disabled, the only ways out are the three views, because back is also
		// swallowed below.
		builder.setCancelable(false);
		builder.setOnKeyListener((dialog1,
								  keyCode, event) ->
				isBackKey(dialog1,
				keyCode, event));
		return builder.create();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The check stops a destroyed object from clearing a reference that already points to a
		// different object.
		if (instance == this) {
			instance = null;
		}
	}

	/**
	 * Returns true for the back keycode on both press and release, so every back event is
	 * consumed; any other key returns false and gets default handling.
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
	
	/**
	 * The owner implements this, and receives at most one of the two calls per shown dialog.
	 */
	public interface ChoiceListener {
		void onFirstChoice();
		void onSecondChoice();
	}
}
