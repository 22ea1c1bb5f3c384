/*
 * Menu entry that pairs an icon with a text label, sizes itself from a configurable minimum
 * height, and paints a highlighted or plain background. A caller first runs initSize to fix width,
 * height and the vertical offsets of image and text, possibly shortening the text with "...". draw
 * then hands the bounds to a BufferedDrawer whose draw override forwards to drawInternal. The
 * minimum height is read once from a midlet property and cached in a static shared by all items
 * until initStatic resets it. Layout widths are measured with the bold font so that selected text
 * still fits.
 */
package fendelor.gui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.Application;
import fendelor.util.Icons;
import fendelor.util.PropertyManagerMe;
import fendelor.util.PropertyTypeInfo;

public class WmImageItem extends WmRenderObject {
	public static final int AUTO_CONST_1 = 263450638;
    private static final int BACKGROUND_COLOR = -520093697;

    private static final int IMAGE_TEXT_DISTANCE = 2;

    public static final String PROPERTY_MIN_ITEM_HEIGHT = "min item height";
    
    /**
     * Shared by every item; the first initSize creates it with that item's size, and drawBg then
     * draws it with each item's own width and height.
     */
    private static TransparentRectangle mBackground;
    private static int TEXT_COLOR = GuiMaster.MENU_COLOR;
    /**
     * -100 marks the value as not yet loaded; getMinItemHeight replaces it, using 0 when loading
     * fails.
     */
    private static int mMinItemHeight = -100;
    public String mInitText;
    public Image mImage;
    public String mText;
    /**
     * Shortened label set by initSize when the text is too wide; drawInternal prefers it over
     * mText, and setText clears it.
     */
    public String mTextToDraw;
    private int mTextWidth;
    int mTextInitWidth = -1;
    private int mTxtOffsetY = -1;
    private int mImgOffsetY = 0;
    public Object mContext;
    BufferedDrawer bufferedDrawer;

    public WmImageItem(Image image, String text, Object context) {
    	// The anonymous drawer's draw callback forwards to drawInternal with the selection state
    	// and position it receives.
    	bufferedDrawer = new BufferedDrawer(true) {
    		@Override
    		protected void draw(int x, int y, boolean selected, javax.microedition.lcdui.Graphics g) throws Exception {
    			WmImageItem.this.drawInternal(selected, x, y, g);
    		}
    	};
        mContext = context;
        mImage = image;
        mText = text;
        mFont = GuiMaster.FONT_LARGE;
        // A null image is replaced by the dot icon, so the constructor and setImage leave mImage
        // non-null and initSize can read its height.
        if (mImage == null) {
            mImage = Icons.getIcon("dot.png");
        }
    }

    public static void initStatic() {
        // Resetting to the sentinel makes the next getMinItemHeight call read and register the
        // property again.
        mMinItemHeight = -100;
    }

    public static int getMinItemHeight() {
        if (mMinItemHeight == -100) {
            try {
                // The raw midlet property is registered as a GUI integer setting that cannot be
                // deleted and needs a restart, then read back as an int; any exception while doing
                // so leaves the height at 0.
                String min_item_height = Application.getInstance()
                        .getMidletProperty("MinItemHeight");
                PropertyManagerMe
                        .getInstance()
                        .setPropertyTypeInfo(
                                PROPERTY_MIN_ITEM_HEIGHT,
                                min_item_height,
                                new PropertyTypeInfo(
                                        PropertyTypeInfo.GRP_GUI,
                                        PropertyTypeInfo.TYPE_INTEGER,
                                        PropertyTypeInfo.FLAG_NO_DELETE | PropertyTypeInfo.FLAG_REQUIRES_RESTART,
                                        "Menu-Element Mindesth\u00f6he",
                                        "Bestimmt die Mindesh\u00f6he der einzelnen Men\u00fcelemente. Die Elemente sind immer mindestens so gro\u00df, "
                                                + "wie der enthaltene Text, zum leichteren Dr\u00fccken der Element kann es sinnvoll sein die H\u00f6he "
                                                + "der Elemente zu erh\u00f6hen."));
                mMinItemHeight = PropertyManagerMe.getInstance().getPropertyInt(
                        PROPERTY_MIN_ITEM_HEIGHT);
            } catch (Exception ex) {
                mMinItemHeight = 0;
            }
        }
        return mMinItemHeight;
    }


    public static int getMinItemDistanceY() {
        // Items get one pixel of vertical spacing once the minimum height is 10 or more, e.g. 12
        // gives 1 and 8 gives 0.
        return getMinItemHeight() >= 10 ? 1 : 0;
    }

    public static Image imageOnlyIfLargeIcons(String icon_name) {
        // Below a minimum height of 10 no icon is loaded; the constructor or setImage then turns
        // that null into the dot icon.
        return getMinItemHeight() < 10 ? null : Icons.getIcon(icon_name);
    }

    public void initSize(int txtWidth, int txtHeight, int imgWidth,
            int imgHeight, boolean checkOversized) {
        // Height becomes the largest of image height, configured minimum and, when there is text,
        // text height; width starts as image width plus the 2-pixel gap.
        int min_height = getMinItemHeight();
        mHeight = imgHeight;

        mWidth = WmImageItem.IMAGE_TEXT_DISTANCE + imgWidth;

        if (mHeight < min_height) {
            mHeight = min_height;
        }
        if (mText != null) {
            if (txtHeight > mHeight) {
                mTxtOffsetY = 0;
                mHeight = txtHeight;
            } else {
                mHeight = mHeight;
                // Text is centered vertically: a 30-pixel row with 16-pixel text gives an offset
                // of 7.
                mTxtOffsetY = (mHeight - txtHeight) / 2;
            }
            if (checkOversized) {
                int font_txt_width;
                font_txt_width = getFont(true).stringWidth(mText);
                if (txtWidth < font_txt_width) {
                    // shorten the text until it fits together with "..."
                    String new_txt = "";
                    final int pts_width = getFont(true).stringWidth("...");
                    int len = mText.length();
                    // Starting at length minus 3 drops at least three characters. With 50 pixels
                    // of room and "..." 9 pixels wide, the longest prefix no wider than 41 is
                    // kept. If no prefix of one or more characters fits, no label is drawn.
                    for (int i = len - 3; i > 0; i--) {
                        String cur_str = mText.substring(0, i);
                        int cur_width = getFont(true).stringWidth(cur_str);
                        if (cur_width + pts_width <= txtWidth) {
                            new_txt = cur_str + "...";
                            break;
                        }
                    }
                    mTextToDraw = new_txt;
                }
            }
            // The reserved width is the given txtWidth, not the measured string, so items sized
            // with the same value line up.
            mTextWidth = txtWidth;
            mWidth += mTextWidth;
        } else {
            mHeight = mHeight;
        }
        // Centers with the actual image height, not imgHeight, inside the final row height.
        mImgOffsetY = (mHeight - mImage.getHeight()) / 2;
        if (mBackground == null) {
            mBackground = new TransparentRectangle(0, 0, mWidth, mHeight,
                    true);
        }
    }

    public void setContext(Object ctx) {
        // Only a context that is an Object array is changed, by replacing its element 1; any other
        // context leaves the call without effect.
        if (mContext != null && mContext instanceof Object[]) {
            ((Object[]) mContext)[1] = ctx;
        }
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        if (text != null) {
            mText = text;
            // Width changes only when no initial text is set or the new text is longer than it.
            // The text is then measured in bold plus 5 pixels, replacing the old text width in
            // mWidth. A null text keeps the old label but still clears the shortened copy.
            if (mInitText == null || mInitText.length() < text.length()) {
                mWidth -= mTextWidth;
                mTextWidth = getFont(true).stringWidth(mText)
                        + 5;
                mWidth += mTextWidth;
                mTextInitWidth = -1;
            }
        }
        mTextToDraw = null;
    }

    public void setImage(Image img) {
        mImage = img;
        if (mImage == null) {
            mImage = Icons.getIcon("dot.png");
        }
    }

    protected void drawBg(boolean selected, int x, int y, Graphics g) {
        if (selected) {
            // The corner arc grows with the row: a 40-pixel row gives o = 4 and arcs of 11.
            int o = mHeight / 10;
            g.setColor(-524297990);
            g.fillRoundRect(x, y, mWidth - 1, mHeight - 1, 7 + o, 7 + o);
            g.setColor(12507129);
            g.drawRoundRect(x, y, mWidth - 1, mHeight - 1, 7 + o, 7 + o);
        } else {
            mBackground.draw(g, x, y, mWidth, mHeight);
        }
    }

    private Font getFont(boolean selected) {
        // Selected items use the bold item font that matches the small, medium or large base font;
        // any other font is returned unchanged.
        if (selected) {
            if (mFont == GuiMaster.FONT_SMALL) {
                return GuiMaster.FONT_ITEM_SMALL_BOLD;
            }
            if (mFont == GuiMaster.FONT_MEDIUM) {
                return GuiMaster.FONT_ITEM_MEDIUM_BOLD;
            }
            if (mFont == GuiMaster.FONT_LARGE) {
                return GuiMaster.FONT_ITEM_LARGE_BOLD;
            }
        }
        return mFont;
    }

    private void setFont(boolean selected, Graphics g) {
        Style s = getStyle();
        // When the style supplies a different font, the item adopts it and recomputes the text
        // width from mInitText, then the text offset or row height from the new font height.
        if (s != null
                && s.getFont() != mFont) {
            mFont = s.getFont();
            mWidth -= mTextWidth;
            mTextWidth = getFont(true).stringWidth(mInitText)
                    + 5;
            mWidth += mTextWidth;
            int txtHeight = mFont.getHeight();
            if (txtHeight > mHeight) {
                mTxtOffsetY = 0;
                mHeight = txtHeight;
            } else {
                mTxtOffsetY = (mHeight - txtHeight) / 2;
            }
        }
        g.setFont(getFont(selected));
    }

    public void draw(int x, int y, Graphics g) throws Exception {
    	mLastDrawX = x; mLastDrawY = y;
        // Selection follows whether this is the action component, but a parent menu list flagged
        // with mNoSelectedItem forces the unselected look.
        boolean selected = isActionComponent();
        if (mParent instanceof WmMenuList) {
            WmMenuList parentMenuList = ((WmMenuList) mParent);
            if (parentMenuList.mNoSelectedItem) {
                selected = false;
            }
        }

    	bufferedDrawer.drawChecked(mText, selected, g, mX + x, mY + y, mWidth,
    			mHeight);
    }
    private void drawInternal(boolean selected, int x, int y, Graphics g) throws Exception {
        try {
            g.setFont(getFont(selected));
            drawBg(selected, x, y, g);
            g.setColor(TEXT_COLOR);
            int i = x + 4;
            int max_image_width=0;
            // The parent list's widest image sets the icon column, so the text of all rows starts
            // at the same x; without a parent value, the item's own image width is used.
            if (mParent instanceof WmMenuList) {
                max_image_width = ((WmMenuList) mParent).mMaxImageSizeX;
            } 
            if (mImage != null) {
                int dx = 0;
            	if (max_image_width == 0) {
                    max_image_width = mImage.getWidth();
                }
            	else {
            		// Narrower icons are centered in that column: a maximum of 32 and an image 24
            		// wide give dx 4.
            		dx += (max_image_width - mImage.getWidth()) / 2;
            	}
                g.drawImage(mImage, i+dx, mImgOffsetY + y, Graphics.TOP | Graphics.LEFT);
            }
            g.drawString(mTextToDraw != null ? mTextToDraw : mText, i + max_image_width + IMAGE_TEXT_DISTANCE, mTxtOffsetY + y,
                    Graphics.TOP | Graphics.LEFT);

        } catch (Exception ex) {
            // Drawing errors are printed and not rethrown, so the caller's painting continues.
            ex.printStackTrace();
        }
    }

    public int keyAction(int key) {
        return 0;
    }

    public String toString() {
        return mText;
    }

    public boolean equals(Object o) {
        if (!(o instanceof WmImageItem)) {
            return false;
        }
        WmImageItem e = (WmImageItem) o;
        // Equality depends only on the label text; two null texts compare equal.
        return mText == null ? e.mText == null : mText.equals(e.mText);
    }

}
