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
	
	  /**
	   * Binder stub for a service implementation. The transaction codes and the order of parcel
	   * fields here must match the Proxy exactly.
	   */
	  abstract class Stub extends Binder
	    implements FlexionSdkTestBillingApi {
	  
	        private static final String DESCRIPTOR = "com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi";
	        static final int TRANSACTION_getAppsWithPurchases = 1;
	        static final int TRANSACTION_getPurchases = 2;
	        static final int TRANSACTION_setPurchases = 3;
	        static final int TRANSACTION_getAppsWithItems = 4;
	        static final int TRANSACTION_setItems = 5;
	        static final int TRANSACTION_getItems = 6;

	    public Stub()
	    {
	      // Registering the descriptor lets asInterface inside the same process return this object
	      // directly, with no proxy.
	      attachInterface(this, "com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	    }

	    public static FlexionSdkTestBillingApi asInterface(IBinder obj)
	    {
	      if (obj == null) {
	        return null;
	      }
	      IInterface localInterface = obj.queryLocalInterface("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	      if ((localInterface != null) && ((localInterface instanceof FlexionSdkTestBillingApi))) {
	        return (FlexionSdkTestBillingApi) localInterface;
	      }
	      // A binder from another process is wrapped so each call becomes a transact() on it.
	      return new FlexionSdkTestBillingApi.Stub.Proxy(obj);
	    }

	    public IBinder asBinder()
	    {
	      return this;
	    }

	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
	      throws RemoteException
	    {
	      switch (code)
	      {
	      // Codes not handled here go to Binder, which answers the framework's own transactions.
	      default:
	        return super.onTransact(code, data, reply, flags);
	      case 1:
	        // Rejects parcels whose interface token does not match, so a caller using a different
	        // interface cannot be mistaken for this one.
	        data.enforceInterface("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	        List<String> result = getAppsWithPurchases();
	        // The exception header has to come before the result, because the Proxy reads it first
	        // with readException().
	        reply.writeNoException();
	        reply.writeStringList(result);
	        return true;
	      case 2:
	        data.enforceInterface("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	        String appId = data.readString();
	        List<ParcelablePurchase> purchasesResult = getPurchases(appId);
	        reply.writeNoException();
	        reply.writeTypedList(purchasesResult);
	        return true;
	      case 3:
	        data.enforceInterface("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	        appId = data.readString();
	        // appId has to be read before the list because the Proxy writes appId first; swapping
	        // the two would misread the parcel.
	        List<ParcelablePurchase> purchases = data.createTypedArrayList(ParcelablePurchase.CREATOR);
	        setPurchases(appId, purchases);
	        reply.writeNoException();
	        return true;
	      case 4:
	        data.enforceInterface("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	        List<String> itemsResult = getAppsWithItems();
	        reply.writeNoException();
	        reply.writeStringList(itemsResult);
	        return true;
	      case 5:
	        data.enforceInterface("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	        appId = data.readString();
	        List<ParcelableItem> items = data.createTypedArrayList(ParcelableItem.CREATOR);
	        setItems(appId, items);
	        reply.writeNoException();
	        return true;
	      case 6:
	        data.enforceInterface("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	        appId = data.readString();
	        List<ParcelableItem> itemsDefResult = getItems(appId);
	        reply.writeNoException();
	        reply.writeTypedList(itemsDefResult);
	        return true;
	      // This is the interface-descriptor query code; it falls through to the reply with the
	      // descriptor string below.
	      case 1598968902:
	      }
	      reply.writeString("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	      return true;
	    }

	    private static class Proxy
	      implements FlexionSdkTestBillingApi
	    {
	      private IBinder mRemote;

	      Proxy(IBinder remote)
	      {
	        this.mRemote = remote;
	      }

	      public IBinder asBinder() {
	        return this.mRemote;
	      }

	      public String getInterfaceDescriptor() {
	        return "com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi";
	      }

	      public List<String> getAppsWithPurchases() throws RemoteException {
	        Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	          data.writeInterfaceToken("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	          this.mRemote.transact(1, data, reply, 0);
	          // Throws on the client side if the service wrote an exception instead of the
	          // no-exception header.
	          reply.readException();
	          List<String> localList = reply.createStringArrayList();
	          return localList;
	        } finally {
	          // Parcels come from a pool, so both are always recycled, even when transact throws.
	          reply.recycle();
	          data.recycle();
	        }
	      }

	      public List<ParcelablePurchase> getPurchases(String appId) throws RemoteException
	      {
	        Parcel data = Parcel.obtain();
	        Parcel reply = Parcel.obtain();
	        try {
	          data.writeInterfaceToken("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	          data.writeString(appId);
	          this.mRemote.transact(2, data, reply, 0);
	          reply.readException();
	          List<ParcelablePurchase> localList = reply.createTypedArrayList(ParcelablePurchase.CREATOR);
	          return localList;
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
	          data.writeInterfaceToken("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	          data.writeString(appId);
	          // A null list is written as a marker, and the stub's createTypedArrayList turns it
	          // back into null.
	          data.writeTypedList(purchases);
	          this.mRemote.transact(3, data, reply, 0);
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
	          data.writeInterfaceToken("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	          this.mRemote.transact(4, data, reply, 0);
	          reply.readException();
	          List<String> localList = reply.createStringArrayList();
	          return localList;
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
	          data.writeInterfaceToken("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	          data.writeString(appId);
	          data.writeTypedList(items);
	          this.mRemote.transact(5, data, reply, 0);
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
	          data.writeInterfaceToken("com.solsalor.sdk.test.service.billing.FlexionSdkTestBillingApi");
	          data.writeString(appId);
	          this.mRemote.transact(6, data, reply, 0);
	          reply.readException();
	          List<ParcelableItem> localList = reply.createTypedArrayList(ParcelableItem.CREATOR);
	          return localList;
	        } finally {
	          reply.recycle();
	          data.recycle();
	        }
	      }
	    }
	  }

	List<String> getAppsWithPurchases() throws RemoteException;
	List<ParcelablePurchase> getPurchases(String appId) throws RemoteException;
	void setPurchases(String appId, List<ParcelablePurchase> purchases) throws RemoteException;
	
	List<String> getAppsWithItems() throws RemoteException;
	List<ParcelableItem> getItems(String appId) throws RemoteException;
	void setItems(String appId, List<ParcelableItem> items) throws RemoteException;
}
