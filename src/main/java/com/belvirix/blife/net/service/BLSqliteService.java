package com.belvirix.blife.net.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvirix.blife.bean.BLGoods;

/** The local shopping cart, one row per goods and user; columns are the fields of BLShopingCarDBCase. */
public class BLSqliteService extends SQLiteOpenHelper {

	private static final String TABLE = "shoping_car";

	public BLSqliteService(Context context) {
		// Version 1 with an empty onUpgrade, so changing the table needs a higher version and an
		// upgrade step.
		super(context, "blife.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// counts defaults to 1 and insert never sets it, so each new row holds one unit.
		db.execSQL("CREATE TABLE " + TABLE + " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER,"
				+ " counts INTEGER DEFAULT 1, title TEXT, thumb TEXT, price REAL, userid INTEGER,"
				+ " business_id INTEGER, business_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Adds one of goods to the user's cart. */
	public void insert(BLGoods goods, int userid) {
		ContentValues values = new ContentValues();
		// id, price and business_id are strings. parseInt and parseDouble throw
		// NumberFormatException on null or non-numeric text.
		values.put("id", Integer.parseInt(goods.id));
		values.put("title", goods.title);
		values.put("thumb", goods.thumb);
		values.put("price", Double.parseDouble(goods.price));
		values.put("userid", userid);
		values.put("business_id", Integer.parseInt(goods.business_id));
		values.put("business_name", goods.store_name);
		getWritableDatabase().insert(TABLE, null, values);
		close();
	}

	/** true = the goods is in the user's cart. */
	public boolean getOne(String goodsId, String userid) {
		// Bound arguments keep the ids out of the SQL text.
		Cursor c = getReadableDatabase().rawQuery("SELECT _ID FROM " + TABLE + " WHERE id = ? AND userid = ?",
				new String[] { goodsId, userid });
		try {
			// moveToFirst is false only for an empty result, so any matching row means the goods
			// is in the cart.
			return c.moveToFirst();
		} finally {
			// The cursor is closed before the helper on every path, including exceptions.
			c.close();
			close();
		}
	}

	/** The user's rows, all columns; the caller closes the cursor (the database stays open for it). */
	public Cursor getData(String userid) {
		return getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE userid = ?", new String[] { userid });
	}

	public void delete(int _ID) {
		// _ID is the row key read from getData, not the goods id.
		getWritableDatabase().delete(TABLE, "_ID = ?", new String[] { String.valueOf(_ID) });
		close();
	}
}
