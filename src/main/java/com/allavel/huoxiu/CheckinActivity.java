/*
 * Declares an empty class with no fields or methods.
 */
package com.allavel.huoxiu;

public class CheckinActivity { }
