/*
 * Stores and reads values in a Berkeley DB JE database named "wcm" in the directory
 * user.dir/../webapps/ROOT/WEB-INF/data, keyed by the UTF-8 bytes of a string id. Every method
 * opens its own transactional Environment and Database, does one read, write, delete or key scan
 * inside a read-committed transaction, then commits and closes both, so no handle survives between
 * calls. Only the two cacheObject overloads create the directory, environment and database; the
 * readers, the delete and the key scan expect them to exist. Map values are stored as
 * Java-serialized bytes and String values as raw UTF-8 bytes in the same key space, so an id must
 * be read with the getter that matches how it was written. Failures are caught and printed, and
 * callers see them only as a null or partial result.
 */
package neo.wcm;

import com.sleepycat.je.Cursor;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;
import com.sleepycat.je.TransactionConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.Map;

public class Utils {
	
	private String		name		= "wcm";
	
	public Utils () {
	}
	
	/**
	 * Returns the Map stored under id by cacheObject(String, Map). It returns null when the id is
	 * absent, the store does not exist yet or reading fails. Bytes written by the String overload
	 * are not a serialized stream, so deserializing them fails and null is returned.
	 */
	public Object getCachedObject(String id) {
		try {
			EnvironmentConfig envConfig = new EnvironmentConfig();
			envConfig.setTransactional(true);
			Environment myDbEnvironment = new Environment(
					new File(System.getProperty("user.dir")
							+ "/../webapps/ROOT/WEB-INF/data"), envConfig);
			DatabaseConfig dbConfig = new DatabaseConfig();
			dbConfig.setTransactional(true);
			TransactionConfig txConf = new TransactionConfig();
			txConf.setReadCommitted(true);
			// The lock timeout limits how long this read waits on a record locked by another
			// transaction, and the transaction timeout limits its whole lifetime.
			Transaction tx = myDbEnvironment.beginTransaction(null, txConf);
			tx.setLockTimeout(1000);
			tx.setTxnTimeout(5000);
			Database myDatabase = myDbEnvironment
					.openDatabase(tx, "wcm", dbConfig);
			DatabaseEntry theKey = new DatabaseEntry(id.getBytes("UTF-8"));
			DatabaseEntry theData = new DatabaseEntry();
			// A missing key gives a non-SUCCESS status rather than an exception, so the else
			// branch still commits and closes before null is returned.
			if (myDatabase.get(tx, theKey, theData, LockMode.DEFAULT) == OperationStatus.SUCCESS) {
				byte[] retData = theData.getData();
				ByteArrayInputStream byteIn = new ByteArrayInputStream(retData);
				ObjectInputStream in = new ObjectInputStream(byteIn);
				// Any serialized type other than a Map raises ClassCastException, which lands in
				// the catch and yields null.
				Map data2 = (Map) in.readObject();
				tx.commit();
				myDatabase.close();
				myDbEnvironment.close();
				return data2;
			} else {
				tx.commit();
				myDatabase.close();
				myDbEnvironment.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Does the same lookup as getCachedObject but decodes the stored bytes as UTF-8 text, matching
	 * cacheObject(String, String). For example, a value stored as "abc" comes back as "abc".
	 */
	public Object getCachedString(String id) {
		try {
			EnvironmentConfig envConfig = new EnvironmentConfig();
			envConfig.setTransactional(true);
			Environment myDbEnvironment = new Environment(
					new File(System.getProperty("user.dir")
							+ "/../webapps/ROOT/WEB-INF/data"), envConfig);
			DatabaseConfig dbConfig = new DatabaseConfig();
			dbConfig.setTransactional(true);
			TransactionConfig txConf = new TransactionConfig();
			txConf.setReadCommitted(true);
			Transaction tx = myDbEnvironment.beginTransaction(null, txConf);
			tx.setLockTimeout(1000);
			tx.setTxnTimeout(5000);
			Database myDatabase = myDbEnvironment
					.openDatabase(tx, "wcm", dbConfig);
			DatabaseEntry theKey = new DatabaseEntry(id.getBytes("UTF-8"));
			DatabaseEntry theData = new DatabaseEntry();
			if (myDatabase.get(tx, theKey, theData, LockMode.DEFAULT) == OperationStatus.SUCCESS) {
				byte[] retData = theData.getData();
				String value = new String(retData,"UTF-8");
				tx.commit();
				myDatabase.close();
				myDbEnvironment.close();
				return value;
			} else {
				tx.commit();
				myDatabase.close();
				myDbEnvironment.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deleting an absent key does not throw, so the transaction is still committed and both
	 * handles are closed.
	 */
	public void delCachedObject(String id) {
		try {
			EnvironmentConfig envConfig = new EnvironmentConfig();
			envConfig.setTransactional(true);
			Environment myDbEnvironment = new Environment(
					new File(System.getProperty("user.dir")
							+ "/../webapps/ROOT/WEB-INF/data"), envConfig);
			DatabaseConfig dbConfig = new DatabaseConfig();
			dbConfig.setTransactional(true);
			TransactionConfig txConf = new TransactionConfig();
			txConf.setReadCommitted(true);
			Transaction tx = myDbEnvironment.beginTransaction(null, txConf);
			tx.setLockTimeout(1000);
			tx.setTxnTimeout(5000);
			Database myDatabase = myDbEnvironment
					.openDatabase(tx, "wcm", dbConfig);
			DatabaseEntry theKey = new DatabaseEntry(id.getBytes("UTF-8"));
			myDatabase.delete(tx, theKey);
			tx.commit();
			myDatabase.close();
			myDbEnvironment.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Overwrites whatever is stored under id, whether it was written as a Map or as a String.
	 */
	public void cacheObject(String id, Map object) {
		try {
			// The directory creation and allowCreate here are what later let reads and deletes
			// open the store.
			new File(System.getProperty("user.dir") + "/../webapps/ROOT/WEB-INF/data").mkdirs();
			EnvironmentConfig envConfig = new EnvironmentConfig();
			envConfig.setTransactional(true);
			envConfig.setAllowCreate(true);
			Environment myDbEnvironment = new Environment(
					new File(System.getProperty("user.dir")
							+ "/../webapps/ROOT/WEB-INF/data"), envConfig);
			DatabaseConfig dbConfig = new DatabaseConfig();
			dbConfig.setTransactional(true);
			dbConfig.setAllowCreate(true);
			// Opening with allowCreate and no transaction, then closing at once, makes sure "wcm"
			// exists before it is reopened inside the transaction below.
			myDbEnvironment.openDatabase(null, "wcm", dbConfig).close();
			TransactionConfig txConf = new TransactionConfig();
			txConf.setReadCommitted(true);
			Transaction tx = myDbEnvironment.beginTransaction(null, txConf);
			tx.setLockTimeout(1000);
			tx.setTxnTimeout(5000);
			Database myDatabase = myDbEnvironment
					.openDatabase(tx, "wcm", dbConfig);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			// Serialize the map into a byte array.
			ObjectOutputStream out = new ObjectOutputStream(byteOut);
			// The map and all it holds must be Serializable; otherwise writeObject throws and
			// nothing is stored.
			out.writeObject(object);
			DatabaseEntry theKey = new DatabaseEntry(id.getBytes("UTF-8"));
			DatabaseEntry theData = new DatabaseEntry(byteOut.toByteArray());
			myDatabase.put(tx, theKey, theData);
			tx.commit();
			myDatabase.close();
			myDbEnvironment.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the string's UTF-8 bytes under id, replacing any earlier value; read it back with
	 * getCachedString.
	 */
	public void cacheObject(String id, String object) {
		try {
			new File(System.getProperty("user.dir") + "/../webapps/ROOT/WEB-INF/data").mkdirs();
			EnvironmentConfig envConfig = new EnvironmentConfig();
			envConfig.setTransactional(true);
			envConfig.setAllowCreate(true);
			Environment myDbEnvironment = new Environment(
					new File(System.getProperty("user.dir")
							+ "/../webapps/ROOT/WEB-INF/data"), envConfig);
			DatabaseConfig dbConfig = new DatabaseConfig();
			dbConfig.setTransactional(true);
			dbConfig.setAllowCreate(true);
			myDbEnvironment.openDatabase(null, "wcm", dbConfig).close();
			TransactionConfig txConf = new TransactionConfig();
			txConf.setReadCommitted(true);
			Transaction tx = myDbEnvironment.beginTransaction(null, txConf);
			tx.setLockTimeout(1000);
			tx.setTxnTimeout(5000);
			Database myDatabase = myDbEnvironment
					.openDatabase(tx, "wcm", dbConfig);
			DatabaseEntry theKey = new DatabaseEntry(id.getBytes("UTF-8"));
			DatabaseEntry theData = new DatabaseEntry(object.getBytes("UTF-8"));
			myDatabase.put(tx, theKey, theData);
			tx.commit();
			myDatabase.close();
			myDbEnvironment.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns every key decoded as UTF-8, in the cursor's key order, without the values. If
	 * opening fails the list is empty; if the scan fails part-way, it holds the keys read so far.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList getCache() {
		LinkedList l = new LinkedList();
		try {
			EnvironmentConfig envConfig = new EnvironmentConfig();
			envConfig.setTransactional(true);
			Environment myDbEnvironment = new Environment(
					new File(System.getProperty("user.dir")
							+ "/../webapps/ROOT/WEB-INF/data"), envConfig);
			DatabaseConfig dbConfig = new DatabaseConfig();
			dbConfig.setTransactional(true);
			TransactionConfig txConf = new TransactionConfig();
			txConf.setReadCommitted(true);
			Transaction tx = myDbEnvironment.beginTransaction(null, txConf);
			tx.setLockTimeout(1000);
			tx.setTxnTimeout(5000);
			Database myDatabase = myDbEnvironment
					.openDatabase(tx, "wcm", dbConfig);
			Cursor myCursor = myDatabase.openCursor(null, null);
			DatabaseEntry foundKey = new DatabaseEntry();
			DatabaseEntry foundData = new DatabaseEntry();
			// getNext on a fresh cursor starts at the first record, so each key is visited once
			// and the loop stops at the first non-SUCCESS status.
			while (myCursor.getNext(foundKey, foundData, LockMode.DEFAULT) == OperationStatus.SUCCESS) {
				String keyString = new String(foundKey.getData(),"UTF-8");
				l.add(keyString);
			}
			tx.commit();
			myCursor.close();
			myDatabase.close();
			myDbEnvironment.close();
			
			return l;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return l;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	public static void main(String[] args) {

	}

}
