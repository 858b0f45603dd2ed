package es.zaltaren.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import es.zaltaren.sdk.error.Error;
import es.zaltaren.sdk.internal.ErrorFactory;
import es.zaltaren.sdk.internal.ErrorFactory3;
import es.zaltaren.sdk.internal.NoRouteErrorFactory;

/**
 * The error factories give each failure its domain and code, which survive the parcel that
 * carries them to the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ErrorFactoryTest {

    @Test
    public void factoriesSetDomainCodeAndExtras() {
        Error credentials = ErrorFactory.invalidCredentialsError(null);
        assertEquals(Error.Domain.COMMUNICATION, credentials.getDomain());
        assertEquals(401, credentials.getCode());
        assertEquals("", credentials.getExtras().getString("DETAILED_MESSAGE"));
        assertEquals(3021, NoRouteErrorFactory.noRouteError().getCode());
        assertEquals(Error.Domain.ROUTE, NoRouteErrorFactory.noRouteError().getDomain());

        Error download = ErrorFactory3.fromNetworkError(ErrorFactory.connectionError());
        Parcel parcel = Parcel.obtain();
        download.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Error read = Error.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(Error.Domain.LOCATION, read.getDomain());
        assertEquals(8004, read.getCode());
        assertEquals("Error downloading building model", read.getMessage());
        Error cause = read.getExtras().getParcelable("EXTRA_NETWORK_ERROR");
        assertEquals(3001, cause.getCode());
    }
}
