/*
 * Reads bytes from an InputStream. With no positive length it reads to the end of the stream; with
 * a length it reads up to that many bytes. Any error is logged and null is returned, and the
 * stream is never closed here.
 */
package talbevan.cn.mine.http.zk;

import talbevan.cn.mine.utils.F;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

public class NonAutoHttpAgent {
	public static byte[] readData(InputStream is, int len) {
		byte[] totalData = null;
		try {
			if (len <= 0) {
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();

				final int CHUNK_SIZE = 16384;

				byte[] mFileIOBuffer = new byte[CHUNK_SIZE];
				int bytesRead;
				while (true) {
					bytesRead = is.read(mFileIOBuffer);
					if (bytesRead < 0)
						break;
					baos.write(mFileIOBuffer, 0, bytesRead);
				}
				baos.close();
				totalData = baos.toByteArray();
			} else {
				totalData = new byte[len];

				// 从InputStream流中读取数据
				int actual;
				int readBytes = 0;
				// The loop is needed because read may return fewer bytes than requested; it stops
				// at len or at end of stream. For example, len 100 with only 60 bytes available
				// yields a 60-byte array.
				while (readBytes != len && (actual = is.read(totalData, readBytes, len - readBytes)) != -1) {

					readBytes += actual;
				}
				totalData = Arrays.copyOf(totalData, readBytes);
			}
		} catch (Throwable e) {
			F.out(e);
			totalData = null;
		}

		return totalData;
	}
}
