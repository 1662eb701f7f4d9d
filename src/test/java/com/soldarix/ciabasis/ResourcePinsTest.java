/*
 * Walks each static int constant in R's nested classes except styleable, and looks it up as a
 * resource id in the application's Resources. Where a packaged resource exists, its name must
 * match the constant's type and name. Ids with no packaged resource are skipped, and at least one
 * must match.
 */
package com.soldarix.ciabasis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;

/** Every resource the packaged apk holds sits at the id that the given R names for it. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePinsTest {

	@Test
	public void everyPackagedResourceHasItsRId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int held = 0;
		for (Class<?> type : R.class.getClasses()) {
			// Styleable holds attribute arrays and index constants, not resource ids.
			if (type.getSimpleName().equals("styleable"))
				continue;
			for (Field f : type.getFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class)
					continue;
				String name;
				try {
					name = res.getResourceName(f.getInt(null));
				} catch (Resources.NotFoundException e) {
					continue;
				}
				// Dots in resource names become underscores, as in R field names, but this also
				// hits the package's dots, so the prefix is put back:
				// com.soldarix.ciabasis:drawable/a.b turns into
				// com_soldarix_ciabasis:drawable/a_b, then into
				// com.soldarix.ciabasis:drawable/a_b.
				assertEquals(R.class.getPackage().getName() + ":" + type.getSimpleName() + "/" + f.getName(),
						name.replace('.', '_').replaceFirst("^com_soldarix_ciabasis", R.class.getPackage().getName()));
				held++;
			}
		}
		assertTrue("no resource of R is packaged", held > 0);
	}
}
