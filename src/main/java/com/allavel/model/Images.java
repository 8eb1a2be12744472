/*
 * A static slot for thumbnail URLs that stays null until it is assigned.
 */
package com.allavel.model;

public class Images
{
	public static String[] imageThumbUrls;
}
