/*
 * Builds MIDP form items whose labels sit on their own line. createChoiceGroupWithLineBreak picks
 * a padded variant when phone flag 8 is set, and that variant marks the group with
 * LAYOUT_NEWLINE_BEFORE. append later recognises exactly that layout and moves the label into a
 * StringItem placed above the group. Text fields get their line break from a trailing newline in
 * the label.
 */
package fendelor.gui;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import fendelor.apps.common.PhoneInfo;

public class ItemFactory {
    public static final int AUTO_CONST_11 = -124947920;

    private static ChoiceGroup createChoiceGroupWithLineBreakSamsungTouch(String label, int choiceType, String[] stringElements, Image[] imageElements) {
        // Each element becomes exactly 20 characters, padded with spaces or cut. Example: "Yes"
        // gets 17 spaces, and a 25-character label keeps only its first 20.
        String[] stringElementsNew = new String[stringElements.length];
        for (int i=0;i < stringElementsNew.length;++i) {
            stringElementsNew[i] = stringElements[i] + "                     ";
            stringElementsNew[i] = stringElementsNew[i].substring(0,20);
        }
        // The label gets a "+" prefix, which append carries into the separate StringItem.
        ChoiceGroup cg = new ChoiceGroup("+" + label, choiceType, stringElementsNew, imageElements);
        cg.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
        return cg;
    }

    public static ChoiceGroup createChoiceGroupWithLineBreak(String label, int choiceType, String[] stringElements, Image[] imageElements) {
        if (PhoneInfo.getPhone().IsFlagSet(8))
            return createChoiceGroupWithLineBreakSamsungTouch(label, choiceType, stringElements, imageElements);
        return new ChoiceGroup(label, choiceType, stringElements, imageElements);
    }

    public static void append(Form form_, Item item_) {
        String label = item_.getLabel();
        if (label != null) {
            Item item = item_;
            if (item instanceof ChoiceGroup) {
                ChoiceGroup cg = (ChoiceGroup) item;
                // Only an exact LAYOUT_NEWLINE_BEFORE triggers the split; groups with extra layout
                // bits or a null label are appended as they are.
                if (cg.getLayout() == Item.LAYOUT_NEWLINE_BEFORE) {
                    // the label goes into a separate item above the choice group
                    StringItem str;
                    str = new StringItem(label, "");
                    form_.append(str);
                    item_.setLayout(ChoiceGroup.LAYOUT_DEFAULT);
                    item_.setLabel("");
                }
            }
        }
        form_.append(item_);
    }

    public static TextField createTextFieldWithLineBreak(String label, String text, int maxSize, int constraints) {
        // The null check keeps a null label null; concatenation would otherwise turn it into the
        // text "null" plus a newline.
        if (label != null) label += "\n";
        return new TextField(label, text, maxSize, constraints);
    }
}
