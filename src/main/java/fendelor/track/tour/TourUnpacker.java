/*
 * Converts a tour description, read line by line, into one HTML string and handles the images it
 * references. unpack finds the description file, either directly or through the track inside a .pk
 * package. parseTourFile then feeds each line to an XmlLineParser whose callbacks ask the filter
 * first and write to a shared StringRenderTarget. Each img src met while parsing is recorded once
 * in mResources; with embed the image is inlined as a Base64 data URI, otherwise unpack afterwards
 * copies each recorded file below destDir. All reads go through file2data, which sends '#' paths
 * to the external resource provider and other paths to FileDB.
 */
package fendelor.track.tour;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import fendelor.io.BufferedReader;
import fendelor.io.FileDB;
import fendelor.io.FileIo;
import fendelor.track.Track;
import fendelor.util.StringHelper;

public class TourUnpacker
{
    /**
     * Needed only when embedding; without it encoding fails and the affected image gets an empty
     * src.
     */
    private IBase64Encoder mBase64Encoder;
    /**
     * Maps each img src to its replacement: the data URI when embedding, or an empty string when
     * embedding is off or the image could not be read. Its keys drive extractResources.
     */
    private Hashtable mResources = new Hashtable();
    /**
     * Read buffer reused by every file2data call.
     */
    private byte[] mBuffer = new byte[2048];
    /**
     * Default header and footer, written only when the filter's beginDocument or endDocument
     * returns false.
     */
    String HtmlHeader = "<html><header></header><body>";
    String HtmlFooter = "</body></html>";

    private ITourUnpackerFilter mFilter;

    /**
     * A null filter is replaced by TourDescriptionModifierIPhone, and mFilter is set nowhere else,
     * so it is never null after construction.
     */
    public TourUnpacker(IExternalResourceProvider prov, ITourUnpackerFilter filter)
    {
        mExternalResourceProvider = prov;
        mFilter = filter;

        if(mFilter == null)
            mFilter = new TourDescriptionModifierIPhone();
    }

    public void setBase64Encoder(IBase64Encoder base64)
    {
        mBase64Encoder = base64;
    }

    /**
     * Returns the HTML for the tour; destDir is used only to copy images when embed is false.
     * Clearing mResources first keeps images from an earlier call out of this call's extraction.
     */
    public String unpack(String tour_file_name, String destDir, boolean embed) throws Exception
    {
        mResources.clear();

        String document_url = tour_file_name;

        // A .pk path names a package, and its tour.trk track is read to find the document URL. If
        // file2stream returns null, the package path itself is used as the document.
        if(tour_file_name.endsWith(".pk"))
        {
            String fn = tour_file_name + "/tour.trk";
            InputStream is = file2stream(fn, fn);
            if(is != null)
            {
                Track track = new Track(false, 2, is, true);
                is.close();
                track.setName(fn);
                document_url = track.getFullPathDocumentUrl();
            }
        }

        // Keeps everything before the last slash, e.g. tours/alps/tour.html gives tours/alps; a
        // URL without any slash makes substring throw.
        String basedir = document_url.substring(0, document_url.lastIndexOf('/'));

        // file2stream returns null only for a '#' path with no provider; an unreadable file path
        // throws from file2data instead.
        InputStream is_tour = file2stream(document_url, document_url);
        if(is_tour == null)
            throw new Exception("Tour file not found \"" + document_url + "\"!");

        String ret;
        try
        {
            ret = parseTourFile(basedir, is_tour, destDir, embed);
        }
        finally
        {
            is_tour.close();
        }

        // Extraction runs after parsing because mResources is filled by the parser callbacks.
        if(!embed)
            extractResources(basedir, destDir);

        return ret;
    }

    /**
     * Maps cr and sep to br; a sep also loses its attributes so it renders as a plain break. End
     * tags pass a null tag.
     */
    private String translateTagName(String tagname, Hashtable tag)
    {
        if(tagname.equals("cr"))
        {
            tagname = "br";
        }
        else if(tagname.equals("sep"))
        {
            if(tag != null)
                tag.clear();
            tagname = "br";
        }
        return tagname;
    }

    /**
     * Builds the page in sb: the header, then each line that filterLine accepts, parsed and
     * followed by a newline, then the footer. The callbacks below close over sb, baseDir and
     * embed, and a filter may call saxParser.load itself to render stored lines at a later point.
     */
    private String parseTourFile(final String baseDir, InputStream is_tour_pk, final String destDir, final boolean embed) throws Exception
    {
        final StringRenderTarget sb = new StringRenderTarget();

        XmlLineParser saxParser = new XmlLineParser()
        {
            protected void onStartTag(String tagname, Hashtable tag) throws Exception
            {
                if(mFilter == null || mFilter.filterStartTagBefore(tagname, tag, sb))
                {
                    if(tagname.equals("img") && tag.get("src") != null)
                    {
                        String src = (String)tag.get("src");
                        String srcNew;

                        // Each distinct src is resolved once; later tags with the same src reuse
                        // the cached value.
                        if(!mResources.containsKey(src))
                        {
                            // Stays empty when not embedding, or when reading or encoding fails,
                            // since those exceptions are swallowed below.
                            srcNew = "";
                            if(embed)
                            {
                                String realtiveUrl = src;
                                String absoluteUrl = StringHelper.ensureSlashAtTheEnd(baseDir) + realtiveUrl;
                                try
                                {
                                    String base64data = file2base64(realtiveUrl, absoluteUrl);
                                    if(base64data != null)
                                    {
                                        srcNew = "data:image/png;base64," + base64data;
                                    }
                                }
                                catch(Exception e)
                                {
                                }
                            }

                            mResources.put(src, srcNew);
                        }

                        if(embed)
                        {
                            srcNew = (String)mResources.get(src);
                            // When embedding, a missing or unreadable image ends up with src set
                            // to an empty string.
                            tag.put("src", srcNew);
                        }

                        // For the #profil image a line break is written before the image tag
                        // itself.
                        if(src.equals("#profil"))
                        {
                            sb.append("<br>");
                        }
                    }
                    else if(tagname.equals("a"))
                    {
                        String href = (String)tag.get("href");
                        // Only root-relative links are rebased: the leading slash is dropped and
                        // the rest is joined to baseDir. On an exception href stays unchanged.
                        if(href != null && href.length() > 0 && href.startsWith("/"))
                        {
                            try
                            {
                                href = StringHelper.ensureSlashAtTheEnd(baseDir) + href.substring(1);
                                tag.put("href", href);
                            }
                            catch(Exception e)
                            {
                            }
                        }
                    }

                    // Translation comes after the filter's before-hook, which therefore sees cr
                    // and sep under their own names, while the after-hook sees br.
                    tagname = translateTagName(tagname, tag);

                    // Attributes come out in Hashtable enumeration order, which need not match the
                    // input order; values are written as stored.
                    Enumeration keys = tag.keys();
                    sb.append("<").append(tagname);
                    while(keys.hasMoreElements())
                    {
                        String name = (String)keys.nextElement();
                        String value = (String)tag.get(name);
                        sb.append(" ").append(name).append("=\"").append(value).append("\"");
                    }

                    sb.append(">");

                    if(mFilter != null)
                    {
                        mFilter.filterStartTagAfter(tagname, tag, sb);
                    }
                }
            }

            protected void onEndTag(String tagname) throws Exception
            {
                if(mFilter == null || mFilter.filterEndTag(tagname, sb))
                {
                    tagname = translateTagName(tagname, null);
                    sb.append("</").append(tagname).append(">");
                }
            }

            protected void onTextFound(String txt) throws Exception
            {
                if(mFilter == null || mFilter.filterTextFound(txt, sb))
                {
                    sb.append(StringHelper.replaceCharWithString(txt, '|', ""));
                }
            }
        };

        // Since mFilter is never null, the default header depends only on beginDocument returning
        // false.
        if(mFilter == null || !mFilter.beginDocument(saxParser, sb))
        {
            sb.append(HtmlHeader);
        }

        BufferedReader rd = new BufferedReader(new InputStreamReader(is_tour_pk));

        for(;;)
        {
            String line = rd.readLine();
            if(line == null)
                break;

            if(mFilter != null)
            {
                // A rejected line is neither parsed nor followed by a newline.
                if(!mFilter.filterLine(line, saxParser, sb))
                    continue;
            }

            saxParser.load(line);
            sb.append("\n");
        }

        if(mFilter == null || !mFilter.endDocument(saxParser, sb))
        {
            sb.append(HtmlFooter);
        }

        return sb.toString();
    }

    /**
     * Serves '#' paths in file2data; when it is null, those paths read as missing.
     */
    private IExternalResourceProvider mExternalResourceProvider;

    /**
     * Copies every image recorded during parsing from baseDir to the same relative path below
     * destDir.
     */
    private void extractResources(String baseDir, String destDir) throws Exception
    {
        Enumeration resourcekeys = this.mResources.keys();
        while(resourcekeys.hasMoreElements())
        {
            String realtiveUrl = (String)resourcekeys.nextElement();
            String fullUrl = StringHelper.ensureSlashAtTheEnd(baseDir) + realtiveUrl;

            extractResource(realtiveUrl, fullUrl, destDir);
        }
    }

    private void extractResource(String resourceLocalPath, String resourceAbsolutePath, String destDir) throws Exception
    {
        // Absolute paths and paths with a '..' segment are not written at all.
        if(!isPathInsideDir(resourceLocalPath))
            return;

        // A null result, which comes from a '#' path with no provider, writes nothing.
        final byte[] fullDataArray = file2data(resourceLocalPath, resourceAbsolutePath);
        if(fullDataArray != null)
        {
            FileIo file = new FileIo(StringHelper.ensureSlashAtTheEnd(destDir) +
                                     resourceLocalPath, 3)
            {
                protected void process(InputStream istr, OutputStream ostream, Object context) throws Exception
                {
                    ostream.write(fullDataArray, 0, fullDataArray.length);
                }
            };

            file.process();
        }
    }

    /**
     * Splits on both slash kinds and rejects any segment that is exactly '..'; segments that
     * merely contain dots pass. For example img/../a.png is rejected, a..b/c.png passes, /a.png
     * and \a.png fail the first-character test, and empty or null input is rejected.
     */
    private static boolean isPathInsideDir(String relativePath)
    {
        if(relativePath == null || relativePath.length() == 0)
            return false;

        char first = relativePath.charAt(0);
        if(first == '/' || first == '\\')
            return false;

        int len = relativePath.length();
        int start = 0;
        // Running i up to len treats the end of the string as a final separator, so a trailing
        // '..' segment is checked too.
        for(int i = 0; i <= len; i++)
        {
            if(i == len || relativePath.charAt(i) == '/' || relativePath.charAt(i) == '\\')
            {
                if(relativePath.substring(start, i).equals(".."))
                    return false;
                start = i + 1;
            }
        }
        return true;
    }

    /**
     * Returns null when file2data does, otherwise the encoder's text. It throws if no encoder is
     * set, which onStartTag catches.
     */
    private String file2base64(String resourceLocalPath, String resourceAbsolutePath) throws Exception
    {
        String encoded;

        byte[] data = file2data(resourceLocalPath, resourceAbsolutePath);
        if(data == null)
            encoded = null;
        else
        {
            if(mBase64Encoder == null)
                throw new Exception("Kein base64 encoder gesetzt!");

            encoded = mBase64Encoder.convertToBase64String(data);
        }

        return encoded;
    }

    private InputStream file2stream(String resourceLocalPath, String resourceAbsolutePath) throws Exception
    {
        byte[] data = file2data(resourceLocalPath, resourceAbsolutePath);
        if(data == null)
            return null;
        return new ByteArrayInputStream(data);
    }

    /**
     * Reads a whole resource into memory. A '#' path goes to the external provider and returns
     * null if none is set; any other path is opened through FileDB with the absolute path. A null
     * stream throws, and close failures are ignored.
     */
    private byte[] file2data(String resourceLocalPath, String resourceAbsolutePath) throws Exception
    {
        byte[] result = null;

        InputStream istream = null;
        ByteArrayOutputStream fullData = new ByteArrayOutputStream();
        try
        {
            int data_len;
            // Paths starting with '#' are served by the external resource provider
            if(resourceLocalPath.startsWith("#"))
            {
                if(mExternalResourceProvider != null)
                    istream = mExternalResourceProvider.getExternalResourceAsStream(resourceLocalPath);
                else
                    return result;
            }
            else
            {
                istream = FileDB.getFile(resourceAbsolutePath, null, 10);
            }

            if(istream == null)
                throw new Exception("could not open resource \"" + resourceAbsolutePath + "\"!");

            // read returns -1 at end of stream; a zero-length read also ends the loop.
            while((data_len = istream.read(mBuffer)) > 0)
            {
                fullData.write(mBuffer, 0, data_len);
            }
        }
        finally
        {
            if(istream != null)
            {
                try
                {
                    istream.close();
                }
                catch(Exception e)
                {
                }
            }
        }

        result = fullData.toByteArray();
        return result;
    }
}
