/*
 * Checks the push wire format. A command is encoded by LPProtobufEncoder, split from its
 * length-prefixed frame by FrameDecoder, and read by LPProtobufDecoder into a map keyed by field
 * number. A message packet is built from a field map, the type map of its protocol config and a
 * checksum. It is fed to LPProtoParser in two reads to show that an event is produced only once
 * the frame is complete.
 */
package com.lenovo.pushservice.message.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.Buf;
import com.google.protobuf.ByteString;
import com.google.protobuf.FrameDecoder;
import com.lenovo.pushservice.message.client.command.LPSendMsgStatusBatch;
import com.lenovo.pushservice.message.server.event.LPReceiveMessage;
import com.lenovo.pushservice.message.protocol.util.LPMessageUtil;
import com.lenovo.pushservice.message.protocol.util.LPProtobufUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The wire: varint32-framed LPWrapProtocol packets whose bodies are built from @LPProtoParam fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LPProtocolTest {

    @Test
    public void commandBodyRoundTripsWithRepeatedField() throws Exception {
        LPSendMsgStatusBatch batch = new LPSendMsgStatusBatch();
        batch.appid = "app1";
        batch.msgids = Arrays.asList("a", "b");
        byte[] frame = LPProtobufEncoder.encode(batch);

        List<Object> out = new ArrayList<>();
        new FrameDecoder().decode(Buf.wrappedBuffer(frame), out);
        // decodeBody keys fields by number: appid is field 1, and field 3 comes back as a list.
        // Field 2 was never set, so it is absent and gives null.
        Map body = LPProtobufDecoder.decodeBody(LPProtobufDecoder.decode((Buf) out.get(0)));
        assertEquals("app1", body.get(1));
        assertNull(body.get(2));
        assertEquals(Arrays.asList("a", "b"), body.get(3));
    }

    @Test
    public void frameSplitAcrossReadsIsDecodedOnceComplete() throws Exception {
        Map<Integer, Object> fields = new HashMap<>();
        fields.put(1, "app1");
        fields.put(5, "m1");
        fields.put(6, "hello");
        // The protocol config supplies the id and the per-field types used to serialize the field
        // map below.
        LPProtocolConfig config = LPProtocolManager.getProtocolConfig(0x01020F02);
        LPWrapProtocol proto = new LPWrapProtocol();
        proto.setId(config.getProtoId());
        proto.setTime(1L);
        proto.setBody(ByteString.copyFrom(LPProtobufUtil.toByteArray(fields, config.getFieldTypeMap())));
        // The checksum is set after the body and before encoding, so it is part of the frame the
        // parser reads.
        LPMessageUtil.setCheckSum(proto);
        byte[] frame = LPProtobufEncoder.encode(proto);

        List<Object> events = new ArrayList<>();
        LPProtoParser parser = new LPProtoParser();
        LPParseProto sink = p -> events.add(LPProtobufDecoder.decodeObject(p));
        // Five bytes hold the length prefix and only part of the packet, so the parser must buffer
        // them and emit nothing.
        parser.onRead(Buf.wrappedBuffer(Arrays.copyOfRange(frame, 0, 5)), sink);
        assertEquals(0, events.size());
        // The remaining bytes complete the frame, giving exactly one LPReceiveMessage built from
        // fields 5 and 6.
        parser.onRead(Buf.wrappedBuffer(Arrays.copyOfRange(frame, 5, frame.length)), sink);
        assertEquals(1, events.size());
        LPReceiveMessage msg = (LPReceiveMessage) events.get(0);
        assertEquals("m1", msg.msgid);
        assertEquals("hello", msg.msg);
    }
}
