/*
 * Reads and writes Java-serialized objects in the app's private file storage, and formats an
 * object's class name for messages. The read and write methods are both static synchronized, so
 * they share the Utils class lock and a read cannot run at the same time as a write from another
 * thread.
 */
package com.solsalor.sdk.test.billing;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class Utils {

	public synchronized static <T> T readObject(Context context, String fileName) 
			throws Exception {	
	
		// The cast is unchecked, so a stored object of another type fails with ClassCastException
		// only where the caller assigns the result.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
			
			@SuppressWarnings("unchecked")
			T data = (T) in.readObject();
			
			return data;
		}
	}
	
	public synchronized static  void persistObject(Context context, String fileName, Object object) 
			throws Exception {
		// MODE_PRIVATE replaces any existing file of that name with the new object.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
			out.writeObject(object);
		}
	}

	public static String className(Object object) {
		// A null object yields "<null>".
		return "<" + (object != null ? "<" + object.getClass().getName() : null) + ">";
	}
}
