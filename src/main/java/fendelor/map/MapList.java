package fendelor.map;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import fendelor.gui.GuiMaster;
import fendelor.location.Coordinate;
import fendelor.util.Icons;
import fendelor.util.VectorNS;

/**
 * Lets the user pick one of the maps that contain a position or a track. A single map is
 * taken without asking; none reports null.
 */
public abstract class MapList extends List implements CommandListener
{
	private static final Command CMD_BACK = GuiMaster.BACK_CMD;

	private MapDescriptorBase[] mMaps;

	public MapList()
	{
		super("Karte wählen", Choice.IMPLICIT);
		addCommand(CMD_BACK);
		setCommandListener(this);
	}

	/**
	 * @param idx index of the chosen map, -1 for none
	 * @param map the chosen map or null
	 */
	public abstract void selected(int idx, MapDescriptorBase map);

	public abstract void hide();

	public void initMaps(Coordinate c, MapDescriptorBase opened) throws Exception
	{
		init(MapAtlas.filterMaps(MapAtlas.getMaps(MapAtlas.INCLUDE_ATLANTEN | MapAtlas.INCLUDE_MAPS), c), opened);
	}

	public void initMaps(VectorNS points, MapDescriptorBase opened) throws Exception
	{
		init(MapAtlas.filterMaps(MapAtlas.getMaps(MapAtlas.INCLUDE_ATLANTEN | MapAtlas.INCLUDE_MAPS), points), opened);
	}

	/**
	 * Only the online maps are offered.
	 */
	public void initNetMaps(VectorNS points, MapDescriptorBase opened) throws Exception
	{
		init(MapAtlas.filterMaps(MapAtlas.getMaps(MapAtlas.INCLUDE_ATLANTEN | MapAtlas.INCLUDE_MAPS | MapAtlas.ONLY_ONLINE), points), opened);
	}

	private void init(MapDescriptorBase[] maps, MapDescriptorBase opened)
	{
		mMaps = maps == null ? new MapDescriptorBase[0] : maps;
		deleteAll();
		for (int i = 0; i < mMaps.length; i++)
			append(mMaps[i].getName(), Icons.getMapDialogIcon(mMaps[i] instanceof MapAtlas, true, mMaps[i].equals(opened)));
	}

	public void showDisplayable()
	{
		if (mMaps == null || mMaps.length == 0)
			selected(-1, null);
		else if (mMaps.length == 1)
			selected(0, mMaps[0]);
		else
			GuiMaster.getDefaultDisplay().setCurrent(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		int idx = getSelectedIndex();
		if (c == SELECT_COMMAND && idx >= 0 && idx < mMaps.length)
			selected(idx, mMaps[idx]);
		else
			selected(-1, null);
	}
}
