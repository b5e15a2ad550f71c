package talbevan.cn.mine.utils;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends log lines and stack traces to a file. Only LogOut's single log thread calls it.
 */
public class SDCardLog {
    private static String sPath;
    private static PrintWriter sWriter;

    // Keeps one writer open on the current file; FileWriter in append mode makes the file when
    // needed. Each println flushes, so a line is in the file once written.
    private static PrintWriter writer(String path) throws IOException {
        if (sWriter == null || !path.equals(sPath)) {
            if (sWriter != null) {
                sWriter.close();
            }
            sWriter = new PrintWriter(new FileWriter(path, true), true);
            sPath = path;
        }
        return sWriter;
    }

    public static void out(String str, String path) throws IOException {
        writer(path).println(str);
    }

    public static void out(Throwable e, String path) throws IOException {
        e.printStackTrace(writer(path));
    }

    public static void flush(String path) throws IOException {
        writer(path).flush();
    }
}
