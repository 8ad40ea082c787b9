/*
 * Shows the about screen from dialog_layout, where two link text views open license web pages in a
 * browser when tapped. It also sets the link and info text views in the font asset named by
 * MainActivity.FONT_NAME.
 */
package ulf.modernui.metroicons;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class InfoActivity extends Activity 
{
	private static Typeface helvetica = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);

		// The typeface is loaded from assets again on every create and kept in a static field;
		// MainActivity loads the same asset into its own field.
		helvetica = Typeface.createFromAsset(getAssets(), MainActivity.FONT_NAME);

		TextView tv1 = (TextView)findViewById(R.id.hyperlink_1);

		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWeb("https://github.com/Templarian/WindowsIcons/blob/master/WindowsPhone/license.txt");
			}
		});

		TextView tv2 = (TextView)findViewById(R.id.hyperlink_2);

		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showWeb("http://creativecommons.org/licenses/by/3.0/");
			}
		});

		TextView tv3 = (TextView)findViewById(R.id.textView_app_info);

		TextView tv4 = (TextView)findViewById(R.id.textView_license_link_1);
		TextView tv5 = (TextView)findViewById(R.id.textView_license_link_2);
		TextView tv6 = (TextView)findViewById(R.id.textView_license_link_3);

		tv1.setTypeface(helvetica);
		tv2.setTypeface(helvetica);
		tv3.setTypeface(helvetica);
		tv4.setTypeface(helvetica);
		tv5.setTypeface(helvetica);
		tv6.setTypeface(helvetica);
	}

	/**
	 * Hands the URL string to whichever app handles ACTION_VIEW for it; startActivity throws
	 * ActivityNotFoundException if no app does.
	 */
	protected void showWeb(String text) 
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(text));
		startActivity(browserIntent);
	}
}
