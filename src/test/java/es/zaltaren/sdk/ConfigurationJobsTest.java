/*
 * After SdkCaller.start initialises the SDK, checks that the account comes from the manifest's API
 * user, that its credentials validate, and that the fetched theme names the organization. It then
 * checks that logout completes without an error.
 */
package es.zaltaren.sdk;

import static es.zaltaren.sdk.SdkCaller.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import es.zaltaren.sdk.model.organization.OrganizationTheme;
import testsupport.ManifestApplication;
import testsupport.StandInServerRule;

/** init and its credentials: the manifest's API user and key sign in, the token names the organization, logout ends it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ManifestApplication.class)
public class ConfigurationJobsTest {

    @Rule
    public final StandInServerRule server = new StandInServerRule();

    @Before
    public void start() {
        SdkCaller.start();
    }

    @Test
    public void theManifestCredentialsSignInAndLogoutSignsOut() throws Exception {
        assertTrue(ZaltarenSdk.isInitialized());
        assertEquals("souraski-app", ZaltarenSdk.configuration().currentEmailAccount());
        fetch(h -> ZaltarenSdk.communicationManager().validateUserCredentials(h));
        OrganizationTheme theme = fetch(h -> ZaltarenSdk.communicationManager().fetchOrganizationTheme(h));
        assertEquals("Sourasky Medical Center", theme.organizationName);

        // Result is used directly instead of fetch, so the test can check that logout has finished
        // by the time it returns and inspect its error.
        SdkCaller.Result<Object> out = new SdkCaller.Result<>();
        ZaltarenSdk.communicationManager().logout(out);
        assertTrue(out.done());
        // A null error means logout reported no failure.
        assertEquals(null, out.error.get());
    }
}
