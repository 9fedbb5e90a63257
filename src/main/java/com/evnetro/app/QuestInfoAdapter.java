/*
 * Lists the quests of one QuestGroup. getCount takes its size from the group, and getView fills a
 * quests_list_item row from the quest at the given position, reusing a recycled row when one is
 * passed in. The ArrayAdapter's own item list is never filled, so the group is the only data
 * source.
 */
package com.evnetro.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class QuestInfoAdapter extends ArrayAdapter{
	
	private Context context;
	private QuestGroup group;
	
	public QuestInfoAdapter(Context context, QuestGroup group) {
		super(context, R.layout.quests_list_item);
		
		this.context = context;
		this.group = group;
		
	}
	
	@Override
    public int getCount() {
        // Overridden because the superclass holds no items; without it the list would stay empty.
        return group.size();
    }
	
	@Override
    public View getView(int position, View v, ViewGroup parent)
    {
        View root_view = v;
        // Inflates a row only when the list has none to recycle.
        if (root_view == null)
        {
            LayoutInflater inflater = 
            		(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
                root_view = inflater.inflate(
                    R.layout.quests_list_item, parent, false);
            
        }
        
        TextView itemRow1 = (TextView)root_view.findViewById(R.id.itemRow1);
        TextView itemRow2 = (TextView)root_view.findViewById(R.id.itemRow2);
        
        TextView milestones_txt = (TextView)root_view.findViewById(R.id.milestones_txt); 
        TextView coins_txt = (TextView)root_view.findViewById(R.id.coins_txt);
        TextView textViewExp = (TextView)root_view.findViewById(R.id.textViewExp); 
        TextView textViewNA = (TextView)root_view.findViewById(R.id.textViewNA);
        
        QuestModel quest = group.getQuest(position);
        
        itemRow1.setText(quest.getName());
        itemRow2.setText(quest.getDescription());
        
        milestones_txt.setText(String.valueOf(quest.getMilestones()));
        coins_txt.setText(String.valueOf(quest.getCoins()));
        textViewExp.setText(String.valueOf(quest.getExp()) + " XP");
        
        String NAforTime = quest.getNAforTime();
        
        // A null value means the quest is available. Otherwise QuestFilter's text, such as "2
        // min", is shown as "N/A for 2 min". Both branches set the visibility because a recycled
        // row may carry either state.
        if (NAforTime == null) {
        	textViewNA.setVisibility(View.GONE);
        } else {
        	textViewNA.setVisibility(View.VISIBLE);
        	textViewNA.setText("N/A for " + NAforTime);
        }
        
        return root_view;
    }

}
