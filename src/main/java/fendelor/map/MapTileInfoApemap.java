/*
 * Builds local tile file paths for a folder-nested layout and offers no remote URL (getImageUrl
 * returns null).
 */
package fendelor.map;

public class MapTileInfoApemap extends MapTileInfoBase {
    private int mTiledDelimiter;
    private String mMapPath;

    public MapTileInfoApemap(MapDescriptor parent) {
        mTiledDelimiter = parent.getDetail().mTiledDelimiter;
        mMapPath = parent.getDetail().mMapPath;
    }

    public String getImageName(String path, int col, int row, boolean addExt) {
        StringBuffer builder = new StringBuffer();

        // With delimiter 10, col 123 and row 57 give "2_1/12_5/map_123_57.npg" (123/50, 57/50,
        // then 123/10, 57/10). A delimiter of 0 gives a flat "map_123_57".
        int delimiter1 = mTiledDelimiter * 5;
        int delimiter2 = mTiledDelimiter;
        
        // A null path falls back to the map path from the parent's detail.
        builder.append(path == null ? mMapPath : path);

        if(delimiter1 != 0) {
            builder.append((col / delimiter1) + "_" + (row / delimiter1) + "/");
            builder.append((col / delimiter2) + "_" + (row / delimiter2) + "/");
        }

        builder.append("map_");
        builder.append(col);
        builder.append("_");
        builder.append(row);

        if(addExt)
            builder.append(".npg");

        return builder.toString();
    }

    public String getImageUrl(int col, int row) {
        return null;
    }

}
