package com.torberex.gas.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a command line into arguments. Backslash is treated as an escape character except on Windows.
 *
 */
public class CommandLineUtils {

	/**
	 * Arguments split on spaces and tabs. A quote at the start of an argument groups text up to
	 * the same quote character, while a quote inside an argument is literal. For example a "b c" d
	 * gives [a, b c, d], "" gives one empty argument, and null gives an empty list.
	 */
	public static List<String> tokenize(String cmdLine) {
		ArrayList<String> args = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		if (cmdLine == null)
			return args;

		char[] chars = cmdLine.toCharArray();
		int i = 0;
		char quote = 0;

		while (i < chars.length) {
			char c = chars[i];
			if (c == ' ' || c == '\t') {
				i++;
				continue;
			}
			if (c == '\'' || c == '"') {
				quote = chars[i];
				i++;
			}
			while (i < chars.length) {
				c = chars[i];
				// If we're not Windows (So we support \ as a escape char) and we see a backslash
				if ((File.separatorChar != '\\') && (c == '\\')) {
					i++;
					if (i < chars.length) {
						c = chars[i];
						sb.append(c);
						i++;
					}
					continue;
				}
				if ((quote == 0) && (c == ' ' || c == '\t')) {
					i++;
					break;
				}
				if ((quote != 0) && (c == quote)) {
					i++;
					break;
				}
				sb.append(c);
				i++;
			}
			quote = 0;
			args.add(sb.toString());
			sb.setLength(0);
		}
		return args;
	}

	public static void main(String[] args) {
		String[] cmdlines = { "echo \\\"he l\\\\ lo\\\"" };

		for (String cmdline : cmdlines) {
			System.out.println("CmdLine: " + cmdline);
			for (String arg : tokenize(cmdlines[0]))
				System.out.println("Arg: " + arg);
		}
	}
}
