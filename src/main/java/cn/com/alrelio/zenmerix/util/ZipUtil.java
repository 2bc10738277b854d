/*
 * Extracts every entry of a zip file into the directory that holds the zip, creating
 * subdirectories as needed.
 */
package cn.com.alrelio.zenmerix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/**
	 * 解压 zip 包到其所在目录
	 */
	public static void unZip(String zipPath) {
		File dir = new File(zipPath).getParentFile();
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while ((entry = zis.getNextEntry()) != null) {
				// Entry names resolve against dir, so img/spot1.png lands in dir/img.
				File file = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// This is needed when the zip has no directory entry for a file's folder.
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file);
				int len;
				// read returns -1 at the end of the current entry, not at the end of the whole
				// archive.
				while ((len = zis.read(buf)) != -1) {
					os.write(buf, 0, len);
				}
				os.close();
			}
			zis.close();
		} catch (IOException e) {
			// Errors are only printed, so the caller cannot tell a partial extraction from
			// success.
			e.printStackTrace();
		}
	}
}
