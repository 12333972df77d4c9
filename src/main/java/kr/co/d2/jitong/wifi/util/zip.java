/*
 * Extracts a ZIP archive into a directory and then deletes the archive file. Entries are read in
 * stream order, and each one whose canonical path stays under the target directory is written
 * unless a file of that name already exists. The method returns true once the archive is fully
 * read, and false on an IOException, in which case the archive is kept.
 */
package kr.co.d2.jitong.wifi.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class zip {
	public zip() {
	}

	public static boolean unzip(String zipFileName, String location) {
		try {

			FileInputStream fin = new FileInputStream(zipFileName);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));
			ZipEntry ze = null;
			// root ends with a separator so that a sibling such as /data/app2 cannot pass the
			// prefix test for /data/app; an entry named "../x" resolves outside root and is
			// skipped.
			String root = new File(location).getCanonicalPath() + File.separator;

			while ((ze = zin.getNextEntry()) != null) {
				String fileName = ze.getName();
				File unzipFile = new File(location + File.separator + fileName);
				// skip entries whose path would leave the target directory
				if (!unzipFile.getCanonicalPath().startsWith(root)) {
					continue;
				}
				// Existing files are never overwritten. A file's parent directories are created
				// when no folder entry came before it.
				if(!unzipFile.exists() ){
					if (ze.isDirectory()) {
						unzipFile.mkdirs();
					} else {
						byte[] buffer = new byte[4096];
						unzipFile.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(unzipFile);
						BufferedOutputStream bos = new BufferedOutputStream(out, buffer.length);
						int size;
						while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
							bos.write(buffer, 0, size);
						}
						bos.flush();
						bos.close();
					}
				}
			}
			zin.close();

			File f = new File(zipFileName);
			f.delete();

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
