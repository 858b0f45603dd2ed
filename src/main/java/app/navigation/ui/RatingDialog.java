/*
 * Shows a rating bar, a comment field, and OK and Cancel buttons. Each change to the bar is stored
 * as a whole number in rating. OK logs "OK" to analytics and shows a short toast; Cancel logs
 * "CANCEL" and cancels the dialog. newInstance always creates a new fragment and points the shared
 * instance field at it.
 */
package app.navigation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.ids.IdRes;
import app.ids.LayoutIds;
import app.ids.LayoutRes;
import app.ids.StringIds;

import app.config.AppConfig;

public class RatingDialog extends DialogFragment {
	public static final String TAG = RatingDialog.class.getSimpleName();
	/**
	 * newInstance creates a new object, keeps it in instance and overwrites the static maxRating
	 * on every call.
	 */
	static RatingDialog instance = null;
	/**
	 * Holds the last value from the bar, starting at 0 until the user touches it.
	 */
	int rating = 0;
	static int maxRating;
	int pendingRating = 0;

	public static RatingDialog newInstance(int maxRating) {
		instance = new RatingDialog();
		RatingDialog.maxRating = maxRating;
		return instance;
	}

	private void onRatingChanged(RatingBar ratingBar,
								 float rating,
								 boolean fromUser) {
		// The cast truncates, so 3.5 stars is stored as 3.
		this.rating = (int)rating;
	}

	private void onRatingSet(RatingBar ratingBar,
							 float rating,
							 boolean fromUser) {
		this.rating = (int)rating;
	}
	
	private void onOkClick(DialogInterface dialog,
						   final int which) {
		AppConfig.analytics.logRatingAction("OK");
		Toast.
				makeText(getActivity(), StringIds.ratingSentMessage, Toast.LENGTH_SHORT)
				.show();
	}
	
	private void onCancelClick(DialogInterface dialog,
							   final int which) {
		AppConfig.analytics.logRatingAction("CANCEL");
		// getDialog is null when the fragment has no dialog; cancel sends the dialog down its
		// cancel path, which DialogFragment receives in onCancel.
		if (getDialog() != null) {
			getDialog().cancel();
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder =
				new AlertDialog.Builder(getActivity(),
						LayoutIds.dialogTheme);
		final Activity a = getActivity();
		// If the activity is gone or finishing, the dialog is created with no view and no buttons.
		if (a != null && !a.isFinishing()) {
			final View view = getActivity().getLayoutInflater()
					.inflate(LayoutRes.ratingDialog, null, false);
			final RatingBar ratingBar = view.findViewById(
					IdRes.ratingBar);
			final EditText commentText = view.findViewById(IdRes.commentText);
			final RatingDialog dialog = this;
			ratingBar.setOnRatingBarChangeListener(
					(r, rating, fromUser) ->
							dialog.onRatingChanged(r,
									rating,
									fromUser));
			// A RatingBar keeps only one change listener, so this call replaces the one set just
			// above, and onRatingSet is the handler that actually runs.
			ratingBar.setOnRatingBarChangeListener(
					(r,rating,fromUser) ->
							dialog.onRatingSet(r,
									rating,
									fromUser));
			// AlertDialog buttons dismiss the dialog after their handler returns, so neither
			// handler has to dismiss it itself.
			builder.setView(view)
					.setPositiveButton(StringIds.ratingOkButton,
							(d,w) ->
									dialog.onOkClick(d, w))
					.setNegativeButton(StringIds.ratingCancelButton,
							(d,w) ->
									dialog.onCancelClick(d, w));
		}
		return builder.create();
	}
}
