/*
 * Builds a three-button dialog: rate opens the app's store page, share sends the link argument as
 * plain text, and close only dismisses.
 */
package eu.taldenex.androidfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Asks the user to recommend the app: rate it on its store page, or share the facebookSharePictureLink
 * argument through any app that sends text, Facebook among them.
 */
public class RecommendationDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The link is read once, when the dialog is built, and captured by the share listener; a
		// fragment created without arguments throws here.
		final String facebookShareLink = getArguments().getString("facebookSharePictureLink");
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
			.setTitle(getString(R.string.recommend_title))
			.setMessage(getString(R.string.recommend_message))
			.setPositiveButton(getString(R.string.recommend_rate),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The store address is built from the package name of the current activity
						// at the moment of the click.
						startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + getActivity().getPackageName())));
					}
				})
			.setNeutralButton(getString(R.string.recommend_share),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// No chooser is wrapped around the intent, so the system decides how the
						// receiving app is picked.
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, facebookShareLink);
						startActivity(shareIntent);
					}
				})
			.setNegativeButton(getString(R.string.recommend_close), null);
		return builder.create();
	}
}
