package javax.microedition.lcdui;

/**
 * A screen that Display can show. getView() returns what Display puts on screen: a Dialog is
 * shown, a View becomes the Activity's content.
 */
public interface Displayable {
	/**
	 * The one Back command: the Back key of a Form or List sends it, and the listeners compare
	 * with it.
	 */
	public static final Command BACK_CMD = new Command("Zur\u00fcck", Command.BACK, 1);

	public void addCommand(Command cmd);

	public void removeCommand(Command cmd);

	public void setCommandListener(CommandListener l);

	public Ticker getTicker();

	public void setTicker(Ticker ticker);

	public boolean isShown();

	public int getWidth();

	public int getHeight();

	public void setTitle(String title);

	public String getTitle();

	public void close();

	public boolean isFlipp();

	public void sizeChanged(int w, int h);

	public Object getView();

	public Object getContentView();
}
