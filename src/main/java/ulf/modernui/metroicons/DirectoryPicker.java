/*
 * Lets the user browse folders under external storage and return one as the activity result.
 * onCreate wires the choose button and shows the storage root. showDir lists a folder's
 * subfolders, relabels the button and stores the folder in dir, which list clicks, back presses
 * and the choose button all read.
 */
package ulf.modernui.metroicons;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryPicker extends ListActivity
{
	/**
	 * Upper bound of the walk: pressing back while this folder is shown leaves the activity
	 * instead of going up.
	 */
	private final File root = Environment.getExternalStorageDirectory();
	private File dir;
	private String saveToDir;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooser_list);
		saveToDir = getIntent().getStringExtra("saveToDir");

		findViewById(R.id.btnChoose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("chosenDir", dir.getAbsolutePath()));
				finish();
			}
		});
		showDir(root);
	}

	protected void showDir(File directory)
	{
		dir = directory;
		List<String> names = new ArrayList<String>();
		// Null when the folder can't be read, which leaves the list empty.
		File[] files = dir.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory()) names.add(f.getName());
			}
		}
		Collections.sort(names);
		setListAdapter(new ArrayAdapter<String>(this, R.layout.list_item, names));

		Button choose = (Button) findViewById(R.id.btnChoose);
		// saveToDir is appended as is, so it brings its own slash: folder /sdcard/A with /Icons
		// reads Extract to /sdcard/A/Icons.
		choose.setText(saveToDir == null ? "Choose " + dir.getPath() : "Extract to " + dir.getPath() + saveToDir);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		showDir(new File(dir, (String) l.getItemAtPosition(position)));
	}

	@Override
	public void onBackPressed()
	{
		if (dir.equals(root)) super.onBackPressed();
		else showDir(dir.getParentFile());
	}
}
