// Stand-in for the platform library's ZipUtil (no registry serves it).
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	/** writes path + ".zip" holding the file or folder tree at path, named from its parent; removes the source when delete */
	public static void zip(String path, boolean delete) throws IOException {
		Path source = new File(path).getAbsoluteFile().toPath();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(source)) {
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path + ".zip"))) {
			for (Path file : files) {
				out.putNextEntry(new ZipEntry(source.getParent().relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, out);
				out.closeEntry();
			}
		}
		if (delete) {
			FileUtil.deleteFile(path);
		}
	}
}
