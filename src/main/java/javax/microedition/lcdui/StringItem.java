package javax.microedition.lcdui;

import android.util.TypedValue;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * A TextView that shows the label in front of the text. setText sets the text part only.
 */
public class StringItem extends TextView implements Item {
	private String mLabel;
	private CharSequence mText = "";
	private Vector<Command> mCommands = new Vector<Command>();
	private ItemCommandListener mCommandListener;

	public StringItem(String label, String text) {
		super(MIDlet.getContext());
		setTextColor(0xF0053868);
		mLabel = label;
		setText(text);
	}

	/**
	 * TextView.setText(CharSequence) ends here, so every text change keeps the label in front.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		mText = text != null ? text : "";
		super.setText(mLabel != null ? mLabel + mText : mText, type);
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
		setText(mText);
	}

	public void setFont(Font font) {
		setTypeface(font.mPaint.getTypeface());
		setTextSize(TypedValue.COMPLEX_UNIT_PX, font.mPaint.getTextSize());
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
