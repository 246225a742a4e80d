package com.syvavia.touchcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mivelix.coreandroid.DecoderSdk;
import com.mivelix.coreandroid.TCSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The plug-in as Unity starts it: Init, decoding, tracking, DeInit and the overlay. */
@RunWith(RobolectricTestRunner.class)
public class TouchcodeTest {
	private Plugin plugin;

	@Before
	public void start() throws Exception {
		plugin = new Plugin();
	}

	@After
	public void stop() {
		plugin.close();
	}

	@Test
	public void initLaysTheDecoderOverTheScreen() {
		plugin.init("codepool.xml", "");
		assertTrue(DecoderSdk.isInitialized());
		assertEquals("3.01a", TCSDK.getVersion());
		assertSame(plugin.activity.getWindow().getDecorView(), TCSDK.getView().getParent());
		assertEquals("[TCPanel.logFromAndroid(TCSDK::Debug run.)]", plugin.messages().toString());
	}

	@Test
	public void initWithAMissingCodepoolTellsTheGame() {
		plugin.init("missing.xml", "");
		assertFalse(DecoderSdk.isInitialized());
		assertTrue(plugin.messages().contains("TCPanel.logFromAndroid(TCSDK::Error Touchcode SDK init fail, "
				+ "don't find or error init with: missing.xml)"));
	}
}
