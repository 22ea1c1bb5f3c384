/*
 * On finger release, finds the URLSpan at the touched character and opens its URL, first as a
 * command, otherwise as a document built asynchronously in full size.
 */
package fendelor.gui.doc;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import fendelor.util.Log;

/**
 * Opens the links of a document page: commands (overview, http, tel) through
 * Document.fireCommand, anything else as a document relative to the page's directory.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

	private static MyLinkMovementMethod sInstance;

	private String mPath;

	/**
	 * One shared instance, so the path set last applies to every TextView using it.
	 */
	public static MovementMethod getInstance() {
		if (sInstance == null)
			sInstance = new MyLinkMovementMethod();
		return sInstance;
	}

	public void setPath(String path) {
		mPath = path;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Removes the padding and adds the scroll offset, so links in a scrolled view are
			// still found.
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
			URLSpan[] links = buffer.getSpans(off, off, URLSpan.class);
			// Only a release over a link is handled here; presses, moves and releases elsewhere go
			// to LinkMovementMethod.
			if (links.length > 0) {
				open(links[0].getURL());
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	private void open(String url) {
		if (Document.fireCommand(url))
			return;
		String fn = url;
		// file: and res: URLs stay absolute; for example "help.html" with path "doc" becomes
		// "doc/help.html".
		if (!url.startsWith("file:") && !url.startsWith("res:") && mPath != null)
			fn = mPath + "/" + url;
		try {
			Document.buildAndShowDocumentAsync(fn, DocumentBase.SIZE_MODE_FULL_SIZE, null, null);
		} catch (Exception e) {
			Log.logErrorNoUi("Link " + url, e);
		}
	}
}
