/*
 * Names a GPS reader source for display and creates readers on demand.
 */
package fendelor.gps;

public interface IGpsReaderMoniker {

    public String getDisplayName();
    public IGpsReader createReader() throws Exception;

}
