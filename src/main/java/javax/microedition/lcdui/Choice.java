/*
 * Declares the element and selection operations that a choice implementation provides, each
 * element addressed by an index from 0 to size() - 1, together with the choice type constants.
 */
package javax.microedition.lcdui;

/**
 * The choice members List and ChoiceGroup share.
 */
public interface Choice {
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;
	public static final int IMPLICIT = 3;
	public static final int POPUP = 4;
	public static final int TEXT_WRAP_ON = 1;

	public int append(String stringPart, Image imagePart);

	public void deleteAll();

	public void set(int elementNum, String stringPart, Image imagePart);

	public String getString(int elementNum);

	public int getSelectedIndex();

	public void setSelectedIndex(int elementNum, boolean selected);

	public boolean isSelected(int elementNum);

	public int getSelectedFlags(boolean[] selectedArray_return);

	public int size();
}
