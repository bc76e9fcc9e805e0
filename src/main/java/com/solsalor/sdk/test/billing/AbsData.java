/*
 * Keeps billing test records in memory, grouped by item type and then by item id, and mirrors them
 * to a file. The constructor reloads the file, and each call that adds data writes the whole map
 * back on a background thread. Subclasses decide how each record yields its type and id.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import com.solsalor.sdk.billing.ItemType;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

abstract class AbsData<DATATYPE> implements IData<DATATYPE>{

	final String fileName;
	final String description;
	final Context context;
	 
	/**
	 * Stays null until a restore succeeds or the first record is added; the readers below treat
	 * null as no data.
	 */
	HashMap<ItemType/*type*/, Map<String/*itemId*/, DATATYPE>> data;

	public AbsData(Context context, String fileName, String description) {
		this.context = context;
		this.fileName = fileName;
		this.description = description;
		restore();
	}

	public synchronized void populateWith(Map<ItemType/*type*/, Map<String/*itemId*/, DATATYPE>> map) {
		if (data == null) {
			data = new HashMap<ItemType, Map<String,DATATYPE>>();
		}

		// Replaces the whole per-type map for each type in the argument instead of merging ids
		// into it.
		data.putAll(map);
		persist();
	}

	public synchronized void add(DATATYPE dataObj) {
		if (dataObj == null) {
			return;
		}

		addToData(dataObj);
		persist();
	}

	public synchronized void addAll(Collection<DATATYPE> dataSet) {
		if (dataSet == null) {
			return;
		}
		
		for (DATATYPE dataObj : dataSet) {
			addToData(dataObj);
		}
		
		persist();
	}
	
	/**
	 * A record whose type and id are already stored replaces the old one. This method also
	 * persists, so addAll starts one write per record plus a final one.
	 */
	private synchronized void addToData(DATATYPE dataObj) {
		ItemType type = getItemType(dataObj);
		String itemId = getItemId(dataObj);
		
		if (data == null) {
			data = new HashMap<ItemType, Map<String,DATATYPE>>();
		}

		// we need to access data by type
		if (!data.containsKey(type)) {
			data.put(type, new HashMap<String, DATATYPE>());
		}

		// add actual data using itemId as a key
		data.get(type).put(itemId, dataObj);
		persist();
	}

	public synchronized Map<String, DATATYPE> getAll(ItemType type) {
		if (data != null) {
			// Returns the live inner map, not a copy, or null when the type has no records.
			return data.get(type);
		}
		
		return null;
	}

	public synchronized DATATYPE get(ItemType type, String itemId) {
		Map<String, DATATYPE> dataOfType = getAll(type);
		if (dataOfType != null) {
			return dataOfType.get(itemId);
		}
		
		return null;
	}
	
	abstract ItemType getItemType(DATATYPE dataObj);
	abstract String getItemId(DATATYPE dataObj);

	void restore() {
		try {
			// On a first run the file does not exist yet, so FileNotFoundException just leaves
			// data null.
			data = (HashMap<ItemType, Map<String, DATATYPE>>) Utils.readObject(context, fileName);
		} catch (FileNotFoundException ex) {
			// do not log as this could be normal
		} catch (Exception ex) {
			FSdkTestLog.error("Failed to read " + description + " from memory!", ex);
		}
	}

	void persist() {
		if (data != null) {
			// Writing on a new thread keeps callers unblocked; the thread serializes the shared
			// map as it stands when the thread runs.
			new Thread(new Runnable() {

				public void run() {
					try {
						Utils.persistObject(context, fileName, data);
					} catch (Exception ex) {
						FSdkTestLog.error("Unable to write " + description + " to memory!", ex);
					}
				}
			}).start();
		}
	}

	@Override
	public String toString() {

		if (data == null || data.size() == 0) {
			return "{empty}";
		}

		StringBuilder output = new StringBuilder();
		for (Map<String, DATATYPE> dataGroup : data.values()) {

			for (DATATYPE dataItem : dataGroup.values()) {
				output.append(dataItem + "\n");
			}
		}

		return output.toString();
	}
}
