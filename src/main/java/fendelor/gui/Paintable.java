/*
 * A surface that reports its screen size, takes full, partial or serial repaint requests, runs an
 * animation, optionally on an ICanvasLayer, and paints through onPaint.
 */
package fendelor.gui;

import javax.microedition.lcdui.Graphics;

public interface Paintable
{

  static final int EXE_ID = 1111;

  public int getScreenWidth();

  public int getScreenHeight();

  public boolean isView();

  public void repaint(int x, int y, int w, int h);

  public void repaint();


  public void repaintSerially();


  public void serviceRepaints();

  public void repaintAnim();

  public void setAnimation(Object animation);

  /**
   * The layer argument picks the ICanvasLayer the animation runs on.
   */
  public void setAnimation(Object animation, ICanvasLayer layer);

  public void stopAnimation();

  public void onPaint(Graphics g);


  public Object getCurrentAnimation();

  public boolean isAnimationRunning();

  public boolean isShown();


  public boolean hasBg();
}
