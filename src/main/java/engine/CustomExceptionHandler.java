package engine;

import android.os.Build;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts an uncaught exception to the error API, then hands it on to the handler it replaced.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler defaultHandler;
	private String apiUrl;

	public CustomExceptionHandler(String apiUrl) {
		this.apiUrl = apiUrl;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// A re-created activity replaces the handler again; each crash is still posted once.
		if (defaultHandler instanceof CustomExceptionHandler)
			defaultHandler = ((CustomExceptionHandler) defaultHandler).defaultHandler;
	}

	public void uncaughtException(Thread thread, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		if (apiUrl != null && !apiUrl.equals(""))
			post(trace.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, e);
	}

	/**
	 * A form post of the stack trace, the game version and the device; failures are dropped.
	 */
	private void post(String stacktrace) {
		try {
			String body = "stacktrace=" + URLEncoder.encode(stacktrace, "UTF-8")
					+ "&version=" + URLEncoder.encode(String.valueOf(GameActivity.getVersion()), "UTF-8")
					+ "&device=" + URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL, "UTF-8")
					+ "&android=" + URLEncoder.encode(String.valueOf(Build.VERSION.RELEASE), "UTF-8");
			HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			connection.getResponseCode();
			connection.disconnect();
		} catch (Exception ex) {
		}
	}
}
