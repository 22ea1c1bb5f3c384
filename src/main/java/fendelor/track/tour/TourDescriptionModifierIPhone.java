/*
 * Reshapes a tour description into an HTML page laid out for a narrow phone screen. TourUnpacker
 * passes each input line to filterLine, which recognises section markers by their text. The first
 * tour image line opens a two-column top table, each key-fact line gets its own cell, and rating
 * lines are held back. The route-description marker then writes the stored image and ratings ahead
 * of the description cell. From the image-list marker on, output is switched off while image links
 * are still collected, and endDocument writes them as a two-column grid; the tag hooks also cap
 * line-break runs and set image widths.
 */
package fendelor.track.tour;

import java.util.Hashtable;
import java.util.Vector;

public class TourDescriptionModifierIPhone implements ITourUnpackerFilter
{

    /**
     * Raw line with the tour image, held until the route-description marker re-parses it into the
     * right-hand column.
     */
    private String tourImageTag = null;
    /**
     * Rating lines held back from the top section and re-parsed later, each with a trailing line
     * break, under the tour image.
     */
    private Vector storedLines = new Vector();
    /**
     * True while a key-fact cell opened by TopSectionSubHeader still needs its
     * TopSectionSubFooter.
     */
    private boolean InTopSectionItem = false;
    /**
     * True from the first tour image line until the route-description marker; it is only set
     * together with tourImageTag, so that tag is non-null whenever this is true.
     */
    private boolean InTopSection = false;
    /**
     * Set by the image-list marker and never reset, so every later img and a start tag feeds
     * ImageWithLinks.
     */
    private boolean InImageSection = false;
    /**
     * src of the latest img start tag in the image section, as written to output, which is a data
     * URI when embedding.
     */
    private String LastImgSrc = null;
    /**
     * Anchor-wrapped image tags collected for the grid written by endDocument.
     */
    private Vector ImageWithLinks = new Vector();
    /**
     * Width forced onto every img while non-null; it is set only while the tour image line is
     * re-parsed.
     */
    private String ImgWidth = null;
    /**
     * Number of consecutive br start tags; any other start tag or any text resets it.
     */
    private int brCount = 0;

    /**
     * Set when a line mentions overview.png; that line is dropped, and the flag is not read within
     * this class.
     */
    public boolean IsTourenInfo = false;

    // TOP Area
    String HtmlHeader =
            "<html>                                                        \n" +
            "<head>                                                        \n" +
            "<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; user-scalable=1\"/>\n" +
            " <style type=\"text/css\">                                    \n" +
            "    body{                                                     \n" +
            "        font: 100% verdana, arial, hevetica, sans-serif;      \n" +
            "        margin: 0px 0px 0px 0px;                              \n" +
            "        margin-left: 0px;                                     \n" +
            "    }                                                         \n" +
            "    .maintable{                                               \n" +
            "        font: 80% verdana, arial, hevetica, sans-serif;       \n" +
            "        background-color: #FFFFFF;                            \n" +
            "        color: #505050;                                       \n" +
            "        margin-top: 5px;                                      \n" +
            "    }                                                         \n" +
            "                                                              \n" +
            "    .tableitem1{                                              \n" +
            "        border-color: #CCCCCC;                                \n" +
            "        border-width: 0px;                                    \n" +
            "        border-bottom-width: 1px;                             \n" +
            "        border-style: solid;                                  \n" +
            "        color: #808080;                                       \n" +
            "        padding-top:2px;                                      \n" +
            "        padding-bottom:2px;                                   \n" +
            "    }                                                         \n" +
            "    .tableitemDescription{                                    \n" +
            "        border-color: #CCCCCC;                                \n" +
            "        border-width: 0px;                                    \n" +
            "        border-top-width: 1px;                                \n" +
            "        border-style: solid;                                  \n" +
            "        padding-top:10px;                                     \n" +
            "        padding-bottom:5px;                                   \n" +
            "    }                                                         \n" +
            "                                                              \n" +
            "    .tableitemBild{                                           \n" +
            "        border-color: #CCCCCC;                                \n" +
            "        border-width: 0px;                                    \n" +
            "        background-color: #DDDDDF;                            \n" +
            "        border-style: solid;                                  \n" +
            "    }                                                         \n" +
            "  </style>                                                    \n" +
            "</head>                                                       \n" +
            "<body>                                                        \n";
    /**
     * Opens the outer table, its left cell and an inner table that holds one row per key-fact
     * line.
     */
    String TopSectionHeader =
            "<table class=\"maintable\" width=\"100%\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n" +
            "    <tr>                                                                                    \n" +
            "        <td valign=\"top\">                                                                 \n" +
            "            <table border=\"0\" cellpadding=\"0\" cellspacing=\"0\">        \n";
    String TopSectionSubHeader = "<tr><td class=\"tableitem1\">";
    String TopSectionSubFooter = "</td></tr>";
    /**
     * Closes the key-fact table and its cell, then opens the 70% wide right cell for the tour
     * image.
     */
    String TopSectionMiddle = "</table></td><td valign=\"top\" width=\"70%\">";
    /**
     * Closes the top row and opens a full-width row for the stored rating lines.
     */
    String TopSectionEnd1 = "</td></tr><tr><td colspan=\"2\">";
    /**
     * Opens the full-width description cell that receives the lines after the route-description
     * marker.
     */
    String TopSectionEnd2 = "</td></tr><tr><td colspan=\"2\" class=\"tableitemDescription\">";

    /**
     * Closes the last cell, the outer table, the body and the page opened by HtmlHeader and
     * TopSectionHeader.
     */
    String HtmlFooter = "</td></tr></table></body></html>";

    /**
     * Writes the styled page head; returning false means TourUnpacker still appends its default
     * header afterwards.
     */
    public boolean beginDocument(XmlLineParser saxParser, StringRenderTarget sb)
    {
        sb.append(HtmlHeader);
        return false;
    }

    /**
     * Re-enables output, which the image-list marker switched off, then lays the collected links
     * out two per row. Returning false means TourUnpacker still appends its default footer
     * afterwards.
     */
    public boolean endDocument(XmlLineParser saxParser, StringRenderTarget sb)
    {
        sb.mEnabled = true;
        sb.append("<table><tr>\n");
        int limit = ImageWithLinks.size();
        for(int i = 0; i < limit; i++)
        {
            // A new row starts before every even index after the first; with 5 links the rows hold
            // 0-1, 2-3 and 4.
            if(i > 0 && i % 2 == 0)
                sb.append("</tr><tr>");

            String imgTag = (String)ImageWithLinks.elementAt(i);
            sb.append("<td>");
            sb.append(imgTag);
            sb.append("</td>\n");
        }

        sb.append("</tr></table>\n");
        sb.append(HtmlFooter);
        return false;
    }

    /**
     * Decides per input line: false skips it, true lets TourUnpacker parse it and add a newline.
     * The tests run in order, so a line matching an earlier marker never reaches a later one.
     * Lines this method loads itself through saxParser.load do not come back here, but their tags
     * do reach the tag hooks below.
     */
    public boolean filterLine(String line, XmlLineParser saxParser, StringRenderTarget sb) throws Exception
    {
        boolean accepted = false;

        if(line.startsWith("<head"))
            return accepted;

        // Bare line breaks and separators would add gaps between the key-fact rows, so they are
        // dropped inside the top section.
        if(InTopSection && (line.trim().equals("<br>") || line.trim().equals("<cr>") || line.startsWith("<sep")))
            return accepted;

        if(line.indexOf("overview.png") >= 0)
        {
            IsTourenInfo = true;
            return accepted;
        }
        else if(!InTopSection && line.indexOf("tour.jpg") >= 0)
        {
            // Only the first tour image line opens the top section; the line is kept for
            // re-parsing later and is not rendered here.
            InTopSection = true;
            tourImageTag = line;
            sb.append(TopSectionHeader);
            return accepted;
        }
        else if(line.indexOf("Höhen|meter") >= 0 || line.indexOf("Länge:") >= 0 || line.indexOf("Gehzeit:") >= 0 )
        {
            // Closes the previous key-fact cell before opening a new one. This branch is not
            // limited to the top section. The marker line is accepted, so it renders inside the
            // cell just opened.
            if(this.InTopSectionItem)
                sb.append(this.TopSectionSubFooter);

            sb.append(this.TopSectionSubHeader);
            InTopSectionItem = true;
            accepted = true;
            return accepted;
        }
        else if(line.indexOf("Schwierigkeit") >= 0 || line.indexOf("Erlebnis") >= 0)
        {
            if(this.InTopSectionItem)
                sb.append(TopSectionSubFooter);

            // Closing the open cell here keeps the next key-fact line from writing a second
            // TopSectionSubFooter.
            InTopSectionItem = false;

            storedLines.addElement(line);
            return accepted;
        }
        else if(line.indexOf("Wegbeschreibung") >= 0)
        {
            // Acts only while the top section is open; after that the marker line is simply
            // rendered through the final accept.
            if(this.InTopSection)
            {
                InTopSection = false;

                sb.append(TopSectionMiddle); // Gib alles bereits vorhandene aus und mache neue Tabellenspalte auf
                // Forces width 100% on the tour image through filterStartTagBefore during this one
                // re-parse, then clears it so later images keep their own size.
                ImgWidth = "100%";
                saxParser.load(tourImageTag);
                ImgWidth = null;
                sb.append(TopSectionEnd1); // Gib alles bereits vorhandene aus und mache neue Tabellenzeile auf

                // Gib alle gespeicherten Infos aus
                int limit = storedLines.size();
                for(int i = 0; i < limit; i++)
                {
                    String storedLine = (String)storedLines.elementAt(i);
                    // The appended br separates the stored lines; they pass through the tag hooks,
                    // so br runs are still capped.
                    saxParser.load(storedLine + " <br>");
                }

                sb.append(TopSectionEnd2); // Gib alles bereits vorhandene aus
            }
        }
        else if(line.indexOf("Bilder:") >= 0)
        {
            // Opens a full-width cell for the image-list line itself, which is loaded here before
            // output goes off.
            sb.append("</tr><tr><td colspan=\"2\" class=\"tableitemDescription\">\n");
            InImageSection = true;
            saxParser.load(line);
            // From here on append discards text until endDocument re-enables it, while the tag
            // hooks keep collecting image links.
            sb.mEnabled = false;
        }

        // Lines matching no marker, and the route-description and image-list marker lines, reach
        // this point and are accepted.
        accepted = true;
        return accepted;
    }

    /**
     * Receives the raw tag name before TourUnpacker translates cr and sep, so those reset brCount
     * instead of counting as br. It also runs before src is rewritten for embedding, so src here
     * is the original path.
     */
    public boolean filterStartTagBefore(String tagname, Hashtable tag, StringRenderTarget sb) throws Exception
    {
        boolean accepted = false;

        // Suppress runs of more than two consecutive line breaks
        if(tagname.equals("br"))
            brCount++;
        else
            brCount = 0;

        // With three br in a row the counts go 1, 2, 3, so the third and any further ones are
        // dropped. filterEndTag also drops end tags while the count stays above two.
        if(brCount > 2)
            return accepted;

        if(tagname.equals("img"))
        {
            String src = (String)tag.get("src");
            // The forced width wins over the profile rule; otherwise a src of #profil gets full
            // width.
            if(this.ImgWidth != null)
                tag.put("width", this.ImgWidth);
            else if(src.equals("#profil"))
                tag.put("width", "100%");
        }

        accepted = true;
        return accepted;
    }

    /**
     * Runs after TourUnpacker has written the tag, so src and href here are the rewritten values.
     * An a tag is paired with the latest img seen before its start tag and kept as a ready-made
     * link. Before any img has been seen, LastImgSrc is null and the concatenation writes the text
     * null.
     */
    public void filterStartTagAfter(String tagname, Hashtable tag, StringRenderTarget sb) throws Exception
    {
        if(InImageSection && tagname.equals("img"))
        {
            LastImgSrc = (String)tag.get("src");
        }

        if(InImageSection && tagname.equals("a"))
        {
            String href = (String)tag.get("href");
            ImageWithLinks.addElement("<a href=\"" + href + "\"><img src=\"" + LastImgSrc + "\"/></a>");
        }
    }

    /**
     * Uses the count left by the latest start tag or text, so end tags inside a dropped br run are
     * dropped too.
     */
    public boolean filterEndTag(String tagname, StringRenderTarget sb) throws Exception
    {
        if(brCount > 2)
            return false;

        return true;
    }

    /**
     * Any text ends a br run, so breaks separated by text are never dropped.
     */
    public boolean filterTextFound(String txt, StringRenderTarget sb) throws Exception
    {
        this.brCount = 0;
        return true;
    }
}
