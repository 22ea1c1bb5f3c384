package javax.microedition.lcdui;

import android.view.View;

import java.util.Vector;

/**
 * Every Item is an Android View that Form lays out; getView() returns that View.
 */
public interface Item {
	public static final int LAYOUT_DEFAULT = 0;
	public static final int LAYOUT_LEFT = 1;
	public static final int LAYOUT_NEWLINE_BEFORE = 0x100;
	public static final int LAYOUT_EXPAND = 0x800;

	public void addCommand(Command cmd);

	public Vector<Command> getCommands();

	public String getLabel();

	public void setLabel(String label);

	public void setLayout(int layout);

	public int getPreferredHeight();

	public void setPreferredSize(int width, int height);

	public ItemCommandListener getItemCommandListener();

	public void setItemCommandListener(ItemCommandListener l);

	public void setItemStateListener(ItemStateListener l);

	public View getView();
}
