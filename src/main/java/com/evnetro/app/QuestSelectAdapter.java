/*
 * Lists a QuestCollection as single TextView rows. The count and each row's group come from the
 * collection, not from ArrayAdapter's own items, which stay empty.
 */
package com.evnetro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * One row per quest group. A check-in group holds one quest and is titled by its name, as
 * QuestInfoFragment titles it.
 */
public class QuestSelectAdapter extends ArrayAdapter {

	private Context context;
	private QuestCollection collection;

	public QuestSelectAdapter(Context context, QuestCollection collection) {
		super(context, R.layout.custom_list_item);

		this.context = context;
		this.collection = collection;
	}

	@Override
	public int getCount() {
		return collection.size();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		TextView row = (TextView) v;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = (TextView) inflater.inflate(R.layout.custom_list_item, parent, false);
			// Only a newly inflated row gets the font; a recycled row already has it.
			FontImport.setFont(context, row);
		}

		QuestGroup group = collection.getQuestGroup(position);
		// A group named CHECK-IN is shown by its first quest's name instead, so such a group must
		// hold at least one quest.
		if (!group.getGroupName().equals("CHECK-IN")) {
			row.setText(group.getGroupName());
		} else {
			row.setText(group.getQuest(0).getName());
		}

		return row;
	}
}
