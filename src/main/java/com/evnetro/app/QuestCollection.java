/*
 * Groups QuestModel objects by category in insertion order. Every CHECK-IN quest gets a group of
 * its own, while other quests share one group per category name. Callers read the groups by index
 * through size and getQuestGroup.
 */
package com.evnetro.app;

import java.util.ArrayList;

public class QuestCollection {

	private ArrayList<QuestGroup> questGroups;

    // Constructor 
    public QuestCollection() { 
    	questGroups = new ArrayList<QuestGroup>();
    }
   
    public void addQuestToGroup(QuestModel quest) {
    	
    	String group_name = quest.getCategory();
    	
    	// CHECK-IN quests skip the lookup, so five CHECK-IN quests become five separate groups.
    	if (!quest.getCategory().equals("CHECK-IN")) {
    		
	    	int group_index = -1;
	    	 
	    	// The loop has no break, so the last match wins; other category names are added once
	    	// each, so at most one match exists.
	    	for (int i=0;i<questGroups.size();i++) {
	    		if (questGroups.get(i).getGroupName().equals(group_name)) {
	    			group_index = i;
	    		}
	    	}
	    	
	    	if (group_index == -1) {
	    		// The group's class comes from its first quest, and later quests do not change it.
	    		QuestGroup new_group = new QuestGroup(group_name, quest.getClassID());
	    		new_group.addQuest(quest);
	    		questGroups.add(new_group);
	    		
	    	} else {
	    		questGroups.get(group_index).addQuest(quest);
	    	}
	    	
    	} else {
    		QuestGroup new_group = new QuestGroup(group_name, quest.getClassID());
    		new_group.addQuest(quest);
    		questGroups.add(new_group);
    	}
    }
    
    public int size() {
    	return questGroups.size();
    }
    
    public QuestGroup getQuestGroup(int index) {
    	return questGroups.get(index);
    }
}
