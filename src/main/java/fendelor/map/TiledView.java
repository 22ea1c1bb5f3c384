/*
 * Holds one image tile with its grid column and row, its size, its corner anchor and a computed
 * screen position. transform sorts up to four views by anchor into the corners of a two-by-two
 * grid. It then writes each view's mXPosition and mYPosition for the rotation code, stepping by a
 * neighbour's width or height and shifting by offset.
 */
package fendelor.map;

import javax.microedition.lcdui.Image;

public class TiledView {

	public static final int TOP_LEFT = 0;

	public static final int TOP_RIGHT = 1;

	public static final int BOTTOM_LEFT = 2;

	public static final int BOTTOM_RIGHT = 3;

	public Image mImage;

	public int mX, mY;

	public int mWidth, mHeight;

	/**
	 * Screen position written by transform.
	 */
	public int mXPosition, mYPosition;

	/**
	 * One of the four corner constants; a value outside 0 to 3 means transform never places this
	 * view.
	 */
	public int mAnchor;

	public int mCol, mRow;

	public TiledView() {
	}

	public TiledView(Image image, int col, int row) {
		mImage = image;
		mCol = col;
		mRow = row;
	}

	public boolean hasCR(int col, int row) {
		return mCol == col && mRow == row;
	}

	public String toString() {
		return "Image:" + mImage + " X:" + mX + " Y:" + mY + " Width:"
				+ mWidth + " Height:" + mHeight + " XPosition:" + mXPosition
				+ " YPosition:" + mYPosition + " Col:" + mCol + " Row:" + mRow;
	}

	/**
	 * Requires a view anchored TOP_LEFT for rot 0, 3, 5 and 6, and other rot values leave every
	 * position unchanged. When two views share an anchor, the later one wins. viewRot (vw greater
	 * than vh) decides whether offset moves views along y or along x.
	 */
	public static void transform(TiledView[] views, int vw, int vh, int offset,
			int rot, boolean quat) {
		TiledView top_left = null;
		TiledView top_right = null;
		TiledView bottom_left = null;
		TiledView bottom_right = null;
		boolean viewRot = vw > vh;
		int n_off;
		int p_off;

		for (int i = 0; i < views.length; i++) {
			TiledView v = views[i];
			if (v == null)
				continue;
			switch (v.mAnchor) {
			case TOP_LEFT:
				top_left = v;
				break;
			case TOP_RIGHT:
				top_right = v;
				break;
			case BOTTOM_LEFT:
				bottom_left = v;
				break;
			case BOTTOM_RIGHT:
				bottom_right = v;
				break;
			}
		}

		switch (rot) {
		case 0:
			// With offset 10, quat true, a 200 by 150 top-left tile and a portrait view: top-left
			// (-10, 0), top-right (190, 0), bottom-left (-10, 150), bottom-right (190, 150). With
			// quat false, no offset is applied.
			n_off = (quat ? offset : 0);
			if (viewRot) {
				top_left.mXPosition = 0;
				top_left.mYPosition = -n_off;
			} else {
				top_left.mXPosition = -n_off;
				top_left.mYPosition = 0;
			}

			if (top_right != null) {
				if (viewRot) {
					top_right.mXPosition = top_left.mWidth;
					top_right.mYPosition = -n_off;
				} else {
					top_right.mXPosition = top_left.mWidth - n_off;
					top_right.mYPosition = 0;
				}
			}
			if (bottom_left != null) {
				if (viewRot) {
					bottom_left.mXPosition = 0;
					bottom_left.mYPosition = top_left.mHeight - n_off;
				} else {
					bottom_left.mXPosition = -n_off;
					bottom_left.mYPosition = top_left.mHeight;
				}
			}
			if (bottom_right != null) {
				if (viewRot) {
					bottom_right.mXPosition = top_left.mWidth;
					bottom_right.mYPosition = top_left.mHeight - n_off;
				} else {
					bottom_right.mXPosition = top_left.mWidth - n_off;
					bottom_right.mYPosition = top_left.mHeight;
				}
			}
			break;
		case 3:
			// Grid reversed in both directions, with top-left at the far corner. For vw 480, vh
			// 320, 256-square tiles, offset 10 and quat: top-left (224, 74), top-right (0, 74),
			// bottom-left (224, -10), bottom-right (0, -10).
			n_off = (quat ? offset : 0);
			if (viewRot) {
				top_left.mXPosition = vw - top_left.mWidth;
				top_left.mYPosition = vh - (top_left.mHeight - n_off);
			} else {
				top_left.mXPosition = vw - (top_left.mWidth - n_off);
				top_left.mYPosition = vh - top_left.mHeight;
			}

			if (top_right != null) {
				if (viewRot) {
					top_right.mXPosition = 0;
					top_right.mYPosition = vh - (top_left.mHeight - n_off);
				} else {
					top_right.mXPosition = -n_off;
					top_right.mYPosition = vh - top_left.mHeight;
				}
			}
			if (bottom_left != null) {
				if (viewRot) {
					bottom_left.mXPosition = vw - top_left.mWidth;
					bottom_left.mYPosition = -n_off;
				} else {
					bottom_left.mXPosition = vw - (top_left.mWidth - n_off);
					bottom_left.mYPosition = 0;
				}
			}
			if (bottom_right != null) {
				if (viewRot) {
					bottom_right.mXPosition = 0;
					bottom_right.mYPosition = -n_off;
				} else {
					bottom_right.mXPosition = -n_off;
					bottom_right.mYPosition = 0;
				}
			}
			break;
		case 6:
			n_off = offset;
			// Width and height swap roles: right-hand views take the upper row and lower views
			// shift right by a height. offset always applies on one axis, and on the other only
			// when quat is false.
			p_off = (quat ? 0 : n_off);
			if (top_right != null) {
				if (viewRot) {
					top_left.mXPosition = p_off;
					top_left.mYPosition = top_right.mWidth - n_off;
					top_right.mXPosition = p_off;
					top_right.mYPosition = -n_off;
				} else {
					top_left.mXPosition = -n_off;
					top_left.mYPosition = top_right.mWidth + p_off;
					top_right.mXPosition = -n_off;
					top_right.mYPosition = p_off;
				}

				if (bottom_right != null) {
					if (viewRot) {
						bottom_right.mXPosition = top_right.mHeight + p_off;
						bottom_right.mYPosition = -n_off;
					} else {
						bottom_right.mXPosition = top_right.mHeight - n_off;
						bottom_right.mYPosition = p_off;
					}
				}
				if (bottom_left != null) {
					if (viewRot) {
						bottom_left.mXPosition = top_left.mHeight + p_off;
						bottom_left.mYPosition = top_right.mWidth - n_off;
					} else {
						bottom_left.mXPosition = top_left.mHeight - n_off;
						bottom_left.mYPosition = top_right.mWidth + p_off;
					}
				}
			} else {
				// Without a top-right view, top-left starts the grid and bottom-left follows one
				// height along x.
				if (viewRot) {
					top_left.mXPosition = p_off;
					top_left.mYPosition = (-n_off);
				} else {
					top_left.mXPosition = -n_off;
					top_left.mYPosition = p_off;
				}

				if (bottom_left != null) {
					if (viewRot) {
						bottom_left.mXPosition = top_left.mHeight + p_off;
						bottom_left.mYPosition = -n_off;
					} else {
						bottom_left.mXPosition = top_left.mHeight - n_off;
						
						bottom_left.mYPosition = p_off ;
					}
				}
			}
			break;
		case 5:
			n_off = offset;
			// Mirror of case 6: lower views take the left column, measured from bottom-left, and
			// right-hand views shift down by its width.
			p_off = (quat ? 0 : n_off);
			if (bottom_left != null) {
				if (viewRot) {
					top_left.mXPosition = bottom_left.mHeight + p_off;
					top_left.mYPosition = -n_off;
					bottom_left.mXPosition = p_off;
					bottom_left.mYPosition = -n_off;
				} else {
					top_left.mXPosition = bottom_left.mHeight - n_off;
					top_left.mYPosition = p_off;
					bottom_left.mXPosition = -n_off;
					bottom_left.mYPosition = p_off;
				}
				if (top_right != null) {
					if (viewRot) {
						top_right.mXPosition = top_left.mXPosition;
						top_right.mYPosition = bottom_left.mWidth - n_off;
					} else {
						top_right.mXPosition = top_left.mXPosition;
						top_right.mYPosition = bottom_left.mWidth + p_off;
					}
				}
				if (bottom_right != null) {
					if (viewRot) {
						bottom_right.mXPosition = p_off;
						bottom_right.mYPosition = bottom_left.mWidth - n_off;
					} else {
						bottom_right.mXPosition = -n_off;
						bottom_right.mYPosition = bottom_left.mWidth + p_off;
					}
				}
			} else {
				// Without a bottom-left view, top-left starts the grid and top-right follows one
				// width along y.
				if (viewRot) {
					top_left.mXPosition = p_off;
					top_left.mYPosition = (-n_off);
				} else {
					top_left.mXPosition = -n_off;
					top_left.mYPosition = p_off;
				}
				if (top_right != null) {
					if (viewRot) {
						top_right.mXPosition = p_off;
						top_right.mYPosition = top_left.mWidth - n_off;
					} else {
						top_right.mXPosition = -n_off;
						top_right.mYPosition = top_left.mWidth + p_off;
					}
				}
			}
			break;
		}
	}
}
