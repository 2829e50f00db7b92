/*
 * Checks that the CMPP decoder built by the factory does three things on one session. It
 * reassembles a frame split over two reads, splits two frames that arrive in one read, and rejects
 * bytes that are not CMPP. The decoder holds a partial frame between calls, and the output queue
 * grows across all three steps, so the steps must run in this order.
 */
package com.zentezo.nm.component.cmppserver.filter.coder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppActiveTestPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.CmppSubmitRespPacket;
import com.zentezo.nm.component.cmppserver.filter.coder.packet.Version;

import java.util.Arrays;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.junit.Test;

public class CmppCodecFactoryTest {

	@Test
	public void decodesFramesAcrossAndWithinReads() throws Exception {
		CmppCodecFactory factory = new CmppCodecFactory();
		ProtocolCodecSession session = new ProtocolCodecSession();
		// The version attribute is set before any decode. The submit response below is packed in
		// the 3.0 layout, so the decoder must read it with the same version.
		session.setAttribute(CmppCodecFactory.VERSION, Version.CMPP3_0_VERSION);
		ProtocolDecoder decoder = factory.getDecoder(session);

		CmppSubmitRespPacket resp = new CmppSubmitRespPacket(Version.CMPP3_0_VERSION);
		resp.setSequenceId(5);
		resp.setMsgId(99);
		byte[] frame = resp.pack();
		// Ten bytes are fewer than the 12-byte header, so no packet can be emitted yet and the
		// queue stays empty.
		decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(frame, 0, 10)), session.getDecoderOutput());
		assertTrue(session.getDecoderOutputQueue().isEmpty());
		decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(frame, 10, frame.length)), session.getDecoderOutput());
		assertEquals(1, session.getDecoderOutputQueue().size());
		CmppSubmitRespPacket decoded = (CmppSubmitRespPacket) session.getDecoderOutputQueue().peek();
		assertEquals(99, decoded.getMsgId());
		assertEquals(5, decoded.getSequenceId());

		CmppActiveTestPacket active = new CmppActiveTestPacket();
		active.setSequenceId(6);
		// An active-test packet is header only, 12 bytes, so the 24-byte buffer holds exactly two
		// frames and the queue grows from 1 to 3.
		byte[] two = IoBuffer.allocate(24).put(active.pack()).put(active.pack()).array();
		decoder.decode(session, IoBuffer.wrap(two), session.getDecoderOutput());
		assertEquals(3, session.getDecoderOutputQueue().size());

		try {
			// These bytes cannot be read as a CMPP header, so decode must throw
			// ProtocolDecoderException; reaching fail means they were accepted.
			decoder.decode(session, IoBuffer.wrap("GET / HTTP/1.1\r\n\r\n".getBytes()), session.getDecoderOutput());
			fail("not CMPP");
		} catch (ProtocolDecoderException e) {
		}
	}
}
