/*
 * Every data call goes through getDao, which asks the static getOpenHelper for the shared
 * OrmLiteSqliteOpenHelper. That helper is rebuilt whenever the application's Context object
 * differs from the one it was made with. Writes and removals dispatch on the object's runtime
 * class, while queries take the class explicitly and return a new ArrayList. OpenHelper creates
 * every table in TABLES on first open and drops and recreates them all on a version change. The
 * type parameter T only types the write methods.
 */
package com.dorsarel.sharecircle.databse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorsarel.sharecircle.XCircleApplication;
import com.dorsarel.sharecircle.model.Account;
import com.dorsarel.sharecircle.model.Brand;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.model.ExchangeMethod;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.model.Quality;
import com.dorsarel.sharecircle.model.SearchHistory;
import com.dorsarel.sharecircle.model.Tag;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to the app's local database (ORMLite over SQLite) holding the cached reference lists and
 * circles and the search history. All instances share one open database of the application's context,
 * so a helper can be made anywhere without a Context. A database error is logged, and a query then
 * gives an empty list.
 */
public class DBHelper<T> {
    private static final String TAG = "DBHelper";
    private static final String DATABASE_NAME = "sharecircle.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Every table the database holds; a model class needs an entry here to get a table. Raising
     * DATABASE_VERSION drops and recreates all of them, so stored rows, search history and
     * accounts included, are lost.
     */
    private static final Class<?>[] TABLES = {Category.class, Quality.class, ExchangeMethod.class, Location.class,
            Circle.class, Brand.class, SearchHistory.class, Tag.class, Account.class};

    private static OpenHelper sOpenHelper;
    private static Context sContext;

    public DBHelper() {
    }

    /**
     * Synchronized so that concurrent first calls make a single helper. Contexts are compared by
     * reference, so any different Context object leads to a new helper.
     */
    private static synchronized OpenHelper getOpenHelper() {
        Context context = XCircleApplication.getContext();
        if (sOpenHelper == null || sContext != context) {
            sOpenHelper = new OpenHelper(context);
            sContext = context;
        }
        return sOpenHelper;
    }

    /**
     * Raw, unchecked Dao; callers of this public method handle SQLException themselves, unlike the
     * wrappers below.
     */
    public Dao getDao(Class clazz) throws SQLException {
        return getOpenHelper().getDao(clazz);
    }

    public void createOrUpdate(T object) {
        try {
            // Dispatches on the runtime class, so the Dao is the one for the object's actual
            // class.
            getDao(object.getClass()).createOrUpdate(object);
        } catch (SQLException e) {
            // Failures are logged and dropped, so the caller cannot tell that the write did not
            // happen.
            Log.e(TAG, "createOrUpdate " + object.getClass().getSimpleName(), e);
        }
    }

    public void update(T object) {
        try {
            getDao(object.getClass()).update(object);
        } catch (SQLException e) {
            Log.e(TAG, "update " + object.getClass().getSimpleName(), e);
        }
    }

    public void remove(T object) {
        try {
            getDao(object.getClass()).delete(object);
        } catch (SQLException e) {
            Log.e(TAG, "remove " + object.getClass().getSimpleName(), e);
        }
    }

    public List queryForAll(Class clazz) {
        try {
            // Copied into a new ArrayList, so callers may change the result without touching the
            // list the Dao returned.
            return new ArrayList(getDao(clazz).queryForAll());
        } catch (SQLException e) {
            Log.e(TAG, "queryForAll " + clazz.getSimpleName(), e);
            return new ArrayList();
        }
    }

    /**
     * The rows whose column equals value.
     */
    public List queryForAll(Class clazz, String column, String value) {
        try {
            // SelectArg binds the value as a query parameter instead of splicing it into the SQL,
            // so quotes in value need no escaping.
            return new ArrayList(getDao(clazz).queryBuilder().where().eq(column, new SelectArg(value)).query());
        } catch (SQLException e) {
            Log.e(TAG, "queryForAll " + clazz.getSimpleName() + " " + column, e);
            return new ArrayList();
        }
    }

    public List queryForAllOrderby(Class clazz, String column, boolean ascending) {
        try {
            // ascending true sorts from low to high; the whole table is returned, with no limit.
            return new ArrayList(getDao(clazz).queryBuilder().orderBy(column, ascending).query());
        } catch (SQLException e) {
            Log.e(TAG, "queryForAllOrderby " + clazz.getSimpleName() + " " + column, e);
            return new ArrayList();
        }
    }

    /** Empties the table. */
    public void removeAll(Class clazz) {
        try {
            // Deletes every row but keeps the table, using the helper's connection source rather
            // than a Dao.
            TableUtils.clearTable(getOpenHelper().getConnectionSource(), clazz);
        } catch (SQLException e) {
            Log.e(TAG, "removeAll " + clazz.getSimpleName(), e);
        }
    }

    private static class OpenHelper extends OrmLiteSqliteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                for (Class<?> table : TABLES) {
                    // IfNotExists lets this run without error against tables that already exist.
                    TableUtils.createTableIfNotExists(connectionSource, table);
                }
            } catch (SQLException e) {
                // Failure to create the tables is raised as a RuntimeException rather than logged
                // like the other errors.
                throw new RuntimeException("cannot create the tables", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                for (Class<?> table : TABLES) {
                    // The true argument ignores errors, such as a table in TABLES that does not
                    // exist yet in an older database.
                    TableUtils.dropTable(connectionSource, table, true);
                }
            } catch (SQLException e) {
                throw new RuntimeException("cannot drop the tables", e);
            }
            // The tables are rebuilt empty, with no migration of existing rows.
            onCreate(database, connectionSource);
        }
    }
}
