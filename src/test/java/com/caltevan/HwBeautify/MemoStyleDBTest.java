/*
 * Checks MemoStyleDB's styles table. Rows are added, read back by cursor position, renamed and
 * deleted, but in this test only rows from position 24 up can change. Opening the database at a
 * higher version empties the table, while dropTable removes it.
 */
package com.caltevan.HwBeautify;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemoStyleDBTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static String nameAt(MemoStyleDB db, int position) {
		Cursor cursor = db.select();
		cursor.moveToPosition(position);
		String name = cursor.getString(MemoStyleDB.DB_COLUMN_NAME);
		cursor.close();
		return name;
	}

	@Test
	public void changesStylesAboveThePresetsOnly() {
		MemoStyleDB db = new MemoStyleDB(context);
		// an empty table counts as deleted
		assertTrue(db.delete(30));
		for (int i = 0; i < 26; i++)
			assertTrue(db.insert("style" + i));
		assertEquals(26, db.select().getCount());

		db.update(25, MemoStyleDB.KEY_NAME, "mine");
		db.update(23, MemoStyleDB.KEY_NAME, "mine");
		assertEquals("mine", nameAt(db, 25));
		// Position 23 is below the first changeable row, so its name stays as inserted.
		assertEquals("style23", nameAt(db, 23));

		assertFalse(db.delete(23));
		assertTrue(db.delete(24));
		assertEquals(25, db.select().getCount());
		// Deleting 24 moves the renamed row from position 25 down to 24.
		assertEquals("mine", nameAt(db, 24));
	}

	@Test
	public void dropsAndUpgradeRecreatesTheTable() {
		MemoStyleDB db = new MemoStyleDB(context);
		db.insert("kept until the upgrade");
		db.close();
		// Version 2 runs the upgrade, which leaves an empty table.
		MemoStyleDB upgraded = new MemoStyleDB(context, MemoStyleDB.DB_NAME, null, 2);
		assertEquals(0, upgraded.select().getCount());

		assertTrue(upgraded.dropTable());
		try {
			// Reading a dropped table throws SQLiteException.
			upgraded.select().getCount();
			fail("the table is dropped");
		} catch (SQLiteException expected) {
		}
	}
}
