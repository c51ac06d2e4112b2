/*
 * Static helpers for files: recursive delete and copy built on Files.walkFileTree, plus small
 * conversions between path strings, File objects and extensions. The File overloads and the
 * option-less overloads all funnel into the Path versions, which use a tree walk when the source
 * is a directory and a single Files call otherwise.
 */
package com.torberex.gas.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	private FileUtils() {
	}

	/**
	 * Each file is deleted as it is visited, and each directory in postVisitDirectory after its
	 * contents, so every directory is empty by the time it is deleted.
	 */
	private static void removeDirectory(final Path source) throws IOException {
		java.nio.file.Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				java.nio.file.Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
				java.nio.file.Files.delete(dir);
				return FileVisitResult.CONTINUE;
			}
		});

	}

	public static void remove(final Path source) throws IOException {
		if (source.toFile().isDirectory()) {
			removeDirectory(source);
			return;
		}
		java.nio.file.Files.delete(source);
	}

	public static void remove(final File source) throws IOException {
		remove(source.toPath());
	}

	/**
	 * preVisitDirectory copies each directory before its entries, which creates the empty
	 * directory that the files below are then copied into; the source root maps to target itself
	 * because relativizing it gives an empty path.
	 */
	private static void copyDirectory(final Path source, final Path target, final CopyOption[] copyOptions) throws IOException {
		java.nio.file.Files.walkFileTree(source, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				Path newDir = target.resolve(source.relativize(dir));
				
				java.nio.file.Files.copy(dir, newDir, copyOptions);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				java.nio.file.Files.copy(file, target.resolve(source.relativize(file)), copyOptions);
				return FileVisitResult.CONTINUE;
			}
			
			// Entries that cannot be read are skipped and the walk carries on, so a copy can
			// finish with some files missing.
			@Override
			public FileVisitResult visitFileFailed(Path file, IOException exc) {
			    return FileVisitResult.CONTINUE;
			}

		});

	}

	/**
	 * With no options, an existing destination makes Files.copy fail instead of overwriting it.
	 */
	public static void copy(final Path source, final Path destination, CopyOption[] options) throws IOException {
		if (source.toFile().isDirectory()) {
			copyDirectory(source, destination, options );
			return;
		}
		java.nio.file.Files.copy(source, destination, options );
	}

	public static void copy(final Path source, final Path destination) throws IOException {
		copy(source, destination, new CopyOption[0]);
	}
	public static void copy(final File source, final File destination) throws IOException {
		copy(source.toPath(), destination.toPath(), new CopyOption[0]);
	}
	
	public static void copy(final File source, final File destination, CopyOption[] options) throws IOException {
		copy(source.toPath(), destination.toPath(), options);
	}


	/**
	 * Lists only the regular files directly inside directory, without recursion; a non-directory
	 * or a failed listing gives an empty list.
	 */
	public static List<File> listFiles(File directory) {
		ArrayList<File> files = new ArrayList<>();
		if (!directory.isDirectory())
			return files;
		File[] fList = directory.listFiles();
		if (fList == null)
			return files;
		for (File file : fList) {
			if (file.isFile()) {
				files.add(file);
			}
		}
		return files;
	}

	/**
	 * Only the user.dir system property changes; the result is false when the target does not
	 * exist, and otherwise true if the property had a previous value.
	 */
	public static boolean setCurrentDirectory(File directory) {
		File target = directory.getAbsoluteFile();
		if (!target.exists()) {
			return false;
		}
		return System.setProperty("user.dir", target.getAbsolutePath()) != null;
	}

	/**
	 * separator is a regular expression for String.split, e.g. ':' on 'a:b' gives two Files; split
	 * drops trailing empty parts.
	 */
	public static File[] pathToFiles(String path, String separator) {
		if (path == null)
			return new File[0];
		String[] parts = path.split(separator);
		File[] rv = new File[parts.length];
		int i = 0;
		for (String part : parts) {
			rv[i] = new File(part);
			i++;
		}
		return rv;
	}

	/**
	 * The last dot counts only when it comes after the last slash or backslash: 'a/b.txt' gives
	 * 'txt', 'x.d/file' gives null, and 'a/b.' gives an empty string.
	 */
	public static String getExtension(String fname) {
		String extension = null;
		int dot = fname.lastIndexOf('.');
		int sep = Math.max(fname.lastIndexOf('/'), fname.lastIndexOf('\\'));
		if (dot > sep) {
			extension = fname.substring(dot + 1);
		}
		return extension;

	}

	/**
	 * Joins segments left to right under the first one, e.g. ('a','b','c') gives a/b/c; with no
	 * arguments it returns null.
	 */
	public static File asFile(String... paths) {
		File rv = null;
		for (String path : paths) {
			if (rv == null) {
				rv = new File(path);
			} else {
				rv = new File(rv, path);
			}
		}
		return rv;
	}

}
