package javax.microedition.lcdui;

/**
 * Form.Title shows the ticker's text, which toString returns.
 */
public class Ticker {
	private String mText;

	public Ticker(String str) {
		mText = str;
	}

	public void setString(String str) {
		mText = str;
	}

	public String toString() {
		return mText;
	}
}
