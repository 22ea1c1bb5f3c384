package fendelor.gui;

/**
 * Liefert Namen und Detail-Informationen zu einer Datei.
 */
public interface FileDetailView {
    /**
     * All three methods take the same fileExchange string. Only the tail also takes datePtrn.
     */
    String getName(String fileExchange);
    String getDetail(String fileExchange);
    String getDetailTail(String fileExchange, String datePtrn);
}
