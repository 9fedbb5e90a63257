/*
 * A named, ordered list of QuestModel objects plus the class ID fixed at construction. It is
 * Serializable so that fragments can pass it in a Bundle under "group", which works only if the
 * quests it holds are serializable too.
 */
package com.evnetro.app;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestGroup implements Serializable{
	
	private ArrayList<QuestModel> quests;
	private String name;
	private int quest_group_class;
	
	public QuestGroup(String name, int quest_group_class) { 
		this.quests = new ArrayList<QuestModel>();
		this.name = name;
		this.quest_group_class = quest_group_class;
	}
	
	public String getGroupName() {
		return name;
	}
	
	public int getGroupClass() {
		return quest_group_class;
	}
	
	public QuestModel getQuest(int index) {
		return quests.get(index);
	}
	
	public void addQuest(QuestModel quest) {
		quests.add(quest);
	}
	
	public int size() {
		return quests.size();
	}

}
