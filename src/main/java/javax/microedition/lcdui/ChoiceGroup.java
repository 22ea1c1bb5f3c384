/*
 * Builds a labelled choice widget whose elements live either in a Spinner's ArrayAdapter for POPUP
 * or as one CompoundButton per element inside mButtons, and every index-based method branches on
 * mType to use the matching store. Selection lives in the buttons' checked flags, or for POPUP in
 * mPopupIndex, which follows the spinner position and is -1 when nothing is selected. Taps on
 * buttons and spinner choices both go through notifyStateChanged, and focus changes tell the
 * owning form which item to show commands for.
 */
package javax.microedition.lcdui;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * A label above the choices: radio buttons for EXCLUSIVE, check boxes for MULTIPLE and a Spinner
 * for POPUP. Every selection by the user is reported to the ItemStateListener; selections set by
 * the application are not.
 */
public class ChoiceGroup extends LinearLayout implements Item, Choice {
	/**
	 * The form this group was appended to; set by Form.append.
	 */
	public Form mForm;

	private int mType;
	private int mLayout;
	private String mLabel;
	private TextView mLabelView;
	/**
	 * EXCLUSIVE and MULTIPLE: one button per element.
	 */
	private LinearLayout mButtons;
	private Spinner mSpinner;
	private ArrayAdapter<String> mAdapter;
	/**
	 * -1 means no element is selected; it is kept equal to the spinner position so onItemSelected
	 * can tell a user's choice from the program's own.
	 */
	private int mPopupIndex = -1;
	private Vector<Command> mCommands = new Vector<Command>();
	private ItemCommandListener mCommandListener;
	private ItemStateListener mItemStateListener;

	/**
	 * Attached to each button; setChecked from setSelectedIndex does not fire a click, so only
	 * taps reach the state listener.
	 */
	private View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View v) {
			notifyStateChanged();
		}
	};

	private View.OnFocusChangeListener mFocus = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// The form shows the commands of the item that has the focus.
			if (hasFocus && mForm != null) {
				mForm.onFocus(ChoiceGroup.this);
			}
		}
	};

	public ChoiceGroup(String label, int choiceType) {
		super(MIDlet.getContext());
		setOrientation(VERTICAL);
		mType = choiceType;
		mLabelView = new TextView(getContext());
		mLabelView.setTextColor(0xF0053868);
		addView(mLabelView);
		setLabel(label);
		if (choiceType == POPUP) {
			mAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item);
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner = new Spinner(getContext());
			mSpinner.setAdapter(mAdapter);
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// setSelectedIndex stores the index before calling setSelection, so the
					// callback that follows finds position equal to mPopupIndex and stays silent;
					// only a different position picked in the spinner notifies.
					if (position != mPopupIndex) {
						mPopupIndex = position;
						notifyStateChanged();
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			mSpinner.setOnFocusChangeListener(mFocus);
			addView(mSpinner);
		} else {
			// RadioGroup keeps only one of its radio buttons checked.
			mButtons = choiceType == EXCLUSIVE ? new RadioGroup(getContext()) : new LinearLayout(getContext());
			mButtons.setOrientation(VERTICAL);
			addView(mButtons);
		}
	}

	/**
	 * imageElements may be null; otherwise it needs at least as many entries as stringElements.
	 */
	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
		this(label, choiceType);
		for (int i = 0; i < stringElements.length; i++) {
			append(stringElements[i], imageElements != null ? imageElements[i] : null);
		}
	}

	public int append(String stringPart, Image imagePart) {
		if (mType == POPUP) {
			mAdapter.add(stringPart);
		} else {
			// Every type other than EXCLUSIVE, IMPLICIT included, gets a CheckBox.
			CompoundButton b = mType == EXCLUSIVE ? new RadioButton(getContext()) : new CheckBox(getContext());
			b.setTextColor(0xF0053868);
			b.setOnClickListener(mClick);
			b.setOnFocusChangeListener(mFocus);
			// The button is added before set is called, because set finds it by its index, size()
			// - 1.
			mButtons.addView(b);
			set(size() - 1, stringPart, imagePart);
		}
		// A single choice starts with its first element selected.
		if (size() == 1 && mType != MULTIPLE) {
			// For POPUP this sets mPopupIndex to 0, for EXCLUSIVE it checks the first radio
			// button; neither path calls the state listener.
			setSelectedIndex(0, true);
		}
		return size() - 1;
	}

	public void deleteAll() {
		if (mType == POPUP) {
			mAdapter.clear();
			// Resetting the index keeps getSelectedIndex from reporting a position in the emptied
			// adapter.
			mPopupIndex = -1;
		} else {
			mButtons.removeAllViews();
		}
	}

	public void set(int elementNum, String stringPart, Image imagePart) {
		if (mType == POPUP) {
			// The adapter is rebuilt from a copy with one entry replaced, notifications off while
			// clearing and re-adding, so the spinner gets one notifyDataSetChanged at the end.
			// Example: A, B, C with elementNum 1 and text X become A, X, C.
			String[] items = new String[mAdapter.getCount()];
			for (int i = 0; i < items.length; i++) {
				items[i] = mAdapter.getItem(i);
			}
			items[elementNum] = stringPart;
			mAdapter.setNotifyOnChange(false);
			mAdapter.clear();
			for (String s : items) {
				mAdapter.add(s);
			}
			mAdapter.notifyDataSetChanged();
		} else {
			CompoundButton b = (CompoundButton) mButtons.getChildAt(elementNum);
			b.setText(stringPart);
			// A null image removes the left drawable; otherwise the Image's bitmap is shown left
			// of the text.
			b.setCompoundDrawablesWithIntrinsicBounds(imagePart != null
					? new BitmapDrawable(getResources(), imagePart.mBitmap) : null, null, null, null);
		}
	}

	public String getString(int elementNum) {
		return mType == POPUP ? mAdapter.getItem(elementNum)
				: ((CompoundButton) mButtons.getChildAt(elementNum)).getText().toString();
	}

	public int getSelectedIndex() {
		if (mType == POPUP) {
			return mPopupIndex;
		}
		// Returns the first checked button, so for MULTIPLE it is the lowest selected index; -1
		// when none is checked or there are no elements.
		for (int i = 0; i < size(); i++) {
			if (isSelected(i)) {
				return i;
			}
		}
		return -1;
	}

	public void setSelectedIndex(int elementNum, boolean selected) {
		if (mType == POPUP) {
			// Deselecting a popup element has no effect; mPopupIndex and the spinner stay as they
			// are.
			if (selected) {
				mPopupIndex = elementNum;
				mSpinner.setSelection(elementNum);
			}
		} else {
			((CompoundButton) mButtons.getChildAt(elementNum)).setChecked(selected);
		}
	}

	public boolean isSelected(int elementNum) {
		return mType == POPUP ? elementNum == mPopupIndex
				: ((CompoundButton) mButtons.getChildAt(elementNum)).isChecked();
	}

	/**
	 * The array must hold at least size() entries; entries past size() are left untouched.
	 * Example: three check boxes with the first and third checked give true, false, true and
	 * return 2.
	 */
	public int getSelectedFlags(boolean[] selectedArray_return) {
		int count = 0;
		for (int i = 0; i < size(); i++) {
			selectedArray_return[i] = isSelected(i);
			if (selectedArray_return[i]) {
				count++;
			}
		}
		return count;
	}

	public int size() {
		return mType == POPUP ? mAdapter.getCount() : mButtons.getChildCount();
	}

	private void notifyStateChanged() {
		if (mItemStateListener != null) {
			mItemStateListener.itemStateChanged(this);
		}
	}

	public String getLabel() {
		return mLabel;
	}

	public void setLabel(String label) {
		mLabel = label;
		mLabelView.setText(label);
		// A null or empty label hides the label view so that it takes no space.
		mLabelView.setVisibility(label != null && label.length() > 0 ? VISIBLE : GONE);
	}

	public int getLayout() {
		return mLayout;
	}

	public void setLayout(int layout) {
		mLayout = layout;
	}

	public void addCommand(Command cmd) {
		// Adding a command that is already present is ignored.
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
