/*
 * Lets the user extract a bundled icon zip asset into a chosen storage folder and later delete it
 * again: a paid full set is unlocked through in-app billing, and a free sample is offered
 * otherwise. Buttons start DirectoryPicker with a request code, and onActivityResult records the
 * chosen path and extract kind in shared preferences. It then runs unpackZip or deleteFile on a
 * worker thread, and those methods post progress updates to the UI thread. updateExtractButton
 * rewires the extract button from the stored purchase flag or from an inventory query through
 * mHelper. The saved path and full-extract flag are what the delete button reads later.
 */
package ulf.modernui.metroicons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Implements PreferenceKey only to use its constants unqualified.
 */
public class MainActivity extends Activity implements PreferenceKey
{
	// The directory where the files will be extracted to in the external storage folder
	private static final String EXTRACTION_DIR = File.separator + "Modern UI Metro Icons";
	// request codes
	private static final int EXTRACT_FULL = 12873;
	private static final int EXTRACT_SAMPLE = 12874;
	/**
	 * PURCHASE_REQUEST_CODE goes to launchPurchaseFlow and its result is forwarded to mHelper; the
	 * other request codes come back from DirectoryPicker and must stay distinct, since
	 * onActivityResult picks the action by them.
	 */
	private static final int PURCHASE_REQUEST_CODE = 12876;
	private static final int DELETE_ICONS = 12875;

	public static final String FONT_NAME = "HelveticaNeue-Thin.otf";

	// number of files that gets extracted
	private static final int TOTAL_FILES_SIZE = 1422;
	/**
	 * Both sizes only set the progress bar maximum; nothing compares them with the number of files
	 * actually extracted or deleted.
	 */
	private static final int SAMPLE_FILES_SIZE = 40;
	private static Typeface helvetica = null;

	private static final String ICON_SKU = "icon_pack";
	// paste your public key here
	private static final String base64Key = "YOUR_BASE64_PUBLIC_KEY";
	/**
	 * Passed to launchPurchaseFlow as its extra-data argument.
	 */
	private static final String extraData = "byuihsafu9osakhasiuqwn";
	/**
	 * Created only in onCreate when no purchase is stored, so it stays null otherwise; onDestroy
	 * checks for null, and only the purchase dialog and the unpurchased branch of
	 * updateExtractButton use it.
	 */
	private IabHelper mHelper;

	private ProgressBar progress = null;
	/**
	 * Price of ICON_SKU from the last successful inventory query, null until then, shown on the
	 * purchase button label.
	 */
	private String price;

	private OnClickListener deleteIconsListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			final SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS, MODE_PRIVATE);
			final String path = settings.getString(PREF_SAVED_PATH, null);
			final boolean fullExtract = settings.getBoolean(PREF_IS_FULL_EXTRACT, false);
			// A flag that was never written counts as a sample extract here; the value only sets
			// the bar maximum.
			final int items = fullExtract ? TOTAL_FILES_SIZE : SAMPLE_FILES_SIZE;

			if (path != null)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// Runs off the UI thread because it touches every manifest entry on
							// storage; each manifest line is a path relative to the saved
							// extraction folder.
							deleteFile(path, getAssets().open("manifest.txt"), items, progress);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						// Posted after deleteFile returns or throws, so the bar is hidden in every
						// case; views may only be touched on the UI thread.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								progress.setVisibility(View.INVISIBLE);
							}
						});
					}
				}).start();
			}
			else
			{
				// With no saved path (never extracted, or cleared by a failed unpackZip), the user
				// picks the folder and the DELETE_ICONS result starts deletion there.
				Toast.makeText(getApplicationContext(), "Could not find the extracted files, please choose the directory where they were installed...", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(MainActivity.this, DirectoryPicker.class);
				startActivityForResult(intent, DELETE_ICONS);
			}
		}
	};

	private OnClickListener showInfoListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			startActivity(new Intent(getApplicationContext(), InfoActivity.class));
		}
	};

	private OnClickListener extractIconsListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(MainActivity.this, DirectoryPicker.class);
			// DirectoryPicker receives the folder name under saveToDir and returns the chosen
			// folder under chosenDir, which onActivityResult reads.
			intent.putExtra("saveToDir", EXTRACTION_DIR);
			startActivityForResult(intent, EXTRACT_FULL);
		}
	};

	/**
	 * Default extract action until a purchase is known: a dialog offering to buy the full set or
	 * to extract the sample.
	 */
	private OnClickListener showExtractSampleDialogListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final View view = getLayoutInflater().inflate(R.layout.extract_sample_purchase_layout, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle("Choose option");
			builder.setView(view);
			AlertDialog dialog = builder.create();

			Button showFlowButton = (Button) view.findViewById(R.id.purchase_button);
			showFlowButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
					{
						@Override
						public void onIabPurchaseFinished(IabResult result, Purchase purchase)
						{
							// The dialog closes on any purchase outcome, success or failure.
							dialog.dismiss();
							if (result.isFailure())
							{
								Log.d("rawr", "Error purchasing: " + result);
								return;
							}
							else if (purchase.getSku().equals(ICON_SKU))
							{
								// Storing the purchase first makes updateExtractButton take its
								// purchased branch and switch the button without another inventory
								// query.
								Utils.setPurchased(getApplicationContext(), true);
								updateExtractButton();
							}
						}
					};
					// The flow's activity result arrives in onActivityResult under
					// PURCHASE_REQUEST_CODE and is passed to mHelper, which then calls the
					// listener above.
					mHelper.launchPurchaseFlow(MainActivity.this, ICON_SKU, PURCHASE_REQUEST_CODE, mPurchaseFinishedListener, extraData);
				}
			});
			// Appends the price cached by the last inventory query, in parentheses, after the
			// layout's label.
			showFlowButton.setText(showFlowButton.getText() + " ("+price+")");

			Button extractSampleButton = (Button) view.findViewById(R.id.extract_sample_button);
			extractSampleButton.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
					Intent intent = new Intent(MainActivity.this, DirectoryPicker.class);
					intent.putExtra("saveToDir", EXTRACTION_DIR);
					startActivityForResult(intent, EXTRACT_SAMPLE);
				}
			});
			dialog.show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		helvetica = Typeface.createFromAsset(getAssets(), FONT_NAME);
		TextView tv1 = (TextView) findViewById(R.id.metroText);
		TextView tv2 = (TextView) findViewById(R.id.iconsText);
		ImageButton delete = (ImageButton) findViewById(R.id.deleteButton);
		ImageButton info = (ImageButton) findViewById(R.id.infoButton);
		ImageButton extract = (ImageButton) findViewById(R.id.extractButton);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		tv1.setTypeface(helvetica);
		tv2.setTypeface(helvetica);
		delete.setOnClickListener(deleteIconsListener);
		info.setOnClickListener(showInfoListener);
		// Initial listener; updateExtractButton may replace it with extractIconsListener.
		extract.setOnClickListener(showExtractSampleDialogListener);
		progress.setVisibility(View.INVISIBLE);

		// Billing setup is skipped when a purchase is already stored, leaving mHelper null;
		// updateExtractButton then needs no helper because it takes its purchased branch.
		if (!Utils.isPurchased(getApplicationContext()))
		{
			mHelper = new IabHelper(this, base64Key);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				@Override
				public void onIabSetupFinished(IabResult result)
				{
					// On setup failure the button keeps the sample dialog listener and no
					// inventory query is made.
					if (!result.isSuccess())
					{
						Log.d("rawr", "Error: " + result.getMessage());
						Toast.makeText(getApplicationContext(), "Error: " + result.getMessage(), Toast.LENGTH_LONG).show();
						return;
					}
					else
					{
						updateExtractButton();
					}
				}
			});
		}
		else
		{
			updateExtractButton();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case PURCHASE_REQUEST_CODE:
				// Forwarded before the result-code check, so IabHelper also sees cancelled or
				// failed purchases and can report them to the purchase listener.
				mHelper.handleActivityResult(requestCode, resultCode, data);
				break;
		}

		if (resultCode == RESULT_OK)
		{
			// Every DirectoryPicker request returns the chosen folder in the chosenDir extra.
			final String path = (String) data.getExtras().get("chosenDir");

			switch (requestCode)
			{
				case EXTRACT_FULL:

					// save the path to the subfolder to key "savedpath" in shared prefs
					SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();

					// Saves the chosen folder plus EXTRACTION_DIR, so a chosen /sdcard is saved as
					// /sdcard/Modern UI Metro Icons, while unpackZip writes entries below the
					// chosen folder itself.
					editor.putString(PREF_SAVED_PATH, path + EXTRACTION_DIR);

					editor.putBoolean(PREF_IS_FULL_EXTRACT, true);
					// commit writes synchronously before the extraction thread starts, so the
					// delete button already sees the new path and kind.
					editor.commit();

					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// unpackZip removes the saved path again if extraction fails.
								unpackZip(path, getAssets().open("icons.zip"), TOTAL_FILES_SIZE, progress);
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									progress.setVisibility(View.INVISIBLE);
								}
							});
						}
					}).start();
					break;
				// Same steps as EXTRACT_FULL, but it records a sample extract and unpacks the
				// smaller zip.
				case EXTRACT_SAMPLE:
					SharedPreferences settings2 = getApplicationContext().getSharedPreferences(PREFS, MODE_PRIVATE);
					SharedPreferences.Editor editor2 = settings2.edit();
					editor2.putString(PREF_SAVED_PATH, path + EXTRACTION_DIR);
					editor2.putBoolean(PREF_IS_FULL_EXTRACT, false);
					editor2.commit();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								unpackZip(path, getAssets().open("sample_icons.zip"), SAMPLE_FILES_SIZE, progress);
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									progress.setVisibility(View.INVISIBLE);
								}
							});
						}
					}).start();
					break;
				case DELETE_ICONS:
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{						
								final SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS, MODE_PRIVATE);
								// Unlike deleteIconsListener, a missing flag here counts as full,
								// so the bar maximum becomes TOTAL_FILES_SIZE.
								final boolean fullExtract = settings.getBoolean(PREF_IS_FULL_EXTRACT, true);
								final int items = fullExtract ? TOTAL_FILES_SIZE : SAMPLE_FILES_SIZE;

								// Deletes relative to the folder just chosen, not to the saved
								// path.
								deleteFile(path, getAssets().open("manifest.txt"), items, progress);
							}
							catch (IOException e)
							{
								e.printStackTrace();
							}
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									progress.setVisibility(View.INVISIBLE);
								}
							});
						}
					}).start();
					break;
			}
		}
	}

	/**
	 * The unpurchased branch queries through mHelper, so it must only run after billing setup
	 * succeeded, which is how onCreate calls it.
	 */
	protected void updateExtractButton()
	{
		final ImageButton extractButton = (ImageButton) findViewById(R.id.extractButton);
		if (Utils.isPurchased(getApplicationContext()))
		{
			extractButton.setImageDrawable(getResources().getDrawable(R.drawable.extract));
			extractButton.setOnClickListener(extractIconsListener);
		}
		else
		{
			// Non-cancelable dialog shown until the asynchronous inventory query reports back.
			final AlertDialog progressDialog = Utils.createWaitingDialog(MainActivity.this, "Checking purchased state");
			IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener()
			{
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inventory)
				{
					progressDialog.dismiss();
					if (result.isFailure())
					{
						Toast.makeText(getApplicationContext(), "Purchase state not obtained, please try again later", Toast.LENGTH_SHORT).show();
					}
					else
					{
						boolean purchased = inventory.hasPurchase(ICON_SKU);
						if (purchased)
						{
							// Caches the purchase so later launches skip billing setup; the button
							// image is not changed in this branch.
							Utils.setPurchased(getApplicationContext(), purchased);
							extractButton.setOnClickListener(extractIconsListener);
						}
						else
						{
							extractButton.setOnClickListener(showExtractSampleDialogListener);
							// Details are present only when the query asked for them and the SKU
							// is known; otherwise price keeps its previous value.
							if (inventory.getSkuDetails(ICON_SKU) != null) 
							{
								price = inventory.getSkuDetails(ICON_SKU).getPrice();	
							}
						}
					}
				}
			};

			List<String> skuList = new ArrayList<String>();
			skuList.add(ICON_SKU);
			progressDialog.show();
			// true asks for SKU details of skuList so that the callback can read the price.
			mHelper.queryInventoryAsync(true, skuList, mQueryFinishedListener);
		}
	}

	/**
	 * Runs on a worker thread and writes each zip entry below extractRoot, posting progress to the
	 * UI thread. It returns true when all entries are written, or false after any IOException, in
	 * which case the saved path is removed and a toast is shown.
	 */
	public boolean unpackZip(String extractRoot, InputStream zipIs, final int items, final ProgressBar progress)
	{
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zipIs));
		try
		{
			ZipEntry ze;
			int count;

			byte[] buffer = new byte[1024];
			// Posted before any increment; runnables run in posting order, so the bar starts at
			// zero with maximum items.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progress.setProgress(0);
					progress.setMax(items);
					progress.setVisibility(View.VISIBLE);
				}
			});

			while ((ze = zis.getNextEntry()) != null)
			{
				String filename = ze.getName();

				File f = new File(extractRoot + File.separator + filename);

				// Entries whose names end in / are directory entries: they are created and not
				// counted in progress.
				if (filename.substring(filename.length() - 1, filename.length()).equals("/"))
				{
					// This is a directory, not a filename
					f.mkdirs();
					continue;
				}
				else
				{
					// The entry's parent folders must already exist from earlier directory
					// entries, otherwise this throws and the whole extraction fails.
					f.createNewFile();
				}

				FileOutputStream fout = new FileOutputStream(f);
				try
				{
					// read returns -1 at the end of the current entry, not at the end of the
					// archive.
					while ((count = zis.read(buffer)) != -1)
					{
						fout.write(buffer, 0, count);
					}
				}
				catch (IOException e)
				{
					// A partly written file is closed and removed before the error reaches the
					// outer handler.
					IOUtils.closeQuietly(fout);
					f.delete();
					throw e;
				}
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						progress.incrementProgressBy(1);
					}
				});
				fout.close();
				zis.closeEntry();
			}
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Reached only after every entry was written.
					RateAppDialog.showDialogIfNeeded(MainActivity.this);
				}
			});
			zis.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			IOUtils.closeQuietly(zis);
			// Dropping the saved path makes the delete button ask for a folder instead of reusing
			// a failed location.
			getApplicationContext().getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove(PREF_SAVED_PATH).commit();
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(getApplicationContext(), "Could not extract the icons, please choose another directory...", Toast.LENGTH_LONG).show();
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * Reads the manifest line by line, deletes each named entry below path and, for a directory,
	 * first deletes each file found beneath it. Progress adds one per such file plus one per line,
	 * so a directory line holding 3 files adds 4.
	 */
	protected void deleteFile(String path, InputStream manifest, final int items, final ProgressBar progress)
	{
		try
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progress.setProgress(0);
					progress.setMax(items);
					progress.setVisibility(View.VISIBLE);
				}
			});
			BufferedReader reader = new BufferedReader(new InputStreamReader(manifest));
			String strLine;

			while ((strLine = reader.readLine()) != null)
			{
				File file = new File(path + File.separator + strLine);

				// Stops at the first missing entry and asks for the folder again; the DELETE_ICONS
				// result reruns this method on the chosen folder.
				if (!file.exists())
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "Could not find find the extracted files, please choose the directory where they were installed...", Toast.LENGTH_LONG).show();
						}
					});

					Intent intent = new Intent(MainActivity.this, DirectoryPicker.class);
					startActivityForResult(intent, DELETE_ICONS);
					break;
				}

				// if it is a directory, delete all the files inside and then the dir itself
				if (file.isDirectory())
				{
					for (Iterator<File> iter = readFiles(file); iter.hasNext();)
					{
						iter.next().delete();
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								progress.incrementProgressBy(1);
							}
						});
					}
				}
				// File.delete removes a directory only when it is empty.
				file.delete();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						progress.incrementProgressBy(1);
					}
				});
			}
			// For the same reason, the root folder goes only if nothing is left in it.
			File f = new File(path);
			if (f.isDirectory()) f.delete();

			reader.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	protected Iterator<File> readFiles(File directory)
	{
		// Yields files only, recursing into every subdirectory; directories themselves are not
		// returned.
		return FileUtils.iterateFiles(directory, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// mHelper is null when billing was never set up.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
}
