package fendelor.gui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import onyx.microedition.lcdui.IImageEx;

/**
 * Diese Klasse kann für die einfache Implementierung eines Zeichenalgorithmus 
 * verwendet werden, bei der das Gezeichnete mehrfach verwendet wird.
 * <br>
 * Unterstützt das Gerät Alpha-Zeichnen in Images,
 * wird das Gezeichnete in ein Bild umgewandelt und in dieser Form gespeichert.
 * Bei den nächsten Zeichenvorgängen wird das Image einfach nur in das Grafikobjekt gezeichnet.
 * <br>
 * Diese Klasse speichert maximal zwei Bilder (normal und selektiert) als Attribut.
 * Andernfalls wird die Zeichenmethode bei jedem Aufruf direkt ausgeführt.
 */
public abstract class BufferedDrawer {
    // Ergebniswert über die Prüfung, ob Alpha-Zeichnen
    // vom Device unterstützt wird <0=unknown, >0 = ja, =0 = nein
    private static int AlphaDrawingSupported = -1;

    /**
     * Cached renderings. Null means nothing is buffered, so the next buffered draw rebuilds both
     * images.
     */
    private Image BufferedImageNormal;
    private Image BufferedImageSelected;

    private boolean UseSelectedImage;
    /**
     * The last watcher passed to drawChecked. It is compared with equals, so equal but distinct
     * objects keep the cache.
     */
    private Object ChangeWatcher;

    /**
     * Erzeugt die Instanz der Klasse und legt fest, ob ein
     * separates Bild für den selektierten Modus zusätzlich zum nicht selektierten
     * Bild gezeichnet werden soll.
     *
     * @param useSelectedImage
     */
    public BufferedDrawer(boolean useSelectedImage) {
        UseSelectedImage = useSelectedImage;
    }

    /**
     * Löscht die gemerkten Bilder.
     */
    public void reset() {
        BufferedImageNormal = null;
        BufferedImageSelected = null;
    }

    /**
     * Zeichnet das Objekt, hat aber ein Prüfkriterium (<code>changeWatcher</code>),
     * dieses können z.B. Textschnipsel sein, die in den zu zeichnenden Bildern auftauchen können.<br />
     * Wenn sich dieses ändert oder <code>null</code> ist, werden die gemerkten Bilder gelöscht
     * und das Bild wird neu gezeichnet.
     * Danach wird an {@link #draw(boolean, javax.microedition.lcdui.Graphics, int, int, int, int) draw}
     * weitergereicht.
     *
     * @param changeWatcher     Auslöser für eine Aktualisierung der Grafik
     * @param selected          ob der selektierte Modus gezeichnet werden soll
     * @param graphics          das Grafikobjekt
     * @param x                 x-Position, wo das Image gezeichnet wird
     * @param y                 y-Position, wo das Image gezeichnet wird
     * @param width             Breite des Bildes
     * @param height            Höhe des Bildes
     * @throws java.lang.Exception wenn die implementierende Meth dies fordert
     */
    public void drawChecked(Object changeWatcher, boolean selected, Graphics graphics
        , int x, int y, int width, int height) throws Exception {

        // A null on either side always clears the cache. Passing null therefore forces a full
        // redraw on every call, and only an equal non-null watcher reuses the images.
        if (ChangeWatcher == null || changeWatcher == null || !ChangeWatcher.equals(changeWatcher)) {
            reset();
            ChangeWatcher = changeWatcher;
        }
        draw(selected, graphics, x, y, width, height);
    }

    /**
     * Zeichnet das Objekt und speichert dieses als Bild in den Attributen.
     * Unterstützt das Gerät Alpha-Zeichnen in Images,
     * wird das Gezeichnete in ein Bild umgewandelt und in dieser Form gespeichert.
     * Bei den nächsten Zeichenvorgängen wird das Image einfach nur in das Grafikobjekt gezeichnet.
     * Wenn bei der Initialisierung der Instanz der Klasse <code>useSelectedImage</code> auf
     * <code>true</code> gesetzt wurde, wird zusätzlich noch ein Bild für den selektierten
     * Modus erzeugt.
     * Wird Alpha-Zeichnen nicht unterstützt, wird direkt 
     * an die Implementierung {@link #draw(int, int, boolean, javax.microedition.lcdui.Graphics) draw} 
     * durchgereicht.
     * Tritt beim Zeichnen eine Exception auf, werden die gemerkten Bilder verworfen.
     *
     * @param selected          ob der selektierte Modus gezeichnet werden soll
     * @param graphics          das Grafikobjekt
     * @param x                 x-Position, wo das Image gezeichnet wird
     * @param y                 y-Position, wo das Image gezeichnet wird
     * @param width             Breite des Bildes
     * @param height            Höhe des Bildes
     * @throws java.lang.Exception wenn die implementierende Meth dies fordert
     */
    public void draw(boolean selected, Graphics graphics
        , int x, int y, int width, int height) throws Exception {

        try {
            // The probe is static, so it runs once and all instances share the result. If
            // createImage throws here, the flag stays -1 and the probe is retried on the next
            // call.
            if (AlphaDrawingSupported == -1) {
                Image dummyImage = Image.createImage(10, 10);
                if ((dummyImage instanceof IImageEx) && ((IImageEx) dummyImage).isAlphaSupported())
                    AlphaDrawingSupported = 1;
                else
                    AlphaDrawingSupported = 0;
            }
            // Without alpha support nothing is cached: the subclass draws straight onto the target
            // at x/y each time.
            if (AlphaDrawingSupported == 0) {
                draw(x, y, selected, graphics);
            } else {
                Image bufferedImage = BufferedImageNormal;
                Image bufferedImageSelected = BufferedImageSelected;
                // Only the normal image is checked. width and height are used only while building,
                // so a later size change has no effect until reset or a watcher change.
                if (bufferedImage == null) {
                    bufferedImage = Image.createImage(width, height);
                    draw(0, 0, false, bufferedImage.getGraphics());
                    if (UseSelectedImage) {
                        bufferedImageSelected = Image.createImage(width, height);
                        draw(0, 0, true, bufferedImageSelected.getGraphics());
                    }

                    // The fields are assigned only after every image has been drawn, so an
                    // exception midway leaves no partly built cache.
                    BufferedImageNormal = bufferedImage;
                    BufferedImageSelected = bufferedImageSelected;
                }
                // Falls back to the normal image when no selected image was buffered, for example
                // when useSelectedImage is false.
                if (selected == true && bufferedImageSelected != null)
                    graphics.drawImage(bufferedImageSelected, x, y, Graphics.TOP | Graphics.LEFT);
                else
                    graphics.drawImage(bufferedImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            // Any exception is swallowed here, including one from the direct draw. Clearing both
            // fields makes the next call rebuild from scratch.
            BufferedImageNormal = null;
            BufferedImageSelected = null;
            // nicht weiter behandeln
        }
    }

    /**
     * Diese Methode zeichnet das eigentliche Objekt.
     * Beim Puffern wird sie mit der Position (0/0) auf dem Grafikobjekt
     * des zu erzeugenden Bildes aufgerufen, sonst direkt mit der Zielposition.
     *
     * @param x                 x-Position, wo gezeichnet wird
     * @param y                 y-Position, wo gezeichnet wird
     * @param sel               ob der selektierte Modus gezeichnet werden soll
     * @param graphics          das Grafikobjekt
     * @throws java.lang.Exception wenn die implementierende Meth dies fordert
     */
    protected abstract void draw(int x, int y, boolean sel, Graphics graphics) throws Exception;

}
