// Stand-in for the NEPTUN controller modules (the water-leak controllers on the LAN), for tests and
// manual runs. It speaks the protocol of Libraries/Regulator (Neptun, Protocol, BroadcastInit), only
// on loopback addresses, keeps each device's state, answers every read from it and applies every write.
//   java stubs/NeptunDevice.java ADDRESS[:PORT],NAME[,STATUS[,ro]] ...
// e.g. 127.0.0.2,Kitchen  127.0.0.3,Bathroom,1  127.0.0.4:6351,Garage,0x20,ro
// Without a port a device serves TCP on ADDRESS:6350 and answers UDP discovery (the shared listener is
// bound to 0.0.0.0:6350 with SO_REUSEADDR, so a broadcast to 127.255.255.255:6350 reaches it); with a
// port it is an "internet server" module: TCP on ADDRESS:PORT only.
// Error codes in byte 3 of a write reply (Neptun.checkAnsver): 0xFF unknown command/tag or malformed
// request, 0xFE read-only device, 0xFD bad CRC (reads too), 0xFC firmware out of sequence (chunk with
// the wrong index, chunk before the start, more bytes than announced, end with bytes missing, or an end
// refused while endsRefused counts down).
// State is read and written under synchronized(device); tests that change array elements while the
// app runs should do the same.
package stubs;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class NeptunDevice {
    public static final int PORT = 6350;
    static final byte ERR_MALFORMED = (byte) 0xFF, ERR_READ_ONLY = (byte) 0xFE, ERR_CRC = (byte) 0xFD,
            ERR_FIRMWARE = (byte) 0xFC;
    static final Charset CP1251 = Charset.forName("windows-1251");
    static final int MAX_SENSORS = 32;

    private static final List<NeptunDevice> ALL = new ArrayList<>();
    private static DatagramSocket listener;

    public final String address;
    public final int port;
    public final boolean discoverable;
    public volatile String name;
    public volatile int status;                 // status byte; 0x10 is added while dry mode is on
    public volatile boolean readOnly;
    public volatile String version = "104";     // three digits, shown by the app as 1.0.4
    public volatile String mac;                 // 17 characters
    public volatile boolean valve, dry, closeFlag;
    public volatile int lineConfig;             // bit n-1 set: input n is a counter, else a wire sensor
    public volatile int relayCount;
    public volatile boolean battery = true, attention;
    public final byte[] lineStatus = new byte[4];
    public volatile int sensorCount = 2;        // radio sensors reported, at most 32
    public final String[] sensorNames = new String[MAX_SENSORS];
    public final byte[] sensorSignal = new byte[MAX_SENSORS];    // 0-3
    public final byte[] sensorLine = new byte[MAX_SENSORS];
    public final byte[] sensorBattery = new byte[MAX_SENSORS];   // 0-100
    public final boolean[] sensorAttention = new boolean[MAX_SENSORS];
    public final String[] counterNames = {"Line 1", "Line 2", "Line 3", "Line 4"};
    public final long[] counterValues = new long[4];
    public final byte[] counterSteps = {1, 1, 1, 1};
    public volatile String wifiName = "", wifiPassword = "";
    public volatile boolean rejoined;
    public volatile byte[] firmware;            // the last complete image received
    public volatile int endsRefused;            // end-of-update frames still to refuse (0xFC), as if busy

    private int fwAnnounced = -1, fwNextIndex;
    private ByteArrayOutputStream fwData;
    private volatile boolean answering;
    private ServerSocket server;
    private Thread acceptThread;
    private DatagramSocket replySocket;
    private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<>());

    NeptunDevice(String spec) {
        String[] f = spec.split(",", -1);
        if (f.length < 2 || f.length > 4 || (f.length == 4 && !f[3].equals("ro")))
            throw new IllegalArgumentException("device spec must be ADDRESS[:PORT],NAME[,STATUS[,ro]]: " + spec);
        int colon = f[0].indexOf(':');
        address = colon < 0 ? f[0] : f[0].substring(0, colon);
        port = colon < 0 ? PORT : Integer.parseInt(f[0].substring(colon + 1));
        discoverable = colon < 0;
        byte[] a = addr().getAddress();
        if (!addr().isLoopbackAddress() || a.length != 4)
            throw new IllegalArgumentException("only IPv4 loopback addresses (127.x.x.x): " + spec);
        name = f[1];
        status = f.length > 2 && !f[2].isEmpty() ? Integer.decode(f[2]) & 0xFF : 0;
        readOnly = f.length == 4;
        mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", port >> 8 & 0xFF, port & 0xFF,
                a[0], a[1], a[2], a[3]);
        for (int i = 0; i < MAX_SENSORS; i++) {
            sensorNames[i] = "Sensor " + (i + 1);
            sensorSignal[i] = 3;
            sensorBattery[i] = 100;
        }
    }

    private InetAddress addr() {
        try {
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException("bad address " + address, e);
        }
    }

    public static List<NeptunDevice> start(String... specs) {
        List<NeptunDevice> started = new ArrayList<>();
        try {
            for (String spec : specs) {
                NeptunDevice d = new NeptunDevice(spec);
                synchronized (NeptunDevice.class) {
                    if (d.discoverable && listener == null) openListener();
                    ALL.add(d);
                }
                started.add(d);
                if (d.discoverable) d.replySocket = new DatagramSocket(new InetSocketAddress(d.addr(), 0));
                d.setAnswering(true);
                System.out.println(d + " listening on TCP " + d.address + ":" + d.port
                        + (d.discoverable ? " and discovery" : "") + (d.readOnly ? ", read-only" : ""));
            }
        } catch (IOException | RuntimeException e) {
            for (NeptunDevice d : started) d.close();
            synchronized (NeptunDevice.class) { ALL.removeAll(started); }
            throw e instanceof RuntimeException r ? r : new UncheckedIOException((IOException) e);
        }
        return started;
    }

    public static synchronized void stopAll() {
        for (NeptunDevice d : ALL) d.close();
        ALL.clear();
        if (listener != null) listener.close();
        listener = null;
    }

    private void close() {
        setAnswering(false);
        if (replySocket != null) replySocket.close();
    }

    /** The app's TCP connections open now. */
    public int openConnections() {
        return connections.size();
    }

    /** false: close the TCP server and its connections (connects are refused) and ignore discovery. */
    public synchronized void setAnswering(boolean on) {
        if (on == answering) return;
        answering = on;
        if (!on) {
            try { server.close(); } catch (IOException ignored) { }
            // The port is free only once the accept blocked on it has returned.
            try { acceptThread.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            synchronized (connections) {
                // A reset, not a close, so no half-closed connection stays behind.
                for (Socket s : connections) try { s.setSoLinger(true, 0); s.close(); } catch (IOException ignored) { }
                connections.clear();
            }
            return;
        }
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(addr(), port), 50);
            server = ss;
            acceptThread = thread(() -> acceptLoop(ss), "accept " + this);
        } catch (IOException e) {
            answering = false;
            throw new UncheckedIOException("cannot listen on " + address + ":" + port, e);
        }
    }

    private static Thread thread(Runnable r, String name) {
        Thread t = new Thread(r, "NeptunDevice " + name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket s = ss.accept();
                connections.add(s);
                thread(() -> serve(s), "connection " + this);
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads whole requests by their length header, answers each with a single write. */
    private void serve(Socket s) {
        try (s) {
            s.setTcpNoDelay(true);
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[6];
                try {
                    in.readFully(head);
                } catch (EOFException e) {
                    return;
                }
                if (head[0] != 2 || head[1] != 'T' || head[2] != 'Q') {
                    log("?", "bad header, closing");
                    out.write(frame(ERR_MALFORMED, new byte[0]));
                    return;
                }
                byte[] req = Arrays.copyOf(head, 6 + u16(head, 4) + 2);
                in.readFully(req, 6, req.length - 6);
                byte[] reply = handle(req);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // connection closed by the app or by setAnswering(false)
        } finally {
            connections.remove(s);
        }
    }

    synchronized byte[] handle(byte[] req) {
        char cmd = (char) (req[3] & 0xFF);
        if (!crcOk(req)) {
            log(String.valueOf(cmd), "bad CRC -> FD");
            return frame(ERR_CRC, new byte[0]);
        }
        if (cmd == 'W') return write(req);
        log(String.valueOf(cmd), "");
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        switch (cmd) {
            case 'R' -> {
                record(d, 'I', ("N3" + version).getBytes(StandardCharsets.US_ASCII));
                byte[] n = name.getBytes(StandardCharsets.UTF_8);
                record(d, 'N', Arrays.copyOf(n, Math.min(n.length, 255)));
                record(d, 'M', mac.getBytes(StandardCharsets.US_ASCII));
                record(d, 'A', new byte[]{(byte) (readOnly ? 1 : 0)});
                record(d, 'S', new byte[]{b(valve), (byte) sensors(), (byte) relayCount, b(dry), b(closeFlag),
                        (byte) lineConfig, statusByte()});
                record(d, 's', new byte[]{b(battery), lineStatus[0], lineStatus[1], lineStatus[2], lineStatus[3],
                        b(attention)});
            }
            case 'N' -> { for (int i = 0; i < sensors(); i++) cstring(d, sensorNames[i]); }
            case 'S' -> {
                for (int i = 0; i < sensors(); i++)
                    d.writeBytes(new byte[]{sensorSignal[i], sensorLine[i], sensorBattery[i], b(sensorAttention[i])});
            }
            case 'C' -> {
                for (int i = 0; i < 4; i++) {
                    long v = counterValues[i];
                    d.writeBytes(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v, counterSteps[i]});
                }
            }
            case 'c' -> { for (String n : counterNames) cstring(d, n); }
            case 'B' -> d.write(statusByte());
            default -> {
                log(String.valueOf(cmd), "unknown command -> FF");
                return frame(ERR_MALFORMED, new byte[0]);
            }
        }
        return frame((byte) cmd, d.toByteArray());
    }

    private byte[] write(byte[] req) {
        int len = req.length - 8;
        if (len < 3 || 9 + u16(req, 7) != req.length - 2) {
            log("W", "malformed -> FF");
            return frame(ERR_MALFORMED, new byte[0]);
        }
        char tag = (char) (req[6] & 0xFF);
        byte[] v = Arrays.copyOfRange(req, 9, req.length - 2);
        String who = toString();
        byte code = readOnly ? ERR_READ_ONLY : apply(tag, v);
        System.out.println(who + " W " + tag + (code == 0 ? " ok" : String.format(" -> %02X", code)));
        return frame(code, new byte[0]);
    }

    private byte apply(char tag, byte[] v) {
        switch (tag) {
            case 'N' -> name = new String(v, StandardCharsets.UTF_8);
            case 'n', 'c' -> {
                if (v.length < 1 || v.length > 22) return ERR_MALFORMED;
                int i = v[0] & 0xFF;
                String text = new String(v, 1, v.length - 1, CP1251);
                if (tag == 'n' && i < sensors()) sensorNames[i] = text;
                else if (tag == 'c' && i < 4) counterNames[i] = text;
                else return ERR_MALFORMED;
            }
            case 'C' -> {
                if (v.length != 20) return ERR_MALFORMED;
                for (int i = 0; i < 4; i++) {
                    counterValues[i] = ((long) v[i * 5] << 24 | (v[i * 5 + 1] & 0xFF) << 16
                            | (v[i * 5 + 2] & 0xFF) << 8 | (v[i * 5 + 3] & 0xFF)) & 0xFFFFFFFFL;
                    counterSteps[i] = v[i * 5 + 4];
                }
            }
            case 'S' -> {
                if (v.length != 4) return ERR_MALFORMED;
                valve = v[0] == 1;
                dry = v[1] == 1;
                closeFlag = v[2] == 1;
                lineConfig = v[3] & 0xFF;
            }
            case 'W' -> wifiName = new String(v, StandardCharsets.UTF_8);
            case 'P' -> wifiPassword = new String(v, StandardCharsets.UTF_8);
            case 'R' -> rejoined = true;
            case 'F' -> { return firmwarePart(v); }
            default -> { return ERR_MALFORMED; }
        }
        return 0;
    }

    /** Start 00 02 LEN_H LEN_L, chunks INDEX 04 DATA..., end 00 00 'G' 'O'. */
    private byte firmwarePart(byte[] v) {
        if (v.length == 4 && v[0] == 0 && v[1] == 2) {
            fwAnnounced = u16(v, 2);
            fwData = new ByteArrayOutputStream();
            fwNextIndex = 0;
            return 0;
        }
        if (v.length == 4 && v[0] == 0 && v[1] == 0 && v[2] == 'G' && v[3] == 'O') {
            if (endsRefused > 0) { endsRefused--; return ERR_FIRMWARE; }
            boolean complete = fwData != null && fwData.size() == fwAnnounced;
            if (complete) firmware = fwData.toByteArray();
            fwData = null;
            return complete ? 0 : ERR_FIRMWARE;
        }
        if (v.length < 2 || v[1] != 4) return ERR_MALFORMED;
        if (fwData == null || (v[0] & 0xFF) != fwNextIndex || fwData.size() + v.length - 2 > fwAnnounced)
            return ERR_FIRMWARE;
        fwData.write(v, 2, v.length - 2);
        fwNextIndex = (fwNextIndex + 1) & 0xFF;
        return 0;
    }

    private int sensors() { return Math.max(0, Math.min(sensorCount, MAX_SENSORS)); }
    private byte statusByte() { return (byte) (status | (dry ? 0x10 : 0)); }
    private static byte b(boolean x) { return (byte) (x ? 1 : 0); }
    private static int u16(byte[] a, int i) { return (a[i] & 0xFF) << 8 | (a[i + 1] & 0xFF); }

    private static void record(ByteArrayOutputStream d, char tag, byte[] value) {
        d.write(tag);
        d.write(value.length >> 8);
        d.write(value.length);
        d.writeBytes(value);
    }

    private static void cstring(ByteArrayOutputStream d, String s) {
        byte[] b = (s == null ? "" : s).getBytes(CP1251);
        d.write(b, 0, Math.min(b.length, 21));
        d.write(0);
    }

    /** 02 'T' 'Q' CMD LEN_H LEN_L DATA CRC_H CRC_L */
    static byte[] frame(byte cmd, byte[] data) {
        byte[] f = new byte[data.length + 8];
        f[0] = 2; f[1] = 'T'; f[2] = 'Q'; f[3] = cmd;
        f[4] = (byte) (data.length >> 8); f[5] = (byte) data.length;
        System.arraycopy(data, 0, f, 6, data.length);
        int crc = crc16(f, f.length - 2);
        f[f.length - 2] = (byte) (crc >> 8);
        f[f.length - 1] = (byte) crc;
        return f;
    }

    /** CRC-16, polynomial 0x1021, initial 0xFFFF, MSB first, no final XOR (as CRC.crc16 in the app). */
    static int crc16(byte[] data, int length) {
        int crc = 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            crc &= 0xFFFF;
        }
        return crc;
    }

    static boolean crcOk(byte[] f) {
        return f.length >= 8 && crc16(f, f.length - 2) == u16(f, f.length - 2);
    }

    // ---- discovery: one listener per process, replies go out from each device's own address ----

    private static void openListener() throws IOException {
        DatagramSocket l = new DatagramSocket(null);
        l.setReuseAddress(true);
        l.bind(new InetSocketAddress(PORT));
        listener = l;
        thread(() -> discoveryLoop(l), "discovery");
    }

    private static void discoveryLoop(DatagramSocket l) {
        byte[] buf = new byte[1024];
        while (!l.isClosed()) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                l.receive(p);
            } catch (IOException e) {
                return;
            }
            byte[] req = Arrays.copyOfRange(buf, p.getOffset(), p.getOffset() + p.getLength());
            if (req.length != 8 || req[0] != 2 || req[1] != 'T' || req[2] != 'Q' || req[3] != 'I' || !crcOk(req))
                continue;
            List<NeptunDevice> devices;
            synchronized (NeptunDevice.class) { devices = new ArrayList<>(ALL); }
            for (NeptunDevice d : devices) if (d.discoverable && d.answering) d.answerDiscovery(p.getSocketAddress());
        }
    }

    private void answerDiscovery(SocketAddress to) {
        byte[] reply;
        synchronized (this) {
            reply = frame((byte) 'I', ("N3" + version + mac).getBytes(StandardCharsets.US_ASCII));
        }
        try {
            replySocket.send(new DatagramPacket(reply, reply.length, to));
            log("I", "discovery from " + to);
        } catch (IOException e) {
            log("I", "discovery reply failed: " + e);
        }
    }

    private void log(String what, String note) {
        System.out.println(this + " " + what + (note.isEmpty() ? "" : " " + note));
    }

    @Override
    public String toString() {
        return name + "@" + address + ":" + port;
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length == 0) {
            System.err.println("usage: java stubs/NeptunDevice.java ADDRESS[:PORT],NAME[,STATUS[,ro]] ...");
            System.exit(2);
        }
        start(args);
        Thread.currentThread().join();
    }
}
