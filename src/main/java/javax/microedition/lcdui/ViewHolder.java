/*
 * Per-row view cache stored as a row's tag; it links the row's widgets to its DataHolder, and mId
 * -1 means no id.
 */
package javax.microedition.lcdui;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

class ViewHolder {
    TextView text;
    TextView text2;
    ImageView icon;
    ImageView icon2;
    RatingBar rating;
    DataHolder mDataHolder;
    int mType;
    int mId = -1;
    
    public ViewHolder(DataHolder dataHolder){
       mDataHolder = dataHolder;
    }
}
