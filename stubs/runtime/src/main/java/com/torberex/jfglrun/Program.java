/*
 * Stand-in for the outside language runtime (see the README): a program file, loaded once, of
 * which each session runs its own instance. The program is a script of AUI orders (see
 * ProgramInstance).
 */
package com.torberex.jfglrun;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Program {
	public final ProgramConfig config = new ProgramConfig();
	private final String name;
	private List<String> lines;
	private File directory;

	public Program(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Reads the program file named by the configuration and checks each line's order. */
	public void loadFromConfig() throws PCodeException, IOException {
		File file = config.getProgramFile();
		if (file == null) {
			throw new PCodeException("Program " + name + " not found");
		}
		List<String> read = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			String order = line.trim();
			if (order.isEmpty() || order.startsWith("#")) {
				continue;
			}
			String keyword = order.split("\\s+")[0];
			if (!ProgramInstance.KEYWORDS.contains(keyword)) {
				throw new PCodeException(file.getName() + ": unknown order '" + keyword + "'");
			}
			read.add(order);
		}
		lines = read;
		directory = file.getParentFile();
	}

	public ProgramInstance newInstance() throws PCodeException {
		if (lines == null) {
			throw new PCodeException("Program " + name + " is not loaded");
		}
		return new ProgramInstance(lines, directory);
	}
}
