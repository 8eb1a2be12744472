/*
 * Serializable wrapper around one list of ShowGirl items, with a plain getter and setter.
 */
package com.allavel.microy.entity;

import java.io.Serializable;
import java.util.List;

public class Main implements Serializable {

	private List<ShowGirl> mainItems;

	public List<ShowGirl> getMainItems() {
		return mainItems;
	}

	public void setMainItems(List<ShowGirl> mainItems) {
		this.mainItems = mainItems;
	}

}
