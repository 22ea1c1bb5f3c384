package fendelor.track;

import fendelor.gui.FileDialog;

/**
 * This is a special dialog to select a track file.
 */
public abstract class TrackSelectDialog extends FileDialog {

  /** file types to show */
  private final static String[] mFilter = { ".trk",".pk",".gpx" };

  private static final String[] mFilterNoPk=new String[]{".trk",".gpx"};

  /**
   * constructor with start directory
   * @param start_dir directory to start in
   */
  public TrackSelectDialog(final String start_dir) {
    // Passes the title, the start directory and the full filter of .trk, .pk and .gpx, with a
    // TrackDetailView as the detail view.
    super("Track ausw\u00e4hlen", start_dir, 31,mFilter,
        new TrackDetailView());
  }

  public abstract void hide();

  public abstract void onFileSelected(String path);
}
