// Stand-in for the platform library's FileUtil (no registry serves it), handing on to commons-io.
package com.lc.ibps.base.core.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class FileUtil {
	public static boolean isExistFile(String path) { return new File(path).exists(); }

	/** makes the parent folders of the file */
	public static void createFolderFile(String path) { new File(path).getAbsoluteFile().getParentFile().mkdirs(); }

	public static void writeByte(String path, byte[] bytes) throws IOException { FileUtils.writeByteArrayToFile(new File(path), bytes); }

	public static byte[] readByte(String path) throws IOException { return FileUtils.readFileToByteArray(new File(path)); }

	/** deletes a file or a folder tree */
	public static void deleteFile(String path) { FileUtils.deleteQuietly(new File(path)); }
}
