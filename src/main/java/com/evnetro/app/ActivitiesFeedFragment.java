/*
 * Shows the activities feed: it inflates the layout and sends one GetActivitiesFeed request. When
 * the response arrives, ActivitiesFeedHelper turns it into formatted lines, which are bound to the
 * list through an ArrayAdapter.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class ActivitiesFeedFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.activities_feed, container, false);

		FontImport.setFont(getActivity(), v);
		
		final ListView activities_feed_list = (ListView) v.findViewById(R.id.activities_feed_list);
		
		GOQClient client = new GOQClient(this);
		client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener()
		{
			@Override
			public void onRequestComplete(String method, String result)
			{
				// A response that fails to parse as a JSON array yields an empty list, so the list
				// view is simply emptied.
				ArrayList<Spanned> list = ActivitiesFeedHelper.prepareList(getActivity(), result);
				activities_feed_list.setAdapter(new ArrayAdapter<Spanned>(getActivity().getApplicationContext(),
						R.layout.custom_list_item_centered,
						list));
			}
		});
		client.sendRequest(new GOQMethod().GetActivitiesFeed("-1"));
		
		return v;
	}
}
