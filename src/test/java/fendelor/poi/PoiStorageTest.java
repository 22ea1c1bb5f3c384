package fendelor.poi;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.location.Coordinate;
import fendelor.testing.J2meTestRunner;
import fendelor.util.VectorNS;

@RunWith(J2meTestRunner.class)
public class PoiStorageTest {
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * South of the equator a cell file is named by its edge nearer the equator: S3350 holds -33.75 to -33.50. A
	 * POI there 6.7 km north of the centre -33.80 is within the 10 km searched.
	 */
	@Test
	public void aPoiInTheCellNorthOfTheCentreSouthOfTheEquatorIsFound() throws Exception {
		File pois = mTmp.newFolder("pois");
		HandMadeMap.put(new File(pois, "S3350E15100.trk"), "(-33.74,151.1,-1.0,0);Bucht\n");
		VectorNS found = new VectorNS();
		new PoiStorage("file://" + pois.getAbsolutePath() + "/").getPois(new Coordinate(-33.80, 151.1, 0), 10000, found);
		assertEquals(1, found.size());
	}
}
