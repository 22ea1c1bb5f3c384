/*
 * Wraps one anti-aliased Paint per font and answers J2ME metric queries from its font metrics and
 * text measurement.
 */
package javax.microedition.lcdui;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * J2ME font over an Android Paint. The text size comes from the system display metrics, so fonts
 * can be made before any View exists.
 */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static Font mDefaultFont;

	Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Font(int face, int style, int size) {
		// Only FACE_MONOSPACE changes the typeface; system and proportional both use the default.
		Typeface base = face == FACE_MONOSPACE ? Typeface.MONOSPACE : Typeface.DEFAULT;
		// Masking leaves 0 to 3, matching Typeface's NORMAL, BOLD, ITALIC and BOLD_ITALIC;
		// underlining is applied separately.
		mPaint.setTypeface(Typeface.create(base, style & (STYLE_BOLD | STYLE_ITALIC)));
		mPaint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		// sizes in sp: small 13, medium 16, large 20
		float sp = size == SIZE_SMALL ? 13 : size == SIZE_LARGE ? 20 : 16;
		// Any size other than SMALL or LARGE is medium; with a scaled density of 2, medium gives
		// 32 pixels.
		mPaint.setTextSize(sp * Resources.getSystem().getDisplayMetrics().scaledDensity);
	}

	public static Font getFont(int face, int style, int size) {
		// Each call makes a new Font; only the default font is cached.
		return new Font(face, style, size);
	}

	public static Font getDefaultFont() {
		if (mDefaultFont == null) {
			mDefaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
		}
		return mDefaultFont;
	}

	public int getHeight() {
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		// ascent is negative, so ascent -15 and descent 4 give a height of 19 and a baseline
		// position of 15.
		return fm.descent - fm.ascent;
	}

	public int getBaselinePosition() {
		return -mPaint.getFontMetricsInt().ascent;
	}

	public int stringWidth(String str) {
		// Rounded up, so 37.2 pixels reports 38.
		return (int) Math.ceil(mPaint.measureText(str));
	}

	public int charWidth(char ch) {
		return (int) Math.ceil(mPaint.measureText(String.valueOf(ch)));
	}
}
