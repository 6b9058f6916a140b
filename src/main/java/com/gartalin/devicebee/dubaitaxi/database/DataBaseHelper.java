/*
 * Builds the app's SQLite database from an SQL script in assets the first time it is needed, then
 * opens it like any SQLiteOpenHelper. On a first run, createDataBase must be called before
 * openDataBase. createDataBase reads the script into createStatements, and its getWritableDatabase
 * call triggers onCreate, which executes that script statement by statement.
 */
package com.gartalin.devicebee.dubaitaxi.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's database. On the first run it is made from the statements of SQL_FILE in assets.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "dubaitaxi.db";
	private static final String SQL_FILE = "dubaitaxi.sql";
	private final Context thisContext;
	private String createStatements;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, 1);
		thisContext = context;
	}

	public void createDataBase() throws IOException {
		// Runs only when no database file exists yet; otherwise the script is not read and
		// onCreate does not run.
		if (!thisContext.getDatabasePath(DB_NAME).exists()) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					thisContext.getAssets().open(SQL_FILE), "UTF-8"));
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// The newline is kept so that a statement closing its line ends in ";\n", the
				// separator onCreate splits on.
				sql.append(line).append('\n');
			}
			reader.close();
			createStatements = sql.toString();
			// onCreate runs the statements, in one transaction
			getWritableDatabase();
		}
	}

	public void openDataBase() throws SQLException {
		getReadableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A script "A;\nB;\n" gives "A", "B" and a trailing empty piece, which the check below
		// skips; two statements on one line stay one piece.
		for (String statement : createStatements.split(";\n")) {
			if (statement.trim().length() > 0) {
				db.execSQL(statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
