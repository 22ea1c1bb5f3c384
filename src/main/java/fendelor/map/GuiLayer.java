/*
 * Draws and drives the controls layered over a map view: an info pane, a menu button, a scale
 * overlay, a bar of hot toggles, the main menu pane and a statistics overlay. Pointer and key
 * events come here first. Each handler picks the widget that should take the event. The map is
 * also told of every press. setMap binds the IMapLayer and sets up the menus for a flat map or a
 * 3D map (type bit 0x10). Most handlers use mMap and mAutoHideMenuTimer without a null check, so
 * setMap and showDisplayable must run before events arrive. Location and HTTP progress callbacks
 * update the pane, and a pending KeyTask on a shared Timer turns a long press into a GPS on/off
 * toggle.
 */
package fendelor.map;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import fendelor.apps.common.AppCommandProxy;
import fendelor.apps.common.Application;
import fendelor.apps.common.IAppCommand;
import fendelor.apps.common.IApplicationCallback;
import fendelor.apps.common.IGui;
import fendelor.apps.common.IMenuCallback;
import fendelor.apps.common.ITrack;
import fendelor.apps.common.PhoneInfo;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gui.AlertBox;
import fendelor.gui.Animation;
import fendelor.gui.CanvasLayer;
import fendelor.gui.GraphicsEx;
import fendelor.gui.GuiMaster;
import fendelor.gui.IKeyHandler;
import fendelor.gui.MenuBar;
import fendelor.gui.Viewable;
import fendelor.gui.WmImageItem;
import fendelor.gui.WmMenuList;
import fendelor.io.HttpConnectionEx;
import fendelor.io.ProgressListener;
import fendelor.location.Compass;
import fendelor.location.Coordinate;
import fendelor.location.GpsTimer;
import fendelor.location.ILocation;
import fendelor.location.ILocationListener;
import fendelor.location.LocationProvider;
import fendelor.nms.NMS;
import fendelor.nms.NmsManagementDialog;
import fendelor.nms.NmsSendDialog;
import fendelor.statistic.StatisticProvider;
import fendelor.statistic.gui.StatisticManagementDialog;
import fendelor.statistic.gui.StatisticOverlay2;
import fendelor.statistic.gui.StatisticProperty;
import fendelor.track.Track;
import fendelor.util.Executor;
import fendelor.util.Icons;
import fendelor.util.Log;
import fendelor.util.MathUtil;
import fendelor.util.PropertyManagerMe;
import fendelor.util.ThreadLight;
import fendelor.util.UITask;

public class GuiLayer extends CanvasLayer implements 
IGui, ProgressListener, ILocationListener, IAppCommand, IMenuCallback, IApplicationCallback
{
	public static final int AUTO_CONST_3 = -1767760563;

	public static final String DIS_CONN_STR = "GPS getrennt";
	public static final String CONN_STR = "GPS verbunden";
	public static final String LOAD_MAP_STR = "Laden...";
	public static final String APE_MAP_STR = "ape@map 1.3.0";

	protected IMapLayer mMap;
	private MapDescriptorBase mMapDescriptor;
	

	protected Vector mMenuCommands;

	public InfoPane mInfoPane;
	public Satellite mSatelliteStateInfo;
	protected NmsSendDialog mNmsDialog;
	
	protected MenuButton mMenuButton;
	protected ScaleOverlay mScaleOverlay;

	protected boolean mNmsSupport;
	protected MenuBarPane_Main mMenu;
	private WmMenuList mPreMainMenu;

	protected MenuBar mHotMenu;

	private WmMenuList mMainSubMenu;

	/**
	 * Builds every widget, but the screen size comes from MapComponentAdapter when that is set and
	 * the display is not full-screen. The statistics overlay is created before the hot menu and
	 * the main menu because both of their anonymous handlers read mStatisticOverlay.
	 */
	public GuiLayer() throws Exception
	{
		int h = this.getHeight();
		int w = this.getWidth();

		if (!GuiMaster.FULL_DISPLAY)
		{
			if (MapComponentAdapter.mHeight > 0)
			{
				h = MapComponentAdapter.mHeight;
			}

			if (MapComponentAdapter.mWidth > 0)
			{
				w = MapComponentAdapter.mWidth;
			}
		}

		this.mInfoPane = new InfoPane(this);
		this.mMenuButton = new MenuButton(this);
		this.mScaleOverlay = new ScaleOverlay(this);

		try
		{
			// If reading the property throws, mNmsSupport stays false, and the NMS menu entry is
			// hidden later by initNMSMenu.
			mNmsSupport = "true".equals(PropertyManagerMe.getInstance().getProperty("use NMS"));
		}
		catch (Exception e)
		{
			Log.logError("0047 Edit Property \"@\" failed!", new String[] { "use NMS" }, e);
		}

		// The anonymous menus, dialogs and Viewables below return to this layer through This.
		This = this;

		new StringBuilder().append("").append(!PhoneInfo.isVendor(9)).toString();

		// The overlay passes value changes on only while the map's reticle is on. Menu item 1
		// opens the statistics property dialog, which is created on first use and reused after
		// that. Item 2 stops a running provider, or starts it after opening GPS if no GPS is
		// connected.
		this.mStatisticOverlay = new StatisticOverlay2(GuiLayer.this)
		{
			@Override
			public void notifyStatisticValueChange()
			{
				if (mMap.isReticleEnabled())
				{
					super.notifyStatisticValueChange();
				}
			}

			@Override
			public int onMenuItemSelected(int item)
			{
				GraphicsEx.click();
				switch (item)
				{
				case 1:
					if (mStatisticSetings == null)
					{
						mStatisticSetings = new StatisticProperty("Statistik-Werte", this, This);
					}

					mStatisticSetings.showDisplayable();
					break;
				case 2:
					try
					{
						if (GuiLayer.this.mStatisticOverlay.getProvider().isStarted())
						{
							GuiLayer.this.mStatisticOverlay.getProvider().stop();
						}
						else
						{
							if (!Application.getInstance().hasGPS())
							{
								Application.getInstance().openGPS();
							}

							// When start reports true, the user is asked whether to reset the old
							// values, and this layer is shown again whatever the answer. When
							// start reports false, the values are reset without asking.
							if (GuiLayer.this.mStatisticOverlay.getProvider().start())
							{
								AlertBox.showYesNo("Statistikwerte zur\u00fccksetzen", "Wollen sie wirklich die aktuellen Statistikwerte zur\u00fccksetzen?", new CommandListener()
								{
									public void commandAction(Command cmd, Displayable d)
									{
										if (cmd == AlertBox.YES)
										{
											StatisticProvider.getInstance().reset();
										}

										GuiMaster.getDefaultDisplay().setCurrent(GuiLayer.this);
									}
								});
							}
							else
							{
								StatisticProvider.getInstance().reset();
							}
						}
					}
					catch (Exception e)
					{
						Log.logErrorNoUi("StatisticProvider failed by start/stopping!", e);
					}
					break;
				}
				return 0;
			}
		};

		MenuBarItem[] hotMenuItems = { mSensor, mAngle, mHotTrack, mHotStat, mCompass, mHot3D, mPos };
		mHotNet.setEnabled(true);
		// Hot menu handler. The item ids match the HOT_* constants: 1 track, 2 statistics, 3 3D, 4
		// night mode, 5 sensor, 6 compass, 7 position.
		this.mHotMenu = new MenuBar(hotMenuItems, 16)
		{
			@Override
			public boolean pointerPressed(int x, int y)
			{
				boolean pressed = super.pointerPressed(x, y);
				if (pressed)
				{
					// Pressing POS schedules the GPS toggle after 750 ms. pointerReleased cancels
					// it through stopKeyTask, so only a press held that long switches GPS.
					if (getCurItem() == mPos)
					{
						startKeyTask(GPS_ON_OFF, 750);
					}
				}
				return pressed;
			}

			public int onMenuItemSelected(MenuBarItem item)
			{
				switch (item.mId)
				{
					case 1 :
						try
						{
							ITrack t = Application.getInstance().getTrack();
							// isAlive tells whether the toggle is now active. Active starts or
							// resumes recording, and inactive pauses it.
							if (item.isAlive())
							{
								if (Application.getInstance().getTrack().getRecordingTrackApp() == null)
								{
									mHotTrack.clearFlag(2);
								}
								Track recordingTrack = t.getRecordingTrackApp();
								// A recording track that already holds points gets a new segment,
								// so the resumed points do not continue the previous line.
								if (recordingTrack != null && recordingTrack.getTrackPointCount() > 0)
								{
									recordingTrack.startSegment();
								}
								t.startRecordTrackApp();
								// Recording also starts the statistics provider, so track
								// statistics are collected while recording.
								if (!mStatisticOverlay.getProvider().isStarted())
								{
									mStatisticOverlay.getProvider().start();
								}
							}
							else
							{
								t.pauseRecordTrackApp();
							}
						}
						catch (Exception ex)
						{
							Log.logErrorNoUi(ex.toString());
						}

						break;
					case 2 :
						if (item.isAlive())
						{
							GuiLayer.this.mStatisticOverlay.setOffset(mMenuButton.mYOff);
							GuiLayer.this.mStatisticOverlay.setEnabled(true);
						}
						else
						{
							GuiLayer.this.mStatisticOverlay.setEnabled(false);
						}
						break;
					case 3 :
						// The statistics overlay is turned off before switching perspective. If
						// the switch fails, the 3D item's flag is set back to match the view that
						// stays.
						if (mMap != null)
						{
							GuiLayer.this.mStatisticOverlay.setEnabled(false);
							mHotStat.clearFlag(2);
							if (item.isAlive())
							{
								if (!openPerspective())
								{
									mHot3D.clearFlag(2);
								}
							}
							else
							{
								if (!closePerspective())
								{
									mHot3D.setFlag(2);
								}
							}
						}
						break;
					case 4 :
						if (mMap != null)
						{
							mAngle.clearFlag(2);
							mAngle.clearFlag(64);
							// Cycles mLightMode 0 → 1 → 2 → 0. Mode 1 shows flag 2 on the item,
							// mode 2 shows flag 64 and mode 0 shows neither. For example, from 0
							// one tap gives 1, which clears 64, sets 2 and passes 1 to
							// setMode(1000, ...).
							mLightMode = (mLightMode + 1) % 3;
							if (mLightMode == 1)
							{
								mAngle.clearFlag(64);
								mAngle.setFlag(2);
							}

							if (mLightMode == 2)
							{
								mAngle.clearFlag(2);
								mAngle.setFlag(64);
							}
							mMap.setMode(1000, mLightMode);
						}
						break;
					case 5 :
						if (mMap != null)
						{
							// Sensor item: an active item sets map mode 1 to 0, and an inactive
							// one sets it to 1.
							mMap.setMode(1, item.isAlive() ? (0) : (1));
						}
						break;
					case 6 :
						if (mMap != null)
						{
							// Compass item: an active item sets mode 1 to 2, and an inactive one
							// writes back the current value, leaving it unchanged.
							mMap.setMode(1, item.isAlive() ? (2) : (mMap.getMode(1)));
						}
						break;
					case 7 :
						// m is the POS item's "on" flag, secondaryProviderUse says whether GPS is
						// connected, and first says whether GPS has a position.
						boolean m = mPos.getFlag(2);
						boolean shift = mPos.getFlag(64);
						boolean secondaryProviderUse = Application.getInstance().hasGPS();
						boolean first = Application.getInstance().hasGPSPos();
						// With no map open, the only effect is to make the GPS connection match
						// the item's flag, after the compass is reset.
						if (mMap.isClosed())
						{
							Compass.setGeomagnetic(false);
							Compass.setOrientationMode(0);
							if (!secondaryProviderUse && m)
							{
								Application.getInstance().openGPS();
							}
							else if (secondaryProviderUse && !m)
							{
								Application.getInstance().closeGPS();
							}
							break;
						}
						else
						{
							// The branches are checked in order. With a valid map location, the
							// reticle off and POS off, POS is switched on and the reticle follows.
							// With GPS connected but no fix, a tap switches GPS off and the
							// reticle off. With a fix, POS on and the reticle shown, it moves to
							// flag 64 and the geomagnetic compass.
							if (mMap.hasValidLocation() && !mMap.isReticleEnabled() && !m)
							{
								mPos.setFlag(2);
								mPos.clearFlag(64);
								Compass.setGeomagnetic(false);
								m = true;
							}
							else if (!secondaryProviderUse && !m)
							{
								mPos.setFlag(2);
								mPos.clearFlag(64);
								Application.getInstance().openGPS();
								Compass.setGeomagnetic(false);
							}
							else if (!first)
							{
								mPos.clearFlag(2);
								mPos.clearFlag(64);
								Application.getInstance().closeGPS();
								Compass.setGeomagnetic(false);
								m = false;
							}
							else if (m && mMap.isReticleEnabled())
							{
								mPos.clearFlag(2);
								mPos.setFlag(64);
								Compass.setGeomagnetic(true);
								m = true;
							}
							else if (mMap.isReticleEnabled())
							{
								m = false;
							}

							// The final value of m decides whether the reticle is shown.
							if (m)
							{
								GuiLayer.this.enableReticle(true);
							}
							else
							{
								GuiLayer.this.enableReticle(false);
							}

							break;
						}
					default :
						break;
				}
				return 0;
			}
		};

		// Main menu pane. Ids 2 and 3 return 1, and so does id 5 when there is no map or NMS is
		// off. Id 5 with both opens the send dialog at the map location and returns 2, like every
		// other id. The three overrides route animation, zoom and scale back to this layer.
		this.mMenu = new MenuBarPane_Main(w, h)
		{
			public int onMenuItemSelected(MenuBarItem item)
			{
				int ret = 2;
				switch (item.mId)
				{
					case 2 :
						ret = 1;
						break;
					case 3 :
						ret = 1;
						break;
					case 5 :
						if (mMap != null && mNmsSupport)
						{
							showNms(mMap.getLocation());
						}
						else
						{
							ret = 1;
						}
						break;
				}
				return ret;
			}

			public void setAnimation(Animation a)
			{
				GuiLayer.this.This.setAnimation(a);
			}

			public void openZoom(int idx)
			{
				GuiLayer.this.This.openZoom(idx);
			}

			public int getScale()
			{
				return GuiLayer.this.This.getScale();
			}
		};

		// This must follow the creation of mMenu, because initNMSMenu reads and flags the menu's
		// item 5.
		initNMSMenu();

		this.mMenu.clearFlag(2, 1);

		// Sub menu that setOptionsMenu puts under the hide item. When the map has a rectangle
		// selected, entry 0 opens a preloader for it and any other entry drops the rectangle. With
		// no rectangle, entry 0 saves the track and other entries discard it. Every choice closes
		// the main menu.
		mMainSubMenu = new WmMenuList()
		{
			public boolean onItemSelected(boolean executed, Object item, int selected_item)
			{
				mInfoPane.setText(null, -1);
				if (mMap != null)
				{
					if (mMap.hasRect())
					{
						if (selected_item == 0)
						{
							mMap.enableRect(false);
							// The progress listener is detached while the preloader shows. Its
							// hide method sets it back to this layer and makes the layer current
							// again.
							HttpConnectionEx.getInstance().setProgressListener(null);
							GuiMaster.getDefaultDisplay().setCurrent(new MapPreloader(mMap.getRectLocation(), (MapAtlas) mMap.getOpenedMap())
							{
								public void hide()
								{
									HttpConnectionEx.getInstance().setProgressListener(This);
									GuiMaster.getDefaultDisplay().setCurrent(This);
								}
							});
						}
						else
						{
							mMap.enableRect(false);
						}
					}
					else
					{
						mMap.saveTrack(selected_item == 0);
					}
				}
				mMenu.setEnabled(false);
				return true;
			}
		};

		mMainSubMenu.add(new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("file.png"), "Speichern", null), 0);
		mMainSubMenu.add(new WmImageItem(WmImageItem.imageOnlyIfLargeIcons("exit.png"), "Zur\u00fcck", null), 0);

		// Registers for onApplicationChanged, which keeps the track open/close items and the
		// statistics overlay in step with track changes.
		Application.addApplicationListener(this);
		// If a provider was already running when this layer was built, the overlay starts at once
		// instead of waiting for a toggle.
		if (mStatisticOverlay.getProvider().isStarted())
		{
			mStatisticOverlay.start();
		}
	}
	protected void startKeyTask(int key, int delay)
	{
		startKeyTask(key, delay, 0);
	}
	/**
	 * The Timer is created on first use. A new task is scheduled only when none is pending, so
	 * repeated presses during the delay do not stack. KeyTask's constructor schedules itself on
	 * mKeyTimer, so the timer must exist first.
	 */
	protected void startKeyTask(int key, int delay, int period)
	{
		if (mKeyTimer == null)
		{
			mKeyTimer = new Timer();
		}
		if (mKeyTask == null)
		{
			mKeyTask = new KeyTask(key, delay, period);
		}
	}
	/**
	 * Cancels only the pending task, not the Timer, so later presses can reuse the Timer. It
	 * returns true when a task was pending, meaning the delay had not fired or fired without
	 * clearing mKeyTask.
	 */
	protected boolean stopKeyTask()
	{
		boolean result;

		if (mKeyTask != null && mKeyTimer != null)
		{
			mKeyTask.cancel();
			mKeyTask = null;
			repaint();
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * While a submenu is open, every point counts as inside this layer, so taps outside the menus
	 * still reach it.
	 */
	public boolean contains(int x, int y)
	{
		return (this.mMenu.isSubMenuActive() || this.mHotMenu.contains(x, y) || this.mMenu.contains(x, y) || this.mStatisticOverlay.contains(x, y));
	}

	public void enableReticle(boolean enable)
	{
		mMap.enableReticle(enable);
	}

	/**
	 * Enabling saves the hide item's current submenu and swaps in mMainSubMenu. Disabling puts the
	 * saved one back, but only if one was saved and it is not already in place. It also restores
	 * the NMS flag that showOptions may have changed.
	 */
	public void setOptionsMenu(boolean en)
	{
		MenuBarItem item = getMainMenu().getHideMenuItem();
		if (en)
		{
			this.mPreMainMenu = item.getMenu();
			this.mMenu.showOptions(true);
			item.setMenu(mMainSubMenu);
		}
		else if (mPreMainMenu != null && mPreMainMenu != item.getMenu())
		{
			this.mMenu.showOptions(false);
			if (this.mNmsSupport)
			{
				this.mMenu.setFlag(5, 1);
			}
			item.setMenu(mPreMainMenu);
		}
	}

	/**
	 * Flat-map setup: track, statistics, 3D and position toggles on; night, sensor and compass
	 * off; all track menu entries enabled. initSize is called again because the number of visible
	 * hot items changed.
	 */
	private void initMenu2D()
	{
		mHotTrack.setEnabled(true);
		mHotStat.setEnabled(true);
		mHot3D.setEnabled(true);
		mPos.setEnabled(true);

		mHot3D.clearFlag(2);
		mAngle.setEnabled(false);
		mSensor.setEnabled(false);
		mCompass.setEnabled(false);
		mHotMenu.initSize();

		WmMenuList mTrackSubMenu = mMenu.getTrackMenuItem().getMenu();
		mTrackSubMenu.getChild("Track Verwaltung").setEnabled(true);
		mTrackSubMenu.getChild("Start Track").setEnabled(true);
		mTrackSubMenu.getChild("Stop Track").setEnabled(true);
		mTrackSubMenu.getChild("Track zeichnen").setEnabled(true);
		mTrackSubMenu.getChild("Track fortsetzen").setEnabled(true);
		mTrackSubMenu.doItemAutoSize();

		this.mMenu.setFlag(4, 1);
		this.mMenu.setFlag(2, 1);

		// With the reticle on, POS keeps flag 64 if it is already set and otherwise gets flag 2.
		// With the reticle off, both flags are cleared.
		if (this.mMap.isReticleEnabled())
		{
			if (!this.mPos.getFlag(64))
			{
				this.mPos.setFlag(2);
			}
		}
		else
		{
			this.mPos.clearFlag(2);
			this.mPos.clearFlag(64);
		}
	}

	/**
	 * 3D setup is the mirror of initMenu2D. Track and statistics toggles and all track entries are
	 * disabled, sensor and compass are enabled, and the 3D toggle is marked on. The info pane
	 * buttons and satellite display are removed, and the scale overlay is refreshed with scale 0.
	 */
	private void initMenu3D()
	{
		mHotStat.setEnabled(false);
		mHot3D.setEnabled(true);
		mHot3D.setFlag(2);
		mHotTrack.setEnabled(false);
		mPos.setEnabled(true);

		mAngle.setEnabled(false);
		mSensor.setEnabled(true);
		mCompass.setEnabled(true);
		mHotMenu.initSize();

		mMenu.setFirstPane();
		mMenu.clearFlag(4, 1);
		
		WmMenuList mTrackSubMenu = mMenu.getTrackMenuItem().getMenu();
		mTrackSubMenu.getChild("Track Verwaltung").setEnabled(false);
		mTrackSubMenu.getChild("Start Track").setEnabled(false);
		mTrackSubMenu.getChild("Stop Track").setEnabled(false);
		mTrackSubMenu.getChild("Track zeichnen").setEnabled(false);
		mTrackSubMenu.getChild("Track fortsetzen").setEnabled(false);
		mTrackSubMenu.doItemAutoSize();
		
		this.mInfoPane.removeAllButtons();
		this.mInfoPane.setSatelliteEnabled(false);

		try
		{
			mScaleOverlay.requestUpdateScaleOverlay(mMap.getOpenedMap(), 0f, mMap.getLocation());
		}
		catch (Exception e)
		{
			Log.logErrorNoUi("setScale", e);
		}
	}

	protected MapDescriptorBase mPrevDescBase;
	/**
	 * There are two outcomes. A device that can't use 3D, or the "perspective" property set to 1,
	 * only switches GuiMaster's perspective flag on the current map. Otherwise the same map
	 * descriptor is opened again with the third openMap argument true, and it is remembered in
	 * mPrevDescBase for closePerspective.
	 */
	public boolean openPerspective()
	{
		boolean result;
		try
		{
			result = true;
			boolean no3D = !PhoneInfo.getPhone().PropertyCanUse3D;
			// A display under 270 pixels on either side counts as small. For example, 240×320
			// takes the flat-perspective path because 240 < 270.
			boolean small_display = (GuiMaster.This.getHeight() < 270 || GuiMaster.This.getWidth() < 270);
			// A missing or non-numeric SdkVersion makes parseInt throw, and the catch below then
			// returns false.
			boolean small_sdk = Integer.parseInt(Application.getInstance().getMidletProperty("SdkVersion")) <= 7;
			boolean noSupport = no3D || small_display || small_sdk;
			if (noSupport || 1 == PropertyManagerMe.getInstance().getPropertyInt("perspective") )
			{
				GuiMaster.PERSPECTIVE_VIEW = true;
				GuiMaster.getInstance().initPerspective();
				mMap.repaint();
				return result;
			}
		}
		catch (Exception e)
		{
			return false;
		}

		GuiMaster.PERSPECTIVE_VIEW = false;
		mPrevDescBase = mMap.getOpenedMap();
		result = Application.getInstance().openMap(mPrevDescBase, mMap.getLocation(), true);
		this.mSensor.setFlag(2);
		return result;
	}

	/**
	 * When a 3D map (bit 0x10) is open, a flat map is reopened at the current position. It tries
	 * the remembered map if that map covers the position, then the first flat map of type 3
	 * covering it, then the remembered map with no position. If none of these is possible, the map
	 * is closed. In every other case only the perspective flag is turned off. The result is always
	 * true.
	 */
	protected boolean closePerspective()
	{
		final int mapTypeNum = 3;

		if (!mMap.isClosed())
		{
			if ((mMap.getOpenedMap().mType & 0x10) != 0)
			{
				try
				{
					Coordinate current_pos = this.mMap.getLocation();
					if (this.mPrevDescBase != null && this.mPrevDescBase.containsLocation(current_pos) && (this.mPrevDescBase.mType & 0x10) == 0)
					{
						Application.getInstance().openMap(this.mPrevDescBase, current_pos, false);
						return true;
					}
					else
					{
						MapDescriptorBase[] mMaps = MapAtlas.filterMaps(MapAtlas.getMaps(mapTypeNum), this.mMap.getLocation());
						if (mMaps != null && mMaps.length > 0)
						{
							for (int i = 0; i < mMaps.length; i++)
							{
								if ((mMaps[i].mType & 0x10) == 0)
								{
									Application.getInstance().openMap(mMaps[i], current_pos, false);
									return true;
								}
							}
						}
					}

					if (this.mPrevDescBase != null)
					{
						Application.getInstance().openMap(this.mPrevDescBase, null, false);
						return true;
					}

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

				Application.getInstance().closeMap();
			}
			else
			{
				GuiMaster.PERSPECTIVE_VIEW = false;
				this.mMap.repaint();
			}
		}
		else
		{
			GuiMaster.PERSPECTIVE_VIEW = false;
			this.mMap.repaint();
		}
		return true;
	}
	public void setInfoPaneText(String txt, int slotNr)
	{
		this.mInfoPane.setText(txt, slotNr);
	}
	public void setInfoPaneText(String txt, int slotNr, boolean single)
	{
		this.mInfoPane.setText(txt, slotNr, single);
	}

	public String[] getInfoPaneText(int slotNr)
	{
		return this.mInfoPane.getText(slotNr);
	}

	/**
	 * Moving the pane's location also refreshes the statistics values shown, before the repaint.
	 */
	public void setInfoPaneLocation(Coordinate point)
	{
		this.mInfoPane.setLocation(point);
		this.mStatisticOverlay.valuePaint();
		repaint();
	}
	private GpsTimer mAutoHideMenuTimer;
	/**
	 * The location listener is added on every show. The auto-hide timer is created and registered
	 * only once. pointerPressed and keyPressed restart it, so the menus close after a pause with
	 * no input, and the timer stops itself after firing.
	 */
	public void showDisplayable()
	{
		super.showDisplayable();
		LocationProvider.This.addLocationListener(This);
		if (mAutoHideMenuTimer == null)
		{
			this.mAutoHideMenuTimer = new GpsTimer(16)
			{
				public void timerFired()
				{
					if (mMenu.isEnabled() || mHotMenu.isEnabled())
					{
						mHotMenu.setEnabled(false);
						mMenu.setEnabled(false);
						repaint();
					}
					stop();
				}

				public String toString()
				{
					return "autoHide - " + super.toString();
				}
			};
			LocationProvider.This.addGpsTimer(this.mAutoHideMenuTimer);
		}
	}

	public void setSatelliteEnabled(boolean en)
	{
		this.mInfoPane.setSatelliteEnabled(en);
	}

	public boolean isSatelliteEnabled()
	{
		return this.mInfoPane.isSatelliteEnabled();
	}

	protected void initHotMenu()
	{
	}

	/**
	 * Key assignments are only used when an application listener named "KeyAssign" is registered.
	 * keyPressed checks them first.
	 */
	public void initKeyHandler()
	{
		Object obj = Application.getApplicationListener("KeyAssign");
		if (obj != null)
		{
			this.mKeyHandler = (IKeyHandler) obj;
		}
	}

	public void setMenuSize(int maxItems)
	{
		this.mMenu.setPanelSize(maxItems);
	}

	/**
	 * All widgets are resized to the layer, and both menus are closed after resizing.
	 */
	public void initSize()
	{
		int w = this.getWidth();
		int h = this.getHeight();

		this.mMenuButton.initSize(w, h);
		this.mInfoPane.initSize(w, h);
		this.mScaleOverlay.initSize(w, h);
		this.mMenu.initSize(w, h);
		this.mMenu.setEnabled(false);
		this.mHotMenu.initSize(w, h);
		this.mHotMenu.setEnabled(false);
		this.mStatisticOverlay.initSize(w, h);
	}

	/**
	 * Hot menu height. setMap also passes this to the map as its offset, so map content starts
	 * below the bar.
	 */
	public int getOffset()
	{
		return this.mHotMenu.getHeight();
	}

	/**
	 * Reason 1 with a Track of more than one point means a track was opened, so the button
	 * switches to "close". Reason 2 switches it back. On touch devices the statistics provider
	 * re-reads the track, and the overlay offset follows the menu button when that offset is not
	 * 0.
	 */
	public void onApplicationChanged(int reason, Object context)
	{
		switch (reason)
		{
			case 1 :
				if (context instanceof Track)
				{
					Track track = (Track) context;
					if (!track.isSinglePoint())
					{
						GuiLayer.updateOpenCloseTrackButton(false);
						if (GuiMaster.TOUCH_SUPPORT)
						{
							mStatisticOverlay.getProvider().initTrack();
							if(mMenuButton.mYOff != 0){
								mStatisticOverlay.setOffset(mMenuButton.mYOff);
							}
						}
					}
				}
				break;
			case 2 :
				GuiLayer.updateOpenCloseTrackButton(true);
				if(!(mMenuButton.mYOff == 0) && GuiMaster.TOUCH_SUPPORT){
				mStatisticOverlay.getProvider().initTrack();
				mStatisticOverlay.setOffset(mMenuButton.mYOff);
				}
				break;
		}
	}

	/**
	 * Runs the command the proxy names, as the scale overlay, the hot menu and the key handling do;
	 * returns null.
	 */
	public Object execute(IAppCommand cmd) throws Exception
	{
		if (cmd == mCmdZoomIn)
		{
			zoomIn();
		}
		else if (cmd == mCmdZoomOut)
		{
			zoomOut();
		}
		else if (cmd == mCmdSpurOnOff)
		{
			// Only a flat 2D map layer with a track display can toggle the trail. Other layers
			// ignore the command.
			if (mMap instanceof MapLayer2DBase && ((MapLayer2DBase) mMap).mTrackDisplay != null)
			{
				TrackDrawingPane spur = ((MapLayer2DBase) mMap).mTrackDisplay;
				spur.setEnabled(!spur.isEnabled());
				repaint();
			}
		}
		else if (cmd == mCmdToggleReticle)
		{
			enableReticle(!mMap.isReticleEnabled());
		}
		else if (cmd == mCmdRequestRotation)
		{
			if (mMap instanceof MapLayer2DBase && ((MapLayer2DBase) mMap).mMap != null)
			{
				((MapLayer2DBase) mMap).mMap.requestRotation();
			}
		}

		return null;
	}

	/**
	 * context is compared by identity with string literals. This matches because setTrackMenu and
	 * the two update methods set these same literals as item contexts, and Java interns literals.
	 */
	public void onMenuItemSelected(Object context)
	{
		if (context == "Start Track")
		{
			Application.getInstance().getTrack().startRecordTrackApp();
			try
			{
				if (!this.mStatisticOverlay.getProvider().isStarted())
				{
					this.mStatisticOverlay.getProvider().start();
				}
			}
			catch (Exception e)
			{
				Log.logErrorNoUi("StatisticProvider failed by start/stopping!", e);
			}
		}
		else if (context == "Stop Track")
		{
			// Stopping the track runs on its own thread, so this menu callback does not block the
			// UI.
			new ThreadLight("0093 Stop track failed!")
			{
				public void runProtected() throws Exception
				{
					Application.getInstance().getTrack().stopRecordTrackApp();
				}
			}.start();
		}
		else if (context == "Edit Track")
		{
			Application.getInstance().getTrack().editTrackApp();
		}
		else if (context == "Track \u00f6ffnen")
		{
			Application.getInstance().getTrack().openTrackGuiApp();
		}
		else if (context == "Schlie\u00dfe Track")
		{
			Application.getInstance().getTrack().closeTrackApp();
			updateOpenCloseTrackButton(true);
		}
		else if (context == "Track fortsetzen")
		{
			Application.getInstance().getTrack().reopenTrackGuiApp();
		}
		else if (context == "Track zeichnen")
		{
			Application.getInstance().getTrack().drawTrackGuiApp();
		}
	}

	public void disableMenu()
	{
		this.mMenu.setEnabled(false);
		this.mHotMenu.setEnabled(false);
		this.mRequestDisableMenu = false;
		this.repaint();
	}

	/**
	 * record true means no recording is running: the item offers "Start Track", "Track fortsetzen"
	 * is enabled and the recording mark is cleared. false offers "Stop Track", opens the internal
	 * GPS and marks the hot track item. Nothing happens before setTrackMenu has created the items.
	 */
	public void updateStartStopTrackButton(boolean record)
	{
		if (mItemStartStopTrack != null)
		{
			if (record)
			{
				mItemStartStopTrack.setText("Start Track");
				mItemStartStopTrack.setImage(WmImageItem.imageOnlyIfLargeIcons("record_track.png"));
				mItemStartStopTrack.setContext("Start Track");
				mItemReStartTrack.setEnabled(true);
				mHotTrack.clearFlag(2);
				mInfoPane.setRecordingEnabled(false);
			}
			else
			{
				mItemStartStopTrack.setText("Stop Track");
				mItemStartStopTrack.setImage(WmImageItem.imageOnlyIfLargeIcons("stop_track.png"));
				mItemStartStopTrack.setContext("Stop Track");
				mItemReStartTrack.setEnabled(false);
				NavBrowser.This.openInternGPS();
				mHotTrack.setFlag(2);
				mInfoPane.setRecordingEnabled(true);
			}
			Application.getInstance().getTrackMenu().updateItems();
		}
	}
	/**
	 * Static because the items are shared by all instances. The open/close item and the edit/draw
	 * item change together, so an open track offers "Edit Track" and a closed one offers "Track
	 * zeichnen".
	 */
	public static void updateOpenCloseTrackButton(boolean closed)
	{
		if (mItemOpenCloseTrack != null)
		{
			if (closed)
			{
				mItemOpenCloseTrack.setText("Track \u00f6ffnen");
				mItemOpenCloseTrack.setImage(WmImageItem.imageOnlyIfLargeIcons("track.png"));
				mItemOpenCloseTrack.setContext("Track \u00f6ffnen");
				mItemEditDrawTrack.setText("Track zeichnen");
				mItemEditDrawTrack.setContext("Track zeichnen");
			}
			else
			{
				mItemOpenCloseTrack.setText("Schlie\u00dfe Track");
				mItemOpenCloseTrack.setImage(WmImageItem.imageOnlyIfLargeIcons("close_track.png"));
				mItemOpenCloseTrack.setContext("Schlie\u00dfe Track");
				mItemEditDrawTrack.setText("Edit Track");
				mItemEditDrawTrack.setContext("Edit Track");
			}
			Application.getInstance().getTrackMenu().updateItems();
		}
	}

	private boolean mCleanInfo;
	private boolean mShowInfo;
	private Thread mInfoDelay;

	/**
	 * Values from 1 to 99 show the percentage in slot 1. 0 or ≥100 starts, or keeps alive, a
	 * single clearing thread. For example, 100 shows 99% and sets mCleanInfo. Any further 0 or 100
	 * within 1.5 s sets it again and extends the wait. After a quiet period the text is cleared,
	 * unless a value between 1 and 99 arrived in the meantime.
	 */
	public void onStatusChanged(int percent)
	{
		if (this.mMap != null && this.mMap.isOpen())
		{
			if (percent >= 100 || percent == 0)
			{
				mCleanInfo = true;
				mShowInfo = false;
				if (percent >= 100)
				{
					mInfoPane.setText("Lade Kartenteil(99%)", 1);
				}
				if (mInfoDelay == null)
				{
					// Clears the loading text once no further progress arrived for a while
					mInfoDelay = new Thread()
					{
						public void run()
						{
							while (mCleanInfo)
							{
								mCleanInfo = false;
								try
								{
									Thread.sleep(1500);
								}
								catch (Exception ex)
								{
								}
							}
							// mShowInfo is true when a new progress value arrived after the last
							// 0/100, so that text is left visible.
							if (!mShowInfo)
							{
								mInfoPane.setText(null, 1);
							}
							mInfoDelay = null;
						}
					};
					mInfoDelay.start();
				}
			}
			else
			{
				mShowInfo = true;
				mInfoPane.setText("Lade Kartenteil(" + percent + "%)", 1);
			}
		}
	}

	public String getName()
	{
		return null;
	}

	public String getInfo()
	{
		return null;
	}

	public int getId()
	{
		return 0;
	}
	/**
	 * Makes sure menu item 5 has an NMS submenu, then rebuilds its entries. Emergency templates
	 * come first, then "Hilferuf erstellen" when no template was added, then "Position versenden",
	 * and "NMS Verwaltung" last. Without NMS support the entry is hidden.
	 */
	public void initNMSMenu()
	{
		if (mNmsSupport)
		{
			this.mMenu.setFlag(5, 1);
			WmMenuList nms_sub_menu = this.mMenu.getItem(5).getMenu();
			if (nms_sub_menu == null)
			{
				nms_sub_menu = new WmMenuList()
				{
					public boolean onItemSelected(boolean executed, Object item, int selected_item)
					{
						WmImageItem it = (WmImageItem) item;
						if (executed)
						{
							// The last entry always opens the management dialog, with no location
							// preset.
							if (selected_item == size() - 1)
							{
								NmsManagementDialog dlg = NmsManagementDialog.getInstance();
								if (dlg != null)
								{
									dlg.setLocation(null);
									dlg.showDisplayable();
								}
							}
							else
							{
								// A template entry opens the send dialog filled with that template
								// at the current map position. Without a valid position an info
								// alert is shown instead.
								if (mMap != null && it.mContext != null && it.mContext instanceof NMS)
								{
									NMS nms = (NMS) it.mContext;
									Coordinate pos = mMap.getLocation();
									if (pos != null && pos.isValid())
									{
										NmsSendDialog ds = NmsSendDialog.create(new Viewable()
										{
											public void hide()
											{
												This.setFullScreenMode(GuiMaster.FULL_DISPLAY);
												GuiMaster.getDefaultDisplay().setCurrent(This);
											}

											public void showDisplayable()
											{
												This.setFullScreenMode(GuiMaster.FULL_DISPLAY);
												GuiMaster.getDefaultDisplay().setCurrent(This);
											}
										}, pos);

										ds.setNMS(nms);
										ds.showDisplayable();
									}
									else
									{
										AlertBox.showInfo("NMS", "Keine g\u00fcltige Position zum Versenden vorhanden!");
									}
								}
								else
								{
									Viewable v;
									Coordinate c = null;
									// A plain entry at index > 0 sends with the map location.
									// Index 0 opens the dialog with no location and rebuilds this
									// menu when it closes, so a newly created template appears.
									if (mMap != null && selected_item > 0)
									{
										c = mMap.getLocation();
										v = new Viewable()
										{
											public void hide()
											{
												This.setFullScreenMode(GuiMaster.FULL_DISPLAY);
												GuiMaster.getDefaultDisplay().setCurrent(This);
											}
										};
									}
									else
									{
										v = new Viewable()
										{
											public void hide()
											{
												This.setFullScreenMode(GuiMaster.FULL_DISPLAY);
												GuiMaster.getDefaultDisplay().setCurrent(This);
												initNMSMenu();
											}
										};
									}
									NmsSendDialog d = NmsSendDialog.create(v, c);
									d.showDisplayable();
								}
							}
						}
						return true;
					}
					public void setEnabled(boolean en)
					{
						super.setEnabled(en);
					}
				};

				this.mMenu.getItem(5).setMenu(nms_sub_menu);
			}

			try
			{
				// Only TYPE_TEMPLATE messages are loaded. If load throws, the error is logged, the
				// old entries may stay, and the list is still resized.
				NMS[] nmsList = NMS.load(NMS.TYPE_TEMPLATE);
				if (nms_sub_menu.getSelectedIndex() != -1)
				{
					nms_sub_menu.removeAll();
				}

				if (nmsList != null)
				{
					for (int i = 0; i < nmsList.length; i++)
					{
						if (nmsList[i].isTemplate() && nmsList[i].isEmergency())
						{
							nms_sub_menu.add(Icons.getIcon("a_enms.png"), nmsList[i].getName(), nmsList[i]);
						}
					}
				}

				if (nms_sub_menu.getSelectedIndex() == -1)
				{
					nms_sub_menu.add(Icons.getIcon("a_enms.png"), "Hilferuf erstellen", null);
				}

				nms_sub_menu.add(Icons.getIcon("a_nms.png"), "Position versenden", null);
				nms_sub_menu.add(Icons.getIcon("file.png"), "NMS Verwaltung", null);
			}
			catch (Exception ex)
			{
				Log.logErrorNoUi("NMS not found!", ex);
			}
			nms_sub_menu.doItemAutoSize();
		}
		else
		{
			mMenu.clearFlag(5, 1);
		}
	}
	protected void showNms(Coordinate c)
	{
		NmsSendDialog d = NmsSendDialog.create(new Viewable()
		{
			public void hide()
			{
				This.setFullScreenMode(GuiMaster.FULL_DISPLAY);
				GuiMaster.getDefaultDisplay().setCurrent(This);
			}
		}, c);
		d.showDisplayable();
	}

	/**
	 * The static items are created once per run of the app (initStatic clears them) and re-added to
	 * any later menu, so their current text and context survive a menu rebuild.
	 */
	public void setTrackMenu(WmMenuList menu)
	{
		this.mMenu.getTrackMenuItem().setMenu(menu);
		if(mItemOpenCloseTrack == null)
		{
		mItemOpenCloseTrack = (WmImageItem) menu.addMenuItem(
				"Track \u00f6ffnen", 
				"track.png", 
				this, 
				"Track \u00f6ffnen");
		}
		else
			menu.addMenuItem(mItemOpenCloseTrack);
		
		if(mItemEditDrawTrack == null)
		{
		mItemEditDrawTrack = (WmImageItem) menu.addMenuItem(
				"Track zeichnen",
				"edit_track.png", 
				this, 
				"Track zeichnen");
		}
		else
		menu.addMenuItem(mItemEditDrawTrack);
		
		if(mItemReStartTrack == null){
		mItemReStartTrack = (WmImageItem) menu.addMenuItem(
				"Track fortsetzen", 
				"open_track.png", 
				this, 
				"Track fortsetzen");
		}
		else
			menu.addMenuItem(mItemReStartTrack);
		
		if(mItemStartStopTrack== null){
		mItemStartStopTrack = (WmImageItem) menu.addMenuItem(
				"Start Track", 
				"record_track.png", 
				this, 
				"Start Track");
		}
		else
			menu.addMenuItem(mItemStartStopTrack);
		
		
		// The items are added in order: open/close, edit/draw, resume, start/stop. updateItems
		// then refreshes the menu's layout.
		menu.updateItems();
	}

	public MenuBarPane_Main getMainMenu()
	{
		return this.mMenu;
	}

	public void repaintApp()
	{
		this.repaint();
	}

	/**
	 * The menus are rebuilt only when the layer, its opened descriptor or the intern flag changes.
	 * An intern call skips the progress-listener and 2D/3D menu setup but still repositions the
	 * map and the zoom index. onStatusChanged(0) first schedules clearing of any loading text.
	 */
	public void setMap(final IMapLayer map, boolean intern) throws Exception
	{
		final MapDescriptorBase m = map.getOpenedMap();
		mMenu.setFlag(2, 1);

		this.onStatusChanged(0);
		if (mMap != map || this.mMapDescriptor != m || intern)
		{

			this.mMap = map;
			this.mMap.setOffset(this.mHotMenu.getHeight());

			if (m != null)
			{
				MapAtlas atlas = null;

				this.mScaleOverlay.requestUpdateScaleOverlay(m, 1.0f, mMap.getLocation());
				if (m instanceof MapAtlas)
				{
					atlas = (MapAtlas) m;
				}

				if (atlas != null && !intern)
				{
					// Only maps with type bits 4 or 0x10 show HTTP progress. For other maps the
					// listener is removed, and only if the connection singleton already exists, so
					// it is not created just to clear it.
					if ((atlas.mType & 4) != 0 || (atlas.mType & 0x10) != 0)
					{
						HttpConnectionEx.getInstance().setProgressListener(this);
					}
					else
					{
						if (HttpConnectionEx.mInstance != null)
						{
							HttpConnectionEx.getInstance().setProgressListener(null);
						}
					}
				}

				if (!intern)
				{
					if ((m.mType & 0x10) != 0)
					{
						initMenu3D();
					}
					else
					{
						initMenu2D();
					}

					this.mMenu.onMapOpened(m);
				}

				if (atlas != null)
				{
					// The menu's zoom index counts from the other end of the atlas. For example, 5
					// maps with current index 1 give 5 − 1 − 1 = 3.
					this.mMenu.zoomIdx((atlas.size() - atlas.getCurrentMapIdx() - 1));
				}
				this.mHotMenu.setEnabled(false);

			this.mMapDescriptor = m;
			this.repaint();
			}
		}
	}
	/**
	 * A null provider is ignored. The info pane is updated first in every state. In states 1 and 4
	 * the map is not updated while the layer is hidden. A repaint follows when the pane changed or
	 * the statistics overlay is visible.
	 */
	public void locationUpdated(LocationProvider provider, ILocation gps_information)
	{
		if (provider != null)
		{
			int providerState = provider.getState();
			boolean rep = this.mInfoPane.stateUpdated(providerState, gps_information) || mStatisticOverlay.isEnabled();

			switch (providerState)
			{
				case 1 :
				case 4 :
					if (!this.isShown())
					{
						return;
					}
					break;
				default :
					break;
			}

			this.mMap.locationUpdated(provider, gps_information);
			if (rep)
			{
				this.repaint();
			}
		}
	}

	public int getPriority()
	{
		return 0;
	}

	public boolean hasOpenMap()
	{
		return this.mMap != null;
	}

	public String toString()
	{
		return "GuiLayer";
	}

	public void openZoom(int idx)
	{
		this.mMap.openZoom(idx);
	}

	public void zoomOut() throws Exception
	{
		this.mMap.zoomOut();
	}

	public void zoomIn() throws Exception
	{
		this.mMap.zoomIn();
	}

	public void setMenuZoomIdx(int idx)
	{
		this.mMenu.zoomIdx(idx);
	}

	protected boolean mRequestDisableMenu;
	protected boolean mIngnorReleased;
	/**
	 * The map always sees the press first. With the main menu closed, the press is offered in turn
	 * to the info pane, statistics overlay, menu button, hot menu, info pane area and scale
	 * overlay. With the menu open it goes to the hot menu, the overlay or the menu. When nothing
	 * takes the press, both menus close and slot 1 text is cleared.
	 */
	public boolean pointerPressed(int x, int y)
	{
		this.mAutoHideMenuTimer.start();
		mMap.pointerPressedGuiLayer(x, y);
		boolean hasEvent = false;
		if (!this.mMenu.isEnabled())
		{
			if (this.mInfoPane.pointerPressed(x, y))
			{
				hasEvent = true;
			}
			else if (this.mStatisticOverlay.contains(x, y))
			{
				if (GuiLayer.this.mStatisticOverlay.isEnabled() == false)
				{
					GuiLayer.this.mStatisticOverlay.setEnabled(true);
				}
				else
				{
					this.mStatisticOverlay.pointerPressed(x, y);
				}
				hasEvent = true;
			}
			else if (this.mMenuButton.contains(x, y))
			{
				GraphicsEx.click();

				if (this.mStatisticOverlay.isEnabled())
				{
					this.mStatisticOverlay.setEnabled(false);
					this.mHideStatisticOverlay = true;
					this.mHotStat.clearFlag(2);
				}

				this.mMenu.showHidePopup();
				this.mHotMenu.setEnabled(true);
				this.mMenu.setEnabled(true);
				// mIngnorReleased makes pointerReleased skip the release of this same tap, so the
				// tap that opened a menu does not select an item in it.
				this.mIngnorReleased = true;
				hasEvent = true;
			}
			else if (this.mHotMenu.contains(x, y))
			{
				if (!this.mHotMenu.isEnabled())
				{
					GraphicsEx.click();
					this.mHotMenu.setEnabled(true);
					this.mIngnorReleased = true;
				}
				else
				{
					this.mHotMenu.pointerPressed(x, y);
				}
				hasEvent = true;
			}
			else if (this.mInfoPane.contains(x, y))
			{
				if (!this.mHotMenu.isEnabled())
				{
					long time = System.currentTimeMillis();
					// A second tap within 1.5 s enables the reticle
					if (time - this.mGPS_ON_OFF_Time < 1500)
					{
						this.enableReticle(true);
						this.mGPS_ON_OFF_Time = 0;
					}
					else
					{
						GraphicsEx.click();
						this.mGPS_ON_OFF_Time = time;

						String sat = null;
						Coordinate coor = null;
						ILocation l = this.mInfoPane.getSatelliteLocation();
						if (l != null)
						{
							sat = "\nSatelliten " + l.getSatelliteCount();
						}

						// GPS coordinates are shown when the reticle is on or no map exists.
						// Otherwise the map position is shown, with altitude resolved off the UI
						// thread.
						if (l != null && (mMap == null || mMap.isReticleEnabled()))
						{
							coor = l.getLocation();
							if (coor != null)
							{
								AlertBox.showInfo2("Positionsinfos:", coor.toTab() + sat);
							}
						}

						if (mMap != null && coor == null)
						{
							Coordinate c = mMap.getLocation();
							final String satText = (sat == null ? "" : sat);
							if (c != null)
							{
								// init looks up the local altitude and stores it in the coordinate
								// only when it is above 0. If it is 0 after the alert shows, a
								// second task asks the map for the altitude.
								Executor.exec(new UITask()
								{
									int a;
									public void init()
									{
										a = mMap.getLocalAltitude(c);
										if (this.a > 0)
										{
											c.setAltitude(a);
										}
									}

									public void show()
									{
										AlertBox.showInfo2("Positionsinfos:", c.toTab() + satText);
										if (a == 0)
										{
											Executor.exec(new Runnable()
											{
												public void run()
												{
													int altitude = mMap.getAltitude(c);
													a = altitude;
												}
											});
										}
									}
								});
							}
						}
						// The same tap also starts the 750 ms GPS toggle, so holding the info pane
						// switches GPS.
						startKeyTask(GPS_ON_OFF, 750);
					}
				}
				hasEvent = true;
			}
			else
			{
				// The scale overlay returns a negative value for zoom out, a positive one for zoom
				// in and 0 for a miss. Zooming runs on its own thread.
				final int zoom = this.mScaleOverlay.contains(x, y);
				if (zoom != 0 && this.mMap != null && this.mMap.isOpen())
				{
					GraphicsEx.click();
					new ThreadLight("Befehle/Tasten")
					{
						public void runProtected() throws Exception
						{
							if (zoom < 0)
							{
								GuiLayer.this.zoomOut();
							}
							else
							{
								GuiLayer.this.zoomIn();
							}
						}
					}.start();
					hasEvent = true;
				}
				else if (this.mHotMenu.isEnabled())
				{
					hasEvent = false;
					this.mHotMenu.setEnabled(false);
				}
			}

		}
		else
		{
			if (mHotMenu.contains(x, y))
			{
				GraphicsEx.click();

				if (this.mHotMenu.isEnabled())
				{
					this.mHotMenu.pointerPressed(x, y);
					this.mMenu.setEnabled(false);
				}
				else
				{
					this.mHotMenu.setEnabled(true);
					this.mIngnorReleased = true;
				}
			}
			else if (mStatisticOverlay.contains(x, y))
			{
				if (GuiLayer.this.mStatisticOverlay.isEnabled() == false)
				{
					GuiLayer.this.mStatisticOverlay.setEnabled(true);
				}
				else
				{
					this.mStatisticOverlay.pointerPressed(x, y);
				}
			}
			else
			{
				this.mHotMenu.setEnabled(false);

				if (this.mMenu.pointerPressed(x, y))
				{
					if (this.mMenu.isSubMenuVisible())
					{
						this.mMenu.setEnabled(false);
					}
					else
					{
						// The menu took the press but no submenu is open. pointerReleased decides
						// later whether this was a tap that should close the menu.
						this.mRequestDisableMenu = true;
					}
				}
			}
			hasEvent = true;
		}

		if (!hasEvent)
		{
			this.mMenu.setEnabled(false);
			this.mHotMenu.setEnabled(false);
			if (this.mInfoPane.hasText(1))
			{
				this.mInfoPane.setText(null, 1);
			}
		}

		this.repaint();
		return hasEvent;
	}

	/**
	 * Releasing cancels a pending long-press task, so a short press never toggles GPS. A release
	 * flagged by mIngnorReleased is only used to clear that flag.
	 */
	public boolean pointerReleased(int x, int y)
	{
		boolean ret = false;
		this.stopKeyTask();
		this.mInfoPane.setLocation(mMap.getLocation());
		if (!this.mIngnorReleased)
		{
			if (this.mStatisticOverlay.isEnabled() && this.mStatisticOverlay.pointerReleased(x, y))
			{
				ret = true;
			}
			else if (this.mHotMenu.isEnabled())
			{
				if (!this.mHotMenu.pointerReleased(x, y))
				{
					this.mHotMenu.setEnabled(false);
				}
				else
				{
					this.mHotMenu.setEnabled(true);
				}
				ret = true;
			}
			else if (this.mMenu.isEnabled())
			{
				if (this.mRequestDisableMenu)
				{
					this.mRequestDisableMenu = false;
					// A release close to the press point, with calcDis below 36, closes the menu.
					// A release further away is passed on to the menu.
					if (36 > MathUtil.calcDis(x, y, mCanvas.mLastPointerPressedLocationX, mCanvas.mLastPointerPressedLocationY))
					{
						this.mMenu.setEnabled(false);
					}
					else
					{
						this.mMenu.pointerReleased(x, y);
					}
				}
				else if (this.mMenu.pointerReleased(x, y))
				{
					this.mMenu.setEnabled(false);
				}
				ret = true;
			}

			// An overlay hidden because the menu opened comes back and restarts once the menu is
			// closed.
			if (this.mHideStatisticOverlay && !this.mMenu.isEnabled())
			{
				this.mStatisticOverlay.setEnabled(true);
				this.mStatisticOverlay.start();
				this.mHideStatisticOverlay = false;
				this.mHotStat.setFlag(2);
			}

			this.repaint();
		}
		else
		{
			this.mIngnorReleased = false;
		}
		return ret;
	}

	public boolean pointerDragged(int x, int y)
	{
		boolean handled = false;
		// A drag counts only after calcDis from the press point exceeds 2500. Then a drag the menu
		// does not take closes it, unless it is animating, and cancels a pending close request.
		boolean minDis = 2500 < MathUtil.calcDis(mCanvas.mLastPointerPressedLocationX, mCanvas.mLastPointerPressedLocationY, x, y);
		boolean staEnabled = this.mStatisticOverlay.isEnabled();

		if (minDis && !staEnabled && !this.mMenu.pointerDragged(x, y))
		{
			if (!this.mMenu.mInAnimation)
			{
				this.mMenu.setEnabled(false);
			}
			this.mRequestDisableMenu = false;
		}
		else if (staEnabled)
		{
			if (this.mStatisticOverlay.contains(x, y))
			{
				this.mStatisticOverlay.pointerDragged(x, y);
				handled = true;
			}
		}
		else if (this.mHotMenu.isEnabled() && this.mHotMenu.contains(x, y))
		{
			handled = true;
		}

		return handled;
	}

	public void paint(Graphics g)
	{
		this.onPaint(g);
	}

	/**
	 * Draw order sets the stacking. Scale and menu button are drawn only when no menu, animation
	 * or overlay is showing. The info pane is drawn only when the hot menu draws nothing. The menu
	 * goes on top, and the statistics overlay with its button and scale goes last. Exceptions are
	 * logged so one failed frame does not stop painting.
	 */
	public void onPaint(Graphics g)
	{
		try
		{

			boolean menu_enabled = this.mMenu.isEnabled();
			boolean showOverlays = !menu_enabled && !this.mMenu.mInAnimation && !this.mStatisticOverlay.isEnabled();
			if (this.mMap != null && this.mMap.getOpenedMapZoom() != null && showOverlays)
			{
				this.mScaleOverlay.draw(g);
			}

			if (showOverlays)
			{
				this.mMenuButton.draw(g);
			}

			if (!this.mHotMenu.draw(g))
			{
				this.mInfoPane.draw(g);
			}

			if (menu_enabled)
			{
				this.mMenu.draw(g);
			}

			if (this.mStatisticOverlay.isEnabled())
			{
				this.mStatisticOverlay.draw(g);
				this.mMenuButton.draw(g);
				this.mScaleOverlay.draw(g);
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
			Log.logErrorNoUi("0061 Map paint failed!", e);
		}
	}

	public boolean keyPressed(int keyCode)
	{
		this.mAutoHideMenuTimer.start();
		boolean ret = false;
		// A key the handler assigns, with a non-zero result, is consumed before any menu or map
		// handling.
		if (this.mKeyHandler != null)
		{
			int keyAssign = this.mKeyHandler.keyAction(keyCode);
			if (keyAssign != 0)
			{
				return true;
			}
		}

		int key = this.getGameAction(keyCode);
		if (this.mMenu.isEnabled())
		{
			int id = this.mMenu.keyAction(key, keyCode);
			if (id >= 0)
			{
				this.mMenu.setEnabled(false);
			}
			ret = true;
			this.mInfoPane.setText(null, 1);
		}
		else if (key == 8)
		{
			if (!this.mMap.showWP() && !this.mMap.isTrackEditable())
			{
				if (PhoneInfo.isVendor(5))
				{
					this.mMenu.setEnabled(true);
					this.mMenu.showHidePopup(true);
				}
				else
				{
					if (this.mInfoPane.hasText(1))
					{
						this.mInfoPane.setText(null, 1);
					}
					else
					{
						this.mInfoPane.setText(this.mMap.getLocation().toStringWithAlt(), 1);
					}
				}
				this.mTime = 0;
				this.startKeyTask(GPS_ON_OFF, 750);
				ret = true;
			}
		}
		else if (keyCode == -6 || keyCode == -7)
		{
			if (this.mStatisticOverlay.isEnabled())
			{
				this.mStatisticOverlay.setEnabled(false);
				this.mHideStatisticOverlay = true;
				this.mHotStat.clearFlag(2);
			}

			this.mMenu.setEnabled(true);
			if (PhoneInfo.isVendor(5))
			{
				this.mMenu.showExitPopup();
			}
			else
			{
				this.mMenu.showHidePopup(true);
			}
			this.mInfoPane.setText(null, 1);
			ret = true;
		}

		if (!ret)
		{
			this.mInfoPane.setText(null, 1);
		}
		else
		{
			this.repaint();
		}

		return ret;
	}

	public boolean keyRepeated(int keyCode)
	{
		return this.mMenu.isEnabled();
	}

	/**
	 * Like pointerReleased, this ends a pending long press and refreshes the pane location. The
	 * key counts as handled only while the menu is open.
	 */
	public boolean keyReleased(int keyCode)
	{
		this.stopKeyTask();
		this.mInfoPane.setLocation(mMap.getLocation());

		return this.mMenu.isEnabled();
	}

	/**
	 * 1 is returned while no map layer is bound.
	 */
	public int getScale()
	{
		return this.mMap != null ? this.mMap.getScale() : 1;
	}

	public void setScale(float scale)
	{
		try
		{
			this.mScaleOverlay.requestUpdateScaleOverlay(this.mMap.getOpenedMap(), scale, mMap.getLocation());
		}
		catch (Exception e)
		{
			Log.logErrorNoUi("setScale", e);
		}
		this.repaint();
	}

	/**
	 * Cancels the Timer and drops any task. After this the layer schedules no more key tasks.
	 */
	public void finalizes()
	{
		if (this.mKeyTimer != null)
		{
			this.mKeyTimer.cancel();
			this.mKeyTask = null;
		}
	}
	public void finalize() throws Throwable
	{
		super.finalize();
		this.finalizes();
	}

	/**
	 * Resets the shared track items, so the next setTrackMenu creates them again instead of
	 * reusing ones from an earlier run.
	 */
	public static void initStatic()
	{
		mItemOpenCloseTrack = null;
		mItemReStartTrack = null;
		mItemStartStopTrack = null;
		mItemEditDrawTrack = null;
	}


	/**
	 * At most one pending key task. It is null when none is pending, and is set back to null by
	 * stopKeyTask or by the task itself when it runs.
	 */
	protected KeyTask mKeyTask;
	protected Timer mKeyTimer;
	/**
	 * Night mode step for the hot menu, always 0, 1 or 2.
	 */
	private int mLightMode = 0;
	protected boolean mPaintSerially;
	protected IKeyHandler mKeyHandler;
	protected StatisticOverlay2 mStatisticOverlay = null;
	protected GuiLayer This = this;
	protected boolean mHideStatisticOverlay;
	protected Vector mMenuCommandList = new Vector();
	/**
	 * Commands reached through execute. Each proxy carries a number, a label and a description for
	 * key assignment.
	 */
	protected IAppCommand mCmdZoomIn = new AppCommandProxy(this, 1, "Zoom(+)", "Zoom Richtung Details");
	protected IAppCommand mCmdZoomOut = new AppCommandProxy(this, 2, "Zoom(-)", "Zoom Richtung Übersicht");
	protected IAppCommand mCmdSpurOnOff = new AppCommandProxy(this, 6, "Spur ein/aus", "Blendet die Spur ein bzw. wieder aus.");
	protected IAppCommand mCmdToggleReticle = new AppCommandProxy(this, 9, "Fadenkreuz ein/aus", "Blendet das Fadenkreuz ein bzw. wieder aus.");
	protected IAppCommand mCmdRequestRotation = new AppCommandProxy(this, 10, "Karte drehen", "Karte um 90 oder 270 Grad drehen.");


	/**
	 * Key value that makes KeyTask toggle the GPS connection.
	 */
	protected static final int GPS_ON_OFF = 1000;
	protected static final int CLEAR_INFO_TXT = 1001;
	private StatisticManagementDialog mStatisticManagementDialog = null;

	protected static final int HOT_TRACK = 1;
	protected static final int HOT_STAT = 2;
	protected static final int HOT_3D = 3;
	protected static final int HOT_NIGHT = 4;
	protected static final int HOT_SENSOR = 5;
	protected static final int HOT_COMPASS = 6;
	protected static final int HOT_POS = 7;

	public StatisticProperty mStatisticSetings;
	/**
	 * Shared by every instance and every track menu. setTrackMenu creates them and initStatic
	 * clears them.
	 */
	protected static WmImageItem mItemOpenCloseTrack;
	protected static WmImageItem mItemReStartTrack;
	protected static WmImageItem mItemStartStopTrack;
	protected static WmImageItem mItemEditDrawTrack;
	protected static WmImageItem mItemPoiTrack;

	private long mTime = 0;
	/**
	 * Time of the last info-pane tap, used to detect a double tap within 1500 ms.
	 */
	private long mGPS_ON_OFF_Time;
	/**
	 * Hot toggles are static, so their enabled state and flags persist across instances.
	 */
	protected static MenuBarItem mHotNet = new MenuBarItem(HOT_TRACK, "trk.png", "NET", 16, true, false);
	protected static MenuBarItem mHotTrack = new MenuBarItem(HOT_TRACK, "trk.png", "TRACK", 16, true);
	public static MenuBarItem mHotStat = new MenuBarItem(HOT_STAT, "stat.png", "STATISTIK", 16, true);
	protected static MenuBarItem mHot3D = new MenuBarItem(HOT_3D, "3d.png", "3D", 16, true);
	protected static MenuBarItem mAngle = new MenuBarItem(HOT_NIGHT, "angle.png", "NACHT", 16, true);
	protected static MenuBarItem mSensor = new MenuBarItem(HOT_SENSOR, "sensor.png", "SENSOR", 16, true);
	public static MenuBarItem mCompass = new MenuBarItem(HOT_COMPASS, "binoculars.png", "NACHT", 16, true);
	public static MenuBarItem mPos = new MenuBarItem(HOT_POS, "pos.png", "POS", 16, false);
	private static MenuBarItem mStatisticProperty = new MenuBarItem(1, "e_prop.png", "IconProperty", 16);

	private boolean mUseGeomagnetic;

	public int getLayerZPosition()
	{
		return 2;
	}

	// Delayed key action; a long press toggles the GPS connection
	private class KeyTask extends TimerTask
	{
		int mKey;
		int mCounter;
		/**
		 * The task schedules itself as soon as it is built. A period of 0 means it runs once after
		 * delay, and any other period repeats.
		 */
		public KeyTask(int key, int delay, int period)
		{
			this.mKey = key;
			if (period == 0)
			{
				mKeyTimer.schedule(this, delay);
			}
			else
			{
				mKeyTimer.schedule(this, delay, period);
			}
		}
		public void run()
		{
			// Runs on the Timer thread. It clears mKeyTask first so the next press can schedule
			// again, then switches GPS to the opposite state and confirms with an alert.
			if (this.mKey == GPS_ON_OFF)
			{
				cancel();
				mKeyTask = null;
				if (Application.getInstance().hasGPS())
				{
					Application.getInstance().closeGPS();
					AlertBox.showInfo2("GPS-Verbindung", "AUS");
				}
				else
				{
					Application.getInstance().openGPS();
					AlertBox.showInfo2("GPS-Verbindung", "EIN");
				}
			}
		}
	}

}
