/*
 * Lazily created singleton that uses DBHelper to store model objects and read them back by class,
 * optionally filtered by one column. Every public instance method makes a fresh DBHelper and is
 * synchronized on the single instance, so reads and writes through it run one at a time. Writes
 * call createOrUpdate inside the DAO's callBatchTasks. Any exception is printed and swallowed, so
 * callers get no signal that a write failed.
 */
package com.dorsarel.sharecircle.databse;

import android.annotation.SuppressLint;

import com.dorsarel.sharecircle.model.Brand;
import com.dorsarel.sharecircle.model.Category;
import com.dorsarel.sharecircle.model.Circle;
import com.dorsarel.sharecircle.model.ExchangeMethod;
import com.dorsarel.sharecircle.model.Location;
import com.dorsarel.sharecircle.model.Quality;
import com.dorsarel.sharecircle.model.SearchHistory;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressLint("NewApi")
public class DBCache{
	
	private static DBCache mInstance;
	
	private DBCache(){};
	
	public static DBCache getInstance() {
		if (mInstance == null) {
			mInstance = new DBCache();
		}
		
		return mInstance;
	}
	
	/**
	 * The DAO comes from the first element's class, so an empty list fails at get(0). That
	 * exception, like any other here, is printed and swallowed, and nothing is written.
	 */
	public synchronized void syncObjects(final List objects) {
		final DBHelper helper = new DBHelper<>();

		try {
			// Every createOrUpdate for the list runs inside this one callBatchTasks call.
			helper.getDao(objects.get(0).getClass()).callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					doBatchSyncObject(helper, objects);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void syncObject(final Object object) {
		final DBHelper helper = new DBHelper<>();
		try {
			// A single object still goes through callBatchTasks. A null object fails at getClass
			// and is swallowed the same way.
			helper.getDao(object.getClass()).callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					helper.createOrUpdate(object);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doBatchSyncObject(DBHelper helper, List objects) {
		for (Object object : objects) {
			helper.createOrUpdate(object);
		}
	}
	
	public synchronized List<Category> getCategories() {
		DBHelper helper = new DBHelper<>();

		List<Category> categories = helper.queryForAll(Category.class);

		return categories;
	}

    public synchronized List<Quality> getQualities() {
        DBHelper helper = new DBHelper<>();

        List<Quality> qualities = helper.queryForAll(Quality.class);

        return qualities;
    }

    public synchronized List<ExchangeMethod> getExchangeMethods() {
        DBHelper helper = new DBHelper<>();

        List<ExchangeMethod> exchangeMethods = helper.queryForAll(ExchangeMethod.class);

        return exchangeMethods;
    }
	
	public synchronized List<Location> getLocations(int parentId) {
		DBHelper helper = new DBHelper<>();

		// The int id is turned into a string to serve as the column filter value.
		return helper.queryForAll(Location.class,"parentId",String.valueOf(parentId));
	}

	public synchronized Location getLocation(int locationId) {
		DBHelper helper = new DBHelper<>();

		List<Location> location = helper.queryForAll(Location.class,"locationId",String.valueOf(locationId));

		// Unknown location: return a placeholder with -100 ids.
		if (location.size() == 0) {
			// The method never returns null here, so callers detect a missing id by checking
			// locationId == -100.
			Location defaultLocation = new Location();
			defaultLocation.lat = 0.00;
			defaultLocation.level = -100;
			defaultLocation.locationId = -100;
			defaultLocation.longitude =  0.00;
			defaultLocation.name = "";
			defaultLocation.parentId = -100;
			defaultLocation.pinyin = "";

			return defaultLocation;
		} else {
			// When there are matches, the first row the query returned is used.
			return location.size() == 0 ? null : location.get(0);
		}
	}

	public synchronized List<Circle> getCircle(String type) {
		DBHelper helper = new DBHelper<>();

		return helper.queryForAll(Circle.class,"type",type);
	}

    public synchronized List<Brand> getBrandList(int categoryId) {
        DBHelper helper = new DBHelper<>();

        return helper.queryForAll(Brand.class,"categoryId",String.valueOf(categoryId));
    }

	public synchronized List<SearchHistory> getSearchHistory() {
		DBHelper helper = new DBHelper<>();
		return helper.queryForAllOrderby(SearchHistory.class, "date", false);
	}
	
	public synchronized void removeAll(Class clazz) {
		DBHelper helper = new DBHelper<>();
		helper.removeAll(clazz);
	}


	
}
