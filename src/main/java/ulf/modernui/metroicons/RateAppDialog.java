/*
 * Asks the user to rate the app each time it is called, until they pick Never. Rate opens the
 * store listing for this package, and Later only closes the dialog. Never stores
 * PREF_DONT_SHOW_AGAIN, so later calls return before any dialog is built.
 */
package ulf.modernui.metroicons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateAppDialog implements PreferenceKey
{
	public static void showDialogIfNeeded(final Activity activity)
	{
		final SharedPreferences settings = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (settings.getBoolean(PREF_DONT_SHOW_AGAIN, false)) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Rate this app");
		builder.setMessage("If you like the icons, please take a moment to rate the app. Thanks for your support!");
		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
			}
		});
		builder.setNeutralButton("Later", null);
		builder.setNegativeButton("Never", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// commit writes synchronously, so the flag is already stored when the next call
				// reads it.
				settings.edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).commit();
			}
		});
		builder.show();
	}
}
