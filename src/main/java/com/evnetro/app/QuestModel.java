/*
 * Holds one quest's id, class, category and subcategory, name, description, params, rewards (exp,
 * milestones, coins), stats and repeat flag behind getters. It is Serializable so it can travel in
 * a Bundle. NAforTime is the only field with a setter.
 */
package com.evnetro.app;

import java.io.Serializable;

public class QuestModel implements Serializable {
	private int _id;
	private int _classID;
	private String _cata;
	private String _name;
	private String _description;
	private String _type;
	private String _params;
	
	private int _exp;
	private int _mstone;
	private int _coins;
	private String _stats;
	
	private boolean _repeatable;
	
	/**
	 * Null until setNAforTime is called.
	 */
	private String NAforTime = null;
	
	public int getQuestID() {
		return _id;
	}
	
	public int getClassID() {
		return _classID;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getDescription() {
		return _description;
	}
	
	public String getCategory() {
		return _cata;
	}
	
	public String getSubCategory() {
		return _type;
	}
	
	public boolean isRepeatable() {
		return _repeatable;
	}
	
	public String getParams() {
		return _params;
	}
	
	public int getExp() {
		return _exp;
	}
	
	public int getMilestones() {
		return _mstone;
	}
	
	public int getCoins() {
		return _coins;
	}
	
	public String getStats() {
		return _stats;
	}
	
	public void setNAforTime(String NAforTime) {
		this.NAforTime = NAforTime;
	}
	
	public String getNAforTime() {
		return NAforTime;
	}
}
