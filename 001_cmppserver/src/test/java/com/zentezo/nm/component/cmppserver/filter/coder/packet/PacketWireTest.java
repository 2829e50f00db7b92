/*
 * Pins the byte layout of CMPP connect, submit and deliver packets and their responses. Each test
 * compares pack() with bytes laid out by hand in Bytes, then unpacks those bytes into a fresh
 * packet and checks its fields. Where layouts differ, the tests loop over versions 2.0 and 3.0. In
 * 3.0, terminal ids widen from 21 to 32 bytes and gain a type byte after them, status and result
 * fields grow from one byte to four, and the trailing 8 reserved bytes become a 20-byte link id.
 */
package com.zentezo.nm.component.cmppserver.filter.coder.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * 报文格式：与按CMPP 2.0/3.0规范手工排列的字节比较
 */
public class PacketWireTest {

	/** 按规范排列字节 */
	public static class Bytes {
		/**
		 * Collects bytes in write order; get returns everything written so far.
		 */
		private ByteArrayOutputStream out = new ByteArrayOutputStream();

		/**
		 * Every CMPP header is three big-endian ints, 12 bytes in all: the total length including
		 * the header, the command id and the sequence id.
		 */
		public Bytes header(int totalLength, int commandId, int sequenceId) {
			return i(totalLength).i(commandId).i(sequenceId);
		}

		/**
		 * ByteArrayOutputStream.write keeps only the low 8 bits, so callers can pass shifted ints
		 * without masking.
		 */
		public Bytes b(int v) {
			out.write(v);
			return this;
		}

		public Bytes i(int v) {
			// Writes big-endian: 0x01020304 becomes the bytes 0x01, 0x02, 0x03, 0x04.
			return b(v >>> 24).b(v >>> 16).b(v >>> 8).b(v);
		}

		public Bytes l(long v) {
			// Writes the high 32 bits first, then the low 32, which gives 8 bytes in network
			// order.
			return i((int) (v >>> 32)).i((int) v);
		}

		/** 字符串左对齐，后补0 */
		public Bytes s(String v, int len) {
			// The zero-filled array supplies the padding. Copying v.length() bytes matches the
			// encoded length only for single-byte characters, such as the ASCII values used here.
			// A value longer than len makes arraycopy throw.
			byte[] bytes = new byte[len];
			System.arraycopy(v.getBytes(), 0, bytes, 0, v.length());
			out.write(bytes, 0, len);
			return this;
		}

		public Bytes raw(byte[] bytes) {
			out.write(bytes, 0, bytes.length);
			return this;
		}

		public byte[] get() {
			return out.toByteArray();
		}
	}

	/**
	 * Sets the same version on both packets so that pack and unpack pick the same layout. Returns
	 * the fresh packet, filled from the expected bytes.
	 */
	private static <T extends CmppPacket> T wire(CmppPacket packet, byte[] expected, T fresh, Version version) throws Exception {
		packet.setVersion(version);
		assertArrayEquals(expected, packet.pack());
		fresh.setVersion(version);
		fresh.unpack(ByteBuffer.wrap(expected));
		return fresh;
	}

	@Test
	public void connectAndConnectResp() throws Exception {
		byte[] auth = new byte[16];
		auth[0] = 1;
		auth[15] = 2;
		CmppConnectPacket connect = new CmppConnectPacket();
		connect.setSequenceId(7);
		connect.setSourceAddr("901234");
		connect.setAuthenticatorSource(auth);
		connect.setCmppVersion((byte) 0x30);
		connect.setTimestamp(1210170102);
		// Connect has no version variant: 12 header + 6 source address + 16 authenticator + 1
		// version + 4 timestamp = 39 bytes.
		byte[] expected = new Bytes().header(39, 1, 7).s("901234", 6).raw(auth).b(0x30).i(1210170102).get();
		CmppConnectPacket unpacked = wire(connect, expected, new CmppConnectPacket(), Version.UNKNOW_VERSION);
		assertEquals("901234", unpacked.getSourceAddr());
		assertArrayEquals(auth, unpacked.getAuthenticatorSource());
		assertEquals(0x30, unpacked.getCmppVersion());
		assertEquals(1210170102, unpacked.getTimestamp());

		for (Version version : new Version[] { Version.CMPP2_0_VERSION, Version.CMPP3_0_VERSION }) {
			boolean v3 = version.isVersion3();
			CmppConnectRespPacket resp = new CmppConnectRespPacket(version);
			resp.setSequenceId(7);
			resp.setStatus(3);
			resp.setAuthenticatorISMG(auth);
			resp.setCmppVersion(version.getVersion());
			// Connect response is 12 + status + 16 + 1. Status takes 1 byte in 2.0, for 30 in
			// total, and 4 bytes in 3.0, for 33.
			Bytes bytes = new Bytes().header(v3 ? 33 : 30, 0x80000001, 7);
			bytes = v3 ? bytes.i(3) : bytes.b(3);
			CmppConnectRespPacket r = wire(resp, bytes.raw(auth).b(version.getVersion()).get(), new CmppConnectRespPacket(), version);
			assertEquals(3, r.getStatus());
			assertArrayEquals(auth, r.getAuthenticatorISMG());
		}
	}

	@Test
	public void submitAndSubmitResp() throws Exception {
		byte[] content = "hello".getBytes();
		for (Version version : new Version[] { Version.CMPP2_0_VERSION, Version.CMPP3_0_VERSION }) {
			boolean v3 = version.isVersion3();
			// t is the terminal id width: 21 bytes in 2.0 and 32 in 3.0.
			int t = v3 ? 32 : 21;
			CmppSubmitPacket submit = new CmppSubmitPacket(version);
			submit.setSequenceId(9);
			submit.setRegisteredDelivery((byte) 1);
			submit.setServiceId("svc");
			submit.setMsgSrc("901234");
			submit.setSrcId("10690000");
			submit.setDestTerminalId(new String[] { "13800138000", "13900139000" });
			submit.setMsgFmt((byte) 15);
			submit.setMsgContent(content);
			submit.setLinkId("link");
			// The fixed part is 117 bytes in 2.0 or 129 in 3.0. Each destination adds t bytes,
			// then come the 3.0 type byte, a count byte, a length byte, 5 content bytes, and 8
			// reserved or 20 link id bytes. That gives 12+129+64+1+1+5+20 = 232 for 3.0 and
			// 12+117+42+1+5+8 = 185 for 2.0.
			int total = v3 ? 12 + 129 + 2 * 32 + 1 + 1 + 5 + 20 : 12 + 117 + 2 * 21 + 1 + 5 + 8;
			// Fields left unset pack as 0 or as zero padding. The two bytes after the zero msg id
			// pack as 1 without being set, and the next 1 is the registered delivery set above.
			Bytes b = new Bytes().header(total, 4, 9).l(0).b(1).b(1).b(1).b(0).s("svc", 10).b(0).s("", t);
			if (v3) {
				b.b(0);
			}
			// Message format 15 and source 901234 are followed by zero-filled strings of widths 2,
			// 6, 17 and 17 for unset fields. Then come the source id and a count byte of 2 for the
			// two destinations.
			b.b(0).b(0).b(15).s("901234", 6).s("", 2).s("", 6).s("", 17).s("", 17).s("10690000", 21).b(2)
					.s("13800138000", t).s("13900139000", t);
			if (v3) {
				b.b(0);
			}
			b.b(5).s("hello", 5);
			// 3.0 ends with the 20-byte link id. 2.0 has 8 zero bytes there, so the link id set
			// above does not reach the wire.
			b = v3 ? b.s("link", 20) : b.s("", 8);
			CmppSubmitPacket s = wire(submit, b.get(), new CmppSubmitPacket(), version);
			// Unpacking joins the destination ids with a comma.
			assertEquals("13800138000,13900139000", s.getDestTerminateIds());
			assertArrayEquals(content, s.getMsgContent());
			assertEquals("10690000", s.getSrcId());
			assertEquals(1, s.getRegisteredDelivery());

			CmppSubmitRespPacket resp = new CmppSubmitRespPacket(version);
			resp.setSequenceId(9);
			resp.setMsgId(0x1122334455667788L);
			resp.setResult(8);
			// Submit response is 12 + 8 msg id + result. The result takes 1 byte in 2.0, for 21 in
			// total, and 4 bytes in 3.0, for 24.
			Bytes rb = new Bytes().header(v3 ? 24 : 21, 0x80000004, 9).l(0x1122334455667788L);
			rb = v3 ? rb.i(8) : rb.b(8);
			CmppSubmitRespPacket r = wire(resp, rb.get(), new CmppSubmitRespPacket(), version);
			assertEquals(0x1122334455667788L, r.getMsgId());
			assertEquals(8, r.getResult());
		}
	}

	@Test
	public void deliverMessageAndReport() throws Exception {
		for (Version version : new Version[] { Version.CMPP2_0_VERSION, Version.CMPP3_0_VERSION }) {
			boolean v3 = version.isVersion3();
			int t = v3 ? 32 : 21;
			CmppDeliverPacket mo = new CmppDeliverPacket(version);
			mo.setSequenceId(3);
			mo.setMsgId(5);
			mo.setDestId("10690000");
			mo.setServiceId("svc");
			mo.setSrcTerminalId("13800138000");
			mo.setMsgContent("hi".getBytes());
			// A deliver is 85 bytes in 2.0 and 109 in 3.0 before its content, plus the content
			// length, here 2 for "hi".
			Bytes b = new Bytes().header((v3 ? 109 : 85) + 2, 5, 3).l(5).s("10690000", 21).s("svc", 10).b(0).b(0).b(0)
					.s("13800138000", t);
			if (v3) {
				b.b(0);
			}
			// Registered delivery 0 marks an ordinary message, so isSMSReport is false. The
			// trailing 8 or 20 bytes are left zero.
			b.b(0).b(2).s("hi", 2).s("", v3 ? 20 : 8);
			CmppDeliverPacket m = wire(mo, b.get(), new CmppDeliverPacket(), version);
			assertEquals("13800138000", m.getSrcTerminalId());
			assertEquals("hi", new String(m.getMsgContent()));
			assertTrue(!m.isSMSReport());

			CmppDeliverPacket report = new CmppDeliverPacket(version);
			report.setSequenceId(4);
			report.setMsgId(6);
			report.setDestId("10690000");
			report.setSrcTerminalId("13800138000");
			report.setRegisteredDelivery(true);
			report.setIsmgMsgId(77);
			report.setStat("DELIVRD");
			report.setSubmitTime("2612101700");
			report.setDoneTime("2612101701");
			report.setDestTerminalId("13800138000");
			report.setSmscSequence(12);
			// The report body is 8 msg id + 7 stat + 10 submit time + 10 done time + t terminal id
			// + 4 sequence. That is 60 bytes in 2.0 and 71 in 3.0, and the same number is written
			// as the content length byte.
			int reportLength = 8 + 7 + 10 + 10 + t + 4;
			// The report sets no service id, so that field packs as 10 zero bytes.
			b = new Bytes().header((v3 ? 109 : 85) + reportLength, 5, 4).l(6).s("10690000", 21).s("", 10).b(0).b(0).b(0)
					.s("13800138000", t);
			if (v3) {
				b.b(0);
			}
			// Registered delivery 1 makes the content a status report, packed field by field after
			// its length byte.
			b.b(1).b(reportLength).l(77).s("DELIVRD", 7).s("2612101700", 10).s("2612101701", 10).s("13800138000", t).i(12)
					.s("", v3 ? 20 : 8);
			CmppDeliverPacket r = wire(report, b.get(), new CmppDeliverPacket(), version);
			assertTrue(r.isSMSReport());
			assertEquals(77, r.getIsmgMsgId());
			assertEquals("DELIVRD", r.getStat());
			assertEquals("13800138000", r.getDestTerminalId());
			assertEquals(12, r.getSmscSequence());
		}
	}
}
