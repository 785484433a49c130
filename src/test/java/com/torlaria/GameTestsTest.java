package com.torlaria;

import static org.junit.jupiter.api.Assertions.assertEquals;

import host.GameTests;
import host.Host;
import org.junit.jupiter.api.Test;

/** The launcher's gametest mode runs FrontGameTests' ten registered tests, and each passes. */
class GameTestsTest {
	@Test
	void everyGameTestPasses() {
		assertEquals(0, GameTests.run(), "a game test failed (see the printed results)");
		assertEquals(10, Host.gameTests.size());
	}
}
