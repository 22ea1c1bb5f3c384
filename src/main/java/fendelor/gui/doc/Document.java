/*
 * Shows a tour document asynchronously under a fixed dialog title, passing the other arguments
 * through unchanged.
 */
package fendelor.gui.doc;

import javax.microedition.lcdui.Image;

public class Document extends DocumentBase {
	public static void buildAndShowDocumentAsync(String fn, int size_mode, Image typeImage, String typeString) throws Exception {
		AndroidDocument.buildAndShowDocumentAsync(fn, size_mode, typeImage, typeString, "Toureninfo");
	}
}
