/*
 * Shows the about screen with the app's own version name, read from the package manager, after
 * applying the app font to the inflated layout.
 */
package com.evnetro.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.about, container, false);

		FontImport.setFont(getActivity(), v);
		
		TextView version = (TextView) v.findViewById(R.id.version_txt);
    	try
    	{
    		PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        	version.setText(pinfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// A missing package is only logged, and the version text is left as the layout set it.
			CustomLog.ex(e);
		}
		
		return v;
	}
}
