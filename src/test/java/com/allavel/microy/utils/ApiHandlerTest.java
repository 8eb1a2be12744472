/*
 * Checks ApiHandler's lenient JSON reading: the "isok" flag given as a number or a string, and
 * typed getters that fall back to null, 0, false or an empty list for missing keys or a null
 * object.
 */
package com.allavel.microy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class ApiHandlerTest {
	@Test
	public void successIsTheIsokFlagAsNumberOrString() {
		// Both 1 and "1" count as success, while 0, text that is not JSON and null do not.
		assertTrue(ApiHandler.isSuccess(ApiHandler.parse("{\"isok\":1}")));
		assertTrue(ApiHandler.isSuccess(ApiHandler.parse("{\"isok\":\"1\"}")));
		assertFalse(ApiHandler.isSuccess(ApiHandler.parse("{\"isok\":0,\"info\":\"x\"}")));
		assertFalse(ApiHandler.isSuccess(ApiHandler.parse("not json")));
		assertFalse(ApiHandler.isSuccess(null));
	}

	@Test
	public void missingOrNullStringsGiveNullOtherValuesDefaults() {
		// "list" holds an object and a bare number, and parseList returns one element.
		JSONObject json = ApiHandler.parse("{\"a\":null,\"n\":\"42\",\"b\":\"1\",\"d\":\"2.5\",\"list\":[{\"k\":1},3]}");
		assertNull(ApiHandler.parseString(json, "a"));
		assertNull(ApiHandler.parseString(json, "missing"));
		assertNull(ApiHandler.parseString(null, "a"));
		assertEquals(42, ApiHandler.parseInt(json, "n"));
		assertEquals(0, ApiHandler.parseInt(json, "missing"));
		assertEquals(2.5, ApiHandler.parseDouble(json, "d"), 0);
		assertTrue(ApiHandler.parseBoolean(json, "b"));
		assertFalse(ApiHandler.parseBoolean(json, "missing"));
		assertNull(ApiHandler.parseJson(json, "missing"));
		assertEquals(1, ApiHandler.parseList(json, "list").size());
		assertTrue(ApiHandler.parseList(null, "list").isEmpty());
		assertTrue(ApiHandler.parseStringList(json, "missing").isEmpty());
	}

	@Test
	public void numbersReadAsStrings() {
		// Numbers come back as their text, including in nested objects: 5000 gives "5000".
		JSONObject json = ApiHandler.parse("{\"balance\":5000,\"info\":{\"userid\":20001}}");
		assertEquals("5000", ApiHandler.parseString(json, "balance"));
		assertEquals("20001", ApiHandler.parseString(ApiHandler.parseJson(json, "info"), "userid"));
	}
}
