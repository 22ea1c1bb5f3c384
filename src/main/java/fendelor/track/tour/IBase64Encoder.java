/*
 * Turns raw bytes into Base64 text for images embedded as data URIs.
 */
package fendelor.track.tour;

public interface IBase64Encoder
{
    public String convertToBase64String(byte[] data);
}
