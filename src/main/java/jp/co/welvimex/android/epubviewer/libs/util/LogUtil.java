/*
 * Logging front end that forwards formatted messages to android.util.Log. Each level method does
 * nothing unless Logger2.enabled is set, formats its message with String.format, and hands the
 * text to printLog. printLog prefixes the caller's file, line and method taken from the thread
 * stack and appends a stack trace when a Throwable is given. dumpStackTrace instead writes an
 * exception and its cause chain one frame per error line, and showMemoryUsage reports heap use at
 * verbose level.
 */
package jp.co.welvimex.android.epubviewer.libs.util;

import android.util.Log;

import app.display.Logger2;
import app.display.ServerConfig;

public final class LogUtil {

	// 定数
	public static final String KARA = "";
	private static final boolean ENABLE_STACK_TRACE = false;

	public static final void e(final String TAG, final String FMT, final Throwable ERR, final Object... ARGS) {
		if(Logger2.enabled)
		{
			// FMT always goes through String.format, so a literal "%" in a message needs to be
			// written "%%", or formatting may throw.
			printLog(android.util.Log.ERROR, TAG, String.format(FMT, ARGS), ERR);
		}
	}

	public static final void w(final String TAG, final String FMT, final Throwable ERR, final Object... ARGS) {
		if(Logger2.enabled)
		{
			printLog(android.util.Log.WARN, TAG, String.format(FMT, ARGS), ERR);
		}
	}

	/*
	 * error メソッド
	 */
	public static final void e(final String TAG, final String FMT, final Object... ARGS) {
		if(Logger2.enabled)
		{
			printLog(android.util.Log.ERROR, TAG, String.format(FMT, ARGS), null);
		}
	}

	/*
	 * warn メソッド
	 */
	public static final void w(final String TAG, final String FMT, final Object... ARGS) {
		if(Logger2.enabled)
		{
			printLog(android.util.Log.WARN, TAG, String.format(FMT, ARGS), null);
		}
	}

	/*
	 * debug メソッド
	 */
	public static final void d(final String TAG, final String FMT, final Object... ARGS) {
		if(Logger2.enabled)
		{
			printLog(android.util.Log.DEBUG, TAG, String.format(FMT, ARGS), null);
		}
	}

	/**
	 * エクセプションオブジェクトからスタックトレースをErrorログとして出力する。<br>
	 * ＠return なし
	 */
	public static final void dumpStackTrace(final String TAG, final Throwable EXCEPTION_OBJECT)
	{
		if (EXCEPTION_OBJECT != null) {
			// Each trace element becomes its own error line and causes are followed recursively;
			// "%s" stops any "%" inside the text from being read as a format.
			e(TAG, "%s", EXCEPTION_OBJECT.toString());
			for (StackTraceElement el : EXCEPTION_OBJECT.getStackTrace()) {
				e(TAG, "%s", el.toString());
			}

			Throwable cause = EXCEPTION_OBJECT.getCause();
			if (cause != null) {
				dumpStackTrace(TAG, cause);
			}
		} else {
			e(TAG, "dumpStacktrace exception object is null");
		}
	}

	/*
	 * 呼び出し元の情報を取得
	 */
	private static final String getCallerInfo() {
		// スレッドのコールスタックから呼び出し元のスタックエレメントを取得
		final StackTraceElement CALLER = Thread.currentThread().getStackTrace()[5];

		// Index 5 skips the frames of the stack walk, getCallerInfo, printLog and the public
		// LogUtil method to land on the code that called LogUtil; calls routed through another
		// helper, such as dumpStackTrace calling e or showMemoryUsage calling v, report that
		// helper's frame instead.
		if (CALLER == null) {
			return KARA;
		}
		else {
			// The prefix is FileName(line)method: with no space before the message, as in
			// "Reader.java(42)open:".
			StringBuilder builder = new StringBuilder(CALLER.getFileName()).append("(")
					.append(CALLER.getLineNumber()).append(")")
					.append(CALLER.getMethodName()).append(":");

			return builder.toString();
		}
	}

	/*
	 * エラースタックトレースの取得
	 */
	private static final String getErrorStackTrace(Throwable tr) {
		return "\n" + Log.getStackTraceString(tr);
	}

	/*
	 * ログの表示
	 */
	private static void printLog(final int LVL, final String tag, final String msg, final Throwable ERR) {

		final StringBuilder logMsg = new StringBuilder(getCallerInfo());
		logMsg.append(msg);

		//エラースタックトレースの付加
		if (null != ERR) {
			// The trace follows the message on a new line within the same log entry.
			logMsg.append(getErrorStackTrace(ERR));
		}
		
		Log.println(LVL, tag, logMsg.toString());
		
	}

	public static final void i(final String tag, final String msg, final Object... objs){
		if(Logger2.enabled)
		{
			printLog(Log.INFO, tag, String.format(msg, objs), null);
		}
	}
	public static final void mark(){
	}

	public static final void markCallStack(final String tag, int count) {
	}
	
	
	public static final void showMemoryUsage(final String tag) {
		Runtime rt = Runtime.getRuntime();
		long hoge_t = rt.totalMemory();
		// Used memory is total heap minus free; dividing by 1000 means the KB figures are
		// thousands of bytes, not multiples of 1024.
		long hoge_a = hoge_t - rt.freeMemory();
		v(tag,
				String.format("Memory usage = %dKB / %dKB (%d / %d)",
						hoge_a / 1000L, hoge_t / 1000L, hoge_a, hoge_t));
	}

	public static void td(String tag, String msg) {
		try {
			if (!ServerConfig.getInstance().isRelease) {
				StringBuilder sb = new StringBuilder();
				sb.append(Thread.currentThread().getStackTrace()[3].getFileName()).append("(").append(Thread.currentThread().getStackTrace()[3].getLineNumber()).
				append(") ").append(Thread.currentThread().getStackTrace()[3].getMethodName());
			}
		} catch (Exception e) {
		}
	}

	/*
	 * verbose メソッド
	 */
	public static final void v(final String tag, final String msg, final Object... objs) {
		if(Logger2.enabled)
		{
			printLog(Log.VERBOSE, tag, String.format(msg, objs), null);
		}
	}
}
