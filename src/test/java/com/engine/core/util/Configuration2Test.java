package com.engine.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Configuration2Test {

	@Test
	public void splitsEntriesOnCommasAndKeysOnTheFirstColon() {
		// Only the first colon splits a key from its value, so the URL keeps its own colon; spaces
		// around a key are dropped.
		b config = new b("URL:http://example.org/more, KEY :v");
		assertEquals("http://example.org/more", config.aI("URL"));
		assertEquals("v", config.aI("KEY"));
		assertNull(config.aI("SIGN"));
		assertNull(new b(null).aI("URL"));
	}
}
