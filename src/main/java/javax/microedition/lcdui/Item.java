/*
 * Sets out what every form item offers: a label, commands, listeners and size hints. The default
 * methods work on the View returned by getView.
 */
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

	public default void setLayout(int layout) {
	}

	public default int getPreferredHeight() {
		// This is the laid-out height, which is 0 until Android has laid the view out.
		return getView().getHeight();
	}

	public default void setPreferredSize(int width, int height) {
		getView().setMinimumWidth(width);
		getView().setMinimumHeight(height);
	}

	public ItemCommandListener getItemCommandListener();

	public void setItemCommandListener(ItemCommandListener l);

	public void setItemStateListener(ItemStateListener l);

	public default View getView() {
		// This works only when the implementing class is itself a View; any other class gets a
		// ClassCastException.
		return (View) this;
	}
}
