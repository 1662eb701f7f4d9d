package common;

/**
 * Stopwatch; it runs from its construction, start() restarts it.
 */
public class Timer {
	private long startMillis;
	
	public Timer() {
		start();
	}
	
	public void start() {
		startMillis = System.currentTimeMillis();
	}
	
	public long getProgressMillis() {
		return System.currentTimeMillis() - startMillis;
	}
	
	public long getProgressSeconds() {
		return getProgressMillis() / 1000;
	}
}
