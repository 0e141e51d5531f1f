package com.evbelix;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draviria.e100.setting.ActivityAdas;
import com.draviria.e100.setting.ActivityChangeSSID;
import com.draviria.e100.setting.CNSConfig;
import com.draviria.e100.setting.ActivityDateAndTime;
import com.draviria.e100.setting.ActivityLdws;
import com.draviria.e100.setting.ActivityPartitionSelect;
import com.draviria.e100.setting.ActivitySelect;
import com.draviria.e100.setting.ActivitySetting;
import com.draviria.e100.setting.ActivityWifiPassword;
import com.draviria.e100.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The control connection to the device. A frame is 0x02, the command (2 bytes, high first), the
 * data length (4 bytes, low first), the data, 0x03 and the XOR of every byte before it. Replies
 * carry the request's command + 1 and go to the screen named by targetActivity.
 */
public class MainProtocol {
	/** The device's address and ports; runs and tests point them at this machine. */
	public static String SERVERIP = "192.168.100.1";
	public static int SERVERPORT = 9000;
	public static int FILEDOWNPORT = 9001;
	public static int AUDIOPORT = 9002;

	/** Device model and recording quality family, set from the config by CNSConfig. */
	public static int VER_CHECK = 0;
	public static int FHD_CHECK = 1;

	public static boolean OnStopFlag = false;
	/** The screen that waits for the next reply; below 0 no screen waits. */
	public static int targetActivity = -1;

	public static Socket mSock;
	public static OutputStream m_out_stream;
	public static InputStream m_in_stream;

	/** Reply to 40997: one entry per file, a 21-byte name and its channel count. */
	static final int LIST_RESP = 40998;
	static final int LIST_NAME_SIZE = 21;
	static final int LIST_ENTRY_SIZE = LIST_NAME_SIZE + 4;

	/**
	 * Opens the control connection and starts the thread that reads the replies. Returns 0, or -1
	 * when the device cannot be reached.
	 */
	public static int connect() {
		try {
			Socket sock = new Socket();
			sock.connect(new InetSocketAddress(SERVERIP, SERVERPORT), 3000);
			mSock = sock;
			m_out_stream = sock.getOutputStream();
			m_in_stream = sock.getInputStream();
			final InputStream in = m_in_stream;
			Thread receiver = new Thread() {
				public void run() {
					receive(in);
				}
			};
			receiver.setDaemon(true);
			receiver.start();
			return 0;
		} catch (IOException e) {
			Log.e("MainProtocol", "connect failed: " + e);
			return -1;
		}
	}

	static byte[] frame(int cmd, byte[] data) {
		int len = data == null ? 0 : data.length;
		byte[] f = new byte[len + 9];
		f[0] = 0x02;
		f[1] = (byte) (cmd >> 8);
		f[2] = (byte) cmd;
		for (int i = 0; i < 4; i++) {
			f[3 + i] = (byte) (len >> (8 * i));
		}
		if (len > 0) {
			System.arraycopy(data, 0, f, 7, len);
		}
		f[7 + len] = 0x03;
		for (int i = 0; i < len + 8; i++) {
			f[len + 8] ^= f[i];
		}
		return f;
	}

	/**
	 * Writes one frame and records which screen waits for the reply. Returns the bytes written, or
	 * a negative value when there is no connection or the write fails.
	 */
	public static synchronized int send(int cmd, byte[] data, int target) {
		if (m_out_stream == null) {
			return -1;
		}
		byte[] f = frame(cmd, data);
		targetActivity = target;
		try {
			m_out_stream.write(f, 0, f.length);
			m_out_stream.flush();
			return f.length;
		} catch (IOException e) {
			Log.e("MainProtocol", "send " + cmd + " failed: " + e);
			return -1;
		}
	}

	/** Reads frames until the stream ends; a frame whose tail or checksum is wrong is dropped. */
	static void receive(InputStream stream) {
		DataInputStream in = new DataInputStream(stream);
		try {
			int b;
			while ((b = in.read()) >= 0) {
				if (b != 0x02) {
					continue;
				}
				byte[] head = new byte[6];
				in.readFully(head);
				int len = Utils.byteArrayToInt_Little(head, 2);
				if (len < 0 || len > 65536) {
					continue;
				}
				byte[] data = new byte[len];
				in.readFully(data);
				int tail = in.read();
				int sum = in.read();
				int check = 0x02 ^ 0x03;
				for (byte h : head) check ^= h;
				for (byte d : data) check ^= d;
				if (tail != 0x03 || (check & 0xff) != sum) {
					Log.e("MainProtocol", "bad frame dropped");
					continue;
				}
				dispatch((head[0] & 0xff) << 8 | (head[1] & 0xff), data);
			}
		} catch (IOException e) {
			Log.d("MainProtocol", "connection closed: " + e);
		}
	}

	/** Hands a reply to the screen that waits for it; with no screen waiting it is dropped. */
	static void dispatch(int cmd, byte[] data) {
		int target = targetActivity;
		try {
			switch (target) {
				case 1:
					// The hub's request: the model decides the settings tables and the audio rate.
					if (cmd == 41013) new CNSConfig().setBytes(data);
					break;
				case 2:
					ActivitySetting.onReceive(cmd, data);
					break;
				case 3:
					if (cmd == 41080) ActivityAdas.onReceive(cmd, data);
					else if (cmd == 41082 && VER_CHECK == 9) ActivityLdws.onReceive(cmd, data);
					else if (cmd == 40883) ActivityPartitionSelect.onReceive(cmd, data);
					else ActivitySelect.onReceive(cmd, data);
					break;
				case ActivityWifiPassword.TARGET:
					ActivityWifiPassword.onReceive(cmd, data);
					break;
				case 5:
					ActivityDateAndTime.onReceive(cmd, data);
					break;
				case 6:
				case 7:
				case 8:
				case 9:
					if (cmd == LIST_RESP) {
						postEntries(target, data);
					}
					break;
				case 10:
					MainFileFreeView.onReceive(cmd, data);
					break;
				case 11:
					ActivityChangeSSID.onReceive(cmd, data);
					break;
				default:
					Log.d("MainProtocol", "reply " + cmd + " dropped");
					break;
			}
		} catch (RuntimeException e) {
			Log.e("MainProtocol", "reply " + cmd + " failed: " + e);
		}
	}

	/**
	 * Each entry reaches its list on the main thread; its index is its place in the reply. Then the
	 * list's loading box closes, also for an empty reply.
	 */
	private static void postEntries(final int target, byte[] data) {
		Handler main = new Handler(Looper.getMainLooper());
		for (int i = 0; i + LIST_ENTRY_SIZE <= data.length; i += LIST_ENTRY_SIZE) {
			int n = 0;
			while (n < LIST_NAME_SIZE && data[i + n] != 0) n++;
			final String name = new String(data, i, n);
			final int channels = Utils.byteArrayToInt_Little(data, i + LIST_NAME_SIZE);
			final int index = i / LIST_ENTRY_SIZE;
			main.post(new Runnable() {
				public void run() {
					if (target == 6) MainFileListView_blackbox2.liststart(name, channels, index);
					else if (target == 7) MainFileListView_blackbox3.liststart(name, channels, index);
					else if (target == 8) MainFileListView_blackbox4.liststart(name, channels, index);
					else MainFileListView_blackbox5.liststart(name, channels, index);
				}
			});
		}
		main.post(new Runnable() {
			public void run() {
				ProgressDialog loading = target == 6 ? MainFileListView_blackbox2.mProgressDialog2
						: target == 7 ? MainFileListView_blackbox3.mProgressDialog2
						: target == 8 ? MainFileListView_blackbox4.mProgressDialog2
						: MainFileListView_blackbox5.mProgressDialog2;
				if (loading != null) loading.dismiss();
			}
		});
	}

	/** An index as sent with most commands; 0 when never set. */
	public static class CNSSimpleIndex {
		private int index;

		public void setIndex(int index) {
			this.index = index;
		}

		public byte[] getBytes() {
			return intBytes(index);
		}
	}

	/** A reply holding one result; negative means the device refused. */
	public static class CNSResult {
		private final int result;

		public CNSResult(byte[] data) {
			result = Utils.byteArrayToInt_Little(data, 0);
		}

		public int getResult() {
			return result;
		}
	}

	/** Reply to a file request: the file's size and its duration in frames. */
	public static class CNSResultFileStart {
		private final int fileSize;
		private final int duration;

		public CNSResultFileStart(byte[] data) {
			fileSize = Utils.byteArrayToInt_Little(data, 0);
			duration = Utils.byteArrayToInt_Little(data, 4);
		}

		public int getFileSize() {
			return fileSize;
		}

		public int getDuration() {
			return duration;
		}
	}

	/** The device clock: year, month, day, hour and minute as little-endian ints. */
	public static class CNSTime {
		private final int[] fields = new int[5];

		public void setYear(int year) { fields[0] = year; }
		public void setMonth(int month) { fields[1] = month; }
		public void setDay(int day) { fields[2] = day; }
		public void setHour(int hour) { fields[3] = hour; }
		public void setMinute(int minute) { fields[4] = minute; }

		public byte[] getBytes() {
			byte[] b = new byte[20];
			for (int i = 0; i < 5; i++) {
				System.arraycopy(intBytes(fields[i]), 0, b, i * 4, 4);
			}
			return b;
		}
	}

	/**
	 * A Wi-Fi name or password for the device: a request type (1 set this value, 2 restore the
	 * device's default) and a 32-byte text field that keeps a closing zero.
	 */
	public static class CNSWiFiSetting {
		static final int FIELD_SIZE = 32;
		private final byte[] value = new byte[FIELD_SIZE];

		/** Returns 0, or -1 when the text does not fit the field. */
		public int setNewPwd(byte[] text) {
			if (text.length >= FIELD_SIZE) {
				return -1;
			}
			System.arraycopy(text, 0, value, 0, text.length);
			return 0;
		}

		public byte[] getBytes1() {
			return request(1, value);
		}

		public byte[] getBytes2() {
			return request(2, new byte[FIELD_SIZE]);
		}

		private static byte[] request(int type, byte[] field) {
			byte[] b = new byte[4 + FIELD_SIZE];
			System.arraycopy(intBytes(type), 0, b, 0, 4);
			System.arraycopy(field, 0, b, 4, FIELD_SIZE);
			return b;
		}
	}

	static byte[] intBytes(int v) {
		return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
	}
}
