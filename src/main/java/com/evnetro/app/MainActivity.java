package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Launcher activity. Shows the fragment handed in as the Serializable extra "frag" (the login
 * screen after a log out), or else CheckDataFragment, which checks the game data first.
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (GOQConstants.Modules.BUGSENSE_ENABLED) {
			BugsenseHelper.init(getApplicationContext());
		}

		if (savedInstanceState == null) {
			Fragment frag = (Fragment) getIntent().getSerializableExtra("frag");
			if (frag == null) {
				frag = new CheckDataFragment();
			}
			GOQFragmentManager.replaceFragmentMain(this, frag);
		}
	}
}
