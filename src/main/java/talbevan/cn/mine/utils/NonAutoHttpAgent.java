package talbevan.cn.mine.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class NonAutoHttpAgent {
	/**
	 * When len <= 0, reads to end of stream in 16 KB chunks. Otherwise reads up to len bytes, and
	 * an earlier end of stream gives a shorter array. On error it logs and returns null, and the
	 * stream is never closed.
	 */
	public static byte[] readData(InputStream is, int len) {
		byte[] totalData = null;
		try {
			if (len <= 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int CHUNK_SIZE = 16384;
				byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
				while (true) {
					int bytesRead = is.read(mFileIOBuffer);
					if (bytesRead < 0)
						break;
					baos.write(mFileIOBuffer, 0, bytesRead);
				}

				baos.close();
				totalData = baos.toByteArray();
			} else {
				int bytesread = 0;
				int actual = 0;
				totalData = new byte[len];
				while (bytesread != len && (actual = is.read(totalData, bytesread, len - bytesread)) != -1)
					bytesread += actual;
				totalData = Arrays.copyOf(totalData, bytesread);
			}
		} catch (Throwable e) {
			F.out(e);
			totalData = null;
		}
		return totalData;
	}
}
