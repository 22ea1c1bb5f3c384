/*
 * Loads a GPX stream into a Track through SAX callbacks. load clears the track's points and
 * waypoints, runs the parser, and then fills in the pixel positions of the two bounding-box
 * corners. startElement creates mCurrentTrackPoint for wpt, trkpt and rtept. endElement fills it
 * from the ele, time and name text gathered in curChars, and on the closing tag appends it to the
 * track points or, if named, to the waypoints.
 */
package fendelor.track;

import java.io.InputStream;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import fendelor.location.Coordinate;
import fendelor.util.DateHelper;
import fendelor.xml.XmlSax;

class TrackLoaderGpx extends DefaultHandler {

    private StringBuffer curChars           = null;
    private Track mTrack;
    private int mTrackSegmentCount   = 0;
    private TrackPoint mCurrentTrackPoint = null;
    private boolean mIsWaypoint;

    public TrackLoaderGpx() {
    }

    /**
     *
     * @param trk Track that receives the loaded points.
     * @param istr InputStream Stream from which the track is generated.
     * @throws Exception GPS Track could not be recreated correctly
     */

    public void load(Track trk, InputStream istr)
    throws Exception {
        mTrack = trk;
        mTrack.getTrackPoints().removeAllElements();
        mTrack.getWayPoints().removeAllElements();
        XmlSax.parse(istr, this);
        // Corners are converted only after parsing, once every point has widened the bounding box.
        mTrack.fillPixelPos(mTrack.getTopLeft());
        mTrack.fillPixelPos(mTrack.getBottomRight());
    }


    // next set of methods for the SAX-Parser

    @Override
    public void startElement
            (String uri, String localName,
             String qualifiedName, Attributes attributes) {
        // Parsers that leave the qualified name empty report it as the local name.
        if (qualifiedName == null || qualifiedName.length() == 0) {
            qualifiedName = localName;
        }

        if (qualifiedName.equals("trkseg") || qualifiedName.equals("rte")) {
            // The first trkseg or rte continues the current segment and each later one starts a
            // new one, so two segments give one startSegment call.
            if (mTrackSegmentCount > 0) {
                mTrack.startSegment();
            }
            mTrackSegmentCount++;
        }

        final boolean isWayPoint = qualifiedName.equals("wpt");
        if (isWayPoint || qualifiedName.equals("trkpt") || qualifiedName.equals("rtept")) {
            String x_str = attributes.getValue("lat"); // x
            String y_str = attributes.getValue("lon"); //y

            // A missing or malformed lat or lon makes the parse throw; altitude stays UNDEF unless
            // an ele element follows.
            Coordinate coor = new Coordinate(
                    Double.valueOf(x_str).doubleValue(),
                    Double.valueOf(y_str).doubleValue(),
                    TrackPoint.UNDEF);

            mCurrentTrackPoint = new TrackPoint(coor, null, null);

            if (isWayPoint) {
                mIsWaypoint = true;
            }

        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (qName == null || qName.length() == 0) {
            qName = localName;
        }

        // first handle all elements beginning with tags
        if (mCurrentTrackPoint != null) {
            if (qName.equals("ele")) {
                mCurrentTrackPoint.setAltitude(
                        Float.valueOf(curChars.toString()).floatValue());
            } else if (qName.equals("time")) {
                // Unparsable time text leaves the timestamp unset.
                Date datetime = DateHelper.createDateFromXml(curChars.toString());
                if (datetime != null) {
                    mCurrentTrackPoint.setTimeStamp(datetime.getTime());
                }
            } else if (mIsWaypoint && qName.equals("name")) {
                mCurrentTrackPoint.setMetaInfo(new TrackPointMetaInfo(
                        curChars.toString().trim()));
            }

            // but now shove them in if all information are complete and gathered
            if (qName.equals("trkpt") || qName.equals("rtept")) {
                mTrack.fillPixelPos(mCurrentTrackPoint);
                mTrack.getTrackPoints().addElement(mCurrentTrackPoint);

                // and compute the boundary box
                mTrack.getTopLeft().topleft(mCurrentTrackPoint);
                mTrack.getBottomRight().bottomright(mCurrentTrackPoint);
                mCurrentTrackPoint = null;
            }
            else if (qName.equals("wpt")){
                // Waypoints without a name are dropped.
                if (mCurrentTrackPoint.hasMetaInfo()) {
                    mTrack.fillPixelPos(mCurrentTrackPoint);
                    mTrack.getWayPoints().addElement(mCurrentTrackPoint);
                }
                mIsWaypoint = false;
                mCurrentTrackPoint = null;
            }
        }
        // now reset the private buffer
        curChars = new StringBuffer();
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text can arrive in several calls per element, so it is appended until the next end tag
        // resets the buffer.
        if (curChars == null) {
            curChars = new StringBuffer();
        }
        curChars.append(new String(ch, start, length));
    }

}
