/*
 * Supplies a base layer that draws onto a shared LayerCanvas. Size, key mapping, pointer speed and
 * visibility queries go to that canvas, while repaint and animation requests go to mPainter.
 * mPainter starts as the canvas itself and is swapped for a Painter only by
 * requestAttachNativePainter. Subclasses override paint and the input handlers. By default
 * keyPressed and all pointer handlers return false, while keyRepeated and keyReleased return true.
 */
package fendelor.gui;

import javax.microedition.lcdui.Graphics;

public abstract class CanvasLayer implements ICanvasLayer {

    /**
     * White by default; paint fills the whole layer with this colour only when mClearBackground is
     * true.
     */
    public int mBackGroundColor = 0xFFFFFF;
    /**
     * gibt an, ob der Hintergrund vor dem Zeichnen mit der Hintergrundfarbe gefüllt wird
     */
    public boolean mClearBackground = false;
    /**
     * Set only by requestAttachNativePainter and returned by getNativeLayer, so until it is set
     * onPaint draws nothing.
     */
    private Paintable mNativePainter;
    protected LayerCanvas mCanvas;
    private int mOffset;
    protected Paintable mPainter;

    /**
     * Takes the canvas from GuiMaster but does not register the layer there; addThisLayer or
     * showDisplayable must add it before it is drawn or counted as visible.
     */
    protected CanvasLayer() {
        mCanvas = GuiMaster.getInstance().mLayerCanvas;
        mPainter = mCanvas;
    }

    protected CanvasLayer(LayerCanvas dis) {
        mCanvas = dis;
        // Checking contains first keeps the layer from being added to the canvas twice.
        if (!mCanvas.contains(this)) {
            mCanvas.addLayer(this);
        }
        mPainter = mCanvas;
    }

    public void setPainter(Paintable painter) {
        mPainter = painter;
    }

    public void onPaint(Graphics g) {
        if (getNativeLayer() != null)
            paint(g);
    }

    /**
     * The new Painter replaces mPainter only when isView reports true; otherwise repaints keep
     * going to the canvas and getNativeLayer stays null.
     */
    protected void requestAttachNativePainter() {
        Painter painter = new Painter(this);
        if (painter.isView()) {
            mNativePainter = painter;
            setPainter(painter);
        }
    }

    /**
     * True only if the canvas is visible and this layer is registered on it.
     */
    public boolean isVisible() {
        return mCanvas.isVisible() && mCanvas.contains(this);
    }

    /**
     * Always shows GuiMaster's shared canvas, which can differ from mCanvas when the layer was
     * built with another canvas.
     */
    public void showDisplayable() {
        addThisLayer();
        GuiMaster.getDefaultDisplay().setCurrent(GuiMaster.getInstance().mLayerCanvas);
        repaint();
    }

    public void hideDisplayable() {
        // Repaints only when a layer was actually removed.
        if (mCanvas.contains(this)) {
            mCanvas.removeLayer(this);
            repaint();
        }
    }

    public boolean hasBg() {
        return mCanvas.hasBg();
    }

    public boolean isTop() {
        return mCanvas.getTopLayer() == this;
    }

    /**
     * Removes from GuiMaster's shared canvas, whereas removeThisLayer removes from mCanvas.
     */
    public void remove() {
        GuiMaster.getInstance().mLayerCanvas.removeLayer(this);
    }

    public boolean keyPressed(int gameCode) {
        return false;
    }

    public boolean keyRepeated(int gameCode) {
        return true;
    }

    public boolean keyReleased(int gameCode) {
        return true;
    }

    public boolean pointerGesture(int gesture) {
        return false;
    }

    public boolean pointerPressed(int x, int y) {
        return false;
    }

    public boolean pointerReleased(int x, int y) {
        return false;
    }

    public boolean pointerDragged(int x, int y) {
        return false;
    }

    public boolean pointerPressed(int x1, int y1, int x2, int y2) {
        return false;
    }

    public boolean pointerReleased(int x1, int y1, int x2, int y2) {
        return false;
    }

    public boolean pointerDragged(int x1, int y1, int x2, int y2) {
        return false;
    }

    public float pointerXSpeed() {
        return mCanvas.mTouchSpeedCalculator.pointerXSpeed();
    }

    public float pointerYSpeed() {
        return mCanvas.mTouchSpeedCalculator.pointerYSpeed();
    }

    public void paint(Graphics g) {
        if (mClearBackground) {
            g.setColor(mBackGroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    public boolean contains(CanvasLayer layer) {
        return mCanvas.contains(layer);
    }

    public boolean contains(int x, int y) {
        return false;
    }

    public final boolean hasPointerEvents() {
        return mCanvas.hasPointerEvents();
    }

    public final boolean hasPointerMotionEvents() {
        return mCanvas.hasPointerMotionEvents();
    }

    public final boolean hasRepeatEvents() {
        return mCanvas.hasRepeatEvents();
    }

    public final int getKeyCode(int gameAction) {
        return mCanvas.getKeyCode(gameAction);
    }

    public final String getKeyName(int keyCode) {
        return mCanvas.getKeyName(keyCode);
    }

    public final int getGameAction(int keyCode) {
        return mCanvas.getGameAction(keyCode);
    }

    public void initSize() {

    }

    public boolean isNewScreenSize() {
        return mCanvas.mNewScreenSize;
    }

    public int getHeight() {
        return mCanvas.mScreenHeight;
    }

    public int getWidth() {
        return mCanvas.mScreenWidth;
    }

    /**
     * Every repaint variant is skipped while the painter reports a running animation, so a request
     * made during an animation is lost rather than queued.
     */
    public void repaint(int x, int y, int width, int height) {
        if (!mPainter.isAnimationRunning())
            mPainter.repaint(x, y, width, height);
    }

    public void repaint() {
        if (!mPainter.isAnimationRunning())
            mPainter.repaint();
    }

    public void repaintSerially() {
        if (!mPainter.isAnimationRunning())
            mPainter.repaintSerially();
    }

    public void serviceRepaints() {
        if (!mPainter.isAnimationRunning())
            mPainter.serviceRepaints();
    }

    public void setFullScreenMode(boolean mode) {
        mCanvas.setFullScreenMode(mode);
    }

    public boolean isShown() {
        return mPainter.isShown();
    }

    public void setDisplayable(LayerCanvas displayable) {
        mCanvas = displayable;
    }

    public LayerCanvas getDisplayable() {
        return mCanvas;
    }

    public boolean isAnimationRunning() {
        return mPainter.isAnimationRunning();
    }

    /**
     * Guards against a null painter, which setPainter(null) can produce; getAnimation then returns
     * null.
     */
    public void setAnimation(Object aanimation) {
        if (mPainter != null)
            mPainter.setAnimation(aanimation, this);
    }

    public Object getAnimation() {
        return mPainter == null ? null : mPainter.getCurrentAnimation();
    }

    public void stopAnimation() {
        if (mPainter != null)
            mPainter.stopAnimation();
    }

    public void startAnimation() {
    }

    public Object getNativeLayer() {
        return mNativePainter;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    /**
     * Fixed z position of 2 for every layer that does not override it.
     */
    public int getLayerZPosition() {
        return 2;
    }

    public void addThisLayer() {
        mCanvas.addLayer(this);
    }

    public void removeThisLayer() {
        mCanvas.removeLayer(this);
    }

    public String toString() {
        return "CanvasLayer";
    }
}
