/*
 * Names the shared preferences file and its keys, such as the saved extraction path, the
 * full-extract flag and the purchase flag.
 */
package ulf.modernui.metroicons;

public interface PreferenceKey 
{
	/* Some interface constants */
	public static final String PREFS = "metroicons7prefs";
	public static final String PREF_SAVED_PATH = "savedpath";
	public static final String PREF_IS_FULL_EXTRACT = "is_full_extract";
	public static final String PREF_IS_PURCHASED = "pref_is_purchased";
	public static final String PREF_DONT_SHOW_AGAIN = "pref_dont_show_again";
}
