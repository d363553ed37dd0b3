/*
 * Keeps exercise records in a local SQLite database named gympact, at schema version 2, in one
 * exercises table with a unique id column. read loads rows synchronously into ExerciseModel
 * objects using ExerciseModel.COLUMNS and loadFromCursor. writeAsync hands a batch to a background
 * AsyncTask that inserts or updates the rows inside one transaction. Both paths query through
 * queryExercises and open and close the database themselves.
 */
package com.ralratra.android.sql;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;

import com.ralratra.android.model.ExerciseModel;

import java.util.ArrayList;
import java.util.HashSet;

public class PactExerciseSQLHelper extends SQLiteOpenHelper {
    public PactExerciseSQLHelper(Context context) {
        super(context, "gympact", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE id means a second insert with the same id throws, which the save task catches
        // and turns into an update.
        db.execSQL("CREATE TABLE exercises (id INTEGER UNIQUE, created_at TEXT, exercise_subcategory_id INTEGER, name TEXT, updated_at TEXT, exercise_type TEXT);");
    }

    /**
     * Moving to a newer version leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<ExerciseModel> read() {
        ArrayList<ExerciseModel> result = new ArrayList<ExerciseModel>();
        SQLiteDatabase db = getReadableDatabase();

        try {
            Cursor cursor = queryExercises(db);
            while (cursor.moveToNext()) {
                ExerciseModel exerciseModel = ExerciseModel.loadFromCursor(cursor);
                result.add(exerciseModel);

                if (cursor.isAfterLast()) {
                    break;
                }
            }
            cursor.close();
        } finally {
            // The database is closed even when the query or model loading throws.
            db.close();
        }

        return result;
    }

    public void writeAsync(ArrayList<ExerciseModel> exerciseModels) {
        // A null or empty list starts no background task.
        if (exerciseModels != null && exerciseModels.size() != 0) {
            SaveExercisesTask saveExercisesTask = new SaveExercisesTask();
            // AsyncTask takes varargs, so the list is copied into an array of the same size.
            saveExercisesTask.execute(exerciseModels.toArray(new ExerciseModel[exerciseModels.size()]));
        }
    }

    private Cursor queryExercises(SQLiteDatabase db) {
        return db.query("exercises", ExerciseModel.COLUMNS, null, null, null, null, null);
    }

    /**
     * Upserts exercises off the main thread, first reading the stored rows to decide between
     * update and insert.
     */
    private class SaveExercisesTask extends AsyncTask<ExerciseModel, Void, Void> {
        @SuppressLint("NewApi")
        protected Void saveExercises(ExerciseModel... exerciseModels) {
            SQLiteDatabase db = getWritableDatabase();

            try {
                Cursor cursor = queryExercises(db);
                // Membership tests on this set depend on ExerciseModel's equals and hashCode.
                HashSet<ExerciseModel> existingModels = new HashSet<ExerciseModel>();
                cursor.moveToFirst();
                while (cursor.moveToNext()) {
                    ExerciseModel exerciseModel = ExerciseModel.loadFromCursor(cursor);
                    existingModels.add(exerciseModel);

                    if (cursor.isAfterLast()) {
                        break;
                    }
                }
                cursor.close();

                // All writes in the batch share one transaction, and setTransactionSuccessful
                // below lets endTransaction commit them together.
                db.beginTransaction();
                for (ExerciseModel exercise : exerciseModels) {
                    ContentValues cv = exercise.getContentValues();

                    // On SDK levels below 8, each row is written with insertWithOnConflict in
                    // replace mode. Newer levels update rows found in the set and insert the rest.
                    if (Build.VERSION.SDK_INT < 8) {
                        db.insertWithOnConflict("exercises", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    } else {
                        if (existingModels.contains(exercise)) {
                            db.update("exercises", cv, "id=?", new String[] {String.valueOf(exercise.getId())});
                        } else {
                            try {
                                // If a row with this id exists but was not in the set,
                                // insertOrThrow throws on the unique id. For example, exercise 5
                                // is then written with an update where id=5.
                                db.insertOrThrow("exercises", null, cv);
                            } catch (SQLException e) {
                                db.update("exercises", cv, "id=?", new String[] {String.valueOf(exercise.getId())});
                            }
                        }
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } finally {
                db.close();
            }

            return null;
        }

        @Override
        @SuppressLint("NewApi")
        protected Void doInBackground(ExerciseModel... exerciseModels) {
            return saveExercises(exerciseModels);
        }
    }
}
