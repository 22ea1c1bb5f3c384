package fendelor.apps.navBrowser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import fendelor.testing.J2meTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resources answer to R.java's ids, and the class path holds what the code reads by name. */
@RunWith(J2meTestRunner.class)
public class ResourcesTest {
	@Test
	public void layoutsInflateWithTheViewsTheAdapterLooksUp() {
		Application app = RuntimeEnvironment.getApplication();
		View row = LayoutInflater.from(app).inflate(R.layout.list_item_icon_text_text_rat, null);
		assertTrue(row.findViewById(R.id.icon) instanceof ImageView);
		assertTrue(row.findViewById(R.id.text) instanceof TextView);
		assertTrue(row.findViewById(R.id.text2) instanceof TextView);
		assertTrue(row.findViewById(R.id.ratingbar) instanceof RatingBar);
		View icons = LayoutInflater.from(app).inflate(R.layout.list_item_icon_text_icon_text, null);
		assertTrue(icons.findViewById(R.id.icon2) instanceof ImageView);
		assertTrue("NavBrowser".equals(app.getString(R.string.app_name)));
	}

	@Test
	public void iconsAndRawFilesAreOnTheClassPath() {
		assertNotNull(getClass().getResourceAsStream("/res/drawable/dot.png"));
		assertNotNull(getClass().getResourceAsStream("/res/raw/nutz.txt"));
	}
}
