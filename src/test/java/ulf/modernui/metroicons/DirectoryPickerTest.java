/*
 * Drives DirectoryPicker through one folder tree: it descends, steps back, descends again and
 * chooses, checking the list, the button text and the returned path.
 */
package ulf.modernui.metroicons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectoryPickerTest
{
	@Test
	public void walksInAndOutOfFoldersAndChoosesOne() throws Exception
	{
		File storage = Environment.getExternalStorageDirectory();
		// The root then holds folder A with B inside, plus a file the list must skip, so it shows
		// one entry.
		new File(storage, "A/B").mkdirs();
		new File(storage, "file.png").createNewFile();
		DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, new Intent().putExtra("saveToDir", "/Icons")).setup().get();
		ListView list = picker.getListView();
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("B", list.getItemAtPosition(0));
		// A is not the root, so back shows storage again and the activity keeps running.
		picker.onBackPressed();
		assertEquals("A", list.getItemAtPosition(0));
		assertFalse(picker.isFinishing());

		list.performItemClick(null, 0, 0);
		Button choose = (Button) picker.findViewById(R.id.btnChoose);
		// The shown path storage/A gets the saveToDir extra /Icons appended.
		assertEquals("Extract to " + storage.getPath() + "/A/Icons", choose.getText().toString());
		choose.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(new File(storage, "A").getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("chosenDir"));
	}
}
