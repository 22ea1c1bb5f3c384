/*
 * Feeds a two-level list of DataHolder groups and their children to an Android expandable list
 * view. Every mutator except the two setters is synchronized and ends in changed(), which notifies
 * observers directly on the thread that built the adapter or posts itself to mView so run()
 * notifies there. getGroupView and getChildView reuse a recycled row only when its tagged
 * ViewHolder has the same layout type; otherwise createViewHolder inflates a fresh one. setContent
 * then fills that row from the holder.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import onyx.microedition.lcdui.ListItem;

import fendelor.apps.navBrowser.R;

public class ExpandableChoiceAdapter extends BaseExpandableListAdapter
		implements Runnable {
	/**
	 * Top-level rows; children live in each group's mChilds, one level deep, since append looks
	 * for parents only in this list.
	 */
	ArrayList<DataHolder> mParents = new ArrayList<DataHolder>();
	Context mContext;
	View mView;
	LayoutInflater mInflater;
	int mBgColor;
	int mTxtColor = 0xF0053868;
	/**
	 * Thread that constructed the adapter, taken by changed() as the thread allowed to notify
	 * directly.
	 */
	Thread mThread = Thread.currentThread();

	public ExpandableChoiceAdapter(Context ctx, View view) {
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
	 * Calls from any other thread are posted through mView, so the notification runs on the view's
	 * thread.
	 */
	private synchronized void changed() {
		if (Thread.currentThread() == mThread) {
			notifyDataSetChanged();
		} else {
			mView.post(this);
		}
	}

	/**
	 * The parent is found by text equality among groups only; if no group has that text, the item
	 * becomes a group itself. A duplicate text is not added, yet the returned index is still size
	 * - 1: with groups [A, B], appending A again adds nothing and returns 1.
	 */
	public synchronized int append(ListItem li) {
		int ident = -1;
		DataHolder dh = new DataHolder(li);
		DataHolder parentDh = null;
		// find parent
		if (li.mParent != null && li.mParent.mText != null) {
			int idx = mParents.indexOf(new DataHolder(li.mParent.mText, null));
			if (idx != -1) {
				parentDh = mParents.get(idx);
			}
		}
		if (parentDh != null) {
			if (parentDh.mChilds == null) {
				parentDh.mChilds = new ArrayList<DataHolder>();
			}
			if (!parentDh.mChilds.contains(dh))
				parentDh.mChilds.add(dh);
			ident = parentDh.mChilds.size() - 1;
		} else {
			if (!mParents.contains(dh))
				mParents.add(dh);
			ident = mParents.size() - 1;
		}
		changed();
		return ident;

	}

	/**
	 * Returns the last index, not the index inserted at.
	 */
	public synchronized int insert(int index, String txt, Image ico) {
		DataHolder dh = new DataHolder(txt, ico);
		mParents.add(index, dh);
		changed();
		return mParents.size() - 1;
	}

	public void setTxtColor(int col) {
		mTxtColor = col;
	}

	/**
	 * With parent null the index addresses the groups, otherwise parent's children. An out-of-range
	 * index changes nothing, sends no notification and returns 0.
	 */
	public synchronized int set(DataHolder parent, int index, String txt, Image ico) {
		int num = 0;
		DataHolder dh = null;
		if (parent != null) {
			if (parent.mChilds != null && index < parent.mChilds.size()) {
				dh = parent.mChilds.get(index);
				num = parent.mChilds.size() - 1;
			}
		} else {
			if (mParents != null && index < mParents.size()) {
				dh = mParents.get(index);
				num = mParents.size() - 1;
			}
		}
		if (dh != null) {
			dh.mText = txt;
			dh.mIcon = ico;
			changed();
		}
		return num;

	}

	/**
	 * pos is matched against each holder's mId, not a list position, searching each group and then
	 * its children in order; the first match wins.
	 */
	public String getString(int pos) {
		int count = mParents.size();
		for (int i = 0; i < count; i++) {
			DataHolder dh = mParents.get(i);
			if (dh.mId == pos) {
				return dh.mText;
			} else if (dh.mChilds != null) {
				int childCount = dh.mChilds.size();
				for (int j = 0; j < childCount; j++) {
					DataHolder childDh = dh.mChilds.get(j);
					if (childDh.mId == pos) {
						return childDh.mText;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Reverse of getString: the first holder whose text matches gives its mId, or -1 if none does.
	 */
	public int getId(String text) {
		int count = mParents.size();
		for (int i = 0; i < count; i++) {
			DataHolder dh = mParents.get(i);
			if (dh.mText.equals(text)) {
				return dh.mId;
			} else if (dh.mChilds != null) {
				int childCount = dh.mChilds.size();
				for (int j = 0; j < childCount; j++) {
					DataHolder childDh = dh.mChilds.get(j);
					if (childDh.mText.equals(text)) {
						return childDh.mId;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Like getString, pos is an mId. A matching group stops the search; a matching child returns
	 * at once. The result is 0 either way.
	 */
	public synchronized int set(int pos, String txt, Image ico) {
		int count = mParents.size();
		for (int i = 0; i < count; i++) {
			DataHolder dh = mParents.get(i);
			if (dh.mId == pos) {
				dh.mText = txt;
				dh.mIcon = ico;
				changed();
				break;
			} else if (dh.mChilds != null) {
				int childCount = dh.mChilds.size();
				for (int j = 0; j < childCount; j++) {
					DataHolder childDh = dh.mChilds.get(j);
					if (childDh.mId == pos) {
						childDh.mText = txt;
						childDh.mIcon = ico;
						changed();
						return 0;
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Notifies even when num is out of range and nothing was removed.
	 */
	public synchronized void delete(DataHolder parent, int num) {
		if (parent != null) {
			if (parent.mChilds != null && num < parent.mChilds.size()) {
				parent.mChilds.remove(num);
			}
		} else {
			if (mParents != null && num < mParents.size()) {
				mParents.remove(num);
			}
		}
		changed();
	}

	/**
	 * No range check here, so an out-of-range num makes ArrayList.remove throw.
	 */
	public synchronized void delete(int num) {
		mParents.remove(num);
		changed();
	}

	public synchronized void deleteAll() {
		mParents.clear();
		changed();
	}

	public Object getChild(int groupPosition, int childPosition) {
		DataHolder ch = mParents.get(groupPosition);
		return ch.mChilds != null ? ch.mChilds.get(childPosition) : null;
	}

	/**
	 * Falls back to childPosition when either index is out of range.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		if (mParents.size() > groupPosition) {
			DataHolder ch = mParents.get(groupPosition);
			if (ch.mChilds != null && ch.mChilds.size() > childPosition) {
				ch = ch.mChilds.get(childPosition);
				return ch.mId;
			}
		}
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		int size = 0;
		if (mParents.size() > groupPosition) {
			DataHolder dh = mParents.get(groupPosition);
			if (dh.mChilds != null) {
				size = dh.mChilds.size();
			}
		}
		return size;
	}

	public int getGroupCount() {
		return mParents.size();
	}

	public long getGroupId(int groupPosition) {
		if (mParents.size() > groupPosition) {
			DataHolder d = mParents.get(groupPosition);
			return d.mId;
		}
		return groupPosition;
	}

	public Object getGroup(int groupPosition) {
		return mParents.get(groupPosition);
	}

	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Inflates the layout for the holder's type and caches its subviews in a ViewHolder stored as
	 * the view's tag. Each layout is read for R.id.text. Fields for widgets a layout lacks stay
	 * null, and setContent skips them.
	 */
	private View createViewHolder(DataHolder dh) {
		View convertView = null;
		ViewHolder content = new ViewHolder(dh);
		content.mType=dh.mType;
		switch (dh.mType) {
		case DataHolder.TYPE_TEXT:
			convertView = mInflater.inflate(R.layout.list_item_text, null);
			break;
		case DataHolder.TYPE_ICON_TEXT:
			convertView = mInflater.inflate(R.layout.list_item_icon_text, null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			break;
		case DataHolder.TYPE_ICON_TEXT_TEXT:
			convertView = mInflater.inflate(R.layout.list_item_icon_text_text,
					null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.text2 = (TextView) convertView.findViewById(R.id.text2);
			break;
		case DataHolder.TYPE_ICON_TEXT_INFO:
			convertView = mInflater.inflate(R.layout.list_item_icon_text_info, null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.text2 = (TextView) convertView.findViewById(R.id.text2);
			break;
		case DataHolder.TYPE_ICON_TEXT_TEXT_RATING:
			// Without a rating, the plain two-text layout is used and content.rating stays null.
			if (dh.mRating > -1) {
				convertView = mInflater.inflate(
						R.layout.list_item_icon_text_text_rat, null);
				content.rating = (RatingBar) convertView
						.findViewById(R.id.ratingbar);
			} else {
				convertView = mInflater.inflate(
						R.layout.list_item_icon_text_text, null);
			}
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.text2 = (TextView) convertView.findViewById(R.id.text2);
			break;
		case DataHolder.TYPE_ICON_TEXT_ICON:
			// text and option or image on right side
			convertView = mInflater.inflate(R.layout.list_item_icon_text_icon,
					null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
			break;
		case DataHolder.TYPE_ICON_TEXT_ICON_TEXT:
			convertView = mInflater.inflate(
					R.layout.list_item_icon_text_icon_text, null);
			content.icon = (ImageView) convertView.findViewById(R.id.icon);
			content.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
			content.text2 = (TextView) convertView.findViewById(R.id.text2);

			break;
		default:
			break;
		}
		content.text = (TextView) convertView.findViewById(R.id.text);
		convertView.setTag(content);
		// The background is set only at creation, so a later setBackgroundColor affects only rows
		// inflated afterwards.
		convertView.setBackgroundColor(mBgColor);
		return convertView;
	}
	/**
	 * Both branches set color and underline explicitly, because a recycled view keeps whatever the
	 * previous row left.
	 */
	private void setContent(DataHolder dh,ViewHolder content,View convertView) {
		if (dh.mSelected) {
			content.text.setTextColor(0xF079A9FF);
			content.text.setPaintFlags(content.text.getPaintFlags()
					| Paint.UNDERLINE_TEXT_FLAG);
		} 
		else 
		{
			content.text.setTextColor(mTxtColor);
			content.text.setPaintFlags(content.text.getPaintFlags()
					& (~Paint.UNDERLINE_TEXT_FLAG));
		}
		if (dh.mIcon != null && content.icon != null) {
			content.icon.setImageBitmap(dh.mIcon.mBitmap);
			int height = dh.mIcon.mBitmap.getHeight();
			int textHeight = (int) content.text.getTextSize();
			// Icons taller than the text push the text down by a third of the difference: a 40 px
			// icon with 16 px text gives top padding (40 - 16) / 3 = 8.
			if (height > textHeight) {
				content.text.setPadding(2, (height - textHeight) / 3, 2, 2);
			}
		}
		if ((dh.mIcon2 != null || dh.mOptions) && content.icon2 != null) {
			int height = 0;
			int textHeight = (int) content.text.getTextSize();
			if (dh.mIcon2 != null) {
				content.icon2.setImageBitmap(dh.mIcon2.mBitmap);
				height = dh.mIcon2.mBitmap.getHeight();
			} else {
				// Options without their own icon show the platform's "more" menu drawable. height
				// stays 0, so no padding is added.
				content.icon2.setImageResource(android.R.drawable.ic_menu_more);
			}
			if (height > textHeight) {
				content.text.setPadding(2, (height - textHeight) / 3, 2, 2);
			}
		}
		if (dh.mText2 != null && content.text2 != null) {
			content.text2.setText(dh.mText2);
			content.text2.setTextColor(mTxtColor);
			if (content.rating != null) {
				// A rating of 0 hides the bar as INVISIBLE, which keeps its space in the layout.
				if (dh.mRating > 0) {
					content.rating.setNumStars(3);
					content.rating.setRating(dh.mRating);
					content.rating.setVisibility(View.VISIBLE);
				} else {
					content.rating.setNumStars(3);
					content.rating.setVisibility(View.INVISIBLE);
				}
			}
		}
		content.text.setText(dh.mText);
		// Records the shown holder and its id on the tag for code that holds the view.
		content.mId = dh.mId;
		content.mDataHolder=dh;
	}

	public synchronized View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A recycled view is usable only if its layout type matches; otherwise its cached subviews
		// would not fit the holder.
		ViewHolder content = convertView==null?null:(ViewHolder) convertView.getTag();
		DataHolder dh = mParents.get(groupPosition);
		if (content==null || content.mType!=dh.mType) {
			convertView=createViewHolder(dh);
			content=(ViewHolder)convertView.getTag();
		}
		setContent(dh,content,convertView);

		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder content = convertView==null?null:(ViewHolder) convertView.getTag();
		DataHolder dh = mParents.get(groupPosition);
		// A group without a child list shows its own holder at the child position.
		dh=dh.mChilds!=null ? dh.mChilds.get(childPosition) : dh;
		if (content==null || content.mType!=dh.mType) {
			convertView=createViewHolder(dh);
			content=(ViewHolder)convertView.getTag();
			// Child rows are indented by half the icon width, or 16 px without an icon: a 32 px
			// icon gives 16. This runs only on fresh inflation, so recycled rows keep the indent
			// they were made with.
			convertView.setPadding(dh.mIcon != null ? dh.mIcon.getWidth() / 2 : 16, 0, 0, 0);

		}
		setContent(dh,content,convertView);
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
