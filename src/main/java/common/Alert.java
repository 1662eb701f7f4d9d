package common;

/**
 * Expiry timer on yyyyMMddHHmmss stamps (see F.getYYYYMMDDHHSS); kept in milliseconds so that
 * relative expirations shorter than a second work too.
 */
public class Alert {
	private long expirationMillis;
	
	/** Expires at the given yyyyMMddHHmmss stamp. */
	public Alert(long yyyymmddhhmmss) {
		expirationMillis = F.toMillis(yyyymmddhhmmss);
	}
	
	private Alert() {
	}
	
	public static Alert setRelativeExpirationSeconds(long seconds) {
		return setRelativeExpirationMillis(seconds * 1000);
	}
	
	public static Alert setRelativeExpirationMillis(long millis) {
		Alert alert = new Alert();
		alert.expirationMillis = System.currentTimeMillis() + millis;
		return alert;
	}
	
	public boolean isExpired() {
		return System.currentTimeMillis() >= expirationMillis;
	}
	
	/** Whole seconds left, rounded up while time is left; 0 or less once expired. */
	public long getTimeLeftSeconds() {
		long left = expirationMillis - System.currentTimeMillis();
		return left > 0 ? (left + 999) / 1000 : left / 1000;
	}
	
	public long getExpirationTimeStamp() {
		return F.toStamp(expirationMillis);
	}
}
