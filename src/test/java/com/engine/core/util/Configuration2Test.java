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
		Configuration2 config = new Configuration2("URL:http://example.org/more, KEY :v");
		assertEquals("http://example.org/more", config.getOption("URL"));
		assertEquals("v", config.getOption("KEY"));
		assertNull(config.getOption("SIGN"));
		assertNull(new Configuration2(null).getOption("URL"));
	}
}
