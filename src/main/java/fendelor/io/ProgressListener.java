/*
 * Declares one callback that receives an integer status value.
 */
package fendelor.io;

public interface ProgressListener{
    
    void onStatusChanged(int status);

}
