/*
 * Checks how the Neptun client treats replies at the byte level. For that, a local ServerSocket
 * answers each request with a frame built by frame(), so bad CRCs, short data and each answer code
 * can be fed in. Other tests use the stub modules made by modules(). fakeModule runs before a test
 * sets reply, and closeFake releases the listener and every accepted socket after each test.
 */
package com.TELBELIA.NEPTUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.TELBELIA.NEPTUN.Libraries.Regulator.CRC;
import com.TELBELIA.NEPTUN.Libraries.Regulator.Neptun;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import stubs.NeptunDevice;

/** The protocol rules the screens rest on: replies are checked, answers mapped, values kept. */
public class ProtocolRulesTest extends AppTestBase {

    /**
     * The listener is a field so closeFake can close it. connections is guarded by its own lock,
     * because the accept thread adds to it while closeFake walks it.
     */
    private ServerSocket fake;
    private final List<Socket> connections = new ArrayList<>();
    /**
     * volatile so the answering threads see the newest bytes a test stores.
     */
    private volatile byte[] reply;

    /** A module at 127.0.0.6 that answers every request with the bytes in reply. */
    private Neptun fakeModule() throws IOException {
        fake = new ServerSocket();
        // Reuse is set before bind so the fixed address and port can be bound again right after
        // the previous test closed them.
        fake.setReuseAddress(true);
        fake.bind(new InetSocketAddress("127.0.0.6", 6350));
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = fake.accept();
                    synchronized (connections) {
                        connections.add(socket);
                    }
                    // Each read of up to 4000 request bytes is answered with the current reply,
                    // whatever it held. The loop ends when the stream ends or the socket closes.
                    new Thread(() -> {
                        try {
                            while (socket.getInputStream().read(new byte[4000]) > 0) socket.getOutputStream().write(reply);
                        } catch (IOException closed) {
                        }
                    }).start();
                }
            } catch (IOException closed) {
            }
        }).start();
        Neptun module = new Neptun("127.0.0.6", "", "", "N3");
        assertTrue(module.Connect());
        return module;
    }

    @After
    public void closeFake() throws IOException {
        // Closing the listener ends the accept loop through its exception, and closing each socket
        // ends its answering loop.
        if (fake != null) fake.close();
        synchronized (connections) {
            for (Socket socket : connections) socket.close();
        }
    }

    /** 02 'T' 'Q' CMD LEN data CRC, as a module frames its replies. */
    private static byte[] frame(int command, int... data) {
        // Eight bytes wrap the data: 0x02, 'T', 'Q', the command, a byte left zero, the data
        // length, and a CRC over all before it, high byte first. frame('R', 'N', 0, 3, 'A', 'b',
        // 'c') thus has 14 bytes with 6 as length.
        byte[] frame = new byte[8 + data.length];
        frame[0] = 0x02;
        frame[1] = 'T';
        frame[2] = 'Q';
        frame[3] = (byte) command;
        frame[5] = (byte) data.length;
        for (int i = 0; i < data.length; i++) frame[6 + i] = (byte) data[i];
        short crc = CRC.crc16(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }

    @Test
    public void repliesWithABadCrcOrCutShortAreRefused() throws IOException {
        Neptun module = fakeModule();
        byte[] settings = frame('R', 'N', 0, 3, 'A', 'b', 'c');
        // Flipping the last bit breaks the CRC. The read then fails and the name stays empty, so
        // nothing from a refused reply is kept.
        settings[settings.length - 1] ^= 1;
        reply = settings;
        assertTrue(module.UpdateDevice() < 0);
        assertEquals("", module.GetName());

        // The name tag claims 20 bytes where 3 follow.
        reply = frame('R', 'N', 0, 20, 'A', 'b', 'c');
        // Here the CRC is right but the claimed name length runs past the data, and that is
        // refused too.
        assertTrue(module.UpdateDevice() < 0);
        assertEquals("", module.GetName());

        reply = frame('R', 'N', 0, 3, 'A', 'b', 'c');
        // The same reply intact is taken and gives the three name bytes.
        assertEquals(0, module.UpdateDevice());
        assertEquals("Abc", module.GetName());

        // Four counters take 20 bytes; 10 are cut short.
        reply = frame('C', 0, 0, 0, 9, 1, 0, 0, 0, 9, 1);
        assertEquals(-1, module.GetCounterValues());
        // A full-length counter reply with a bad CRC is also refused. The second data byte set in
        // it is never taken, so the first value stays 0.
        byte[] counters = frame('C', new int[20]);
        counters[7] = 5;
        counters[counters.length - 2] ^= 1;
        reply = counters;
        assertEquals(-1, module.GetCounterValues());
        assertEquals(0, module.GetCounterValue(0));
    }

    @Test
    public void writesSucceedOnlyOnAnAnswerOfZero() throws IOException {
        Neptun module = fakeModule();
        // frame(code) puts the answer in the command byte with no data. 0xFF to 0xFC and 0x01 all
        // fail.
        for (int code : new int[]{0xFF, 0xFE, 0xFD, 0xFC, 0x01}) {
            reply = frame(code);
            assertEquals(-1, module.SetName("Cellar"));
        }
        byte[] corrupt = frame(0);
        corrupt[corrupt.length - 1] ^= 1;
        reply = corrupt;
        assertEquals(-1, module.SetName("Cellar"));
        assertEquals("", module.GetName());

        reply = frame(0);
        assertEquals(0, module.SetName("Cellar"));
        assertEquals("Cellar", module.GetName());

        // A read-only module refuses the write.
        modules("127.0.0.2,Kitchen,0,ro");
        Neptun readOnly = new Neptun("127.0.0.2", NeptunDevice.PORT);
        assertTrue(readOnly.IsReadMode());
        assertEquals(-1, readOnly.SetName("Hall"));
        assertEquals("Kitchen", readOnly.GetName());
    }

    @Test
    public void counterValuesAndStepsSurviveAWriteAndARead() {
        NeptunDevice kitchen = modules("127.0.0.2,Kitchen").get(0);
        Neptun writer = new Neptun("127.0.0.2", NeptunDevice.PORT);
        // Four value and step pairs go in one call, the third value reaching the stub. A separate
        // reader gets all four back, the largest int value included, each with its own step.
        assertEquals(0, writer.SetValueCounter(66051, (byte) 10, 0, (byte) 1, 123456789, (byte) 5, 2147483647L, (byte) 100));
        assertEquals(123456789, kitchen.counterValues[2]);

        Neptun reader = new Neptun("127.0.0.2", NeptunDevice.PORT);
        assertEquals(0, reader.UpdateCounterValue());
        long[] values = {66051, 0, 123456789, 2147483647L};
        byte[] steps = {10, 1, 5, 100};
        for (int i = 0; i < 4; i++) {
            assertEquals(values[i], reader.GetCounterValue(i));
            assertEquals(steps[i], reader.GetCounterStep(i));
        }
    }

    @Test
    public void aDroppedConnectionIsReconnectedOnce() {
        NeptunDevice kitchen = modules("127.0.0.2,Kitchen").get(0);
        Neptun module = new Neptun("127.0.0.2", NeptunDevice.PORT);
        // Answering is switched off and on between construction and the read. The read must still
        // succeed and return the value 42 set afterwards.
        kitchen.setAnswering(false);
        kitchen.setAnswering(true);
        kitchen.counterValues[1] = 42;
        assertEquals(0, module.UpdateCounterValue());
        assertEquals(42, module.GetCounterValue(1));
    }
}
