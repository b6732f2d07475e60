/*
 * Gives singleton access to the SQLite question bank. On first open the helper creates the
 * database by running the bundled SQL script, and getDB reopens the writable connection on demand
 * after closeDB. Every read goes through query, which maps the first nine result columns by
 * position into an Exam. Every flag change goes through setFlag as a one-column update keyed by
 * id, so the favorite and wrong flags live in the database file.
 */
package org.vv.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.vv.business.CacheService;
import org.vv.vo.Exam;

/**
 * 题库。表 exam 为习题和考试题，表 safe_test 为文明安全题；表结构和题目来自类路径下的 org/vv/data/carexam.sql。
 */
public class DBManager {
	private static final String DB_NAME = "carexam.db";
	private static final int DB_VERSION = 1;
	private static DBManager instance;

	SQLiteOpenHelper helper;
	SQLiteDatabase db;

	private DBManager(Context context) {
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				String script = CacheService.readTxt(DBManager.class.getClassLoader().getResourceAsStream("org/vv/data/carexam.sql"));
				// 每条语句以行末的分号结束
				for (String sql : script.split(";\\s*\n")) {
					// Pieces that are empty or only whitespace, such as the text after the last
					// semicolon, are skipped.
					if (sql.trim().length() > 0) {
						db.execSQL(sql);
					}
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public static synchronized DBManager getInstance(Context context) {
		// Only the first call's context is used; later calls get the same instance whatever
		// context they pass.
		if (instance == null) {
			instance = new DBManager(context);
		}
		return instance;
	}

	private synchronized SQLiteDatabase getDB() {
		// Reopens after closeDB, which closes the helper and sets db to null.
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return db;
	}

	public synchronized void closeDB() {
		helper.close();
		db = null;
	}

	public List<Exam> getAllExams() {
		return query("SELECT * FROM exam ORDER BY id", null);
	}

	public List<Exam> getAllExamsByType(int type) {
		return query("SELECT * FROM exam WHERE type = ? ORDER BY id", new String[] { String.valueOf(type) });
	}

	public List<Exam> getAllExamsByFavorite() {
		return query("SELECT * FROM exam WHERE favorite = 1 ORDER BY id", null);
	}

	public List<Exam> getAllExamsByWrong() {
		return query("SELECT * FROM exam WHERE wrong = 1 ORDER BY id", null);
	}

	public List<Exam> getAllSafeTest() {
		// Pads safe_test rows to the same nine columns, in the same order as exam, with no
		// description and both flags 0, so query can map them by position.
		return query("SELECT id, question, options, answer, NULL AS answer_desc, img_name, type, 0 AS favorite, 0 AS wrong FROM safe_test ORDER BY id", null);
	}

	public void addFavorite(Exam exam) {
		setFlag("favorite", 1, exam);
	}

	public void removeFavorite(Exam exam) {
		setFlag("favorite", 0, exam);
	}

	public void addWrong(Exam exam) {
		setFlag("wrong", 1, exam);
	}

	public void removeWrong(Exam exam) {
		setFlag("wrong", 0, exam);
	}

	public int wrongCount() {
		Cursor cursor = getDB().rawQuery("SELECT COUNT(*) FROM exam WHERE wrong = 1", null);
		// COUNT(*) always returns exactly one row, so moveToFirst needs no check.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	private void setFlag(String column, int value, Exam exam) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		// Only the Exam's id is used here; its in-memory favorite and wrong fields stay as they
		// were.
		getDB().update("exam", values, "id = ?", new String[] { String.valueOf(exam.getId()) });
	}

	private List<Exam> query(String sql, String[] args) {
		List<Exam> exams = new ArrayList<Exam>();
		Cursor cursor = getDB().rawQuery(sql, args);
		while (cursor.moveToNext()) {
			// The positional mapping expects exam's columns in the order id, question, options,
			// answer, answer_desc, img_name, type, favorite, wrong, which is the order listed in
			// getAllSafeTest.
			exams.add(new Exam(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8)));
		}
		cursor.close();
		return exams;
	}
}
