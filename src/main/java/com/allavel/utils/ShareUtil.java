/*
 * Declares a public class ShareUtil that has no fields or methods.
 */
package com.allavel.utils;

public class ShareUtil {

}
