/*
 * Holds one outfit item. Its catalogue values (id, name, class, category, description, milestone
 * and coin prices) have getters but no setters here. Callers set three extra values through
 * setters: the image file path, the equipped flag and an index. The class implements Serializable.
 */
package com.evnetro.app;

import java.io.Serializable;

public class OutfitItem implements Serializable {

	private int _id;
	private String _name;
	private int _classID;
	private int _category;
	private String _description;
	private int _milestones;
	private int _coins;
	/**
	 * Kept apart from _id; it is set and read through setItemIndex and getItemIndex.
	 */
	private int index;
	
	private String image_path;
	private boolean isEquipped = false;

	public void setImagePath(String image_path) {
		this.image_path = image_path;
	}
	
	public void setEquipped(boolean val) {
		this.isEquipped = val;
	}
	
	public void setItemIndex(int index) {
		this.index = index;
	}
	
	public String getImagePath() {
		return image_path;
	}
	
	public boolean isEquipped() {
		return isEquipped;
	}
	
	public int getItemIndex() {
		return index;
	}
	
	public int getItemID() {
		return _id;
	}
	
	public String getName() {
		return _name;
	}
	
	public int getClassID() {
		return _classID;
	}
	
	public int getCategory() {
		return _category;
	}

	public String getDescription() {
		return _description;
	}

	public int getMilestones() {
		return _milestones;
	}

	public int getCoins() {
		return _coins;
	}
}
