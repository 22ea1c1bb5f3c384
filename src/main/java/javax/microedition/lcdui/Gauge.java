/*
 * Shows a text label stacked above a horizontal progress bar and keeps the command list an Item
 * needs. The constructor builds the label view, then inflates the bar layout into this same
 * layout, so the label sits on top. setValue and setMaxValue pass straight through to the
 * ProgressBar.
 */
package javax.microedition.lcdui;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import fendelor.apps.navBrowser.R;

/**
 * A label above a horizontal progress bar (layout progressbar_1).
 */
public class Gauge extends LinearLayout implements Item {
	private String mLabel;
	private TextView mLabelView;
	private ProgressBar mBar;
	private Vector<Command> mCommands = new Vector<Command>();
	private ItemCommandListener mCommandListener;

	/**
	 * The order matters: mLabelView must exist before setLabel runs, and it is added before the
	 * inflate, so it stays above the bar.
	 */
	public Gauge(String label, boolean interactive, int maxValue, int initialValue) {
		super(MIDlet.getContext());
		setOrientation(VERTICAL);
		mLabelView = new TextView(getContext());
		mLabelView.setTextColor(0xF0053868);
		addView(mLabelView);
		setLabel(label);
		// Inflating with this as the root attaches the bar to this layout, so findViewById below
		// can find it.
		LayoutInflater.from(getContext()).inflate(R.layout.progressbar_1, this);
		mBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		mBar.setMax(maxValue);
		mBar.setProgress(initialValue);
	}

	public void setValue(int value) {
		mBar.setProgress(value);
	}

	public void setMaxValue(int maxValue) {
		mBar.setMax(maxValue);
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
		mLabelView.setText(label);
		// A null or empty label is hidden with GONE, so it takes no space.
		mLabelView.setVisibility(label != null && label.length() > 0 ? VISIBLE : GONE);
	}

	public void addCommand(Command cmd) {
		// Adding a command twice keeps a single entry, compared with equals.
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
