package com.dravatia;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs a main class in its own JVM, from 001_com with the test class path (device stand-in
 * first), as a user starts the programs; its output is read line by line.
 */
public class JavaProcess {
	private final Process _process;
	private final LinkedBlockingQueue<String> _lines = new LinkedBlockingQueue<String>();

	public JavaProcess(String units, String mainClass, String... args) throws IOException {
		this(null, units, mainClass, args);
	}

	/**
	 * With a folder put first on the PATH of the process.
	 */
	public JavaProcess(File path, String units, String mainClass, String... args) throws IOException {
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Dstandin.units=" + units);
		command.add(mainClass);
		for (String arg : args)
			command.add(arg);
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		if (path != null)
			builder.environment().put("PATH", path + File.pathSeparator + System.getenv("PATH"));
		_process = builder.start();
		Thread reader = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(_process.getInputStream()));
					for (String line; (line = in.readLine()) != null;)
						_lines.add(line);
				} catch (IOException e) {
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * The first line, within the given seconds, that contains the text; null if none came.
	 */
	public String lineContaining(String text, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		for (String line; (line = _lines.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null;) {
			if (line.contains(text))
				return line;
		}
		return null;
	}

	/**
	 * Everything printed until the process ends.
	 */
	public String output() throws InterruptedException {
		_process.waitFor(30, TimeUnit.SECONDS);
		Thread.sleep(100);
		StringBuilder out = new StringBuilder();
		for (String line; (line = _lines.poll()) != null;)
			out.append(line).append('\n');
		return out.toString();
	}

	public boolean hasEnded(int seconds) throws InterruptedException {
		return _process.waitFor(seconds, TimeUnit.SECONDS);
	}

	public void stop() {
		_process.destroyForcibly();
	}
}
