/*
 * Stand-in for the install4j runtime, which no registry here serves: only what the project's
 * install4j scripts use.
 */
package com.install4j.api.screens;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The installer's console on standard input.
 */
public class Console {
	private final BufferedReader _in = new BufferedReader(new InputStreamReader(System.in));

	public void waitForEnter() throws IOException {
		_in.readLine();
	}
}
