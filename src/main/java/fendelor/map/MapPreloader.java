/*
 * Shows a form with one checkbox and one progress gauge per map and starts itself on a background
 * thread to download the tiles in the bounding box for every checked map. Row i of the form always
 * handles mMap[mLength - 1 - i], so the last row, labelled "Höhendaten", handles mMap[0]. When an
 * atlas of type 131 exists, that is its first reference, prepended here. The worker polls the
 * checkboxes and mCancel between tiles. It ends on the UI thread through GuiMaster.callSerially
 * and the subclass's hide().
 */
package fendelor.map;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Ticker;

import fendelor.gui.GuiMaster;
import fendelor.io.FileIo;
import fendelor.io.NetContentLoader;
import fendelor.location.Coordinate;
import fendelor.util.Log;
import fendelor.util.MathUtil;
import fendelor.util.StringHelper;

public abstract class MapPreloader extends Form implements CommandListener, ItemStateListener, Runnable {
    private final static Command CMD_LOAD = new Command("Laden", Command.SCREEN, 3);
    private final static Command CMD_CANCEL = new Command("Abbrechen", Command.CANCEL, 2);

    /**
     * Set by the cancel command on the UI thread and read by the download thread before each tile.
     */
    private boolean mCancel;

    /**
     * Two opposite corners in either order; run() sorts the tile ranges itself.
     */
    private Coordinate[] mBounding;
    private MapReference[] mMap;
    /**
     * Number of rows and maps handled: zero when bit 4 of the atlas type is clear, plus one when a
     * type 131 reference is prepended.
     */
    private int mLength;
    /**
     * Parallel to mProgress, indexed by form row, not by mMap index.
     */
    private ChoiceGroup[] mZoomLevel;
    private Gauge[] mProgress;

    public MapPreloader(Coordinate[] bounding, MapAtlas atlas) {
        super("Karten Download");

        setTicker(null);

        addCommand(CMD_LOAD);
        addCommand(CMD_CANCEL);

        setCommandListener(this);
        setItemStateListener(this);

        mBounding = bounding;
        mMap = atlas.getMapReferences();
        mLength = (atlas.mType & 4) == 0 ? 
        			0 : 
        			mMap.length;
        
        //prepend the first map reference of the type 131 atlas, if there is one
        try {
	        MapDescriptorBase[] osmMaps = MapAtlas.getMaps(131);
	        if(osmMaps != null && osmMaps.length > 0) {
	            MapReference[] mapRef = ((MapAtlas)osmMaps[0]).getMapReferences();
                if(mapRef != null && mapRef.length > 0) {
                    // Existing references shift up by one so the prepended one lands at index 0,
                    // which the reversed row order places in the last row.
                    MapReference newMap[] = new MapReference[mMap.length + 1];
                    System.arraycopy(mMap, 0, newMap, 1, mMap.length);
                    mMap = newMap;
                    mMap[0] = mapRef[0]; 
                    mLength++;
                }
	        }
	    }catch(Exception ex) {
	    	ex.printStackTrace();
	    }

        if (mLength > 0) {
        	int idx = 0;
            mZoomLevel = new ChoiceGroup[mLength];
            mProgress = new Gauge[mLength];

            int i;
            for (i = 0; i < (mLength - 1); i++) {
            	idx = mLength - i - 1;
                mZoomLevel[i] = new ChoiceGroup("", Choice.MULTIPLE);
                mZoomLevel[i].append(mMap[idx].mMapType, null);
                mProgress[i] = new Gauge("", false, 100, 0);

                append(mZoomLevel[i]);
                append(mProgress[i]);
            }

            // After the loop i equals mLength - 1, so this last row maps to mMap[0].
            mZoomLevel[i] = new ChoiceGroup("", Choice.MULTIPLE);
            mZoomLevel[i].append("Höhendaten", null);
            mProgress[i] = new Gauge("", false, 100, 0);

            append(mZoomLevel[i]);
            append(mProgress[i]);

            setLabelSize(0);
        }
    }

    /**
     * Estimates each map's download size from the pixel area of the box. Example: tSize 256, dx
     * 1024 and dy 512 give max = ceil(524288 / 65536) = 8 tiles, and the default tileBytes is
     * 32768. Then c = 8 / 1e6 * 32768 = 0.262144, shown as "0.2MB". It also makes the tile count
     * the gauge maximum and checks every row.
     */
    public void setLabelSize(int size) {
        for (int i = 0; i < mLength; i++) {
            int idx = mLength - i - 1;
            MapDescriptor md = mMap[idx].mMap;

            int[] xy1 = md.toXyPoint(mBounding[0]);
            int[] xy2 = md.toXyPoint(mBounding[1]);

            float dx = MathUtil.absInt(xy1[0] - xy2[0]);
            float dy = MathUtil.absInt(xy1[1] - xy2[1]);
            int tSize = md.getDetail().mTiledHeight;

            // Without a given size, each map defaults to tSize*tSize/2 bytes per tile.
            int tileBytes = size;
            if(tileBytes <= 0)
            	tileBytes = (tSize * tSize) / 2;

            double max = Math.ceil((dx * dy) / (tSize * tSize));

            double c = (max / 1000000D) * tileBytes;

            String s;
            // Below 0.1 the string "0" has no dot, so indexOf gives -1 and substring(0, 1) still
            // yields "0".
            if (c >= 0.1f) {
                s = "" + c;
            } else s = "0";

            mProgress[i].setMaxValue((int) max);
            mZoomLevel[i].setLabel("Datengrösse ca. " + s.substring(0, s.indexOf(".") + 2) + "MB");
            mZoomLevel[i].setSelectedIndex(0, true);
        }
    }

    public void itemStateChanged(Item item) {
    }

    public void run() {
        Exception err = null;

        try {
            for (int i = 0; i < mLength; i++) {
            	int idx = mLength - i - 1;
                MapDescriptor md = mMap[idx].mMap;
                // Tiles are stored next to the map's own file.
                String path = StringHelper.ensureSlashAtTheEnd(FileIo.getDirectoryFromPath(md.getFilePath()));

                int[] xy1 = md.toXyPoint(mBounding[0]);
                int[] xy2 = md.toXyPoint(mBounding[1]);

                int tSize = md.getDetail().mTiledHeight;
                // Pixel positions become tile indices. They are swapped below so both loops run
                // upward, whatever the order of the corners.
                int colStart = xy1[0] / tSize;
                int rowStart = xy1[1] / tSize;
                int colEnd = xy2[0] / tSize;
                int rowEnd = xy2[1] / tSize;

                if (colStart > colEnd) {
                    int v = colStart;
                    colStart = colEnd;
                    colEnd = v;
                }

                if (rowStart > rowEnd) {
                    int v = rowStart;
                    rowStart = rowEnd;
                    rowEnd = v;
                }

                boolean mBreak = false;
                for (int c = colStart, count = 0, ecount = 0; c <= colEnd; c++) {
                    for (int r = rowStart; r <= rowEnd; r++) {
                        // Checked before each tile: unchecking the row stops only this map and
                        // moves on to the next, while mCancel also ends the outer loop.
                        mBreak = !mZoomLevel[i].isSelected(0) || mCancel;

                        if (!mBreak) {
                            // The gauge advances before the existence check, so tiles already on
                            // disk count as progress too.
                            mProgress[i].setValue(++count);
                            String rname = md.getDetail().getImageRemoteUrl(c, r);
                            String name = md.getDetail().getImageName(path, c, r);

                            if (!FileIo.exists(name)) {
                            	try {
                            		NetContentLoader.getInstance().downloadFileMarker(name, rname, -1, null);
                            		// ecount counts consecutive failures for this map; a success
                            		// resets it, and the 11th failure in a row rethrows, ending
                            		// all downloads.
                            		ecount = 0;
                            	}catch(Exception ex) {
                                    if (++ecount > 10) {
                                        throw ex;
                                    }
                            	}
                            }
                        }

                        if (mBreak) {
                            break;
                        }
                    }

                    if (mBreak) {
                        break;
                    }
                }

                if (mCancel) {
                    break;
                }
            }
        } catch (Exception ex) {
            err = ex;
        } finally {
            final Exception er = err;
            final MapPreloader preloader = this;
            // UI work runs on the UI thread. It sits in finally so success, cancel and error all
            // clear the ticker and hide the form.
            GuiMaster.callSerially(new Runnable() {
                public void run() {
                    preloader.setTicker(null);
                    hide();

                    if (er != null) {
                        Log.logError("Herunterladen der Daten abgebrochen.", er, false);
                    }
                }
            });
        }
    }

    public void commandAction(Command command, Displayable displayable) {
        // A non-null ticker marks a running download, so pressing Laden again does not start a
        // second thread.
        if (command == CMD_LOAD && getTicker() == null) {
            new Thread(this).start();
            setTicker(new Ticker("Lade Karten..."));
        } else if (command == CMD_CANCEL) {
            // The worker sees this flag at its next tile; the form hides right away.
            mCancel = true;
            hide();
        } else {
            hide();
        }
    }

    public abstract void hide();
}
