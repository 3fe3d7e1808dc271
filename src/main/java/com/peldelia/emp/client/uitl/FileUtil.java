package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files of the install root, and bundled files by their "assets://" path.
 */
public class FileUtil {
	private static final String ASSET_PREFIX = "assets://";

	private static InputStream open(String path) throws IOException {
		if (path.startsWith(ASSET_PREFIX)) {
			return ResourceManager.getContext().getAssets()
					.open(path.substring(ASSET_PREFIX.length()));
		}
		return new FileInputStream(path);
	}

	public static boolean isFileExist(String path) {
		if (!path.startsWith(ASSET_PREFIX)) {
			// isFile makes directories and missing files alike count as absent.
			return new File(path).isFile();
		}
		try {
			// An asset counts as present when it can be opened; the stream is closed at once.
			open(path).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return the file's bytes, or null when it can't be read
	 */
	public static byte[] read(String path) {
		try {
			InputStream in = open(path);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// Copies in 8 KiB chunks until read returns -1. The finally block closes the
				// stream on both success and failure.
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("FileUtil", "读取文件失败：" + path, e);
			return null;
		}
	}
}
