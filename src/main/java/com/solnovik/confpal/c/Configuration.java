/*
 * Opens the app's SQLite database on demand, building its tables from the raw schema resource the
 * first time, and turns rows into model objects. Every query goes through load, which binds the
 * arguments as text, passes each cursor row to a Row reader and closes the cursor. The find and
 * single-row methods wrap load with first, so no match gives null, while the list methods give an
 * empty list. All callers share one static connection, which is reopened when the application
 * context changes.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the conference data that the app keeps in its SQLite database (schema: res/raw/schema.sql).
 */
public class Configuration {

    private static final String SESSION_COLUMNS = "s.id, s.name, s.date_str, s.start_time, s.end_time, s.loc_name, s.color";

    /**
     * The context the open database was built with. db() compares it by identity, so a different
     * application context gets a new connection.
     */
    private static Context dbContext;
    private static SQLiteDatabase db;

    /**
     * The application's database, created from the schema on first use.
     */
    static synchronized SQLiteDatabase db() {
        final Context context = AgendaPop.getAppContext();
        if (db == null || dbContext != context) {
            dbContext = context;
            // SQLiteOpenHelper calls onCreate only when the database file does not exist yet, so
            // the schema statements run once per fresh database.
            db = new SQLiteOpenHelper(context, "confpal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase database) {
                    Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.schema), "UTF-8");
                    // The \\A delimiter makes next() return the whole resource as one token. It is
                    // split on semicolons because execSQL runs one statement per call, so no
                    // statement in the schema may hold a semicolon inside a literal.
                    for (String statement : scanner.useDelimiter("\\A").next().split(";")) {
                        // Skips the whitespace after the last semicolon, which would otherwise
                        // reach execSQL as an empty statement.
                        if (statement.trim().length() > 0) {
                            database.execSQL(statement);
                        }
                    }
                    scanner.close();
                }

                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        return db;
    }

    private interface Row<T> {
        T read(Cursor c);
    }

    /**
     * Each argument is bound through String.valueOf, so a long id 7 goes in as "7" and a null
     * argument as the text "null". The ? placeholders in sql must match args in count and order.
     */
    private static <T> List<T> load(String sql, Row<T> row, Object... args) {
        String[] strArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strArgs[i] = String.valueOf(args[i]);
        }
        List<T> list = new ArrayList<T>();
        Cursor c = db().rawQuery(sql, strArgs);
        // Each row is handed to the reader while the cursor sits on it. The reader reads columns
        // only and leaves moving the cursor to this loop.
        while (c.moveToNext()) {
            list.add(row.read(c));
        }
        c.close();
        return list;
    }

    /**
     * An empty list gives null. With several rows, only the first one is kept.
     */
    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Indexes 0 to 6 follow the order of SESSION_COLUMNS, so a change to one needs the same change
     * to the other.
     */
    private static final Row<Session> SESSION = c -> new Session(c.getLong(0), c.getString(1), c.getString(2),
            c.getInt(3), c.getInt(4), c.getString(5), c.getString(6));

    /**
     * Reads only the first conference row. An empty table gives null.
     */
    public static Conference loadConference() {
        return first(load("SELECT id, name, convention_center, latitude, longitude, from_date, num_days FROM conference LIMIT 1",
                c -> new Conference(c.getLong(0), c.getString(1), c.getString(2), c.getDouble(3), c.getDouble(4),
                        c.getString(5), c.getInt(6))));
    }

    /**
     * All floor maps by id; the first one stands for the venue.
     */
    public static List<FloorMap> loadFloorMaps() {
        return load("SELECT id, name, address, file_path FROM floor_map ORDER BY id",
                c -> new FloorMap(c.getLong(0), c.getString(1), c.getString(2), c.getString(3)));
    }

    /**
     * The user's scheduled sessions on dateStr ("yyyy-MM-dd"; null: every day), by date and start.
     */
    public static List<Session> loadScheduledSessionsForUser(long userId, String dateStr) {
        // The join keeps only sessions that have a schedule row for the user. Two schedule rows
        // for one session would list that session twice.
        String sql = "SELECT " + SESSION_COLUMNS + " FROM session s JOIN schedule m ON m.session_id = s.id WHERE m.user_id = ?";
        if (dateStr == null) {
            return load(sql + " ORDER BY s.date_str, s.start_time", SESSION, userId);
        }
        // Compares date_str as text, so the argument must use the same yyyy-MM-dd form as the
        // stored column.
        return load(sql + " AND s.date_str = ? ORDER BY s.start_time", SESSION, userId, dateStr);
    }

    public static List<Note> loadNotes(int type, long userId) {
        // Only notes of the given type that belong to the user, lowest id first.
        return load("SELECT id, type, user_id, object_id, body FROM note WHERE type = ? AND user_id = ? ORDER BY id",
                c -> new Note(c.getLong(0), c.getInt(1), c.getLong(2), c.getLong(3), c.getString(4)), type, userId);
    }

    /**
     * The config value under key, or null when there is none.
     */
    public static String findStringConfigByKey(String key) {
        return first(load("SELECT value FROM config WHERE key = ?", c -> c.getString(0), key));
    }

    public static Session findSessionById(long id) {
        return first(load("SELECT " + SESSION_COLUMNS + " FROM session s WHERE s.id = ?", SESSION, id));
    }

    /**
     * An unknown id gives null, which BaseActivity replaces with a guest user.
     */
    public static User findUserById(long id) {
        return first(load("SELECT id, first_name, last_name, title, organization, email FROM user WHERE id = ?",
                c -> new User(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)), id));
    }

    public static Exhibitor findExhibitorById(long id) {
        return first(load("SELECT id, name, phone FROM exhibitor WHERE id = ?",
                c -> new Exhibitor(c.getLong(0), c.getString(1), c.getString(2)), id));
    }
}
