/*
 * Hooks that TourUnpacker calls while turning tour lines into HTML. filterLine,
 * filterStartTagBefore, filterEndTag and filterTextFound return false to drop a line or tag.
 * beginDocument and endDocument return true to suppress the unpacker's default header or footer.
 */
package fendelor.track.tour;

import java.util.Hashtable;

public interface ITourUnpackerFilter
{
    boolean beginDocument(XmlLineParser saxParser, StringRenderTarget sb);

    boolean filterLine(String line, XmlLineParser saxParser, StringRenderTarget sb) throws Exception;

    boolean filterEndTag(String tagname, StringRenderTarget sb) throws Exception;

    boolean filterTextFound(String txt, StringRenderTarget sb) throws Exception;

    boolean filterStartTagBefore(String tagname, Hashtable tag, StringRenderTarget sb) throws Exception;

    void filterStartTagAfter(String tagname, Hashtable tag, StringRenderTarget sb) throws Exception;

    boolean endDocument(XmlLineParser saxParser, StringRenderTarget sb);

}
