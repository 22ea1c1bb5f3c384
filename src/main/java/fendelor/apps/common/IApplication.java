/*
 * Declares what the running application offers other components: data directories, menus, map,
 * track, GPS, messaging, points of interest, info texts and a command registry. Application stores
 * one instance and reaches the listener list through it.
 */
package fendelor.apps.common;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import fendelor.location.Coordinate;
import fendelor.map.MapDescriptorBase;

/**
 * The running application as the other components see it (Application.getInstance()).
 */
public interface IApplication {
	/**
	 * The path of a data directory such as "app", "maps", "tracks", "nms" or "pois".
	 */
	public String getDirectory(String directory_name) throws Exception;
	public void exitApplication(boolean storeFinal);
	public MIDlet getMidlet();
	/**
	 * Application adds to and locks the returned Vector itself, so it has to be the live list
	 * rather than a copy.
	 */
	public Vector getApplicationListeners();
	public INms getNms();
	public IGui getGui();
	public IMap getMap();
	public ITrack getTrack();
	public IMenu getMenu();
	public IMenu getPropertyMenu();
	public IMenu getTrackManagementMenu();
	public IMenu getSearchMenu();
	public IMenu getTrackMenu();
	public IMenu getWpMenu();
	public IProvider getProvider();
	public IPoi getPois();
	public IinfoPane getInfoPane();
	public void setInfoText(String txt);
	/**
	 * AppCommandProxy keeps a static registry with the same four operations, where a repeated id
	 * replaces the earlier command.
	 */
	public void registerAppCommand(IAppCommand cmd);
	public int getAppCommandCount();
	public IAppCommand getAppCommand(int nr);
	public IAppCommand findAppCommand(int cmd_id);
	public void notifyComponents(int reason, Object context);
	public String getMidletProperty(String prop_name);
	public boolean openMap(MapDescriptorBase map, Coordinate point, boolean show3d);
	public void closeMap();
	public void reloadNetMapsGui(boolean askUser);
	public void openGPS();
	public boolean hasGPS();
	public boolean hasGPSPos();
	public void closeGPS();
	public int getPluginSupport();
}
