/*
 * Static helpers that swap fragments in the activity's main and panel containers, record the shown
 * screen with AnalyticsHelper, and move through the back stack. Each does nothing when the
 * activity is null or finishing. Commits allow state loss, so a commit made after the activity
 * saved its state doesn't throw, but it can be lost on restore.
 */
package com.evnetro.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class GOQFragmentManager
{
	public static void switchFragmentMain(FragmentActivity fragActivity, Fragment newFrag)
	{
		if (fragActivity != null && !fragActivity.isFinishing())
		{
			FragmentTransaction trans = fragActivity.getSupportFragmentManager().beginTransaction();
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trans.replace(R.id.main_fragment, newFrag, newFrag.getClass().getName());
			// This back-stack entry has no name, so switchFragmentPanel never matches it as a
			// panel tag.
			trans.addToBackStack(null);
			trans.commitAllowingStateLoss();

			AnalyticsHelper.trackScreenView(newFrag.getClass().getSimpleName());
		}
	}

	/**
	 * Works like switchFragmentMain but adds no back-stack entry, so Back won't return to the
	 * previous fragment.
	 */
	public static void replaceFragmentMain(FragmentActivity fragActivity, Fragment newFrag)
	{
		if (fragActivity != null && !fragActivity.isFinishing())
		{
			FragmentTransaction trans = fragActivity.getSupportFragmentManager().beginTransaction();
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trans.replace(R.id.main_fragment, newFrag, newFrag.getClass().getName());
			trans.commitAllowingStateLoss();

			AnalyticsHelper.trackScreenView(newFrag.getClass().getSimpleName());
		}
	}

	public static void switchFragmentPanel(FragmentActivity fragActivity, Fragment newFrag)
	{
		if (fragActivity != null && !fragActivity.isFinishing())
		{
			FragmentManager fragManager = fragActivity.getSupportFragmentManager();

			String tag = "";
			try
			{
				// With an empty back stack the index is -1, so this throws and tag stays an empty
				// string that matches no class name.
				tag = fragManager.getBackStackEntryAt(fragManager.getBackStackEntryCount() - 1).getName();
			}
			catch (Exception e)
			{
			}

			// Same panel already on top: toggle it closed
			if (tag != null && tag.equals(newFrag.getClass().getName()))
			{
				// Example: with panel A on top, a request for A pops it. A request for B instead
				// replaces A and pushes an entry named after B's class.
				fragManager.popBackStack();
			}
			else
			{
				FragmentTransaction trans = fragManager.beginTransaction();
				trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
				trans.replace(R.id.panel_fragment, newFrag, newFrag.getClass().getName());
				trans.addToBackStack(newFrag.getClass().getName());
				trans.commitAllowingStateLoss();
			}

			// The screen view is tracked even when the call closed the panel.
			AnalyticsHelper.trackScreenView(newFrag.getClass().getSimpleName());
		}
	}

	public static void replaceFragmentPanel(FragmentActivity fragActivity, Fragment newFrag)
	{
		if (fragActivity != null && !fragActivity.isFinishing())
		{
			FragmentTransaction trans = fragActivity.getSupportFragmentManager().beginTransaction();
			trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			trans.replace(R.id.panel_fragment, newFrag, newFrag.getClass().getName());
			trans.commitAllowingStateLoss();

			AnalyticsHelper.trackScreenView(newFrag.getClass().getSimpleName());
		}
	}

	public static void goBack(FragmentActivity fragActivity)
	{
		if (fragActivity != null && !fragActivity.isFinishing())
		{
			try
			{
				int pos = fragActivity.getSupportFragmentManager().getBackStackEntryCount();
				// Reads the fragment at the index equal to the back-stack count, before popping,
				// and tracks that screen.
				Fragment current_fragment = fragActivity.getSupportFragmentManager().getFragments().get(pos);

				if (current_fragment != null)
				{
					AnalyticsHelper.trackScreenView(current_fragment.getClass().getSimpleName());
				}
			}
			catch (RuntimeException e)
			{
				// getFragments() lists only the added fragments, so pos can be past its end
			}

			// popBackStack is asynchronous, so the fragment change happens after this method
			// returns.
			fragActivity.getSupportFragmentManager().popBackStack();
		}
	}

	public static void goHome(FragmentActivity fragActivity)
	{
		if (fragActivity != null && !fragActivity.isFinishing())
		{
			// Pops every back-stack entry synchronously, leaving only the fragments that were
			// added without one.
			fragActivity.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

}
