package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A building as the server serves it (stand-in data) becomes a building info with its floors and
 * POIs, enabled because it names a positioning server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BuildingParserTest {

    @Test
    public void serverBuildingBecomesBuildingInfo() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/sdk/building.json")),
                StandardCharsets.UTF_8).replace("{{BASE}}", "http://127.0.0.1:1");
        ExtendedBuildingInfo info = new CartographyParsers.BuildingParser().parse(json);
        assertEquals("1001", info.getBuilding().getIdentifier());
        assertEquals("Sourasky Medical Center, main building", info.getBuilding().getName());
        assertEquals(2, info.getFloors().size());
        assertEquals(7, info.getIndoorPOIs().size());
        assertEquals(1, info.getOutdoorPOIs().size());
        assertTrue(ExtendedBuildingInfo.isEnabled(info));
    }
}
