/*
 * Supplies streams for '#'-prefixed resource paths instead of file access.
 */
package fendelor.track.tour;

import java.io.InputStream;

interface IExternalResourceProvider
{
    InputStream getExternalResourceAsStream(String resourceLocalPath);
}
