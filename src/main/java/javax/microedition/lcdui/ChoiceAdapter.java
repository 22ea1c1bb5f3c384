package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import onyx.microedition.lcdui.ListItem;

import fendelor.apps.navBrowser.R;

/**
 * The rows of a plain List, drawn like the groups of ExpandableChoiceAdapter. Each row view has a
 * ViewHolder as its tag.
 */
public class ChoiceAdapter extends BaseAdapter implements Runnable {
	ArrayList<DataHolder> objects = new ArrayList<DataHolder>();
	Context mContext;
	View mView;
	LayoutInflater mInflater;
	int mBgColor;
	int mTxtColor = 0xF0053868;
	Thread mThread = Looper.getMainLooper().getThread();

	public ChoiceAdapter(Context ctx, ListView view) {
		mView = view;
		mContext = ctx;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setBackgroundColor(int col) {
		mBgColor = col;
	}

	public void run() {
		notifyDataSetChanged();
	}

	/**
	 * Calls from other threads are posted to the list view, so observers are notified on the UI
	 * thread.
	 */
	private void changed() {
		if (Thread.currentThread() == mThread) {
			notifyDataSetChanged();
		} else {
			mView.post(this);
		}
	}

	public synchronized int append(ListItem li) {
		objects.add(new DataHolder(li));
		changed();
		return objects.size() - 1;
	}

	public synchronized void insert(int index, String txt, Image ico) {
		objects.add(index, new DataHolder(txt, ico));
		changed();
	}

	public synchronized void set(int index, String txt, Image ico) {
		DataHolder dh = objects.get(index);
		dh.mText = txt;
		dh.mIcon = ico;
		changed();
	}

	public synchronized void delete(int index) {
		objects.remove(index);
		changed();
	}

	public synchronized void deleteAll() {
		objects.clear();
		changed();
	}

	public int getCount() {
		return objects.size();
	}

	public Object getItem(int position) {
		return objects.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private View createViewHolder(DataHolder dh) {
		View convertView = null;
		ViewHolder content = new ViewHolder(dh);
		// Stored so that a recycled view is reused only for an entry of the same type.
		content.mType = dh.mType;
		switch (dh.mType) {
		case DataHolder.TYPE_TEXT:
			convertView = mInflater.inflate(R.layout.list_item_text, null);
			break;
		case DataHolder.TYPE_ICON_TEXT:
			convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			break;
		case DataHolder.TYPE_ICON_TEXT_TEXT:
			convertView = mInflater.inflate(R.layout.list_item_icon_text_text, null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.text2 = (TextView) convertView.findViewById(R.id.text2);
			break;
		case DataHolder.TYPE_ICON_TEXT_INFO:
			convertView = mInflater.inflate(R.layout.list_item_icon_text_info, null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.text2 = (TextView) convertView.findViewById(R.id.text2);
			break;
		case DataHolder.TYPE_ICON_TEXT_TEXT_RATING:
			// A rating of -1 gets the plain two-text layout, which leaves content.rating null.
			if (dh.mRating > -1) {
				convertView = mInflater.inflate(R.layout.list_item_icon_text_text_rat, null);
				content.rating = (RatingBar) convertView.findViewById(R.id.ratingbar);
			} else {
				convertView = mInflater.inflate(R.layout.list_item_icon_text_text, null);
			}
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.text2 = (TextView) convertView.findViewById(R.id.text2);
			break;
		case DataHolder.TYPE_ICON_TEXT_ICON:
			convertView = mInflater.inflate(R.layout.list_item_icon_text_icon, null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
			break;
		case DataHolder.TYPE_ICON_TEXT_ICON_TEXT:
			convertView = mInflater.inflate(R.layout.list_item_icon_text_icon_text, null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
			content.text2 = (TextView) convertView.findViewById(R.id.text2);
			break;
		}
		content.text = (TextView) convertView.findViewById(R.id.text);
		convertView.setTag(content);
		convertView.setBackgroundColor(mBgColor);
		return convertView;
	}

	private void setContent(DataHolder dh, ViewHolder content) {
		// A recycled view keeps the paint flags of its earlier entry, so the underline is set or
		// cleared every time.
		if (dh.mSelected) {
			content.text.setTextColor(0xF079A9FF);
			content.text.setPaintFlags(content.text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		} else {
			content.text.setTextColor(mTxtColor);
			content.text.setPaintFlags(content.text.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
		}
		if (content.icon != null) {
			content.icon.setImageBitmap(dh.mIcon != null ? dh.mIcon.mBitmap : null);
		}
		if (content.icon2 != null) {
			if (dh.mIcon2 != null) {
				content.icon2.setImageBitmap(dh.mIcon2.mBitmap);
			} else if (dh.mOptions) {
				content.icon2.setImageResource(android.R.drawable.ic_menu_more);
			}
		}
		if (content.text2 != null) {
			content.text2.setText(dh.mText2);
			content.text2.setTextColor(mTxtColor);
		}
		if (content.rating != null) {
			content.rating.setNumStars(3);
			content.rating.setRating(dh.mRating);
			content.rating.setVisibility(dh.mRating > 0 ? View.VISIBLE : View.INVISIBLE);
		}
		content.text.setText(dh.mText);
		content.mId = dh.mId;
		content.mDataHolder = dh;
	}

	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder content = convertView == null ? null : (ViewHolder) convertView.getTag();
		DataHolder dh = objects.get(position);
		if (content == null || content.mType != dh.mType) {
			convertView = createViewHolder(dh);
			content = (ViewHolder) convertView.getTag();
		}
		setContent(dh, content);
		return convertView;
	}
}
