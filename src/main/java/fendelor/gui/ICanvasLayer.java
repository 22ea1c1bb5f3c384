/*
 * Contract for one layer stacked on LayerCanvas: it paints itself, reports its size and native
 * layer, and answers key and pointer events. The boolean event methods return true when the layer
 * consumed the event. LayerCanvas offers events to layers from the top down and stops at the first
 * true. A layer that accepts pointerPressed then keeps that touch's later drags and releases.
 */
package fendelor.gui;

import javax.microedition.lcdui.Graphics;

import onyx.microedition.lcdui.ILayerPos;

public interface ICanvasLayer extends ILayerPos {
    /**
     * Key codes for the two soft keys; LayerCanvas sends SOFT2 for its Back command.
     */
    final static int SOFT1 = -6;
    final static int SOFT2 = -7;
    /**
     * Определяет, показан ли в данный момент этот слой.
     * @return true - слой показан на экране, false - не показан
     */
    public boolean isShown();
    /**
     * Getter
     * @return смещение слоя
     */
    public int getOffset();
    /**
     * Setter
     * @param val новое смещение слоя
     */
    void setOffset(int val);

    public int getKeyCode(int gameAction);
    public int getGameAction(int keyCode);
    String getKeyName(int keyCode);
    public boolean keyReleased(int keyCode);
    public boolean keyRepeated(int keyCode);
    public void serviceRepaints();
    public void repaint();

    public void repaintSerially();
    public void setFullScreenMode(boolean b);
    public void showDisplayable();
    public void hideDisplayable();

    public void initSize();
    public boolean isAnimationRunning();
    public void startAnimation();
    public void stopAnimation();
    public Object getAnimation();
    public void setAnimation(Object animation);
    //------
    public void repaint(int x, int y, int w, int h);
    /**
     * Скорость по оси x.
     */
    public float pointerXSpeed();

    /**
     * Скорость по оси y.
     */
    public float pointerYSpeed();

    /**
     * Признак, что размер экрана изменился.
     */
    public boolean isNewScreenSize();

    public boolean isTop();

    /**
     * Non-null means the layer is drawn natively: LayerCanvas then skips it in its normal paint
     * and registers the object with CanvasEx.
     */
    public Object getNativeLayer();

    public boolean hasPointerMotionEvents();

    public boolean hasRepeatEvents();

    public int getWidth();

    public int getHeight();

    public boolean hasPointerEvents();

    public boolean keyPressed(int keyCode);

    public boolean pointerGesture(int gesture);

    public boolean pointerPressed(int x, int y);

    public boolean pointerPressed(int x, int y, int x1, int y1);

    public boolean pointerReleased(int x, int y);

    /**
     * Two-pointer variant; a single release that ends a two-pointer touch arrives here with -1 for
     * both second-point coordinates.
     */
    public boolean pointerReleased(int x, int y, int x1, int y1);

    public boolean pointerDragged(int x, int y);

    public boolean pointerDragged(int x, int y, int x1, int y1);

    public boolean contains(int x, int y);

    public void paint(Graphics g);
}
