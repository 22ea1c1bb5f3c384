/*
 * Draws a paged statistics panel across the lower part of the screen, with menu icons above it,
 * and lets the user swipe between pages, long-press a cell for its description, and have pages
 * advance on a timer. initSize picks fonts and portrait or landscape mode from the screen size.
 * setViewMode lays out the icon strip, the panel and the cell positions, and setTables splits the
 * provider's values into pages of MAXCELL cells, adding an altitude graph page in portrait when
 * the opened track allows it. draw renders all pages into one wide off-screen image, re-rendering
 * it only when needed, and copies out the current page; MoveAnimation shifts that copy while
 * dragging. start schedules process every second on a Timer, which changes mCurrentPage under the
 * overlay's lock just as the animation does; initSize must run before draw or the pointer methods,
 * since they read the arrays it builds.
 */
package fendelor.statistic.gui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import fendelor.apps.common.Application;
import fendelor.apps.common.PhoneInfo;
import fendelor.gui.AlertBox;
import fendelor.gui.Animation;
import fendelor.gui.AnimationValueTranslator;
import fendelor.gui.CanvasLayer;
import fendelor.gui.Component;
import fendelor.gui.GraphicsEx;
import fendelor.gui.GuiMaster;
import fendelor.location.Coordinate;
import fendelor.map.MenuBarItem;
import fendelor.statistic.AStatisticValue;
import fendelor.statistic.IStatisticProvider;
import fendelor.statistic.StatisticProvider;
import fendelor.track.Track;
import fendelor.track.TrackGraph;
import fendelor.util.Icons;
import fendelor.util.Log;

public abstract class StatisticOverlay implements Component, IStatisticOverlay {

    private static final int ALIGN_X_NAME_NORMAL = 15;
    private static final int ALIGN_X_NAME_SMALL = 10;
    private static final int ALIGN_X_NAME_SMALLER = 7;
    private static final int ALIGN_X_NAME_TINY = 5;
    private static final int ALIGN_Y_NAME_NORMAL = 10;
    private static final int ALIGN_Y_NAME_SMALL = 7;
    private static final int ALIGN_Y_NAME_TINY = 5;
    /**
     * Start heights of the panel in thousandths of the screen height; initSize divides by SCALE,
     * so 700 on an 800 px tall screen starts the panel at y 560 before the menu offset is
     * subtracted.
     */
    private static final int COCKPIT_SIZE_NORMAL = 650;
    private static final int COCKPIT_SIZE_SMALL = 700;
    private static final int COCKPIT_SIZE_SMALLER = 725;
    private static final int COCKPIT_SIZE_TINER = 765;
    private static final int COCKPIT_SIZE_TINY = 750;
    private static final int COLOUR_BLACK = 0;
    private static final int COLOUR_GRAY = 13750737;
    private static final int COLOUR_WHITE = 16777215;
    private static final int FONT_SIZE_HUGE = 18;
    private static final int FONT_SIZE_HUGER = 25;
    private static final int FONT_SIZE_HUGEST = 30;
    private static final int FONT_SIZE_NORMAL = 15;
    private static final int FONT_SIZE_SMALL = 12;
    private static final int FONT_SIZE_SMALLER = 10;
    private static final int FONT_SIZE_TINER = 7;
    private static final int FONT_SIZE_TINY = 8;
    private static final long INTERRUPT = 1000L;
    private static final int LANDSCAPE_OFFSET_HUGE = 10;
    private static final int LANDSCAPE_OFFSET_NORMAL = 8;
    private static final int LANDSCAPE_OFFSET_SMALL = 7;
    private static final int LANDSCAPE_OFFSET_TINY = 5;
    /**
     * Added to the value passed to setOffset to form mMenuOffset.
     */
    private static final int MENU_BAR = 15;
    /**
     * Also passed as the anchor to drawImage, drawString and drawRegion, where 20 is Graphics.TOP
     * | Graphics.LEFT, and used as the x of the page indicators.
     */
    private static final int OUTER_BAR = 20;
    private static final int SCALE = 1000;
    public static final long SECOND = 1000L;
    /**
     * Compared with the squared horizontal drag distance, so a drag must exceed 6 px (7² = 49)
     * before it cancels a long press or starts a swipe.
     */
    private static final int THRESHOLD = 40;
    /**
     * Height of the icon strip, reset by the table builders to the first icon's height plus 5;
     * static, so every instance shares it.
     */
    private static int HIGHT_PLUS = 55;
    /**
     * Cells per page: 4 in portrait (2 by 2), 3 in landscape (one row); setViewMode rewrites this
     * static field, so all instances share the last orientation set.
     */
    private static int MAXCELL = 4;
    /**
     * x of the last press; swipe distance and the animation's scroll offset are measured from it.
     */
    private int mDraggedX;
    private Timer mTimer;
    private int mHight = 0;
    private int mWidth = 0;
    /**
     * Panel background geometry from the table builders: [1] top, [3] height to the screen bottom,
     * [4] x where the raised icon strip begins, [5] top of the lower left part, [6] x where the
     * slope between the two levels starts, [7] x of the page indicators.
     */
    private int[] mOuterRect = null;
    /**
     * Table area on screen: x, y, width, height, right edge and bottom edge.
     */
    private int[] mInnerRect = null;
    private int[] mTableLineHor = null;
    private int[] mTableLineVer = null;
    /**
     * x,y pairs of each menu icon, in item order.
     */
    private int[] mIcon = null;
    /**
     * Page-relative draw positions for values, icons and names; what each index means differs
     * between createPotraitTable and createLandscapeTable.
     */
    private int[] mString = null;
    private int mOverlayStartY = 0;
    /**
     * Menu item under the current press, or -1; pointerReleased dispatches it.
     */
    private int mCurIdx = -1;
    /**
     * Screen cell under the current press (0-3 in portrait, 0-2 in landscape), or -1; process
     * turns it into a value for the long-press info box.
     */
    private int mInfoCurIdx = -1;
    private int mNumberOfValues = 0;
    private int mNumberOfItems = 0;
    private int mNumberOfPages = 0;
    private int mOffset = 0;
    private int mMenuOffset = 0;
    private int mPage_Width = 0;
    private int mPage_Height = 0;
    private int mImage_Width = 0;
    private int mTable_Start = 0;
    private int mTable_End = 0;
    private int mStatValue_Width = 0;
    private int mPage_Width_Half = 0;
    private int mPage_Height_Half = 0;
    private int mPage_Width_Drittle = 0;
    private int mPage_Width_TwoDrittle = 0;
    private int mFontSize = 0;
    private int mValueFontSize = 0;
    private int mLandscapeOffset = 0;
    private int mAlignXName = 0;
    private int mAlignYName = 0;
    /**
     * 1 for portrait, 2 for landscape, -1 before initSize.
     */
    private int mViewMode = -1;
    /**
     * Per page, the index into mStatisticValues for each cell, or -1 for an empty cell; the graph
     * page's row is left all zero.
     */
    private int[][] mStatisticValueIdx = (int[][]) null;
    /**
     * Per page, its start and end x within mStatisticImage; a page is normally one page width
     * wide, but the last table page may be shorter.
     */
    private int[][] mStatisticPageIdx = (int[][]) null;
    /**
     * 1-based page on show.
     */
    private int mCurrentPage = 1;
    /**
     * Milliseconds counted by process toward the slide time.
     */
    private long mThreadClock = 0L;
    /**
     * When the current cell press started, or 0 when no long press is pending.
     */
    private long mHoldTime = 0L;
    private boolean mEnabled = false;
    private boolean mThreadLoop = false;
    private boolean mHasPressedImage = false;
    /**
     * Set by stop and cleared by start; while set, process does not advance pages.
     */
    private boolean mWaiting = false;
    /**
     * True from the start of a swipe until MoveAnimation.release; blocks timed page changes
     * meanwhile.
     */
    private boolean mAnimation = false;
    private boolean mShortNameEnabled = false;
    private MenuBarItem[] mItems = null;
    private IStatisticProvider mStatisticProvider = null;
    private Object[] mStatisticValues = null;
    private AStatisticValue mCalorien = null;
    private Track mOpenTrack = null;
    private CanvasLayer mCanvasLayer = null;
    private TrackGraph mGraph = null;
    private Image mStatisticImage = null;
    private Image mPropertyImage = null;
    private Image mStartImage = null;
    private Image mStopImage = null;

    /**
     * Loads the three fixed icons and takes the provider singleton; the number of items fixes how
     * many icons the table builders place, and the geometry stays unset until initSize.
     */
    public StatisticOverlay(MenuBarItem[] _buttons, CanvasLayer _layer) {
        mItems = _buttons;
        mNumberOfItems = _buttons.length;
        mStatisticProvider = StatisticProvider.getInstance();
        this.mCanvasLayer = _layer;
        if (mPropertyImage == null) {
            mPropertyImage = Icons.getIcon("e_prop.png");
            mStartImage = Icons.getIcon("statistic_start.png");
            mStopImage = Icons.getIcon("statistic_stop.png");
        }
        mThreadLoop = true;
    }

    @Override
    public IStatisticProvider getProvider() {
        return mStatisticProvider;
    }

    /**
     * Height greater than width selects portrait; equal sizes count as landscape, which also drops
     * any graph, since only portrait shows one. Each width bracket then fixes label font, value
     * font, name alignment and start height; the smallest brackets switch names to their short
     * form.
     */
    @Override
    public void initSize(int _width, int _hight) {
        this.mHight = _hight;
        this.mWidth = _width;
        if (mHight > mWidth) {
            mViewMode = 1;
        } else {
            mViewMode = 2;
            if (mGraph != null) {
                mGraph = null;
            }
        }

        int startsize;
        if (mViewMode == 1) {
            if (_width > 450) {
                mFontSize = FONT_SIZE_NORMAL;
                mValueFontSize = FONT_SIZE_HUGEST;
                mAlignXName = ALIGN_X_NAME_TINY;
                mAlignYName = ALIGN_Y_NAME_NORMAL;
                startsize = COCKPIT_SIZE_TINY;
                mShortNameEnabled = false;
            } else if (_width > 350) {
                mFontSize = FONT_SIZE_NORMAL;
                mValueFontSize = FONT_SIZE_HUGER;
                mAlignXName = ALIGN_X_NAME_TINY;
                mAlignYName = ALIGN_Y_NAME_NORMAL;
                startsize = COCKPIT_SIZE_SMALL;
                mShortNameEnabled = false;
            } else if (_width > 250) {
                mFontSize = FONT_SIZE_SMALLER;
                mValueFontSize = FONT_SIZE_HUGE;
                mAlignXName = ALIGN_X_NAME_TINY;
                mAlignYName = ALIGN_Y_NAME_SMALL;
                startsize = COCKPIT_SIZE_SMALL;
                mShortNameEnabled = false;
            } else {
                mFontSize = FONT_SIZE_TINY;
                mValueFontSize = FONT_SIZE_NORMAL;
                mAlignXName = ALIGN_X_NAME_SMALL;
                mAlignYName = ALIGN_Y_NAME_TINY;
                startsize = COCKPIT_SIZE_NORMAL;
                mShortNameEnabled = true;
            }

            mLandscapeOffset = 0;
        } else if (_width >= 800) {
            mFontSize = FONT_SIZE_NORMAL;
            mValueFontSize = FONT_SIZE_HUGER;
            mLandscapeOffset = LANDSCAPE_OFFSET_HUGE;
            mAlignXName = 0;
            mAlignYName = 0;
            startsize = COCKPIT_SIZE_TINY;
            mShortNameEnabled = false;
        } else if (_width >= 600) {
            mFontSize = FONT_SIZE_SMALL;
            mValueFontSize = FONT_SIZE_HUGE;
            mLandscapeOffset = LANDSCAPE_OFFSET_NORMAL;
            mAlignXName = 0;
            mAlignYName = 0;
            startsize = COCKPIT_SIZE_TINY;
            mShortNameEnabled = false;
        } else if (_width >= 400) {
            mFontSize = FONT_SIZE_SMALLER;
            mValueFontSize = FONT_SIZE_HUGE;
            mLandscapeOffset = LANDSCAPE_OFFSET_SMALL;
            mAlignXName = ALIGN_X_NAME_TINY;
            mAlignYName = 0;
            startsize = COCKPIT_SIZE_SMALLER;
            mShortNameEnabled = false;
        } else {
            mFontSize = FONT_SIZE_TINY;
            mValueFontSize = FONT_SIZE_SMALL;
            mLandscapeOffset = LANDSCAPE_OFFSET_TINY;
            mAlignXName = ALIGN_X_NAME_NORMAL;
            mAlignYName = 0;
            startsize = COCKPIT_SIZE_NORMAL;
            mShortNameEnabled = true;
        }

        mStatisticImage = null;
        // Example: portrait, width 400, height 800 gives startsize 700, so the panel starts at 800
        // * 700 / 1000 = 560 before offsets.
        mOverlayStartY = mHight * startsize / SCALE;
        // Geometry and tables are built only for a real size; a zero dimension disables the
        // overlay instead. The default menu offset of 80 applies until setOffset supplies one.
        if (mWidth > 0 && mHight > 0) {
            if (mMenuOffset == 0) {
                mMenuOffset = 80;
            }

            // Order matters: setGraph reads mInnerRect built by setViewMode, and setTables needs
            // both the page width and whether a graph page exists.
            setViewMode();
            if (mViewMode == 1) {
                setGraph();
            }
            setTables();
        } else {
            mEnabled = false;
        }
    }

    @Override
    public boolean draw(Graphics _g) throws Exception {
        drawBG(_g);
        drawItems(_g);
        // The page image is rebuilt when missing or when the provider reports a new value;
        // otherwise only the graph page is refreshed, and only while it is the one on show.
        if (mStatisticImage != null && !mStatisticProvider.hasNewValue()) {
            if (mGraph != null && mCurrentPage == mNumberOfPages) {
                drawGraph(null);
            }
        } else {
            drawImage(_g, 0);
        }

        // Copies one page width ending at the current page's right edge, so a shortened last page
        // shows the tail of the previous page to its left.
        _g.drawRegion(mStatisticImage, mStatisticPageIdx[mCurrentPage - 1][1] - mPage_Width, 0, mPage_Width, mPage_Height, 0, mInnerRect[0], mInnerRect[1], OUTER_BAR);

        return true;
    }

    private void drawBG(Graphics _g) {
        // Fills the panel as a stepped shape: a left block from mOuterRect[5] down, a right block
        // from the higher mOuterRect[1] down, and a triangle joining the two levels.
        GraphicsEx.setAlphaColor(_g, -1059004192);
        _g.fillRect(mOuterRect[0], mOuterRect[5], mOuterRect[4], mOuterRect[3]);
        _g.fillRect(mOuterRect[4], mOuterRect[1], mWidth - mOuterRect[4], mOuterRect[3]);
        _g.fillTriangle(mOuterRect[6], mOuterRect[5], mOuterRect[4], mOuterRect[5], mOuterRect[4], mOuterRect[1]);
        // One small bar per page at a spacing of mFontSize; all are drawn translucent, then the
        // current one is redrawn in the solid menu colour.
        if (mNumberOfPages > 1) {
            int x = mOuterRect[7];
            int y = mOuterRect[5];
            GraphicsEx.setAlphaColor(_g, 0x50000000 | GuiMaster.MENU_COLOR);

            for (int i = 0; i < mNumberOfPages; ++i) {
                _g.fillRect(mFontSize * i + x, y + 3, mFontSize / 2, mFontSize);
            }

            _g.setColor(GuiMaster.MENU_COLOR);
            _g.fillRect(mFontSize * (mCurrentPage - 1) + x, y + 3, mFontSize / 2, mFontSize);
        }

    }

    private void drawGraph(Graphics _g) {
        // With null it draws straight into the cached page image, which is how draw refreshes the
        // graph without re-rendering the tables.
        if (_g == null) {
            _g = mStatisticImage.getGraphics();
            if (_g == null) {
                return;
            }
        }

        // The graph marker sits at the track length up to the map location, or at 0 without a
        // location or an opened track.
        Coordinate location = Application.getInstance().getMap().getLocation();
        if (location != null && mOpenTrack != null) {
            mGraph.setPos(mOpenTrack.getTrackLength(location));
        } else {
            mGraph.setPos(0.0F);
        }

        _g.setColor(COLOUR_WHITE);
        // The graph page starts at mTable_End in the wide image; clearing from there wipes the
        // previous frame.
        _g.fillRect(mTable_End, 0, mPage_Width, mPage_Height);
        mGraph.draw(mTable_End, 3, _g);
    }

    private void drawItems(Graphics _g) {
        // Slot 0 shows stop while the provider is running and start otherwise; slot 1 is the
        // property icon, so mIcon must hold at least two items.
        if (mStatisticProvider.isStarted()) {
            _g.drawImage(mStopImage, mIcon[0], mIcon[1], OUTER_BAR);
        } else {
            _g.drawImage(mStartImage, mIcon[0], mIcon[1], OUTER_BAR);
        }

        _g.drawImage(mPropertyImage, mIcon[2], mIcon[3], OUTER_BAR);
    }

    // Renders all pages side by side into one wide image; draw() shows the region of the current page.
    private void drawImage(Graphics _g, int _offset) {
        // The image is only created when missing; callers null it whenever sizes or pages change,
        // so a new one is made with the current width.
        if (mStatisticImage == null) {
            mStatisticImage = Image.createImage(mImage_Width, mPage_Height);
        }

        // Pages sit side by side starting at x = page width, with a blank page width on each side,
        // so overscrolling while swiping shows white. Example: width 460 with 3 pages gives an
        // image 2300 wide, with page 1 at 460-920.
        Graphics g = mStatisticImage.getGraphics();
        g.setColor(COLOUR_WHITE);
        g.fillRect(0, 0, mImage_Width, mPage_Height);
        g.setColor(COLOUR_GRAY);
        // In portrait a single horizontal line across all table pages splits the rows; it stops at
        // mTable_End, so the graph page is left out.
        if (mViewMode == 1) {
            g.drawLine(mPage_Width, mPage_Height_Half, mTable_End, mPage_Height_Half);
        }

        g.drawLine(mPage_Width, 0, mPage_Width, mPage_Height);

        for (int i = 0; i < mNumberOfPages; ++i) {
            // Only the last page can be the graph page.
            if (mGraph != null && i >= mNumberOfPages - 1) {
                drawGraph(g);
            } else {
                g.setColor(COLOUR_GRAY);
                if (mViewMode == 1) {
                    g.drawLine(mStatisticPageIdx[i][0] + mPage_Width_Half, 0, mStatisticPageIdx[i][0] + mPage_Width_Half, mPage_Height);
                    // A shortened last page gets no right border line.
                    if (mStatisticPageIdx[i][0] + mPage_Width <= mStatisticPageIdx[i][1]) {
                        g.drawLine(mStatisticPageIdx[i][0] + mPage_Width, 0, mStatisticPageIdx[i][0] + mPage_Width, mPage_Height);
                    }
                } else if (i != mNumberOfPages - 1) {
                    g.drawLine(mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                0,
                                mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                mPage_Height);
                    g.drawLine(mPage_Width_Drittle + mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                0,
                                mPage_Width_Drittle + mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                mPage_Height);
                    g.drawLine(mPage_Width + mStatisticPageIdx[i][0],
                                0,
                                mPage_Width + mStatisticPageIdx[i][0],
                                mPage_Height);
                } else {
                    // A remainder of 1 leaves one cell, so only the first separator is drawn; 2
                    // adds the second; 0 means a full last page with all three lines.
                    int restl = mNumberOfValues % MAXCELL;
                    g.drawLine(mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                0,
                                mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                mPage_Height);
                    if (restl == 2) {
                        g.drawLine(mPage_Width_Drittle + mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                    0,
                                    mPage_Width_Drittle + mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                    mPage_Height);
                    } else if (restl == 0) {
                        g.drawLine(mPage_Width_Drittle + mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                    0,
                                    mPage_Width_Drittle + mPage_Width_Drittle + mStatisticPageIdx[i][0],
                                    mPage_Height);
                        g.drawLine(mPage_Width + mStatisticPageIdx[i][0],
                                    0,
                                    mPage_Width + mStatisticPageIdx[i][0],
                                    mPage_Height);
                    }
                }

                g.setColor(GuiMaster.MENU_COLOR);

                // Cell j runs over 0..MAXCELL-1; in portrait 0 and 1 are the left column top and
                // bottom, 2 and 3 the right column, matching the quadrants picked in
                // pointerPressed.
                for (int j = 0; j < MAXCELL; ++j) {
                    if (mStatisticValueIdx[i][j] != -1) {
                        AStatisticValue value = (AStatisticValue) mStatisticValues[mStatisticValueIdx[i][j]];
                        Image img = value.getImage();
                        if (mViewMode == 1) {
                            if (j < 2) {
                                if (j == 0) {
                                    g.drawImage(img, mString[8] + mStatisticPageIdx[i][0], mString[10], OUTER_BAR);
                                    g.drawString(mShortNameEnabled ? value.getShortName() : value.getName(),
                                                  mFontSize,
                                                  mString[12] + mStatisticPageIdx[i][0],
                                                  mString[14], 0);
                                } else {
                                    g.drawImage(img, mString[8] + mStatisticPageIdx[i][0], mString[11], OUTER_BAR);
                                    g.drawString(mShortNameEnabled ? value.getShortName() : value.getName(),
                                                  mFontSize,
                                                  mString[12] + mStatisticPageIdx[i][0],
                                                  mString[15], 0);
                                }
                            } else if (j == 2) {
                                g.drawImage(img, mString[9] + mStatisticPageIdx[i][0], mString[10], OUTER_BAR);
                                g.drawString(mShortNameEnabled ? value.getShortName() : value.getName(),
                                              mFontSize,
                                              mString[13] + mStatisticPageIdx[i][0],
                                              mString[14], 0);
                            } else {
                                g.drawImage(img, mString[9] + mStatisticPageIdx[i][0], mString[11], OUTER_BAR);
                                g.drawString(mShortNameEnabled ? value.getShortName() : value.getName(),
                                              mFontSize,
                                              mString[13] + mStatisticPageIdx[i][0],
                                              mString[15], 0);
                            }
                        } else {
                            // Landscape cells sit side by side, so icon and name x come from the
                            // j-th entries of mString[6..8] and mString[10..12], with shared y
                            // values.
                            g.drawImage(img,
                                         mString[j + 6] + mStatisticPageIdx[i][0],
                                         mString[9],
                                         OUTER_BAR);
                            g.drawString(mShortNameEnabled ? value.getShortName() : value.getName(),
                                         mFontSize,
                                         mString[j + 10] + mStatisticPageIdx[i][0],
                                         mString[13],
                                         0);
                        }

                        // Value text uses the mString pair (2j, 2j+1) for x and y, shifted by the
                        // page's start.
                        g.setFont(GuiMaster.FONT_LARGE_BOLD);
                        g.drawString(value.getFromatedValue(),
                                      mString[j * 2] + mStatisticPageIdx[i][0],
                                      mString[j * 2 + 1],
                                      OUTER_BAR);
                    }
                }
            }
        }

    }

    @Override
    public int keyAction(int key, int key_code) {
        return 0;
    }

    @Override
    public String getTxt() {
        return null;
    }

    @Override
    public void update() {
    }

    @Override
    public void valueChange() {
        mStatisticImage = null;
        setTables();
    }

    @Override
    public boolean pointerPressed(int x, int y) {
        boolean result = true;
        mDraggedX = x;
        // The area above the table's top belongs to the icon strip; the first enabled item whose
        // click region holds the point wins.
        if (y <= mInnerRect[1]) {
            for (int i = 0; i < mItems.length; ++i) {
                MenuBarItem item = mItems[i];
                if (item.mEnabled && item.mClickRegion != null && item.mClickRegion.contains(x, y)) {
                    mCurIdx = i;
                    GraphicsEx.click();
                    return result;
                }
            }

            mCurIdx = -1;
            result = false;
        } else if (y >= mInnerRect[1] && y < mInnerRect[5]) {
            mHasPressedImage = true;
            // This reduces to being on the graph page, which has no cells and so no info box.
            if (mGraph != null && (mGraph == null || mCurrentPage == mNumberOfPages)) {
                mInfoCurIdx = -1;
                mHoldTime = 0L;
                result = false;
            } else {
                // Portrait splits the table at the screen's vertical and horizontal midlines into
                // cells 0 (top left), 1 (bottom left), 2 (top right) and 3 (bottom right);
                // landscape splits x into thirds.
                if (mViewMode == 1) {
                    if (x <= mTableLineVer[0]) {
                        if (y <= mTableLineHor[1]) {
                            mInfoCurIdx = 0;
                        } else {
                            mInfoCurIdx = 1;
                        }
                    } else if (y <= mTableLineHor[1]) {
                        mInfoCurIdx = 2;
                    } else {
                        mInfoCurIdx = 3;
                    }
                } else if (x <= mPage_Width_Drittle) {
                    mInfoCurIdx = 0;
                } else if (x <= mPage_Width_TwoDrittle) {
                    mInfoCurIdx = 1;
                } else {
                    mInfoCurIdx = 2;
                }

                // process shows the cell's description once this press has lasted over 800 ms.
                mHoldTime = System.currentTimeMillis();
            }
        } else {
            mCurIdx = -1;
            mInfoCurIdx = -1;
            mHoldTime = 0L;
            result = false;
        }

        return result;
    }

    @Override
    public boolean pointerReleased(int _x, int _y) {
        boolean result = false;
        mHasPressedImage = false;
        if (mInfoCurIdx != -1) {
            mInfoCurIdx = -1;
            mHoldTime = 0L;
        }

        if (mCurIdx != -1) {
            onMenuItemSelected(mItems[mCurIdx]);
            mCurIdx = -1;
            result = true;
        }

        return result;
    }

    @Override
    public boolean pointerDragged(int _x, int _y) {
        boolean result = false;
        int dragDist = _x - mDraggedX;
        if (dragDist * dragDist > THRESHOLD) {
            if (mInfoCurIdx != -1) {
                mInfoCurIdx = -1;
                mHoldTime = 0L;
            }

            if (mHasPressedImage) {
                Animation move = (Animation) GuiMaster.getInstance().mLayerCanvas.getCurrentAnimation();
                if (move == null || !move.isAlive()) {
                    mAnimation = true;
                    // Duration 10000 with mode 3 keeps the animation alive (see hasFrame) until
                    // stopSmooth switches it to a timed mode.
                    Animation anim = new MoveAnimation(this, mInnerRect[0], mInnerRect[1], mInnerRect[2], mInnerRect[3], 10000, 3);
                    GuiMaster.getInstance().mLayerCanvas.getTopLayer().setAnimation(anim);
                }

                result = true;
            }
        }

        return result;
    }

    @Override
    public void pointerPressed(int x1, int y1, int x2, int y2) {
    }

    @Override
    public void pointerReleased(int x1, int y1, int x2, int y2) {
    }

    @Override
    public void pointerDragged(int x1, int y1, int x2, int y2) {
    }

    /**
     * Called on release of a menu item; the subclass decides what the icon does.
     */
    public abstract int onMenuItemSelected(MenuBarItem _item);

    /**
     * Moves the panel up by y plus MENU_BAR and rebuilds the screen geometry; the cached image is
     * dropped so the next draw renders at the new size.
     */
    public void setOffset(int y) {
        mMenuOffset = y + MENU_BAR;
        setViewMode();
        mStatisticImage = null;
    }

    @Override
    public void setEnabled(boolean _en) {
        mEnabled = _en;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Sets mWaiting, which process checks before advancing pages, and cancels the timer; start
     * must be called to resume.
     */
    public void stop() {
        mWaiting = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

    }

    /**
     * Re-evaluates the graph for the current orientation, rebuilds the pages, then runs process
     * once at once and every second after.
     */
    public void start() {
        if (mViewMode == 1) {
            setGraph();
        } else if (mGraph != null) {
            mGraph = null;
            mStatisticImage = null;
        }

        setTables();

        try {
            mWaiting = false;
            mTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    StatisticOverlay.this.process();
                }
            };
            mTimer.schedule(task, 0L, 1000L);
        } catch (Exception _e) {
            Log.logErrorNoUi(getClass().getName() + "12: " + _e.getMessage());
        }

    }

    /**
     * Hit test for the stepped panel shape: left of mOuterRect[6] the point must be below the
     * lower level mOuterRect[5], from there rightwards below the top mOuterRect[1], and in both
     * cases above the table's bottom edge.
     */
    public boolean contains(int _x, int _y) {
        return isEnabled() && (_y > mOuterRect[5] && _x < mOuterRect[6] || _y > mOuterRect[1] && _x >= mOuterRect[6]) && _y < mInnerRect[5];
    }

    /**
     * Runs once per timer tick (1 s). It either shows the info box for a long-pressed cell or
     * counts time toward an automatic page change, and advances the page when the slide time is
     * reached.
     */
    public void process() {
        boolean isTimeOut = false;
        long border = 800L;
        int curPageSize;
        // A long press means more than 800 ms past mHoldTime with a cell marked.
        if (mHoldTime != 0L && mInfoCurIdx != -1 && mHoldTime < System.currentTimeMillis() - border) {
            int statisticIdx;
            // Full table pages map the screen cell straight to that page's value; only the last
            // table page (the one before the graph page when there is one) can be shortened and
            // need the mapping below.
            if (mGraph == null && mCurrentPage < mNumberOfPages || mGraph != null && mCurrentPage < mNumberOfPages - 1) {
                statisticIdx = mStatisticValueIdx[mCurrentPage - 1][mInfoCurIdx];
            } else if (mViewMode == 1) {
                // Portrait: a page narrower than a full width is a half page on the right of the
                // view, so the right column (cells 2, 3) is this page's left column (j - 2) and
                // the left column is the previous page's right column (j + 2). Example: with 10
                // values page 3 holds values 8 and 9; touching cell 0 gives page 2's cell 2, value
                // 6.
                if (mStatisticPageIdx[mCurrentPage - 1][1] - mStatisticPageIdx[mCurrentPage - 1][0] > mPage_Width_Half) {
                    statisticIdx = mStatisticValueIdx[mCurrentPage - 1][mInfoCurIdx];
                } else if (mInfoCurIdx > 1) {
                    statisticIdx = mStatisticValueIdx[mCurrentPage - 1][mInfoCurIdx - 2];
                } else {
                    statisticIdx = mStatisticValueIdx[mCurrentPage - 2][mInfoCurIdx + 2];
                }
            } else {
                curPageSize = mStatisticPageIdx[mCurrentPage - 1][1] - mStatisticPageIdx[mCurrentPage - 1][0];
                // Landscape: the 50 px slack absorbs rounding of the thirds. With a page width of
                // 600, a one-cell page is 200 wide (below 250) and a two-cell page 400 wide (below
                // 550). The rightmost visible cells belong to this page, the rest to the previous
                // one, if there is one.
                if (curPageSize < mPage_Width_Drittle + 50) {
                    if (mInfoCurIdx == 2) {
                        statisticIdx = mStatisticValueIdx[mCurrentPage - 1][0];
                    } else if (mInfoCurIdx == 1) {
                        statisticIdx = mCurrentPage > 1 ? mStatisticValueIdx[mCurrentPage - 2][2] : -1;
                    } else {
                        statisticIdx = mCurrentPage > 1 ? mStatisticValueIdx[mCurrentPage - 2][1] : -1;
                    }
                } else if (curPageSize < mPage_Width - 50) {
                    if (mInfoCurIdx == 2) {
                        statisticIdx = mStatisticValueIdx[mCurrentPage - 1][1];
                    } else if (mInfoCurIdx == 1) {
                        statisticIdx = mStatisticValueIdx[mCurrentPage - 1][0];
                    } else {
                        statisticIdx = mCurrentPage > 1 ? mStatisticValueIdx[mCurrentPage - 2][2] : -1;
                    }
                } else {
                    statisticIdx = mStatisticValueIdx[mCurrentPage - 1][mInfoCurIdx];
                }
            }

            // -1 marks an empty cell or a missing previous page; then nothing is shown.
            if (statisticIdx != -1) {
                AlertBox.showInfo2((((AStatisticValue) mStatisticValues[statisticIdx]).getName()),
                                   (((AStatisticValue) mStatisticValues[statisticIdx]).getDescription()));
            }
        } else if (!mHasPressedImage && StatisticGeneralSettings.getInstance().mSwapping) {
            mThreadClock += 1000L;
        } else {
            mThreadClock = 0L;
        }

        // The clock is in ms, so with a slide time of 5000 the page changes on the fifth counted
        // tick.
        if (mThreadClock >= StatisticGeneralSettings.getInstance().mSlideTime) {
            isTimeOut = true;
            mThreadClock = 0L;
        }

        // Reduces to: timed out, not stopped, no swipe in progress and swapping on. The page wraps
        // from the last back to 1 under the overlay's lock, which MoveAnimation.release and
        // setTables also take.
        if ((isTimeOut || mWaiting) && !mWaiting && !mAnimation && StatisticGeneralSettings.getInstance().mSwapping) {
            boolean isRepaint;
            synchronized (this) {
                if (mNumberOfPages <= 1) {
                    isRepaint = false;
                } else if (mCurrentPage < mNumberOfPages) {
                    ++mCurrentPage;
                    isRepaint = true;
                } else {
                    mCurrentPage = 1;
                    isRepaint = true;
                }
            }

            // Only the panel area is repainted.
            if (isRepaint && mCanvasLayer != null) {
                mCanvasLayer.repaint(mInnerRect[0], mOuterRect[1], mInnerRect[2], mOuterRect[3]);
            }
        }

    }

    /**
     * Pages = values / MAXCELL rounded up, plus one for the graph page; no values and no graph
     * still give one empty page. Example: portrait with 10 values has remainder 2, so 3 table
     * pages, 4 with a graph. Each cell holds value index MAXCELL * i + j, or -1 past the end.
     */
    private synchronized void setTables() {
        mStatisticValues = mStatisticProvider.getStatistcValues(1);
        mNumberOfValues = mStatisticValues.length;
        int restl = mNumberOfValues % MAXCELL;
        if (restl == 0) {
            mNumberOfPages = mNumberOfValues / MAXCELL;
        } else {
            mNumberOfPages = mNumberOfValues / MAXCELL + 1;
        }

        if (mNumberOfPages == 0 && mGraph == null) {
            mNumberOfPages = 1;
        } else if (mGraph != null) {
            ++mNumberOfPages;
        }

        mStatisticValueIdx = new int[mNumberOfPages][MAXCELL];
        mStatisticPageIdx = new int[mNumberOfPages][2];

        for (int i = 0; i < mNumberOfPages; ++i) {
            if (mGraph == null || mGraph != null && i < mNumberOfPages - 1) {
                for (int j = 0; j < MAXCELL; ++j) {
                    if (MAXCELL * i + j < mNumberOfValues) {
                        mStatisticValueIdx[i][j] = MAXCELL * i + j;
                    } else {
                        mStatisticValueIdx[i][j] = -1;
                    }
                }
            }

            // Every page first gets a full page width, starting one page width in, which leaves
            // the blank margin at the image's left.
            mStatisticPageIdx[i][0] = mPage_Width * (i + 1);
            mStatisticPageIdx[i][1] = mPage_Width * (i + 2);
        }

        // Rebuilding always returns to page 1, and the image gets two extra page widths for the
        // blank margins on both sides.
        mCurrentPage = 1;
        mImage_Width = (mNumberOfPages + 2) * mPage_Width;
        if (mViewMode == 1) {
            // A portrait remainder of 1 or 2 fills only the left column, so the last table page is
            // cut to half width, unless it is the only table page; with a graph, the graph page is
            // moved to start where it now ends. Example: width 460, 10 values with a graph: page 3
            // spans 1380-1610 and the graph page 1610-2070.
            if (restl != 0 && restl <= MAXCELL / 2) {
                if (mGraph == null && mNumberOfPages > 1) {
                    mStatisticPageIdx[mNumberOfPages - 1][1] -= mPage_Width_Half;
                } else if (mGraph != null && mNumberOfPages > 2) {
                    mStatisticPageIdx[mNumberOfPages - 2][1] -= mPage_Width_Half;
                    mStatisticPageIdx[mNumberOfPages - 1][0] = mStatisticPageIdx[mNumberOfPages - 2][1];
                    mStatisticPageIdx[mNumberOfPages - 1][1] = mStatisticPageIdx[mNumberOfPages - 1][0] + mPage_Width;
                }
            }

            // mTable_End is where the graph page is drawn and where the portrait row line stops:
            // the end of the last table page or, when the graph is the only page, the graph page's
            // start.
            if (mGraph == null) {
                mTable_End = mStatisticPageIdx[mNumberOfPages - 1][1];
            } else if (mNumberOfPages > 1) {
                mTable_End = mStatisticPageIdx[mNumberOfPages - 2][1];
            } else {
                mTable_End = mStatisticPageIdx[mNumberOfPages - 1][0];
            }
        } else if (mViewMode == 2 && restl != 0) {
            mStatisticPageIdx[mNumberOfPages - 1][1] -= mPage_Width_Drittle * (MAXCELL - restl);
            mTable_End = mStatisticPageIdx[mNumberOfPages - 1][1];
        } else {
            mTable_End = mStatisticPageIdx[mNumberOfPages - 1][1];
        }

    }

    private void setViewMode() {
        // Fixes cells per page and the offset for the orientation, then rebuilds all screen
        // geometry; an unknown mode is logged and treated as portrait.
        if (mViewMode == 1) {
            MAXCELL = 4;
            mOffset = mMenuOffset;
            createPotraitTable();
        } else if (mViewMode == 2) {
            MAXCELL = 3;
            // Landscape raises the panel's top by mLandscapeOffset, while createLandscapeTable
            // still ends the table mMenuOffset above the screen bottom, so the table grows by that
            // amount.
            mOffset = mMenuOffset + mLandscapeOffset;
            createLandscapeTable();
        } else {
            Log.logErrorNoUi(getClass().getName() + "55: Orientation unknown! == " + mViewMode);
            mViewMode = 1;
            MAXCELL = 4;
            createPotraitTable();
        }

    }

    private void setGraph() {
        // A graph page exists only for an opened track with points, altitude data and an altitude
        // range; it is sized to the table area less 30 px of height. Creating or dropping the
        // graph clears the cached image so the pages are redrawn.
        mOpenTrack = Application.getInstance().getTrack().getOpenedTrackApp();
        if (mOpenTrack != null && mOpenTrack.getTrackPointCount() > 0 && mOpenTrack.containsAltitudeInfo() && mOpenTrack.hasAltRange()) {
            mGraph = new TrackGraph(mOpenTrack, mInnerRect[0], mInnerRect[1], mInnerRect[2], mInnerRect[3] - 30, 0, null);
            mStatisticImage = null;
        } else if (mGraph != null) {
            mGraph = null;
            mStatisticImage = null;
        }

    }

    private void createPotraitTable() {
        // Places the menu icons right to left along the top of the panel, then derives the panel,
        // table, grid and text positions from the screen size. The last item's icon sizes the left
        // end of the strip and the icon rows, so at least one item is required.
        Image img = null;
        int gap = 0;
        int x = mWidth;
        int y = mOverlayStartY - mOffset + 1;
        mIcon = new int[mNumberOfItems * 2];

        for (int i2 = 0; i2 < mNumberOfItems; ++i2) {
            MenuBarItem item = mItems[i2];
            img = Icons.getIcon(item.getIconName());
            if (i2 == 0) {
                // The first icon sets the strip height and sits a strip height plus half its width
                // from the right edge; each further icon is 1.5 of its width further left.
                // Example: width 480 and 40 px icons give a strip of 45, icon 0 at x 415 and icon
                // 1 at x 355.
                HIGHT_PLUS = img.getHeight() + 5;
                gap = HIGHT_PLUS;
                x -= img.getWidth() / 2;
                mIcon[i2 * 2] = x - HIGHT_PLUS;
            } else {
                gap += (int) (img.getWidth() * 1.5D);
                mIcon[i2 * 2] = x - gap;
            }

            mIcon[i2 * 2 + 1] = y;
            this.initIcon(item, mIcon[i2 * 2], mIcon[i2 * 2 + 1]);
        }

        mOuterRect = new int[9];
        mOuterRect[0] = 0;
        mOuterRect[1] = mOverlayStartY - mOffset;
        mOuterRect[2] = mWidth;
        mOuterRect[3] = mHight - mOuterRect[1];
        // With icons of equal width the raised strip begins at the last icon's left edge; the
        // lower left level is 60% of the strip height down, and the slope spans about two thirds
        // of the strip height.
        mOuterRect[4] = mWidth - gap - img.getWidth() / 2;
        mOuterRect[5] = mOuterRect[1] + HIGHT_PLUS * 600 / SCALE;
        mOuterRect[6] = mOuterRect[4] - HIGHT_PLUS * 666 / SCALE;
        mOuterRect[7] = OUTER_BAR;
        mOuterRect[8] = mOuterRect[1] + HIGHT_PLUS - 3;
        mInnerRect = new int[6];
        // The table keeps a 2% margin (width * 20 / 1000) on each side, starts below the icon
        // strip and ends mOffset above the screen bottom.
        mInnerRect[0] = mWidth * 20 / SCALE;
        mInnerRect[1] = mOuterRect[1] + HIGHT_PLUS;
        mInnerRect[2] = mWidth - mInnerRect[0] - mInnerRect[0];
        mInnerRect[3] = mHight - mInnerRect[1] - mOffset;
        mInnerRect[4] = mInnerRect[0] + mInnerRect[2];
        mInnerRect[5] = mInnerRect[1] + mInnerRect[3];
        mTableLineHor = new int[4];
        mTableLineHor[0] = mInnerRect[0];
        // Midlines used by pointerPressed to pick the touched quadrant.
        mTableLineHor[1] = mInnerRect[1] + mInnerRect[3] / 2;
        mTableLineHor[2] = mWidth - mInnerRect[0];
        mTableLineHor[3] = mTableLineHor[1];
        mTableLineVer = new int[4];
        mTableLineVer[0] = mWidth / 2;
        mTableLineVer[1] = mInnerRect[1];
        mTableLineVer[2] = mTableLineVer[0];
        mTableLineVer[3] = mTableLineVer[1] + mInnerRect[3];
        mPage_Height = mInnerRect[3];
        mPage_Width = mInnerRect[2];
        mPage_Width_Half = mPage_Width / 2;
        mPage_Height_Half = mPage_Height / 2;
        mPage_Width_Drittle = 0;
        mPage_Width_TwoDrittle = 0;
        mString = new int[17];
        // Portrait mString: [0..7] value x,y for cells 0-3, [8]/[9] icon x for the left/right
        // column, [10]/[11] icon y centred in the top/bottom row, [12]/[13] name x, [14]/[15] name
        // y at the foot of each row raised by mAlignYName.
        mString[0] = mPage_Width_Half / 3;
        mString[1] = 0;
        mString[2] = mString[0];
        mString[3] = mString[1] + mPage_Height_Half;
        mString[4] = mString[0] + mPage_Width_Half;
        mString[5] = mString[1];
        mString[6] = mString[4];
        mString[7] = mString[3];
        mString[8] = 5;
        mString[9] = mString[8] + mPage_Width_Half;
        mString[10] = (mPage_Height_Half - img.getHeight()) / 2;
        mString[11] = mString[10] + mPage_Height_Half;
        mString[12] = mPage_Width_Half / 4 + mAlignXName;
        mString[13] = mString[12] + mPage_Width_Half;
        mString[14] = mPage_Height_Half - mAlignYName;
        mString[15] = mPage_Height - mAlignYName;
    }

    private void createLandscapeTable() {
        // Same icon strip and panel as portrait; it differs in the table's bottom edge (see
        // setViewMode) and in a single row of three cells.
        Image img = null;
        int gap = 0;
        int x = mWidth;
        int y = mOverlayStartY - mOffset + 1;
        mIcon = new int[mNumberOfItems * 2];

        for (int i2 = 0; i2 < mNumberOfItems; ++i2) {
            MenuBarItem item = mItems[i2];
            img = Icons.getIcon(item.getIconName());
            if (i2 == 0) {
                HIGHT_PLUS = img.getHeight() + 5;
                gap = HIGHT_PLUS;
                x -= img.getWidth() / 2;
                mIcon[i2 * 2] = x - HIGHT_PLUS;
            } else {
                gap += (int) (img.getWidth() * 1.5D);
                mIcon[i2 * 2] = x - gap;
            }

            mIcon[i2 * 2 + 1] = y;
            this.initIcon(item, mIcon[i2 * 2], mIcon[i2 * 2 + 1]);
        }

        mOuterRect = new int[9];
        mOuterRect[0] = 0;
        mOuterRect[1] = mOverlayStartY - mOffset;
        mOuterRect[2] = mWidth;
        mOuterRect[3] = mHight - mOuterRect[1];
        mOuterRect[4] = mWidth - gap - img.getWidth() / 2;
        mOuterRect[5] = mOuterRect[1] + HIGHT_PLUS * 600 / SCALE;
        mOuterRect[6] = mOuterRect[4] - HIGHT_PLUS * 666 / SCALE;
        mOuterRect[7] = OUTER_BAR;
        mOuterRect[8] = mOuterRect[1] + HIGHT_PLUS - 3;
        mInnerRect = new int[6];
        mInnerRect[0] = mWidth * 20 / SCALE;
        mInnerRect[1] = mOuterRect[1] + HIGHT_PLUS;
        mInnerRect[2] = mWidth - mInnerRect[0] - mInnerRect[0];
        mInnerRect[3] = mHight - mInnerRect[1] - mMenuOffset;
        mInnerRect[4] = mInnerRect[0] + mInnerRect[2];
        mInnerRect[5] = mInnerRect[1] + mInnerRect[3];
        mTableLineVer = new int[4];
        mTableLineVer[0] = mWidth / 2;
        mTableLineVer[1] = mInnerRect[1];
        mTableLineVer[2] = mTableLineVer[0];
        mTableLineVer[3] = mTableLineVer[1] + mInnerRect[3];
        mPage_Height = mInnerRect[3];
        mPage_Width = mInnerRect[2];
        mPage_Height_Half = 0;
        mPage_Width_Half = 0;
        // Thirds are used by pointerPressed and drawImage; the halves are zeroed because only
        // portrait uses them.
        mPage_Width_Drittle = mPage_Width / 3;
        mPage_Width_TwoDrittle = mPage_Width * 2 / 3;
        mString = new int[14];
        // Landscape mString: [0], [2], [4] value x at the middle of each third with y 0, [6..8]
        // icon x 5% into each third, [9] icon y centred, [10..12] name x, [13] name y at 90% of
        // the height.
        mString[0] = mPage_Width_Drittle / 2;
        mString[1] = 0;
        mString[2] = mString[0] + mPage_Width_Drittle;
        mString[3] = mString[1];
        mString[4] = mString[0] + mPage_Width_TwoDrittle;
        mString[5] = mString[1];
        mString[6] = mPage_Width_Drittle * 50 / SCALE;
        mString[7] = mString[6] + mPage_Width_Drittle;
        mString[8] = mString[7] + mPage_Width_Drittle;
        mString[9] = (mPage_Height - img.getHeight()) / 2;
        mString[10] = mPage_Width_Drittle / 4 + mAlignXName;
        mString[11] = mString[10] + mPage_Width_Drittle;
        mString[12] = mString[11] + mPage_Width_Drittle;
        mString[13] = mPage_Height - mPage_Height * 100 / SCALE;
    }

    private void initIcon(MenuBarItem _item, int _x, int _y) {
        // Enables the item and makes its click region the icon's bounds, which pointerPressed
        // tests.
        _item.setEnabled(true);
        _item.initClickRegion(_x, _y, Icons.getIcon(_item.getIconName()).getWidth() + _x, Icons.getIcon(_item.getIconName()).getHeight() + _y);
    }

    @Override
    public String toString() {
        return "Statistic";
    }

    /**
     * Swipe animation over the table: it follows the finger via animate, then stopSmooth eases to
     * the next, previous or same page, and release commits the page change.
     */
    public class MoveAnimation extends Animation {
        private AnimationValueTranslator mValueTranslator;
        private int mScrollPosX = 0;
        private long mLastTime = 0L;
        private long mCurrTime = 0L;
        private int mXDrawLast = -1;
        private boolean mStopAnimation = false;
        private StatisticOverlay mOverlay = null;

        public MoveAnimation(StatisticOverlay _overlay, int _x, int _y, int _width, int _height, int _duration, int _mode) {
            // Passes 15 or 30 to the base class depending on whether phone flag 16 is set.
            super(_x, _y, _width, _height, PhoneInfo.getPhone().IsFlagSet(16) ? 15 : 30, _duration, _mode, true);
            mOverlay = _overlay;
            mHasFg = false;
            mDragEnabled = true;
            mStopAnimation = false;
        }

        @Override
        public boolean hasFrame() {
            boolean result = true;
            if (mDurationMode == 3) {
                super.hasFrame();
                mAlive = true;
                mOnce = false;
            } else {
                result = super.hasFrame();
            }

            return result;
        }

        @Override
        public void draw(Graphics _g) {
            if (mValueTranslator != null) {
                double prog = this.getProgressCos();
                mScrollPosX = mValueTranslator.getValue(prog);
            }

            _g.drawRegion(mStatisticImage, mStatisticPageIdx[mCurrentPage - 1][1] - mPage_Width - mScrollPosX, 0, mPage_Width, mPage_Height, 0, mOverlay.mInnerRect[0], mOverlay.mInnerRect[1], OUTER_BAR);
        }

        @Override
        public Runnable release() {
            Runnable ret = super.release();
            synchronized (mOverlay) {
                if (mScrollPosX < 0) {
                    if (mOverlay.mCurrentPage < mOverlay.mNumberOfPages) {
                        ++mOverlay.mCurrentPage;
                    }
                } else if (mScrollPosX > 0 && mOverlay.mCurrentPage > 1) {
                    --mOverlay.mCurrentPage;
                }

                mOverlay.mAnimation = false;
            }
            mOverlay.mThreadClock = 0L;
            return ret;
        }

        /**
         * The offset is measured from the press x; redraws are throttled to when more than 30 ms
         * have passed or the finger has moved more than 6 px (36 = 6²) since the last one.
         */
        public void animate(int _x) {
            mCurrTime = Animation.time();
            mScrollPosX = _x - mDraggedX;
            int dx = _x - mXDrawLast;
            if (mCurrTime - mLastTime > 30L || dx * dx > 36) {
                mLastTime = mCurrTime;
                mXDrawLast = _x;
                run();
            }

        }

        /**
         * Chooses where to settle: dragging left on a page before the last ends at minus the next
         * page's width, which aligns the window with the next page's right edge; dragging right
         * past page 1 ends at the current page's width, aligning with the previous page; otherwise
         * it eases back to 0. Duration is 1 ms per pixel, so easing from -100 to -460 takes 360
         * ms.
         */
        public void stopSmooth() {
            int start_pos = mScrollPosX;
            int end_pos = 0;
            if (mScrollPosX < 0) {
                if (mCurrentPage != mNumberOfPages) {
                    end_pos = -(mOverlay.mStatisticPageIdx[mOverlay.mCurrentPage][1] - mOverlay.mStatisticPageIdx[mOverlay.mCurrentPage][0]);
                }
            } else if (mScrollPosX > 0 && mCurrentPage != 1) {
                end_pos = mOverlay.mStatisticPageIdx[mOverlay.mCurrentPage - 1][1] - mOverlay.mStatisticPageIdx[mOverlay.mCurrentPage - 1][0];
            }

            mValueTranslator = new AnimationValueTranslator(start_pos, end_pos);
            int duration_ms = Math.abs(end_pos - start_pos);
            setDuration(duration_ms, 2);
            run();
        }

        @Override
        protected void pointerPressed(int x, int y) {
        }

        @Override
        protected void pointerDragged(int _x, int _y) {
            if (_y < mOverlay.mInnerRect[1] || _y > mOverlay.mInnerRect[5]) {
                if (!mStopAnimation) {
                    mOverlay.mHasPressedImage = false;
                    mStopAnimation = true;
                    this.stopSmooth();
                }
            } else if (!mStopAnimation) {
                this.animate(_x);
            }

        }

        @Override
        protected void pointerReleased(int x, int y) {
            this.stopSmooth();
        }
    }
}
