/*
 * Extracts a zip stream into a directory and builds a zip from a directory tree. Extraction
 * resolves each entry against the target's canonical path and throws IOException for any entry
 * that would land outside it. Compression walks the tree and names entries relative to the input
 * root, with a trailing "/" for directories.
 */
package com.torberex.gas.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	static final int BUFFER = 4096;

	public static void uncompress(InputStream in, File deploymentPath) throws IOException {
		byte[] buffer = new byte[32768];
		// The trailing separator stops a target such as /opt/app from accepting /opt/app2/x; the
		// equality test separately admits an entry that resolves to the root itself.
		String rootPath = deploymentPath.getCanonicalPath() + File.separator;
		try (ZipInputStream archive = new ZipInputStream(in)) {
			ZipEntry entry;

			while ((entry = archive.getNextEntry()) != null) {
				File newFile = new File(deploymentPath, entry.getName());
				// Refuse entries that would be extracted outside the deployment path
				if (!newFile.getCanonicalPath().startsWith(rootPath)
						&& !newFile.getCanonicalPath().equals(deploymentPath.getCanonicalPath())) {
					throw new IOException("Zip entry outside of target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					newFile.mkdirs();
				} else {
					// Parents are created on demand because a file entry can precede its directory
					// entry or have none.
					File parent = new File(newFile.getParent());
					if (!parent.exists()) {
						parent.mkdirs();
					}

					try (FileOutputStream fos = new FileOutputStream(newFile)) {
						int len;
						// The zip stream reports end of data at the current entry's boundary, so
						// this loop copies exactly one entry.
						while ((len = archive.read(buffer)) > 0) {
							fos.write(buffer, 0, len);
						}
					}
					// Every extracted regular file is marked executable.
					newFile.setExecutable(true);
				}
			}

			archive.closeEntry();

		}
	}

	public static void compress(File input, File output) throws IOException {
		compress(input.toPath(), output.toPath());
	}
	
	public static void compress(Path input, Path output) throws IOException {
		
		try (FileOutputStream fos = new FileOutputStream(output.toFile());
			     ZipOutputStream zos = new ZipOutputStream(fos) )
		{
			Files.walkFileTree(input, new SimpleFileVisitor<Path>() {

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					// Names come from relativize; the root directory relativizes to an empty path,
					// so its own entry is just "/".
					zos.putNextEntry(new ZipEntry(input.relativize(file).toString()));
					Files.copy(file, zos);
					zos.closeEntry();
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
					zos.putNextEntry(new ZipEntry(input.relativize(dir).toString() + "/"));
					zos.closeEntry();
					return FileVisitResult.CONTINUE;
				}

			});
		}

	}
}
