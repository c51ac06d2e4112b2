/*
 * Exercises Getopt against one annotated bean, rebuilt before each scenario because parsing writes
 * into the bean's fields. main feeds argument arrays to parse and prints the resulting field
 * values through dump. Scenarios expected to fail are wrapped so the OptionException message is
 * printed instead. The annotations cover flags, single- and multi-value options, defaults,
 * converters, a hidden option, a setter-based option and the unnamed remaining arguments.
 */
package com.torberex.gas.common.getopt;

import com.torberex.gas.common.getopt.converters.DoubleConverter;
import com.torberex.gas.common.getopt.converters.ReadableFileConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class GetoptTest {
	/**
	 * A help option makes parse return right after it, skipping remaining arguments, defaults and
	 * the required check.
	 */
	@Option(names = { "-h", "--help", "-help" }, description = "Shows help", help = true)
	private boolean help = false; // Help boolean flag

	public final boolean iAmNotUsedAndNotAnOption = true;

	/**
	 * Required but defaulted, so it never enters the required list and never triggers "Missing
	 * option".
	 */
	@Option(names = { "-f",
			"--configuration-file" }, defaults = "as.xcf", required = true, description = "The configuration file name.")
	private String configurationFile;

	@Option(names = { "-d", "--debug" }, description = "Enable debug mode")
	boolean debug = false;

	/**
	 * Boolean with nargs 1, so it consumes an explicit value such as "true" instead of acting as a
	 * bare flag.
	 */
	@Option(names = { "-d2", "--debug2" }, nargs = 1, hidden = true, description = "Enable debug2 mode")
	boolean d2 = false;

	@Option(names = "--dv", defaults = "0.5", description = "Double value test", converter = DoubleConverter.class)
	double dvalue = 0.1;

	/**
	 * Given values remove this option from the defaults list, so "--fl fileList1" replaces both
	 * defaults.
	 */
	@Option(names = "--fl", defaults = { "file3.txt", "file2.txt" }, description = "List of files")
	TreeSet<String> files = new TreeSet<>();

	@Option(names = "--rfl", converter = ReadableFileConverter.class, description = "List of files")
	ArrayList<File> readableFiles = new ArrayList<>();

	@Option(names = "--simple-file", nargs = 1, description = "A single file")
	List<File> simpleFile = new ArrayList<>();

	@Option(names = "--two-files", nargs = 2, description = "Two files")
	List<File> twoFile = new ArrayList<>();
	
	/**
	 * With no names this becomes the single remaining-arguments handler; a second unnamed option
	 * would throw in the constructor.
	 */
	@Option(description = "Remaining arguments")
	List<String> args = new ArrayList<>();

	private String myArgValue;

	public static void main(String[] args) {
		var t = new GetoptTest();
		var getopt = new Getopt(t);
		// "--" ends option parsing, so "hello" and "world" go to args, and the unset -f and --fl
		// receive their defaults.
		getopt.parse("--dv", "0.4", "--", "hello", "world");
		t.dump("============");

		t = new GetoptTest();
		getopt = new Getopt(t);
		getopt.parse("--debug", "--fl", "fileList1", "--", "toto");
		t.dump("============");

		// List file values
		t = new GetoptTest();
		getopt = new Getopt(t);
		getopt.parse("--fl", "fileList1", "-d", "toto");
		t.dump("============");

		t = new GetoptTest();
		getopt = new Getopt(t);
		getopt.parse("--rfl", "/home/jdoe/.bashrc");
		t.dump("============");

		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			getopt.parse("--rfl", "/home/jdoe/.cashrcs");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			// -d is a flag and --simple-file takes one value; "/tmp" lacks a dash, so it stops
			// parsing and lands in args.
			getopt.parse("-d", "--simple-file", "/home/jdoe/.bashrc", "/tmp");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

		t = new GetoptTest();
		getopt = new Getopt(t);
		getopt.parse("-d");
		t.dump("============");

		// Testing boolean flag
		t = new GetoptTest();
		getopt = new Getopt(t);
		getopt.parse("-d2", "true");
		t.dump("============");

		// Testing unnamed arguments
		t = new GetoptTest();
		getopt = new Getopt(t);
		// The first argument lacks a dash, so no options are parsed and both words go to args.
		getopt.parse("Hello", "World");
		t.dump("============");

		// Two file options
		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			// Only one of the two values for --two-files is supplied, which is what the
			// after-parse count check is meant to catch.
			getopt.parse("--two-files", "/home/jdoe/.bashrc");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

		// Printed from the last parser; hidden -d2 is left out and the required -f is prefixed
		// with "  * ".
		System.out.println(getopt.getUsage("Test [options] args"));

		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			getopt.parse("--simple-file", "a", "--simple-file", "b");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			getopt.parse("--simple-file", "a", "-d2", "false", "-d2", "true");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			getopt.parse("--simple-file", "a", "-d", "-d");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			// "d2" has no dash, so parsing stops there, and "d2", "true", "--two-files" and the
			// last path all go to args.
			getopt.parse("--two-files", "/home/jdoe/.bashrc", "-d", "--two-files", "/home/jdoe/.bashrc2", "d2", "true",
					"--two-files", "/home/jdoe/.bashrc3");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			getopt.parse("--two-files", "/home/jdoe/.bashrc", "-d", "--two-files", "/home/jdoe/.bashrc2");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			// "Wow!" has 4 characters, so the setter throws before storing the value.
			getopt.parse("--myArgValue", "Wow!");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

		try {
			t = new GetoptTest();
			getopt = new Getopt(t);
			getopt.parse("--myArgValue", "Wow, this string is longer than 10 chars.!");
			t.dump("============");
		} catch (OptionException pe) {
			System.out.println(pe.getMessage());
		}

	}

	/**
	 * A method option: each value is passed to this setter, which is the only writer of
	 * myArgValue.
	 */
	@Option(names = "--myArgValue", description = "String value of minimum length 10")
	private void setMyArgument(String myArgValue) {
		if (myArgValue.length() < 10) {
			throw new OptionException("Invalid myArgValue: " + myArgValue + ". The length must be > 10.");
		}
		this.myArgValue = myArgValue;
	}

	public void dump(String msg) {
		System.out.println(msg);
		System.out.println("debug: " + (debug ? "true" : "false"));
		System.out.println("debug2: " + (d2 ? "true" : "false"));
		System.out.println("configurationFile: " + configurationFile);
		System.out.println("dvalue: " + dvalue);
		for (var fname : files) {
			System.out.println("List<filename>: " + fname);
		}
		for (var sfname : simpleFile) {
			System.out.println("SimpleFile: " + sfname.getPath());
		}
		for (var arg : args) {
			System.out.println("List<arg>: " + arg);
		}
		if (myArgValue != null) {
			System.out.println("myArgValue: " + myArgValue);
		}

	}

}
