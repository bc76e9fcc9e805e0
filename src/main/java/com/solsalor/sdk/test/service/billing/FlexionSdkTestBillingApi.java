/*
 * Binder interface for reading and replacing per-app test purchases and items across processes.
 * Stub is the service side: asInterface returns the local object when caller and service share a
 * process, and otherwise a Proxy that packs each call into a Parcel, sends it with a transaction
 * code and unpacks the reply. onTransact does the reverse, dispatching by the same codes to the
 * abstract methods the service implements. For each code, Proxy and Stub must write and read
 * arguments in the same order, or a call decodes the wrong fields.
 */
package com.solsalor.sdk.test.service.billing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * AIDL interface which can be bound by other Android applications so those applications
 * can get and set billing test data.
 * 
 * There are methods for getting/ setting Purchases and Items.
 * The setters take an app ID and the data related to it.
 */
public interface FlexionSdkTestBillingApi extends IInterface {
	
	  abstract class Stub extends Binder
	    implements FlexionSdkTestBillingApi {
	  
	        /**
	         * Interface token written at the start of every request and checked by
	         * enforceInterface, so a parcel built for another interface is rejected.
	         */
	        private static final String DESCRIPTOR = "com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi";
	        /**
	         * These codes are shared by Proxy and onTransact; changing one side alone sends a call
	         * to the wrong method.
	         */
	        static final int TRANSACTION_getAppsWithPurchases = 1;
	        static final int TRANSACTION_getPurchases = 2;
	        static final int TRANSACTION_setPurchases = 3;
	        static final int TRANSACTION_getAppsWithItems = 4;
	        static final int TRANSACTION_setItems = 5;
	        static final int TRANSACTION_getItems = 6;

	    public Stub()
	    {
	      // Registers this object under DESCRIPTOR so queryLocalInterface finds it for callers in
	      // the same process.
	      attachInterface(this, DESCRIPTOR);
	    }

	    public static FlexionSdkTestBillingApi asInterface(IBinder obj)
	    {
	      if (obj == null) {
	        return null;
	      }
	      IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
	      // Same process: the implementation is called directly, with no parceling.
	      if ((localInterface != null) && ((localInterface instanceof FlexionSdkTestBillingApi))) {
	        return (FlexionSdkTestBillingApi) localInterface;
	      }
	      // Other process: the binder is wrapped so each call is packed and sent.
	      return new FlexionSdkTestBillingApi.Stub.Proxy(obj);
	    }

	    public IBinder asBinder()
	    {
	      return this;
	    }

	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	      throws RemoteException
	    {
	      // Each case checks the token, reads arguments in the order the Proxy wrote them, calls
	      // the implementation, then writes the no-exception header before any result; codes not
	      // listed go to Binder.
	      switch (code)
	      {
	      default:
	        return super.onTransact(code, data, reply, flags);
	      case TRANSACTION_getAppsWithPurchases:
	        data.enforceInterface(DESCRIPTOR);
	        List<String> result = getAppsWithPurchases();
	        reply.writeNoException();
	        reply.writeStringList(result);
	        return true;
	      case TRANSACTION_getPurchases:
	        data.enforceInterface(DESCRIPTOR);
	        String appId = data.readString();
	        List<ParcelablePurchase> purchasesResult = getPurchases(appId);
	        reply.writeNoException();
	        reply.writeTypedList(purchasesResult);
	        return true;
	      case TRANSACTION_setPurchases:
	        data.enforceInterface(DESCRIPTOR);
	        appId = data.readString();
	        // Each element is a new object rebuilt through CREATOR from the parcel, so the service
	        // works on its own copies.
	        List<ParcelablePurchase> purchases = data.createTypedArrayList(ParcelablePurchase.CREATOR);
	        setPurchases(appId, purchases);
	        reply.writeNoException();
	        return true;
	      case TRANSACTION_getAppsWithItems:
	        data.enforceInterface(DESCRIPTOR);
	        List<String> itemsResult = getAppsWithItems();
	        reply.writeNoException();
	        reply.writeStringList(itemsResult);
	        return true;
	      case TRANSACTION_setItems:
	        data.enforceInterface(DESCRIPTOR);
	        appId = data.readString();
	        List<ParcelableItem> items = data.createTypedArrayList(ParcelableItem.CREATOR);
	        setItems(appId, items);
	        reply.writeNoException();
	        return true;
	      case TRANSACTION_getItems:
	        data.enforceInterface(DESCRIPTOR);
	        appId = data.readString();
	        List<ParcelableItem> itemsDefResult = getItems(appId);
	        reply.writeNoException();
	        reply.writeTypedList(itemsDefResult);
	        return true;
	      // INTERFACE_TRANSACTION leaves the switch and is answered with the descriptor below.
	      case INTERFACE_TRANSACTION:
	      }
	      reply.writeString(DESCRIPTOR);
	      return true;
	    }

	    private static class Proxy
	      implements FlexionSdkTestBillingApi
	    {
	      /**
	       * Binder of the remote service; every call transacts on it.
	       */
	      private IBinder mRemote;

	      Proxy(IBinder remote)
	      {
	        this.mRemote = remote;
	      }

	      public IBinder asBinder() {
	        return this.mRemote;
	      }

	      public String getInterfaceDescriptor() {
	        return DESCRIPTOR;
	      }

	      public List<String> getAppsWithPurchases() throws RemoteException {
	        Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	          // Every Proxy method follows this pattern: token, then arguments, then a blocking
	          // transact with flags 0, then readException to rethrow a failure the service
	          // reported, then the result; both parcels are recycled in finally even when the call
	          // fails.
	          data.writeInterfaceToken(DESCRIPTOR);
	          this.mRemote.transact(TRANSACTION_getAppsWithPurchases, data, reply, 0);
	          reply.readException();
	          return reply.createStringArrayList();
	        } finally {
	          reply.recycle();
	          data.recycle();
	        }
	      }

	      public List<ParcelablePurchase> getPurchases(String appId) throws RemoteException
	      {
	        Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	          data.writeInterfaceToken(DESCRIPTOR);
	          data.writeString(appId);
	          this.mRemote.transact(TRANSACTION_getPurchases, data, reply, 0);
	          reply.readException();
	          return reply.createTypedArrayList(ParcelablePurchase.CREATOR);
	        } finally {
	          reply.recycle();
	          data.recycle();
	        }
	      }

	      public void setPurchases(String appId, List<ParcelablePurchase> purchases) throws RemoteException
	      {
	        Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	          data.writeInterfaceToken(DESCRIPTOR);
	          data.writeString(appId);
	          // A null list is written as a null marker, and createTypedArrayList on the service
	          // side then gives null.
	          data.writeTypedList(purchases);
	          this.mRemote.transact(TRANSACTION_setPurchases, data, reply, 0);
	          reply.readException();
	        } finally {
	          reply.recycle();
	          data.recycle();
	        }
	      }

	      public List<String> getAppsWithItems() throws RemoteException {
	        Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	          data.writeInterfaceToken(DESCRIPTOR);
	          this.mRemote.transact(TRANSACTION_getAppsWithItems, data, reply, 0);
	          reply.readException();
	          return reply.createStringArrayList();
	        } finally {
	          reply.recycle();
	          data.recycle();
	        }
	      }

	      public void setItems(String appId, List<ParcelableItem> items) throws RemoteException
	      {
	        Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	          data.writeInterfaceToken(DESCRIPTOR);
	          data.writeString(appId);
	          data.writeTypedList(items);
	          this.mRemote.transact(TRANSACTION_setItems, data, reply, 0);
	          reply.readException();
	        } finally {
	          reply.recycle();
	          data.recycle();
	        }
	      }

	      public List<ParcelableItem> getItems(String appId) throws RemoteException
	      {
	        Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	          data.writeInterfaceToken(DESCRIPTOR);
	          data.writeString(appId);
	          this.mRemote.transact(TRANSACTION_getItems, data, reply, 0);
	          reply.readException();
	          return reply.createTypedArrayList(ParcelableItem.CREATOR);
	        } finally {
	          reply.recycle();
	          data.recycle();
	        }
	      }
	    }
	  }

	/**
	 * Calls made through a Proxy may throw RemoteException when the binder call fails; direct
	 * local calls behave like plain method calls.
	 */
	List<String> getAppsWithPurchases() throws RemoteException;
	List<ParcelablePurchase> getPurchases(String appId) throws RemoteException;
	void setPurchases(String appId, List<ParcelablePurchase> purchases) throws RemoteException;
	
	List<String> getAppsWithItems() throws RemoteException;
	List<ParcelableItem> getItems(String appId) throws RemoteException;
	void setItems(String appId, List<ParcelableItem> items) throws RemoteException;
}
