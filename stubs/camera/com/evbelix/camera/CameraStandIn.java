package com.evbelix.camera;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Camera stand-in: a plain replacement for the Wi-Fi dash camera, listening on 127.0.0.1. It
 * answers the app's control frames, keeps the 256-byte settings record, lists the recordings of an
 * SD folder (NORMAL, EVENT, PARK, PHOTO) and sends a requested file on the file port and its PCM
 * on the audio port. In a folder, "name" is the front channel, "name.rear" the rear one and
 * "name.pcm" the sound. Run on its own: CameraStandIn SD-FOLDER PRODUCT FIRMWARE [CONTROL FILE AUDIO].
 */
public class CameraStandIn implements Closeable {
    static final String[] FOLDERS = {"NORMAL", "EVENT", "PARK", "PHOTO"};
    static final int NAME_SIZE = 21;
    /** Setting commands and the record offset each one writes. */
    static final Map<Integer, Integer> SETTINGS = new HashMap<>();

    static {
        int[][] pairs = {{40961, 0}, {40864, 8}, {40866, 12}, {40973, 16}, {40868, 20}, {40967, 24},
                {40870, 28}, {40969, 32}, {40872, 36}, {40884, 44}, {40874, 48}, {40985, 52}, {40876, 56},
                {40882, 60}, {40880, 64}, {40890, 144}, {40892, 148}, {40981, 152}, {41079, 152},
                {41086, 188}, {41073, 192}, {41077, 228}, {41081, 232}};
        for (int[] p : pairs) SETTINGS.put(p[0], p[1]);
    }

    private final File sd;
    private final String product;
    private final String firmware;
    private final ServerSocket control, file, audio;
    private final AtomicReference<File> pendingFile = new AtomicReference<>();
    private final AtomicReference<File> pendingPcm = new AtomicReference<>();
    private final List<Socket> clients = new ArrayList<>();
    private byte[] record;
    private int[] clock = new int[5];

    public CameraStandIn(File sd, String product, String firmware) throws IOException {
        this(sd, product, firmware, 0, 0, 0);
    }

    public CameraStandIn(File sd, String product, String firmware, int controlPort, int filePort, int audioPort)
            throws IOException {
        this.sd = sd;
        this.product = product;
        this.firmware = firmware;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        control = new ServerSocket(controlPort, 5, local);
        file = new ServerSocket(filePort, 5, local);
        audio = new ServerSocket(audioPort, 5, local);
        record = defaults();
        serve(control, null);
        serve(file, pendingFile);
        serve(audio, pendingPcm);
    }

    public int controlPort() { return control.getLocalPort(); }
    public int filePort() { return file.getLocalPort(); }
    public int audioPort() { return audio.getLocalPort(); }

    /** The settings record as the camera keeps it now. */
    public synchronized byte[] record() { return record.clone(); }

    /** The clock last set: year, month, day, hour, minute. */
    public synchronized int[] clock() { return clock.clone(); }

    private byte[] defaults() {
        ByteBuffer b = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
        int[] ints = {0, 1, 5, 2, 1, 5, 0, 0, 3, 2, 2, 0, 1, 5, 0, 2, 0};
        for (int v : ints) b.putInt(v);
        put(b, 68, product, 16);
        put(b, 84, "SN0001", 16);
        put(b, 100, firmware, 20);
        put(b, 124, "12345678", 16);
        b.putInt(192, 1);
        put(b, 196, defaultSsid(), 32);
        b.putInt(232, 0x00030003);
        return b.array();
    }

    private String defaultSsid() {
        return "WDVR_" + (product.length() > 6 ? product.substring(0, 6) : product).toUpperCase();
    }

    private static void put(ByteBuffer b, int offset, String text, int size) {
        byte[] t = Arrays.copyOf(text.getBytes(), size);
        t[size - 1] = 0;
        for (int i = 0; i < size; i++) b.put(offset + i, t[i]);
    }

    private void serve(final ServerSocket server, final AtomicReference<File> pending) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    if (pending == null) {
                        synchronized (clients) { clients.add(s); }
                        new Thread(() -> control(s)).start();
                    } else {
                        File f = pending.getAndSet(null);
                        try (Socket c = s; OutputStream out = c.getOutputStream()) {
                            if (f != null && f.exists()) Files.copy(f.toPath(), out);
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private void control(Socket s) {
        try (Socket c = s) {
            DataInputStream in = new DataInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                if (b != 0x02) continue;
                byte[] head = new byte[6];
                in.readFully(head);
                int len = ByteBuffer.wrap(head, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (len < 0 || len > 4096) continue;
                byte[] data = new byte[len];
                in.readFully(data);
                int tail = in.read(), sum = in.read();
                int check = 0x02 ^ 0x03;
                for (byte h : head) check ^= h;
                for (byte d : data) check ^= d;
                if (tail != 0x03 || (check & 0xff) != sum) continue;
                int cmd = (head[0] & 0xff) << 8 | (head[1] & 0xff);
                byte[] reply = handle(cmd, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
                out.write(frame(reply == null ? 65535 : cmd + 1, reply == null ? ints(cmd) : reply));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }

    /** The reply's data, or null for a command the camera does not know. */
    synchronized byte[] handle(int cmd, ByteBuffer data) throws IOException {
        Integer offset = SETTINGS.get(cmd);
        if (offset != null) {
            ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN).putInt(offset, data.getInt(0));
            return ints(0);
        }
        switch (cmd) {
            case 41012:
                return record.clone();
            case 40977:
                for (int i = 0; i < 5; i++) clock[i] = data.getInt(i * 4);
                return ints(0);
            case 41075:
            case 41071: {
                boolean ssid = cmd == 41075;
                String value = data.getInt(0) == 2 ? defaultSsid() : new String(data.array(), 4, 32).trim();
                put(ByteBuffer.wrap(record), ssid ? 196 : 124, value, ssid ? 32 : 16);
                return ints(0);
            }
            case 41044:
                record = defaults();
                return ints(0);
            case 40991:
                if (!sd.isDirectory()) return ints(-1);
                for (String folder : FOLDERS) {
                    for (File f : files(folder)) f.delete();
                }
                return ints(0);
            case 40997:
                return list(data.getInt(0));
            case 8200:
                return fileStart(data.getInt(0), data.getInt(4), data.getInt(8));
            case 41018:
            case 41022:
                return ints(0);
            default:
                return null;
        }
    }

    /** Recordings of a folder in index order (by name), without their rear and sound files. */
    List<File> recordings(int kind) {
        List<File> result = new ArrayList<>();
        if (kind < 0 || kind >= FOLDERS.length) return result;
        for (File f : files(FOLDERS[kind])) {
            if (!f.getName().endsWith(".pcm") && !f.getName().endsWith(".rear")) result.add(f);
        }
        return result;
    }

    private File[] files(String folder) {
        File[] files = new File(sd, folder).listFiles(File::isFile);
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private byte[] list(int kind) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (File f : recordings(kind)) {
            out.write(Arrays.copyOf(f.getName().getBytes(), NAME_SIZE), 0, NAME_SIZE);
            int channels = new File(f.getPath() + ".rear").exists() ? 2 : 1;
            out.write(ints(channels), 0, 4);
        }
        return out.toByteArray();
    }

    private byte[] fileStart(int kind, int index, int channel) throws IOException {
        List<File> recordings = recordings(kind);
        if (index < 0 || index >= recordings.size()) return ints(-1, 0);
        File front = recordings.get(index);
        File chosen = new File(front.getPath() + ".rear");
        if (channel != 1 || !chosen.exists()) chosen = front;
        File pcm = new File(front.getPath() + ".pcm");
        pendingFile.set(chosen);
        pendingPcm.set(pcm.exists() ? pcm : null);
        return ints((int) chosen.length(), kind == 3 ? 0 : pictures(Files.readAllBytes(chosen.toPath())));
    }

    /** Pictures (slice NAL units) in an H.264 elementary stream: its duration in frames. */
    static int pictures(byte[] h264) {
        int count = 0;
        for (int i = 0; i + 3 < h264.length; i++) {
            if (h264[i] == 0 && h264[i + 1] == 0 && h264[i + 2] == 1) {
                int type = h264[i + 3] & 0x1f;
                if (type == 1 || type == 5) count++;
                i += 2;
            }
        }
        return count;
    }

    static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    static byte[] frame(int cmd, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(data.length + 9).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x02).put((byte) (cmd >> 8)).put((byte) cmd).putInt(data.length).put(data).put((byte) 0x03);
        byte sum = 0;
        for (int i = 0; i < data.length + 8; i++) sum ^= b.get(i);
        b.put(sum);
        return b.array();
    }

    @Override
    public void close() throws IOException {
        control.close();
        file.close();
        audio.close();
        synchronized (clients) {
            for (Socket s : clients) s.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int[] ports = {9000, 9001, 9002};
        for (int i = 3; i < args.length && i < 6; i++) ports[i - 3] = Integer.parseInt(args[i]);
        CameraStandIn camera = new CameraStandIn(new File(args[0]), args[1], args[2], ports[0], ports[1], ports[2]);
        System.out.println("camera stand-in on 127.0.0.1:" + camera.controlPort() + ", file " + camera.filePort()
                + ", audio " + camera.audioPort());
        Thread.currentThread().join();
    }
}
