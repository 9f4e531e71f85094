package ru.lansatia.location;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Shows a dialog supplied through setDialog; after recreation the field is null again, so the
 * recreated fragment shows no dialog.
 */
public final class DialogHolderFragment extends DialogFragment {

	private Dialog dialog;

	public DialogHolderFragment() {
		this.dialog = null;
	}

	public final void setDialog(final Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		if (dialog == null) setShowsDialog(false);
		return dialog;
	}
}
