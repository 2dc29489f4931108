/*
 * Tests VqsDBUtils paging and deletion on the NewCacheData table, using rows whose second appInfo
 * argument marks their type. One test mixes types 1 and 2 and checks that a page of type 1 skips
 * type 2 rows. The other checks that deleting from a type also removes every higher type.
 */
package com.sydera.freewifi.db;

import com.sydera.freewifi.AppTestSupport;
import com.sydera.freewifi.application.FreeWifiApplication;
import com.sydera.freewifi.entity.VqsAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VqsDBUtilsTest extends AppTestSupport {
	private static final String TABLE = DatabaseHelper.NewCacheData;

	@Test
	public void pageThreeHoldsRowsTwentyOneToThirtyOfItsType() throws Exception {
		VqsDBUtils db = FreeWifiApplication.db;
		// Adds 35 type-1 rows with IDs 1 to 35. After every fourth row it also adds a type-2 row
		// (1004, 1008, and so on up to 1032, eight in all). Page 3 of type 1 must skip those rows
		// to give IDs 21 to 30.
		for (int i = 1; i <= 35; i++) {
			db.addMessage(TABLE, appInfo(i, 1));
			if (i % 4 == 0) {
				db.addMessage(TABLE, appInfo(1000 + i, 2));
			}
		}

		// Type 1, page 3, ten rows per page.
		List<VqsAppInfo> page = db.getCacheData(TABLE, 1, 3, VqsAppInfo.class, 10);

		assertEquals(10, page.size());
		for (int i = 0; i < 10; i++) {
			assertEquals(21 + i, page.get(i).getAppID());
		}
	}

	@Test
	public void deleteCacheDataRemovesThatTypeAndAbove() throws Exception {
		VqsDBUtils db = FreeWifiApplication.db;
		db.addMessage(TABLE, appInfo(1, 1));
		db.addMessage(TABLE, appInfo(2, 2));
		db.addMessage(TABLE, appInfo(3, 3));

		// Passing type 2 removes the rows of types 2 and 3 and leaves only the type-1 row with ID
		// 1.
		db.deleteCacheData(TABLE, VqsAppInfo.class, 2);

		List<VqsAppInfo> left = db.getAllMessages(TABLE, VqsAppInfo.class);
		assertEquals(1, left.size());
		assertEquals(1, left.get(0).getAppID());
	}
}
