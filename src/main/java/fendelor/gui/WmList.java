/*
 * Pop-up list screen that draws a WmMenuList above a two-slot bottom bar, slides in from the
 * bottom when shown, and turns key and pointer input into commands for a CommandListener. The
 * first command labels the left slot and a second labels the right slot. Once there are more
 * commands, the extra ones go into a second WmMenuList that the right slot opens in place of the
 * items. mCommandListActive decides whether painting, keys and pointer events go to the item list
 * or to the command list. Item selection comes back through onItemSelected, and mOffsetY shifts
 * the whole painted area down during the slide.
 */
package fendelor.gui;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Ticker;

import fendelor.apps.common.Application;
import fendelor.util.Log;
import fendelor.util.Region;

public class WmList extends CanvasLayer implements IWmItemSelectListener,
		Style {
	public static final int AUTO_CONST_1 = -1440340649;

	private WmMenuList mCommandList;
	private CommandListener mCommandListener;
	private boolean mScrollBarsRequired;
	private Command mSelectCommand;
	private boolean mShowTextInInfopane;

	private boolean mSingleCmdList;

	/**
	 * Holds the visible items; it reports highlight changes and selections back to this list and
	 * uses this object as its Style.
	 */
	private WmMenuList mMenuList = new WmMenuList();
	private boolean mCommandListActive = false;

	/**
	 * When false, append skips the re-layout; setAutoUpdateState(true) then runs it once for all
	 * appended items.
	 */
	private boolean mAutoUpateState = true;

	private Vector mCommands = new Vector();

	private Font mFont = GuiMaster.FONT_LARGE;
	private Region mBottomBarLeftRegion = new Region();
	private Region mBottomBarRightRegion = new Region();

	/**
	 * Vertical shift of list and bar: 0 is the resting position, larger values push everything
	 * down, and showDisplayable sets it to 0.
	 */
	protected int mOffsetY = -50;

	public boolean mUseAnimation = true;
	/**
	 * Cap on items shown at once; 0 or less leaves only the screen height as the limit.
	 */
	public int mMaxVisibleItemCount = 0;

	public WmList(String name) {
		updateMaxWidth();
		mMenuList.mDontUseSmallFont = true;
		mMenuList.setItemSelectListener(this);
		mMenuList.setStyle(this);
		// Border is a fiftieth of the longer screen side, e.g. 6 on a screen 320 pixels tall.
		mMenuList
				.setBorder(getHeight() > getWidth() ? getHeight() / 50
						: getWidth() / 50);
	}

	public void setShowTextInInfopane(boolean f) {
		mShowTextInInfopane = f;
		mMenuList.mSelectItemMode = f;
	}

	public void showDisplayable() {
		boolean visible = isVisible();
		boolean nativeLayerWithAnimationSupport = false;
		// A native painter may take over the slide animation. Only when it does not, and the list
		// was hidden before, is the drawn animation started after showing.
		if (this.mUseAnimation && getNativeLayer() instanceof Painter) {
			nativeLayerWithAnimationSupport = ((Painter) getNativeLayer())
					.enableNativeMoveInOutAnimation(getPaintedHeight());
		}
		super.showDisplayable();
		mOffsetY = 0;
		if (!visible && this.mUseAnimation
				&& !nativeLayerWithAnimationSupport) {
			showHideAnimate(true);
		}
	}

	public void setFont(Font f) {
		mFont = f;
	}

	public Font getFont() {
		return mFont;
	}

	public void hide() {
		mMenuList.release();
		setTicker(null);
		super.hideDisplayable();
	}

	public void release() {
		mMenuList.release();
	}

	private void updateMaxWidth() {
		// Reserves space for scroll buttons: a sixth of the width but at least 17 pixels, so a
		// 240-pixel screen leaves 200 for items and a 60-pixel one leaves 43.
		int scrollButtonsWidth = getWidth() / 6;
		if (scrollButtonsWidth < 17) {
			scrollButtonsWidth = 17;
		}
		mMenuList.mMaxWidth = getWidth() - scrollButtonsWidth;
	}

	public WmList() {
		this("");
	}

	public WmList(String name, int mode) {
		this(name);
	}


	public void setFitPolicy(int val) {

	}

	public void setFont(int idx, Font font) {

	}

	public void setSelectedIndex(int idx, boolean f) {
		mMenuList.setSelectedIndex(idx, f);
	}

	public String getString(int idx) {
		return mMenuList.getString(idx);
	}

	public void setTicker(Ticker ticker) {
		// The ticker text is not shown; any non-null ticker starts a centered progress animation a
		// third of the width wide, capped at 200 pixels, and null stops it.
		if (ticker != null) {
			int s;
			s = getWidth() / 3;
			if (s > 200) {
				s = 200;
			}
			setAnimation(new ProgressAnimation(getWidth() / 2, getHeight() / 2,
					s, false));
		} else {
			stopAnimation();
		}
	}

	public int append(String name, Image image) {
		mMenuList.add(image, name, null);
		if (mAutoUpateState) {
			updateMenuInternals();
		}
		// Returns the new item count, not the index of the added item.
		return mMenuList.size();
	}

	public int size() {
		return mMenuList.size();
	}

	public void remove(int idx) {
		mMenuList.remove(mMenuList.getChild(idx));
	}

	public void removeAll() {
		mMenuList.removeAll();
	}

	public void deleteAll() {
		removeAll();
	}

	public void addCommand(Command cmd) {
		mCommands.addElement(cmd);
		int size = mCommands.size();

		// The bottom bar has two slots, so a command list is needed from the third command on, or
		// from the second when mSingleCmdList puts every command behind the right slot.
		if (size > 2 || (size > 1 && mSingleCmdList)) {
			if (mCommandList == null) {
				mCommandList = new WmMenuList();
				mCommandList.setStyle(this);
				mCommandList
						.setBorder(getHeight() > getWidth() ? getHeight() / 50
								: getWidth() / 50);
				mCommandList.mShiftSelectedItemRight = false;
				mCommandList.setItemSelectListener(this);
				// A new command list is seeded with the first command that moves out of the bar
				// (index 1, or 0 in single-list mode) unless that is the command just added. List
				// entry n thus maps to command n+1, or to n in single-list mode.
				Command c;
				if (mSingleCmdList) {
					c = (Command) mCommands.elementAt(0);
				} else {
					c = (Command) mCommands.elementAt(1);
				}
				if (c != cmd) {
					if (c instanceof ImageCommand) {
						mCommandList.add(((ImageCommand) c).mImage, c
								.getLabel(), null);
					} else {
						mCommandList.add(null, c.getLabel(), null);
					}
				}
			}
			if (cmd instanceof ImageCommand) {
				mCommandList.add(((ImageCommand) cmd).mImage, cmd.getLabel(),
						null);
			} else {
				mCommandList.add(null, cmd.getLabel(), null);
			}
			mCommandList.doItemAutoSize();
		}
	}

	public void setSelectCommand(Command cmd) {
		mSelectCommand = cmd;
	}

	public void setCommandListener(CommandListener cmdl) {
		mCommandListener = cmdl;
	}

	public int getSelectedIndex() {
		return mMenuList.getSelectedIndex();
	}

	public void setSelectedIndex(int idx) {
		mMenuList.setSelectedIndex(idx, true);
	}

	public void setAutoUpdateState(boolean f) {
		mAutoUpateState = f;
		if (mAutoUpateState) {
			updateMenuInternals();
		}
	}

	public void setMaxItemsHeight(int mh) {
		int h = WmImageItem.getMinItemHeight();
		if (h != 0) {
			mMaxVisibleItemCount = 0;
			// Counts rows of height h until they cover mh, then drops one: mh 100 with rows of 30
			// stops at 4 and yields 3. A non-positive mh yields -1, which doItemAutoSize ignores.
			while (mh > mMaxVisibleItemCount * h) {
				mMaxVisibleItemCount++;
			}
			mMaxVisibleItemCount--;
		}
	}

	private int doItemAutoSize() {
		mMenuList.doItemAutoSize();
		// The limit is screen height minus the bar and 30 pixels, lowered to first-item height
		// times the visible count when that is smaller: screen 320, bar 30 and three items of 40
		// give 120 instead of 260.
		int max_height = getHeight() - getBottomBarHeight() - 30;
		if (mMaxVisibleItemCount > 0) {
			int max_height2 = mMenuList.getItemHeight(0) * mMaxVisibleItemCount;
			if (max_height2 > 0 && max_height2 < max_height) {
				max_height = max_height2;
			}
		}
		mMenuList.setMaxHeight(max_height);
		return max_height;
	}

	private void updateMenuInternals() {
		int max_height = doItemAutoSize();
		// The first time the items overflow the limit, the width is recomputed and the items are
		// resized; the flag stops this from repeating on later appends.
		if (!mScrollBarsRequired) {
			if (mMenuList.getHeightTotal() > max_height) {
				updateMaxWidth();
				mMenuList.doItemAutoSize();
				this.mScrollBarsRequired = true;
			}
		}
	}

	protected void paintClientArea(Graphics g) throws Exception {
		int h = getHeight();
		// With offset 0 the menu sits just above the bottom bar; an offset equal to the painted
		// height moves its top to the screen bottom.
		int y = mOffsetY + h - getPaintedHeight() - 1;
		int off = h / 50;
		mMenuList.draw(off, y - off, g);
	}

	public void paint(Graphics g) {
		try {
			if (this.mCommandListActive) {
				int h = getHeight();
				int x = h / 50;
				// The command list is anchored just above the bottom bar with the same border
				// margin; while it is active, the item list is not painted.
				int y = h - getBottomBarHeight() - mCommandList.getHeight() - x;
				mCommandList.draw(x, y, g);
			} else {
				paintClientArea(g);
			}
			String leftLabel = null;
			String rightLabel = null;
			int size = mCommands.size();
			// In single-list mode the right slot shows "Mehr..." from two commands on. Otherwise
			// left is command 0, and right is command 1 for exactly two commands, the select
			// command for one, or "Mehr..." for three or more.
			if (mSingleCmdList && size > 1) {
				rightLabel = "Mehr...";
			} else {
				if (mCommands.size() > 0) {
					leftLabel = ((Command) mCommands.elementAt(0)).getLabel();
				}
				if (mCommands.size() == 2) {
					rightLabel = ((Command) mCommands.elementAt(1)).getLabel();
				} else if (mCommands.size() == 1 && mSelectCommand != null) {
					rightLabel = mSelectCommand.getLabel();
				} else if (mCommands.size() > 2) {
					rightLabel = "Mehr...";
				}
			}
			drawBottomBar(g, leftLabel, rightLabel, getWidth() - 10);
		} catch (Exception ex) {
			Log.logErrorNoUi("WMList", ex);
		}
	}

	public static int getBottomBarHeight() {
		// Touch regions use this full height, 5 pixels more than the drawn bar, so the slots reach
		// down to the screen bottom.
		int height = GuiMaster.FONT_MEDIUM_BOLD.getHeight() + 15;
		return height;
	}

	private void drawBottomBar(Graphics g, String text1, String text2,
			int width2) {
		final int bar_height = getBottomBarHeight();
		final int optical_bar_height = GuiMaster.FONT_MEDIUM_BOLD.getHeight()
				+ 10;
		g.setColor(0xffffff);
		int x1 = 5;
		int y1 = mOffsetY + getHeight() - bar_height;

		int i;
		i = y1 + optical_bar_height;

		if (GuiMaster.ALPHA_SUPPORT) {
			GraphicsEx.setAlphaColor(g, 0xc0e0e0e0);
		}


		g.fillRoundRect(x1, y1, width2, optical_bar_height, 10, 10);


		g.setColor(0xe0e0e0);
		g.drawRoundRect(x1, y1, width2, optical_bar_height, 10, 10);

		g.setColor(GuiMaster.MENU_COLOR);
		g.setFont(GuiMaster.FONT_MEDIUM_BOLD);
		if (text1 != null) {
			g.drawString(text1, 15, y1 + 7, Graphics.TOP | Graphics.LEFT);
		}
		if (text2 != null) {
			g.drawString(text2, x1 + width2 - 10, y1 + 7, Graphics.TOP
					| Graphics.RIGHT);
		}
		// Each slot region covers half the bar; pointerReleased maps them to keys -6 and -7.
		mBottomBarLeftRegion.updateRegionWidth(x1, y1, width2 / 2, bar_height);
		mBottomBarRightRegion.updateRegionWidth(width2 / 2 + x1, y1,
				width2 / 2, bar_height);
	}

	public boolean onItemSelected(boolean executed, Object selected_item,
			int selected_item_idx) {
		boolean result = true;
		// A confirmed selection runs a command: for the command list, the entry index shifted by
		// one unless in single-list mode, and for the item list, the select command. A mere
		// highlight change only updates the info pane and returns false.
		if (executed) {
			if (this.mCommandListActive) {
				this.mCommandListActive = false;
				if (this.mSingleCmdList) {
					executeCommand(this.mCommandList.getSelectedIndex());
				} else {
					executeCommand(this.mCommandList.getSelectedIndex() + 1);
				}
			} else {
				executeCommand(mSelectCommand);
			}
		} else {
			if (!this.mCommandListActive && this.mShowTextInInfopane) {
				Application.getInstance().getInfoPane().setText(
						getString(selected_item_idx), 1);
			}
			result = false;
		}
		return result;
	}

	protected void executeCommand(Command cmd) {
		if (this.mCommandListener != null) {
			GraphicsEx.click();
			this.mCommandListener.commandAction(cmd, null);
		}
	}

	protected boolean executeCommand(int nr) {
		boolean result;
		// Out-of-range numbers run nothing and return false, which lets keyPressed fall back to
		// the menu.
		if (mCommands.size() <= nr) {
			result = false;
		} else {
			executeCommand((Command) mCommands.elementAt(nr));
			result = true;
		}
		return result;
	}

	public boolean pointerPressed(int x, int y) {
		if (this.mCommandListActive) {
			mCommandList.pointerPressed(x, y);
		} else {
			// A press that the menu does not take and that misses both bar slots closes the list.
			if (!mMenuList.pointerPressed(x, y)) {
				if (!this.mBottomBarLeftRegion.contains(x, y)
						&& !this.mBottomBarRightRegion.contains(x, y)) {
					hide();
					return true;
				}
			}
		}
		repaint();
		return true;
	}

	public boolean pointerGesture(int gesture) {
		return true;
	}

	public boolean pointerPressed(int x1, int y1, int x2, int y2) {
		return true;
	}

	public boolean pointerReleased(int x1, int y1, int x2, int y2) {
		return true;
	}

	public boolean pointerDragged(int x1, int y1, int x2, int y2) {
		return true;
	}

	public boolean pointerDragged(int x, int y) {
		if (this.mCommandListActive) {
			mCommandList.pointerDragged(x, y);
			repaint();
		} else if (mMenuList.pointerDragged(x, y)) {
			repaint();
		}
		return true;
	}

	public boolean pointerReleased(int x, int y) {
		if (this.mCommandListActive) {
			// When the command list returns false for the release, it is closed and input goes
			// back to the items.
			if (!mCommandList.pointerReleased(x, y)) {
				this.mCommandListActive = false;
			}
		} else {
			// Bar slots act like keys -6 and -7; other releases go to the menu together with the
			// pointer speed.
			if (this.mBottomBarLeftRegion.contains(x, y)) {
				keyPressed(-6);
			} else if (this.mBottomBarRightRegion.contains(x, y)) {
				keyPressed(-7);
			} else {
				mMenuList.pointerReleased(x, y, this.pointerXSpeed(),
						this.pointerYSpeed());
			}
		}
		repaint();
		return true;
	}

	public boolean keyPressed(int k) {
		if (this.mCommandListActive) {
			// While the command list is open, either bar key closes it and other keys reach it as
			// game actions.
			if (k == -6 || k == -7) {
				this.mCommandListActive = false;
			} else {
				mCommandList.keyAction(getGameAction(k));
			}
			repaint();
		} else {
			// Key -6 runs command 0, and so does -7 when there is exactly one command and no
			// select command. -7 then also opens the command list, or runs command 1, or, if there
			// is none, sends action 8 to the menu.
			if (k == -6 || (mCommands.size() == 1 && mSelectCommand == null && k == -7)) {
				executeCommand(0);
			}
			if (k == -7) {
				if (mCommandList != null) {
					this.mCommandListActive = true;
				} else if (!executeCommand(1)) {
					mMenuList.keyAction(8);
				}
			} else {
				int k_game_action = getGameAction(k);
				mMenuList.keyAction(k_game_action);
			}
			repaint();
		}
		return true;
	}

	protected int getPaintedHeight() {
		return mMenuList.getHeight() + WmList.getBottomBarHeight();
	}

	private void showHideAnimate(boolean show) {
		int endValue;
		// Slides between offset 0 and the painted height in twice that many milliseconds, so a
		// 200-pixel list takes 400 ms. Showing first moves the offset to the full height so the
		// list starts hidden.
		int ph = getPaintedHeight();
		if (show) {
			endValue = 0;
			mOffsetY = ph;
		} else {
			endValue = ph;
		}
		final int startValue = mOffsetY;
		final AnimationValueTranslator trans = new AnimationValueTranslator(
				startValue, endValue);
		final int dy = Math.abs(startValue - endValue);
		int durationMilliSec = dy * 2;
		final int h = this.getHeight();
		final int y = h - ph - mMenuList.getBorder() * 2;
		final int height = h - y;
		final WmList list = this;

		// Each frame redraws the background only when the layer canvas has none, then repaints the
		// list at the eased offset.
		final boolean needBg = !GuiMaster.getInstance().mLayerCanvas.hasBg();
		Animation animation = new Animation(0, y, this.getWidth(),
				GuiMaster.getInstance().getHeight() - y, 15,
				durationMilliSec, 2, true) {
			protected boolean needBg(Graphics g) {
				return needBg;
			}

			public void draw(Graphics g) throws Exception {
				if (needBg) {
					super.draw(g);
				}
				double prog = getProgressCos();
				WmList.this.mOffsetY = trans.getValue(prog);
				list.paint(g);
			}
		};
		animation.mHasFg = false;
		GuiMaster.getInstance().mLayerCanvas.setAnimation(animation);
	}

	public static WmList create(String title, boolean animated, int maxItems,
			boolean showTextInInfoPane) {
		WmList result = new WmList(title);
		// Settings are applied after construction, so the constructor's layout runs with the
		// defaults.
		result.mMaxVisibleItemCount = maxItems;
		result.mUseAnimation = animated;
		result.setShowTextInInfopane(showTextInInfoPane);
		return result;
	}

	public String toString() {
		return "WmList";
	}
}
