/*
 * Default provider that cannot buy licenses: buyLicense always returns false.
 */
package fendelor.license;

public class LicenseProvider
{
    public boolean buyLicense(byte[]content_id)
    {
        return false;
    }

}
