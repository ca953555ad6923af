/*
 * Reads display density from the loader activity's default display and turns the keep-screen-on
 * flag of the focused view on or off.
 */
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;

class NTUtilities
{
	public int NTUtilitiesScreenDensity()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Returns the bucketed density class, not the measured value that xdpi and ydpi give.
		return metrics.densityDpi;
	}

	public float NTUtilitiesPPIx()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		return metrics.xdpi;
	}

	public float NTUtilitiesPPIy()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		LoaderActivity.m_Activity.getWindowManager().getDefaultDisplay().getMetrics( metrics );
		return metrics.ydpi;
	}

	public void NTUtilitiesPreventSleep()
	{
		View v = LoaderActivity.m_Activity.getCurrentFocus();
		Log.e( "NTUtilities", "Preventing sleep" );
		// The screen stays on only while this focused view is visible, so a focus change to
		// another view is not covered.
		v.setKeepScreenOn(true);
	}

	public void NTUtilitiesAllowSleep()
	{
		View v = LoaderActivity.m_Activity.getCurrentFocus();
		v.setKeepScreenOn(false);
		Log.e( "NTUtilities", "Allowing sleep" );
	}
}
