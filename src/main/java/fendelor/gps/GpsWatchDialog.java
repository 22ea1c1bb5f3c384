/*
 * Shows the latest location as labelled text rows in a form, updated on the display's event
 * thread. setLocation keeps the location in a static field shared by every dialog and schedules
 * run() through callSerially. run() turns the location into label/value pairs and either updates
 * the existing rows or rebuilds them. Subclasses decide how the dialog is shown and hidden, and
 * any command hides it.
 */
package fendelor.gps;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import fendelor.gui.GuiMaster;
import fendelor.location.Coordinate;
import fendelor.location.ILocation;
import fendelor.util.StringHelper;

public abstract class GpsWatchDialog extends Form implements CommandListener, Runnable
{
  private static ILocation mLoc;

  public abstract void showDisplayable();
  public abstract void hide();

  private StringItem[] mItems;

  private static Command mExitCommand= new Command("Back", Command.BACK, 1);
  private static Command mMyCmd= new Command("Tttt", Command.BACK, 1);

  public GpsWatchDialog()
  {
    super("GPS Coordinates");
    this.addCommand(mExitCommand);
    this.setCommandListener(this);
  }

  private boolean mEnabled;

  public void setEnabled(boolean en)
  {
    mEnabled = en;
  }

  public boolean isEnabled()
  {
    return mEnabled;
  }

  public void setLocation(ILocation l)
  {
    if (l!=null)
    {
      // Null locations are ignored, so the last non-null one stays displayed.
      mLoc = l;
      GuiMaster.getDefaultDisplay().mDisplay.callSerially(this);
    }
  }

  private static String[] locationToStringSegments(ILocation loc)
  {
    Coordinate c = loc.getLocation();
    final String[] coordinateSegments = c.toStringSegments();
    // Appends altitude, satellite count and precision pairs to the coordinate segments; for
    // example, 4 coordinate segments plus these 6 give 10 strings, or 5 rows.
    final String[] additionalValues = new String[] {
        "Höhe" , c.getAltitude() + "m",
        "Sat." , "" + loc.getSatelliteCount(),
        "Präzision", loc.getPrecision() + "m",
        };
    return StringHelper.concatArray(coordinateSegments, additionalValues);
  }

  public void run()
  {
    if (mLoc!=null)
    {
      ILocation l = mLoc;
      if (l!=null)
      {
        // segments are label/value pairs
        String[] segments = locationToStringSegments(l);
        {
          // Existing rows are reused only when the pair count matches; otherwise the form is
          // cleared and rebuilt.
          if (mItems!=null && mItems.length == segments.length/2)
          {
            for (int i=0;i<mItems.length;i++)
            {
              mItems[i].setLabel(segments[i*2+0]);
              mItems[i].setText (segments[i*2+1]);
            }
          }
          else
          {
            mItems = new StringItem[segments.length/2] ;
            deleteAll();
            for (int i=0;i<mItems.length;i++)
            {
              mItems[i] = new StringItem(segments[i*2+0], segments[i*2+1]);
              append(mItems[i]); 
            }
          }
        }
      }
    }
  }

  public void commandAction(Command c, Displayable d)
  {
    hide();
  }
}
