/*
 * Runs the app end to end from its launcher activity, working the store check, purchase, extract,
 * rating and delete flows by clicking views. It checks files on external storage, saved
 * preferences and started intents. The helpers chain the steps: extract opens the picker through
 * the main activity, pick walks it and hands the result back, and waitFor idles the main looper
 * until background work is done. Ownership of the SKU is a static set in the billing helper, which
 * each test clears afterwards.
 */
package ulf.modernui.metroicons;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.utils.IabHelper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest implements PreferenceKey
{
	/**
	 * Name of the folder the extraction creates inside the chosen directory, as the checked paths
	 * use it.
	 */
	static final String ICONS = "Modern UI Metro Icons";
	final File storage = Environment.getExternalStorageDirectory();

	@After
	public void unown()
	{
		// The owned set is static, so without this reset a granted purchase would carry into the
		// next test.
		IabHelper.setOwned("icon_pack", false);
	}

	/** Starts the manifest's launcher activity, as a launcher does. */
	static Activity launch() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Taken from the package manager, so the test starts whatever activity the manifest marks
		// as launcher.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main looper until the background work is done and has hidden the progress bar again. */
	static void waitFor(Activity main, BooleanSupplier done) throws InterruptedException
	{
		View progress = main.findViewById(R.id.progressBar);
		// Up to 1000 rounds with a 10 ms sleep each, about ten seconds, before the test fails.
		for (int i = 0; i < 1000; i++)
		{
			// Idling runs what background work posted to the main thread; without it neither
			// condition could change.
			shadowOf(Looper.getMainLooper()).idle();
			// Both must hold, so a condition met while the progress bar is still visible keeps the
			// loop going.
			if (done.getAsBoolean() && progress.getVisibility() == View.INVISIBLE) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Walks the started DirectoryPicker from external storage into path, chooses, and hands the result back. */
	static void pick(Activity main, String path)
	{
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(DirectoryPicker.class.getName(), started.getComponent().getClassName());
		// Built from the started intent, so the picker gets the extras the main activity sent.
		DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, started).setup().get();
		// Each segment is one level: for A/B it clicks A in the root listing, then B in A's
		// listing.
		for (String name : path.split("/"))
		{
			ListView list = picker.getListView();
			int i = 0;
			while (!name.equals(list.getItemAtPosition(i))) i++;
			list.performItemClick(null, i, i);
		}
		picker.findViewById(R.id.btnChoose).performClick();
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the main activity as the result of the
		// intent it started.
		shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	static AlertDialog openChoiceDialog(Activity main)
	{
		main.findViewById(R.id.extractButton).performClick();
		// Before a purchase the extract button shows the choice dialog, so that is the latest
		// dialog.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Extracts through Extract, DirectoryPicker and the chosen folder; returns the rate dialog. */
	AlertDialog extract(Activity main, String folder, boolean full) throws InterruptedException
	{
		// The folder must exist, because pick can only click folders the picker lists.
		new File(storage, folder).mkdirs();
		// The sample goes through the choice dialog; once the pack is owned, the extract button
		// starts the picker directly.
		if (!full) openChoiceDialog(main).findViewById(R.id.extract_sample_button).performClick();
		else main.findViewById(R.id.extractButton).performClick();
		// Kept so the wait can tell when a newer dialog, the rate prompt, has been shown.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		pick(main, folder);
		waitFor(main, () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startsFromLauncherAndAsksTheStore() throws Exception
	{
		Activity main = launch();
		assertTrue(main instanceof MainActivity);
		assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar).getVisibility());
		AlertDialog waiting = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please Wait", shadowOf(waiting).getTitle());
		assertEquals("Checking purchased state", ((TextView) waiting.findViewById(R.id.progressDialogMessage)).getText().toString());
		// The wait dialog was built and already dismissed, so the store check finished during
		// setup.
		assertFalse(waiting.isShowing());
		AlertDialog choice = openChoiceDialog(main);
		assertTrue(choice.isShowing());
		assertTrue(((TextView) choice.findViewById(R.id.purchase_button)).getText().toString().endsWith("($0.99)"));
	}

	@Test
	public void infoLinksOpenTheBrowser() throws Exception
	{
		Activity main = launch();
		main.findViewById(R.id.infoButton).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		Activity info = Robolectric.buildActivity(InfoActivity.class, started).setup().get();
		info.findViewById(R.id.hyperlink_1).performClick();
		assertEquals("https://github.com/Templarian/WindowsIcons/blob/master/WindowsPhone/license.txt", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.hyperlink_2).performClick();
		Intent browser = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://creativecommons.org/licenses/by/3.0/", browser.getDataString());
	}

	@Test
	public void unpaidPurchaseChangesNothing() throws Exception
	{
		Activity main = launch();
		AlertDialog choice = openChoiceDialog(main);
		choice.findViewById(R.id.purchase_button).performClick();
		// Nothing is owned, so the purchase flow fails: the dialog closes, nothing is recorded and
		// no activity starts.
		assertFalse(choice.isShowing());
		assertFalse(Utils.isPurchased(main));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNotSame(choice, openChoiceDialog(main));
	}

	@Test
	public void grantedPurchaseExtractsTheFullPackAndIsRemembered() throws Exception
	{
		Activity main = launch();
		AlertDialog choice = openChoiceDialog(main);
		// Granted before the click, so the purchase flow returns a purchase for the SKU.
		IabHelper.setOwned("icon_pack", true);
		choice.findViewById(R.id.purchase_button).performClick();
		assertTrue(Utils.isPurchased(main));

		extract(main, "Full", true);
		assertEquals(4, new File(storage, "Full/" + ICONS + "/icons").list().length);
		assertTrue(main.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PREF_IS_FULL_EXTRACT, false));

		// The store no longer owns the SKU, so the next launch can only learn of the purchase from
		// saved state.
		IabHelper.setOwned("icon_pack", false);
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		Activity next = launch();
		// No new dialog, not even the wait dialog, is built on that launch.
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
		next.findViewById(R.id.extractButton).performClick();
		assertEquals(DirectoryPicker.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void extractsTheSampleThenAsksForARating() throws Exception
	{
		Activity main = launch();
		AlertDialog rate = extract(main, "Sample", false);
		File icons = new File(storage, "Sample/" + ICONS);
		assertTrue(new File(icons, "icons/appbar.add.png").isFile());
		assertTrue(new File(icons, "appbar.check.png").isFile());
		assertEquals(3, ((android.widget.ProgressBar) main.findViewById(R.id.progressBar)).getProgress());
		// The saved path is the icons folder inside the chosen one; delete reads it later.
		assertEquals(icons.getPath(), main.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_SAVED_PATH, null));
		assertFalse(main.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PREF_IS_FULL_EXTRACT, true));

		assertTrue(rate.isShowing());
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=ulf.modernui.metroicons", store.getDataString());

		// Rate does not set the flag, so calling again still shows the prompt.
		RateAppDialog.showDialogIfNeeded(main);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(PREF_DONT_SHOW_AGAIN, false));
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		// With the flag set the call returns early, so the latest dialog stays the same one.
		RateAppDialog.showDialogIfNeeded(main);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deletesTheSavedPath() throws Exception
	{
		Activity main = launch();
		extract(main, "Saved", false);
		File icons = new File(storage, "Saved/" + ICONS);
		main.findViewById(R.id.deleteButton).performClick();
		waitFor(main, () -> !icons.exists());
		// Only the extracted folder goes; the chosen parent stays.
		assertTrue(new File(storage, "Saved").isDirectory());
	}

	@Test
	public void deleteAsksForTheFolderWhenItIsNotKnown() throws Exception
	{
		Activity main = launch();
		main.findViewById(R.id.deleteButton).performClick();
		// With no saved path, delete warns and opens the picker to find the folder.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not find the extracted files"));
		assertEquals(DirectoryPicker.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		extract(main, "Old", false);
		File moved = new File(storage, "New/" + ICONS);
		new File(storage, "New").mkdirs();
		// Moving the files leaves the saved path pointing at nothing.
		assertTrue(new File(storage, "Old/" + ICONS).renameTo(moved));
		main.findViewById(R.id.deleteButton).performClick();
		// The stale path is found in the background, so the wait lasts until the picker has been
		// started.
		waitFor(main, () -> shadowOf(main).peekNextStartedActivity() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not find find the extracted files"));
		// Picking the moved folder itself, not its parent, is what delete then removes.
		pick(main, "New/" + ICONS);
		waitFor(main, () -> !moved.exists());
		assertTrue(new File(storage, "New").isDirectory());
	}
}
