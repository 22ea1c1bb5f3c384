/*
 * Shows an editable text under a label that is hidden when empty. maxSize becomes an input filter,
 * and the constraints are used as the EditText's input type. A text watcher reports each change to
 * the ItemStateListener, except while setString is running. Gaining focus tells the owning Form
 * through onFocus.
 */
package javax.microedition.lcdui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * A label above an EditText. The constraints are Android InputType values (1 plain text, 0 read
 * only). Every edit by the user is reported to the ItemStateListener.
 */
public class TextField extends LinearLayout implements Item {
	public static final int ANY = 0;
	public static final int EMAILADDR = 1;
	public static final int PHONENUMBER = 3;

	/**
	 * The form this field was appended to; set by Form.append.
	 */
	public Form mForm;

	private String mLabel;
	private TextView mLabelView;
	private EditText mEdit;
	private int mMaxSize;
	private int mConstraints;
	/**
	 * This is true only while setString is running, so the watcher can skip changes made in code.
	 */
	private boolean mSetting;
	private Vector<Command> mCommands = new Vector<Command>();
	private ItemCommandListener mCommandListener;
	private ItemStateListener mItemStateListener;

	public TextField(String label, String text, int maxSize, int constraints) {
		super(MIDlet.getContext());
		setOrientation(VERTICAL);
		mLabelView = new TextView(getContext());
		mLabelView.setTextColor(0xF0053868);
		addView(mLabelView);
		mEdit = new EditText(getContext());
		addView(mEdit);
		// setLabel needs mLabelView, so it can only run after the view has been created.
		setLabel(label);
		mMaxSize = maxSize;
		// The length filter applies to typed text and to setText alike, so a longer setString text
		// is cut to maxSize characters.
		mEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		setConstraints(constraints);
		setString(text);
		// The watcher is attached after the first setString, so the initial text is never
		// reported.
		mEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Only edits by the user are reported, not setString.
				if (!mSetting && mItemStateListener != null) {
					mItemStateListener.itemStateChanged(TextField.this);
				}
			}
		});
		mEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// The form shows the commands of the field that has the focus.
				if (hasFocus && mForm != null) {
					mForm.onFocus(TextField.this);
				}
			}
		});
	}

	public String getString() {
		return mEdit.getText().toString();
	}

	public void setString(String text) {
		// afterTextChanged runs inside setText, so the flag must be set before the call and
		// cleared after it.
		mSetting = true;
		mEdit.setText(text);
		mSetting = false;
	}

	public int getConstraints() {
		return mConstraints;
	}

	public void setConstraints(int constraints) {
		mConstraints = constraints;
		mEdit.setInputType(constraints);
	}

	public int getMaxSize() {
		return mMaxSize;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
		mLabelView.setText(label);
		mLabelView.setVisibility(label != null && label.length() > 0 ? VISIBLE : GONE);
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
		mItemStateListener = l;
	}
}
