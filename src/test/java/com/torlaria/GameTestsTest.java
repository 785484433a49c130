package com.torlaria;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.GameTests;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

/** The launcher's gametest mode runs FrontGameTests' ten registered tests, and each passes. */
class GameTestsTest {
	@Test
	void everyGameTestPasses() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			GameTests.run();
		} finally {
			System.setOut(console);
		}
		assertTrue(out.toString().contains("10 of 10 game tests passed"), out.toString());
	}
}
