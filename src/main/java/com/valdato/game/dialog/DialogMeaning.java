/*
 * Looks up a dictionary entry through DatabaseIO and shows its word, phonetic, summary and
 * meanings in an alert. The lookup is by word text when newInstance got a string and by id
 * otherwise. The speech button reads the word aloud through TextToSpeechUtil. If the lookup
 * returns null or a field is missing, the dialog is built from the bare builder with no content.
 */
package com.valdato.game.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.valdato.game.R;
import com.valdato.game.database.DatabaseIO;
import com.valdato.game.util.TextToSpeechUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogMeaning extends DialogFragment {

	/**
	 * Kept in a field so the speech button's listener can read the word after the dialog is built.
	 */
	JSONObject jsonObject = null;

	public static DialogMeaning newInstance(int id) {
		DialogMeaning dialogMeaningFragment = new DialogMeaning();
		Bundle args = new Bundle();
		args.putInt("id", id);
		dialogMeaningFragment.setArguments(args);
		return dialogMeaningFragment;
	}

	public static DialogMeaning newInstance(String word) {
		DialogMeaning dialogMeaningFragment = new DialogMeaning();
		Bundle args = new Bundle();
		args.putString("sword", word);
		dialogMeaningFragment.setArguments(args);
		return dialogMeaningFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String sword = getArguments().getString("sword");
		// The id is read only when no word was passed, so this initial 1 is always overwritten or
		// unused.
		int id = 1;
		if (sword == null)
			id = getArguments().getInt("id");

		if (sword == null) {
			try {
				jsonObject = DatabaseIO.database(getActivity()).getWord(id);
			} catch (Exception e) {
				e.printStackTrace();
			}


		} else {
			// Word lookups match the lowercased text, as DatabaseIO lowercases it.
			jsonObject = DatabaseIO.database(getActivity()).getWord(sword);
		}
		if (jsonObject != null)
			try {
				// If a database column was NULL, org.json dropped that key on put, so getString
				// throws and the catch below builds an empty dialog.
				dialog = builder
						.setIcon(R.drawable.ic_social_school)
						.setTitle(jsonObject.getString(DatabaseIO.KEY_WORD))
						.setMessage(
								String.format(getString(R.string.format_meaning),
										jsonObject.getString(DatabaseIO.KEY_PHONETIC),
										jsonObject.getString(DatabaseIO.KEY_SUMMARY),
										jsonObject.getString(DatabaseIO.KEY_MEANING)))
						.setPositiveButton("OK", new OkListener())
						.setNegativeButton(R.string.speech, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// Speech is skipped silently until TextToSpeechUtil reports
									// successful initialisation.
									if (TextToSpeechUtil.initSuccess)
										TextToSpeechUtil.speakOut(jsonObject.getString(DatabaseIO.KEY_WORD));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
						.create();
			} catch (JSONException e) {
				e.printStackTrace();
				dialog = builder.create();
			}
		else
			dialog = builder.create();
		return dialog;
	}

	class OkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dismiss();
		}
	}
}
