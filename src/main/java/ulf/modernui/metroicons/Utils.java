/*
 * Stores and reads the purchase flag in the PREFS preferences, and builds the non-cancelable
 * waiting dialog used during the inventory query.
 */
package ulf.modernui.metroicons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

public class Utils implements PreferenceKey
{
	public static boolean isPurchased(Context context)
	{
		// Mode 0 is MODE_PRIVATE; the result is false when the flag was never written.
		return context.getSharedPreferences(PREFS, 0).getBoolean(PREF_IS_PURCHASED, false);
	}

	public static boolean setPurchased(Context context, boolean purchased)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit(); // needed to store the reference of SharedPreferences.Editor
		editor.putBoolean(PREF_IS_PURCHASED, purchased);
		return editor.commit(); // returns whether the value was saved
	}

	/**
	 * Returns the dialog unshown; the caller shows it and must dismiss it, since back cannot
	 * cancel it.
	 */
	public static AlertDialog createWaitingDialog(Activity activity, String text)
	{
		View v = activity.getLayoutInflater().inflate(R.layout.progress_dialog_layout, null);
		TextView tv = (TextView) v.findViewById(R.id.progressDialogMessage);
		tv.setText(text);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Please Wait");
		builder.setCancelable(false);
		builder.setView(v);
		return builder.create();
	}
}
