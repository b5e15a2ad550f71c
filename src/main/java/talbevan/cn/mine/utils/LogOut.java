/*
 * Sends log output to a single background thread so that callers never wait on file I/O. String
 * messages go to stdout and the log file only in debug builds, while throwables are written in
 * every build. All writers share one file path that is built lazily. Because the executor has one
 * thread, queued writes and flushes run in the order they were submitted.
 */
package talbevan.cn.mine.utils;

import talbevan.cn.mine.BuildConfig;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class LogOut {

	/**
	 * Threads are named "LogTask #1", "#2" and so on. A second thread appears only if the
	 * single-thread executor replaces one that died. Priority 4 sits just below normal, so logging
	 * yields to UI work.
	 */
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			Thread tread=new Thread(r, "LogTask #" + mCount.getAndIncrement());
			tread.setPriority(4);
			return tread;
		}
	};

	private static final ExecutorService executor = Executors.newSingleThreadExecutor(sThreadFactory);

	/**
	 * volatile, so every thread sees the latest assignment. It starts out as the single-thread
	 * executor.
	 */
	private static volatile ExecutorService sDefaultExecutor = executor;
	private static String absoluteFilePath = null;

	/**
	 * Built once per process from the full Chinese-locale date, then cached. A process that runs
	 * past midnight keeps writing to the first day's file.
	 */
	public static String getFilePath() {
		if (absoluteFilePath == null) {
			Date date = new Date();
			File dir = new File(FilePathManager.logPath);
			if (!dir.exists())
				dir.mkdirs();
			DateFormat mDateFormat2 = DateFormat.getDateInstance(DateFormat.FULL, Locale.CHINA);
			absoluteFilePath = FilePathManager.logPath + mDateFormat2.format(date) + ".log";
		}
		return absoluteFilePath;
	}

	public static void out(final String str) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// The null and debug check runs on the worker thread. Each call still queues a
					// task, even in release builds where nothing gets written.
					if (BuildConfig.DEBUG && str != null) {
						System.out.println(str);
						SDCardLog.out(str, LogOut.getFilePath());
					}
				} catch (Exception ex) {
				}
			}
		};
		// Exceptions inside the task are swallowed, so a failed write never reaches the caller or
		// kills the worker.
		sDefaultExecutor.execute(r);
	}

	public static void out(final Throwable e) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					if (e != null) {
						e.printStackTrace();
						SDCardLog.out(e, LogOut.getFilePath());
					}
				} catch (Exception ex) {
				}
			}
		};
		sDefaultExecutor.execute(r);
	}

	/**
	 * 立即刷新
	 */
	public static void flush() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// Queued behind all earlier out calls, so it flushes what they wrote.
					SDCardLog.flush(getFilePath());
				} catch (Exception ex) {
				}
			}
		};
		sDefaultExecutor.execute(r);
	}


}
