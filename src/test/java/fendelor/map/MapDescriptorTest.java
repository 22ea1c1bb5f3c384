package fendelor.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;

import fendelor.location.Coordinate;

@RunWith(J2meTestRunner.class)
public class MapDescriptorTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private MapDescriptor load() throws Exception {
		File dir = mTmp.newFolder("T1");
		FileOutputStream out = new FileOutputStream(new File(dir, "map.mf"));
		// Three reference points: pixel 0/0 at 47.30/11.00, 512/0 at 47.30/11.02 and 512/512 at
		// 47.28/11.02, so each pixel spans 0.00004° both ways.
		out.write(("Version=1\nMapNickName=T1\nMapIcon=l_map.png\nType=1\n"
				+ "MapWidth=512\nMapHeight=512\nTiledWidth=256\nTiledHeight=256\nTiledColumns=2\nTiledRows=2\n"
				+ "Projection=\nRefSection0=0,0,47.30,11.00,512,0,47.30,11.02,512,512,47.28,11.02\n").getBytes("ISO8859_1"));
		out.close();
		return new MapDescriptor("file://" + new File(dir, "map.mf").getAbsolutePath());
	}

	@Test
	public void mapsCoordinateToPixelAndBack() throws Exception {
		MapDescriptor md = load();

		int[] tl = md.toXyPoint(new Coordinate(47.30, 11.00, 0));
		int[] br = md.toXyPoint(new Coordinate(47.28, 11.02, 0));
		// The tolerance of 1 px allows for rounding to whole pixels.
		assertEquals(0, tl[0], 1);
		assertEquals(0, tl[1], 1);
		assertEquals(512, br[0], 1);
		assertEquals(512, br[1], 1);

		// 47.29/11.01 lies halfway, near pixel 256/256, and must convert back within 1e-4°.
		int[] p = md.toXyPoint(new Coordinate(47.29, 11.01, 0));
		Coordinate back = md.toCoordinate(p[0], p[1]);
		assertEquals(47.29, back.getLatitude(), 1e-4);
		assertEquals(11.01, back.getLongitude(), 1e-4);

		assertTrue(md.containsLocation(new Coordinate(47.29, 11.01, 0)));
		// 47.40 lies north of the top edge at 47.30, so no position is found.
		assertNull(md.containsPosition(new Coordinate(47.40, 11.01, 0)));
		// Tile column 1, row 0 is read from the map's own folder.
		assertTrue(md.getImageName(1, 0).endsWith("/T1/map_1_0.npg"));
	}

	/**
	 * The record store keeps only getBytes(false); a descriptor read back from it maps the same.
	 */
	@Test
	public void recordStoreCopyLoadsTheSameMap() throws Exception {
		MapDescriptor md = load();
		MapDescriptor copy = new MapDescriptor(md.getBytes(false), 3);

		Coordinate c = new Coordinate(47.295, 11.005, 0);
		int[] a = md.toXyPoint(c);
		int[] b = copy.toXyPoint(c);
		assertEquals(a[0], b[0]);
		assertEquals(a[1], b[1]);
		assertEquals(md.getFilePath(), copy.getFilePath());
		assertEquals(256, copy.getDetail().mTiledWidth);
		assertFalse(copy.isPackageMode());
	}
}
