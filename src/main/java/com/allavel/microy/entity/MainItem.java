/*
 * One display row of ShowGirl items; ShowGrilsHelper builds rows of two, or one for a leftover
 * item.
 */
package com.allavel.microy.entity;

import java.io.Serializable;
import java.util.List;

public class MainItem implements Serializable {

	private List<ShowGirl> mainItems;

	public List<ShowGirl> getMainItems() {
		return mainItems;
	}

	public void setMainItems(List<ShowGirl> mainItems) {
		this.mainItems = mainItems;
	}

}
