package es.zaltaren.sdk.internal;

import static org.junit.Assert.assertEquals;

import es.zaltaren.sdk.v1.messages.Messages;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class MessagesRoundTripTest {

    @Test
    public void calibrationRecordKeepsItsEventsThroughADelimitedFile() throws Exception {
        BuildingModel.Builder record = BuildingModel.newBuilder().setBuildingId(42).setFloor("7")
                .setMetadata(DeviceInfo2.newBuilder().setDeviceVendor("AABB").setUseWifi(true).build());
        record.addEvents(SensorEvent2.newBuilder().setTimestamp(5)
                .setGt(Position2f.newBuilder().setX(1.5f).setY(2.5f)).build());
        record.addEvents(SensorEvent2.newBuilder().setTimestamp(6)
                .setGyroEvent(Point3D.newBuilder().setX(1).setY(2).setZ(3).build()).build());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record.build().writeDelimitedTo(out);

        BuildingModel read = BuildingModel.parseDelimitedFrom(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(2, read.getEventsCount());
        assertEquals(SensorEvent2.EventInfoCase.GT, read.getEvents(0).getEventInfoCase());
        assertEquals(2.5f, read.getEvents(0).getGt().getY(), 0f);
        assertEquals(SensorEvent2.EventInfoCase.GYROEVENT, read.getEvents(1).getEventInfoCase());
    }

    @Test
    public void sessionHeaderKeepsTheHandWrittenMessagesItHolds() throws Exception {
        Messages.LocationRequest.Builder request = Messages.LocationRequest.newBuilder()
                .setBuildingIdentifier("12")
                .setDeviceConsumer(ClientInfo.newBuilder().setDeviceVendor("PIXEL").setAppIdentifier("app"))
                .setRouteDelimiterOptions(Messages.PathPositions.newBuilder().addPoints(PositionMessage.newBuilder()
                        .setFloorIdentifier(3)
                        .setCartesianCoordinate(CartesianCoordinateMessage.newBuilder().setX(4f).build())));
        request.addBeaconFilters(ProximityUuidProto.newBuilder().setProximityUuid("uuid-1").build());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Messages.ZaltarenMessage.newBuilder().setMac(9).setLocationRequest(request).build().writeDelimitedTo(out);

        Messages.ZaltarenMessage read = Messages.ZaltarenMessage.parseDelimitedFrom(
                new ByteArrayInputStream(out.toByteArray()));
        assertEquals(Messages.ZaltarenMessage.SubmessageCase.LOCATIONREQUEST, read.getSubmessageCase());
        assertEquals("PIXEL", read.getLocationRequest().getDeviceConsumer().getDeviceVendor());
        assertEquals("uuid-1", read.getLocationRequest().getBeaconFilters(0).getProximityUuid());
        assertEquals(1, read.getLocationRequest().getRouteDelimiterOptions().getPointsCount());
    }
}
