package javax.microedition.lcdui;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import onyx.microedition.lcdui.ListItem;

/**
 * The rows of a plain List, drawn by ExpandableChoiceAdapter as its groups. Each row view has a
 * ViewHolder as its tag.
 */
public class ChoiceAdapter extends BaseAdapter implements Runnable {
	ArrayList<DataHolder> objects = new ArrayList<DataHolder>();
	/** The rows as last published to the list view; read and written on the UI thread only. */
	ArrayList<DataHolder> shown = new ArrayList<DataHolder>();
	View mView;
	/** Draws the rows: each row is drawn like a group of an expandable list. */
	ExpandableChoiceAdapter mRows;
	Thread mThread = Looper.getMainLooper().getThread();

	public ChoiceAdapter(Context ctx, ListView view) {
		mView = view;
		mRows = new ExpandableChoiceAdapter(ctx, view);
		mRows.mParents = shown;
	}

	public void setBackgroundColor(int col) {
		mRows.setBackgroundColor(col);
	}

	public void run() {
		synchronized (this) {
			shown.clear();
			shown.addAll(objects);
		}
		notifyDataSetChanged();
	}

	/**
	 * Calls from other threads are posted to the list view, so observers are notified on the UI
	 * thread.
	 */
	private void changed() {
		if (Thread.currentThread() == mThread) {
			run();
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
		return shown.size();
	}

	public Object getItem(int position) {
		return shown.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public synchronized View getView(int position, View convertView, ViewGroup parent) {
		return mRows.getGroupView(position, false, convertView, parent);
	}
}
