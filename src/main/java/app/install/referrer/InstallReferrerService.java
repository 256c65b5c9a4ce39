/*
 * Defines a Binder interface with one call, getInstallReferrer, which sends an optional Bundle and
 * returns an optional Bundle. Stub is the receiving side: onTransact checks the interface token,
 * unmarshals the request, calls the implementation and writes the reply. Proxy is the calling
 * side: it writes the token and the request into a Parcel, transacts with the remote binder and
 * reads the reply. Both sides must agree on DESCRIPTOR and the transaction code. Both also marshal
 * a Bundle as a presence flag, 1 or 0, followed by the Bundle itself only when the flag is 1.
 */
package app.install.referrer;

public interface InstallReferrerService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements app.install.referrer.InstallReferrerService
  {
    /**
     * Interface token that Proxy writes and Stub enforces; both ends must use the same string or
     * enforceInterface rejects the call.
     */
    private static final java.lang.String DESCRIPTOR = "com.google.android.finsky.externalreferrer.IGetInstallReferrerService";
    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an app.install.referrer.InstallReferrerService interface,
     * generating a proxy if needed.
     */
    public static app.install.referrer.InstallReferrerService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A binder in the same process returns the local object, so calls skip marshalling;
      // otherwise a Proxy wraps the remote binder.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof app.install.referrer.InstallReferrerService))) {
        return ((app.install.referrer.InstallReferrerService)iin);
      }
      return new Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getInstallReferrer:
        {
          // Throws if the caller's token does not match DESCRIPTOR.
          data.enforceInterface(descriptor);
          android.os.Bundle _arg0;
          // Flag 0 means the caller sent null, so no Bundle data follows in the parcel.
          if ((0!=data.readInt())) {
            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          android.os.Bundle _result = this.getInstallReferrer(_arg0);
          // Written before the result so that Proxy's readException finds no exception and goes on
          // to read the payload.
          reply.writeNoException();
          if ((_result!=null)) {
            reply.writeInt(1);
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client-side implementation; each call becomes one transact on remote.
     */
    private static class Proxy implements app.install.referrer.InstallReferrerService
    {
      private android.os.IBinder remote;
      Proxy(android.os.IBinder remote)
      {
        this.remote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return remote;
      }
      @Override public android.os.Bundle getInstallReferrer(android.os.Bundle request) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.Bundle _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if ((request!=null)) {
            _data.writeInt(1);
            request.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          remote.transact(Stub.TRANSACTION_getInstallReferrer, _data, _reply, 0);
          // Rethrows any exception the remote side reported, before any result is read.
          _reply.readException();
          if ((0!=_reply.readInt())) {
            _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          // Both parcels come from the shared pool, so they are returned in finally even when
          // transact or unmarshalling throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    /**
     * User transaction codes start at FIRST_CALL_TRANSACTION; Stub and Proxy must use the same
     * value.
     */
    static final int TRANSACTION_getInstallReferrer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public android.os.Bundle getInstallReferrer(android.os.Bundle request) throws android.os.RemoteException;
}
