package fendelor.track;

import fendelor.gui.FileDetailView;
import fendelor.util.Log;
import fendelor.util.StringTokenizer;

class TrackDetailView implements FileDetailView {
    public TrackDetailView() {
    }

    /**
     * Delivers the Filename without the details between '#' and the extension.
     *
     * @param fileName Name of the File.
     * @return Name of the File without details.
     */
    @Override
    public String getName(String fileName) {
        // A null name yields "". For example, "walk#12#450.gpx" becomes "walk.gpx".
        if (fileName == null) fileName = "";
        else {
            int i = fileName.indexOf('#');
            int j = fileName.lastIndexOf('.');
            if (i != -1 && j != -1) {
                String name = fileName.substring(0, i);
                String ex = fileName.substring(j);
                return name + ex;
            }
        }
        return fileName;
    }

    /**
     * Delivers the Details of the File, if the Filename is correct, else, no Details are delivered.
     *
     * @param fileName Name of the File.
     * @return Details of the File.
     */
    @Override
    public String getDetail(String fileName) {
        if (fileName == null) return "";
        try {
            int i = fileName.indexOf('#');
            int j = fileName.lastIndexOf('.');
            if (i != -1 && j != -1) {
                // The substring starts at '#', so tokens are the '#'-separated fields. At most
                // three are read, labelled in order, and any extra tokens are ignored.
                StringTokenizer t = new StringTokenizer(fileName.substring(i, j), "#");
                StringBuffer b = new StringBuffer();
                for (int l = 0; l < 3 && t.hasMoreTokens(); l++) {
                    if (l == 0) {
                        b.append("L\u00e4nge:");
                        b.append(t.nextToken());
                    }
                    if (l == 1) {
                        b.append(" H\u00f6he:");
                        b.append(t.nextToken());
                    }
                    if (l == 2) {
                        b.append(" Dauer:");
                        b.append(t.nextToken());
                    }
                }
                return b.toString();
            }
        } catch (Exception e) {
            Log.logErrorNoUi("TrackDetailView.getDetail()" + fileName, e);
        }
        return "";
    }

    /**
     * @param destination  The File to Edit
     * @param originalFile The Filename to get the Tail from.
     * @return The Combined Detail.
     */
    @Override
    public String getDetailTail(String destination, String originalFile) {
        int j = destination.lastIndexOf('.');
        int i = originalFile.indexOf('#');

        if (i != -1 && j != -1) {
            // For example, "new.gpx" with "walk#12#450.gpx" gives "new#12#450.gpx".
            return destination.substring(0, j) + originalFile.substring(i);
        } else {
            return destination;
        }
    }
}
