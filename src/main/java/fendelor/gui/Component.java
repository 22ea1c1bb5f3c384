package fendelor.gui;

import javax.microedition.lcdui.Graphics;

/**
 * Beschreibt die grafischen Komponenten, die in einer Komponentenliste eines Containers enthalten sind.
 */
public interface Component {

    /**
     * Zeichnet das Objekt abhängig von der Position und Ausdehnung
     *
     * @param graphics das Grafikobjekt
     * @return ob die Operation erfolgreich war
     * @throws Exception falls das Objekt dies fordert
     */
    boolean draw(Graphics graphics) throws Exception;

    /**
     * setzt die Ausdehnung bei der Initialisierung
     *
     * @param width  Breite in Pixel
     * @param height Höhe in Pixel
     */
    void initSize(int width, int height);

    /**
     * zeigt an, ob die Komponente aktiviert ist
     *
     * @return Zustand der Komponente
     */
    boolean isEnabled();


    /**
     * empfängt die Taste und löst evtl. einen Event im Objekt aus
     *
     * @param keyCode  Taste
     * @param gameCode mapped key
     * @return Ergebniscode der Tastenverarbeitung
     */
    int keyAction(int keyCode, int gameCode);

    /**
     * aktualisiert eine Komponente, so dass diese mit anderen Events synchron ist
     */
    void update();

    /**
     * bekommt den Klickevent auf eine Position und gibt an, ob Klick erfolgreich war
     *
     * @param x Position x
     * @param y Position y
     * @return ob das Klickevent bedient wurde
     */
    boolean pointerPressed(int x, int y);

    /**
     * Leitet den Push-Event an diese Komponente weiter und bekommt noch die Startposition genannt.
     *
     * @param startX   Start bei x
     * @param startY   Start bei y
     * @param currentX aktuell bei x
     * @param currentY aktuell bei y
     */
    void pointerPressed(int startX, int startY, int currentX, int currentY);

    /**
     * bekommt den Loslass-Event auf eine Position und gibt an, ob er bedient wurde
     *
     * @param x Position x
     * @param y Position y
     * @return ob das Event bedient wurde
     */
    boolean pointerReleased(int x, int y);

    /**
     * Leitet den Release-Event an diese Komponente weiter und bekommt noch die Startposition genannt.
     *
     * @param startX   Start bei x
     * @param startY   Start bei y
     * @param currentX aktuell bei x
     * @param currentY aktuell bei y
     */
    void pointerReleased(int startX, int startY, int currentX, int currentY);

    /**
     * bekommt den Zieh-Event auf eine Position und gibt an, ob er bedient wurde
     *
     * @param x Position x
     * @param y Position y
     * @return ob das Event bedient wurde
     */
    boolean pointerDragged(int x, int y);

    /**
     * Leitet den Pointer-Dragged-Event an diese Komponente weiter und bekommt noch die Startposition genannt.
     *
     * @param startX   Start bei x
     * @param startY   Start bei y
     * @param currentX aktuell bei x
     * @param currentY aktuell bei y
     */
    void pointerDragged(int startX, int startY, int currentX, int currentY);


    /**
     * gibt Information zurück, die für andere Komponenten relevant sind.
     * In der Regel enthält der Text die Beschreibung zu einem Feld, z.B. dem Gruppenfeld.
     *
     * @return Information, ggf. null.
     */
    String getTxt();

    /**
     * aktiviert das Objekt
     *
     * @param enabled ob aktiviert
     */
    void setEnabled(boolean enabled);
}
