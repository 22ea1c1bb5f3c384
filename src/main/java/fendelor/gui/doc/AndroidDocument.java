/*
 * Loads an HTML-like text from a file, a bundled resource or the tour directory, and turns it into
 * styled Android text with embedded images. It shows the result in a dialog that also acts as a
 * Displayable. Documents are cached by the name they were requested with. The cache is cleared by
 * back navigation to a screen that is not a document page, by the search button and by the menu or
 * search keys. Back returns to the screen that was current when the document was first shown.
 */
package fendelor.gui.doc;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

import fendelor.apps.common.Application;
import fendelor.gui.GuiMaster;
import fendelor.io.BufferedReader;
import fendelor.io.FileDB;
import fendelor.track.Track;
import fendelor.track.TrackGraph;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.UITask;

public class AndroidDocument {
	private String mTitle;
	private String mType;
	private Image mIcon;
	private Displayable mPrevDisplayable;
	/**
	 * Keyed by the name exactly as passed, before the constructor rewrites it. A hit skips all
	 * loading.
	 */
	private static HashMap<String, AndroidDocument> mCache = new HashMap<String, AndroidDocument> ();

	private String mDocRoot;
	private String mPath;
	private Spanned mHtml;
	
	/**
	 * init fetches or loads the document and overwrites its icon, type and title. show displays it
	 * only if init left no error in mErr; otherwise it logs that error.
	 */
	public static void buildAndShowDocumentAsync(final String fn, final int size_mode, final Image icon, final String type, final String title ) {
		Executor.exec(new UITask() {
			AndroidDocument doc = null;
			public void init() throws Exception {
				doc = getInstance(fn);
				doc.mIcon = icon;
				doc.mType = type;
				doc.mTitle = title;
			}
			
			public void show() {
				if (mErr == null) {
					doc.show();
				} else {
					Log.logError("ERR:", mErr);
				}
			}
		});
	}
	
	/**
	 * A new Page is built on every call, but mPrevDisplayable is captured only once per document.
	 * A cached document shown again therefore still goes back to its first caller.
	 */
	public void show() {
		Page p = new Page(this);
		if (mPrevDisplayable == null) mPrevDisplayable = GuiMaster.getDefaultDisplay().getCurrent();
		GuiMaster.getDefaultDisplay().setCurrent(p);
	}
	
	public static AndroidDocument getInstance(String fn) throws Exception {
		AndroidDocument doc = mCache.get(fn);
		if (doc == null) {
			doc = new AndroidDocument(fn);
			mCache.put(fn, doc);
		}
		return doc;
	}
	
	/**
	 * The document root is the directory used to resolve images and links. Names starting with
	 * file: or res: keep their full path. Any other name is cut to the text after its last ./ and
	 * placed under the tour directory.
	 */
	private AndroidDocument(String fn) throws Exception {
		StringBuffer doc = new StringBuffer();
		int i;
		
		if (fn.startsWith("file:")) {
			i = fn.lastIndexOf('/');
			mDocRoot = fn.substring(0, i);
			mPath = fn;
		} else if (fn.startsWith("res:")) {
			if (fn.startsWith("res://")) fn = "res:" + fn.substring(5);
			i = fn.lastIndexOf('/');
			mDocRoot = fn.substring(0, i);
			mPath = fn;
		} else {
			int p = -1, pos;
			// Finds the last ./ in the name. For ../a/./b.htm the matches are at 1 and 5, so p is
			// 5 and the name becomes b.htm.
			for (pos = fn.indexOf("./"); pos != -1; pos = fn.indexOf("./", pos+2)) {
				p = pos;
			}
			if (p != -1) {
				fn = fn.substring(p + 2);
			}
			mDocRoot = Application.getInstance().getDirectory("touren");
			mPath = mDocRoot + fn;
			fn = mPath;
		}

		i = fn.lastIndexOf('/');
		
		int p, mode;
		// A name containing .pk selects mode 2 instead of 0 for FileDB. The same mode is kept in
		// fdb for image loads.
		p = fn.indexOf(".pk");
		
		if (p != -1) {
			mode = 2;
		} else {
			mode = 0;
		}
		
		
		// The text is read only when the last slash lies after the .pk position. Without .pk, p is
		// -1, so any name containing a slash is read. If .pk comes after the last slash, the
		// document text stays empty.
		if (i > p) {
			InputStream is = null;
	
			try {
				if (fn.startsWith("res:")) {
					is = getClass().getResourceAsStream(fn.substring(4));
				} else {
					is = FileDB.getFile(fn, null, mode | 8);
				}
				BufferedReader in = new BufferedReader(is);
				String line;
				int br_count = 0;
				while( (line = in.readLine()) != null) {
					if (line.startsWith("<br>")) br_count++; else br_count = 0;
					if (!(line.startsWith("/*") || br_count >= 4)) doc.append(line).append('\n');
				}
			} catch (Exception e) {
				// The exception propagates after the finally block closes the stream, so
				// getInstance caches nothing for this name.
				throw e;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		
		final int fdb = mode;
		
		// A source #name without a dot is a generated image, and only names starting with profil
		// are handled. A #name with a dot is an app icon. Any other source is read from the
		// document root. The method returns null whenever no bitmap results.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				// Get the source of the Drawable from the attribute and return it.
				InputStream is = null;
		        Drawable dr = null;
				try {
					Bitmap b = null;
					try {
						if (source.charAt(0) == '#') {
							String i = source.substring(1);
							if (i.indexOf('.') == -1) {
								if (i.startsWith("profil")) {
									try {
										Track track = Application.getInstance().getTrack().getOpenedTrackApp();
										// The profile graph needs an open track with points,
										// altitude data and an altitude range; otherwise b stays
										// null. Its size comes from the current screen width: a
										// width of 320 gives 280 and 106.
										if (track != null && track.getTrackPointCount() > 0 && track.containsAltitudeInfo() && track.hasAltRange()) {
											Displayable d = GuiMaster.getDefaultDisplay().getCurrent();
											int width = d.getWidth();
											TrackGraph g = new TrackGraph(track, 0, 0, width - width/8, width/3, width, "Höhenverlauf");
											g.mTxtColor = 0xf0053868;
											g.mGraphColor = 0x00ff;
											Image img = g.getImage();
											b = img.mBitmap;
										}
									} catch (Exception e) {
										// ignore
									}
								}
							} else {
								Image img = Icons.getIcon(i);
								if (img != null) b = img.mBitmap;
							}
						} else {
							is = FileDB.getFile(mDocRoot + "/" + source, null, fdb | 8);
							if (is != null) b = BitmapFactory.decodeStream(is);
						}
						if ( b == null) return dr;
						dr = new BitmapDrawable(b);
						dr.setBounds(0, 0, b.getWidth(), b.getHeight());
					} catch (Exception e) {
					   e.printStackTrace();
					}
			        return dr;
				} finally {
			   	 	if (is != null) {
						try {
							is.close();
						} catch (Exception e) {}
					}
		        }
			}
		};
		mHtml = Html.fromHtml(prepare(doc), imgGetter, null);
	}

	/**
	 * Removes every |, puts a line break before each <sep, and then changes the first image.
	 * Waypoint documents have their wp.jpg image moved to just after the first </b> that is
	 * followed by <br> (the pattern is a regular expression allowing whitespace in between). Other
	 * documents get a line break before the first #p image.
	 */
	private String prepare(StringBuffer sb) {
		String str = sb.toString();
		str = str.replace("|", "");
		str = str.replace("<sep", "<br><sep");
		if (str.contains("WEGPUNKT")) { // waypoint doc
			String s = "<img src=wp.jpg align=right>";
			str = str.replaceFirst(s, "");
			str = str.replaceFirst("</b>\\s*<br>", "</b><br>" + s + "<br>" );
		} else {
			str = str.replaceFirst("<img src=#p", "<br><img src=#p");
		}
		return str;
	}
	
	/**
	 * A dialog with a custom title bar (title text, map and search buttons, and an optional type
	 * icon) above scrolling text with clickable links. It implements Displayable so the default
	 * display can switch to it.
	 */
	private static class Page extends AlertDialog implements Displayable, View.OnClickListener {

		private boolean mNewCreated = true;

		private AndroidDocument mDoc;
		
		ImageButton mSearchButton;
		ImageButton mMapButton;
		ImageButton mTypeButton;
		private TextView mWebView;
		private MyLinkMovementMethod mLink;
		private ScrollView mScrollView;
		
		public Page(AndroidDocument doc) {
			super(MIDlet.getContext());
			setInverseBackgroundForced(true);
			mDoc = doc;

			LinearLayout ll = new LinearLayout(getContext());
			LinearLayout.LayoutParams p;
			p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(p);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			
			mSearchButton = new ImageButton(getContext());
			mMapButton = new ImageButton(getContext());
			TextView t = new TextView(getContext());
			t.setText(doc.mTitle);
			
			int w = GuiMaster.This.getWidth();
			if (w < 270) {
				t.setTextSize(17f);
				t.setPadding(5, 0, 0, 0);
			} else {
				t.setTextSize(20f);
				t.setPadding(10, 0, 0, 0);
			}
			mMapButton.setImageBitmap(Icons.getIcon("l_map.png").mBitmap);
			mSearchButton.setImageBitmap(Icons.getIcon("search.png").mBitmap);
		
			mSearchButton.setOnClickListener(this);
			mMapButton.setOnClickListener(this);

			RelativeLayout mTitle = new RelativeLayout(getContext());
			
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
			lp1.addRule(RelativeLayout.ALIGN_TOP);
			lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
			lp2.addRule(RelativeLayout.ALIGN_TOP);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			ll.addView(mMapButton);
			ll.addView(mSearchButton);
			
			if (mDoc.mIcon != null) {
				mTypeButton = new ImageButton(getContext());
				mTypeButton.setImageBitmap(mDoc.mIcon.mBitmap);
				mTypeButton.setOnClickListener(this);
				ll.addView(mTypeButton);
			}
			
			mTitle.addView(t, lp1);
			mTitle.addView(ll, lp2);
			
			setCustomTitle(mTitle);
			setCancelable(true);


			if (mWebView == null) {
		    	mWebView = new TextView(MIDlet.getContext());
		    }

			mWebView.setTextColor(0xf0053868);	
			mWebView.setText(mDoc.mHtml);
			
			// The link handler is a shared instance. Its path is set to this document's root here
			// and set back to the previous page's root when going back.
			MovementMethod m = MyLinkMovementMethod.getInstance();
			mLink = (MyLinkMovementMethod) m;
			mLink.setPath(mDoc.mDocRoot);
			mWebView.setMovementMethod(m);
			mWebView.setPadding(4, 4, 4, 4);

			mScrollView = new ScrollView(getContext());
			mScrollView.addView(mWebView);
			mScrollView.setMinimumWidth(w - 10);
			mScrollView.setBackgroundColor(0xffffffff);
			setView(mScrollView);
		}

		/**
		 * Only the first call passes through to super.onCreate; later calls do nothing.
		 */
		protected void onCreate(Bundle savedInstanceState) {
			if (mNewCreated) { 
				mNewCreated = false;
				super.onCreate(savedInstanceState);
			}
		}
		
		/**
		 * On back, a previous Page gets the shared link path set back to its root and the cache is
		 * kept; for any other previous screen the cache is cleared. The display then switches to
		 * that screen, and a runtime error there is logged without UI. Menu and search keys clear
		 * the cache and fire OVERVIEW.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	if (mDoc.mPrevDisplayable instanceof Page) {
	        		Page p = (Page)mDoc.mPrevDisplayable;
	        		p.mLink.setPath(p.mDoc.mDocRoot);
	        	} else {
			        mCache.clear();
	        	}
	        	try {
	        		if (mDoc.mPrevDisplayable != null) GuiMaster.getDefaultDisplay().setCurrent(mDoc.mPrevDisplayable);
	        	} catch (RuntimeException e) {
	        		Log.logErrorNoUi("onKeyDown Docu", e);
	        	}
	            return super.onKeyDown(keyCode, event);
	        } else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
	        	mCache.clear();
				Document.fireCommand(Document.OVERVIEW);
	        }
	        return super.onKeyDown(keyCode, event); 
		}
	
		public void onClick(View v) {

			if (v == mTypeButton) {
				Toast.makeText(MIDlet.getContext(), mDoc.mType, Toast.LENGTH_SHORT).show();
				return;
			}

			if (v == mSearchButton) {
	        	mCache.clear();
				Document.fireCommand(Document.OVERVIEW);
				return;
			}
			
			// close clears the text view and dismisses through super, because this class's dismiss
			// does nothing. The display then switches to the layer canvas.
			if (v == mMapButton) {
				close();
				GuiMaster.getDefaultDisplay().setCurrent(GuiMaster.This.mLayerCanvas);

				return;
			} 
		}

		//
		// Displayable
		//
			
		public boolean onSearchRequested() 	{  
	      return true; 
	   }
		
	    public boolean isFlipp() {
			return false;
		}  
		
		@Override public void close() {
			if (mWebView != null) {
				mWebView = null;
			}
			super.dismiss();
		}
		
		@Override
		public void dismiss() {
		}
		
		public int getHeight() {
			return mWebView.getHeight();
		}
		
		public int getWidth() {
			return mWebView.getWidth();
		}
		
		public boolean isShown() {
			return isShowing();
		}

		public void setTitle(String title) {
			super.setTitle(title);
		}
		
		public String getTitle() {
			return null;
		}
		
		public void addCommand(Command c) {	}
		
		public void removeCommand(Command c) {}
		
		public void setCommandListener(CommandListener l) {}
		
		public Ticker getTicker(){return null;}
		
		public void setTicker(Ticker ticker) {}
		
		public void sizeChanged(int w, int h) {	}
		
		public Object getView() {
			return this;
		}

		public Object getDialog() {
			return null;
		}

		public Object getContentView() {
			return mScrollView;
		}
	}
}
