package com.evbelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.DatePicker;

import com.draviria.e100.setting.ActivityDateAndTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** The wire rules of MainProtocol, against a bare socket that plays the device. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
	ServerSocket server;
	Socket device;
	DataInputStream fromApp;
	OutputStream toApp;

	@Before
	public void setUp() throws Exception {
		Rig.reset();
		// Port 0 lets the system choose a free port; the backlog is 1 because only one connection
		// is made.
		server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		MainProtocol.SERVERPORT = server.getLocalPort();
		assertEquals(0, MainProtocol.connect());
		device = server.accept();
		fromApp = new DataInputStream(device.getInputStream());
		toApp = device.getOutputStream();
	}

	/**
	 * readFully blocks until exactly n bytes arrive, and throws EOFException if the stream ends
	 * first.
	 */
	byte[] read(int n) throws Exception {
		byte[] b = new byte[n];
		fromApp.readFully(b);
		return b;
	}

	/**
	 * Layout: 0x02, the command high byte first, the length 4 in four bytes, the result low byte
	 * first, 0x03, then the XOR of the first 12 bytes. frame(40978, 0, true) ends 0x03, 0xB7;
	 * goodSum false flips the checksum by 0x55.
	 */
	static byte[] frame(int cmd, int result, boolean goodSum) {
		byte[] f = {0x02, (byte) (cmd >> 8), (byte) cmd, 4, 0, 0, 0, (byte) result, (byte) (result >> 8),
				(byte) (result >> 16), (byte) (result >> 24), 0x03, 0};
		for (int i = 0; i < 12; i++) f[12] ^= f[i];
		if (!goodSum) f[12] ^= 0x55;
		return f;
	}

	@Test
	public void sendWritesTheFramesTheScreensBuildByHandAndRecordsTheTarget() throws Exception {
		MainProtocol.CNSSimpleIndex index = new MainProtocol.CNSSimpleIndex();
		index.setIndex(1);
		// 13 bytes are written: 7 of header, 4 of payload, the 0x03 tail and the checksum. The
		// target 7 is kept in targetActivity.
		assertEquals(13, MainProtocol.send(41022, index.getBytes(), 7));
		assertEquals(7, MainProtocol.targetActivity);
		// MainFileListView2.wificon: 02 A0 3E 04 00 00 00 01 00 00 00 03 9A
		assertArrayEquals(new byte[] {2, (byte) 0xA0, 0x3E, 4, 0, 0, 0, 1, 0, 0, 0, 3, (byte) 0x9A}, read(13));
		// With a null payload, the length bytes are zero and the frame shrinks to 9 bytes.
		MainProtocol.send(41012, null, 2);
		assertArrayEquals(new byte[] {2, (byte) 0xA0, 0x34, 0, 0, 0, 0, 3, (byte) (2 ^ 0xA0 ^ 0x34 ^ 3)}, read(9));
		index.setIndex(300);
		MainProtocol.send(40997, index.getBytes(), 6);
		byte[] f = read(13);
		// Index 300 is 0x012C, sent low byte first as 2C 01 00 00.
		assertArrayEquals(new byte[] {0x2C, 0x01, 0, 0}, new byte[] {f[7], f[8], f[9], f[10]});

		// Once the socket is closed, or the stream set to null, send returns a negative value.
		MainProtocol.mSock.close();
		assertTrue(MainProtocol.send(41012, null, 2) < 0);
		MainProtocol.m_out_stream = null;
		assertTrue(MainProtocol.send(41012, null, 2) < 0);
	}

	/**
	 * Scans every dialog shown so far, not only the latest, so a message counts even after later
	 * dialogs.
	 */
	static boolean shown(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (message.equals(String.valueOf(((ShadowAlertDialog) shadowOf(d)).getMessage()))) return true;
		}
		return false;
	}

	@Test
	public void repliesWithABadChecksumOrTailOrNoWaitingScreenAreDropped() throws Exception {
		ActivityDateAndTime screen = Rig.start(ActivityDateAndTime.class, new Intent());
		((DatePicker) screen.findViewById(R.id.datepicker_date)).updateDate(2026, 0, 1);
		// Confirming the date sends a request and leaves 5 in targetActivity as the screen
		// awaiting a reply.
		Rig.button(screen, R.id.button_date_and_time_confirm);
		assertEquals(5, MainProtocol.targetActivity);
		String complete = RuntimeEnvironment.getApplication().getString(R.string.setting_date_and_time_conplete);
		String error = RuntimeEnvironment.getApplication().getString(R.string.setting_date_and_time_error);

		byte[] badTail = frame(40978, 0, true);
		badTail[11] = 0x04;
		// Three 40978 replies: a wrong checksum, a tail byte of 0x04, and a valid frame with
		// result -1. Only the last gets through, showing the error and never the success message.
		toApp.write(frame(40978, 0, false));
		toApp.write(badTail);
		toApp.write(frame(40978, -1, true));
		Rig.waitFor(() -> shown(error), 5000);
		assertFalse(shown(complete));

		// Sending with target -1 leaves no screen waiting, so the valid reply after it must show
		// nothing.
		MainProtocol.send(41022, new MainProtocol.CNSSimpleIndex().getBytes(), -1);
		toApp.write(frame(40978, 0, true));
		Rig.idle(500);
		// A real sleep between idles gives the socket reader time to take the reply before the
		// looper runs again.
		Thread.sleep(300);
		Rig.idle(500);
		assertFalse(shown(complete));
		Rig.click(Rig.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
		// Confirming again sets target 5 back, and the same valid reply now shows the success
		// message.
		Rig.button(screen, R.id.button_date_and_time_confirm);
		assertEquals(5, MainProtocol.targetActivity);
		toApp.write(frame(40978, 0, true));
		Rig.waitFor(() -> shown(complete), 5000);
	}
}
