/*
 * Puts an optional image next to a text label in a horizontal layout, and keeps the command list
 * and command listener an Item needs. The image is fixed when the item is made.
 */
package javax.microedition.lcdui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The image with its label to the right.
 */
public class ImageItem extends LinearLayout implements Item {
	private String mLabel;
	private TextView mLabelView;
	private Vector<Command> mCommands = new Vector<Command>();
	private ItemCommandListener mCommandListener;

	public ImageItem(String label, Image img, int layout, String altText) {
		super(MIDlet.getContext());
		ImageView v = new ImageView(getContext());
		// With a null image the ImageView is still added, but it stays empty.
		if (img != null) {
			v.setImageBitmap(img.mBitmap);
		}
		addView(v);
		mLabelView = new TextView(getContext());
		mLabelView.setTextColor(0xF0053868);
		// The label is added after the image, so it is shown to its right.
		addView(mLabelView);
		setLabel(label);
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
		// The label view stays visible even when the label is null or empty.
		mLabelView.setText(label);
	}

	public void addCommand(Command cmd) {
		if (!mCommands.contains(cmd)) {
			mCommands.addElement(cmd);
		}
	}

	public Vector<Command> getCommands() {
		return mCommands;
	}

	public ItemCommandListener getItemCommandListener() {
		return mCommandListener;
	}

	public void setItemCommandListener(ItemCommandListener l) {
		mCommandListener = l;
	}

	public void setItemStateListener(ItemStateListener l) {
	}
}
