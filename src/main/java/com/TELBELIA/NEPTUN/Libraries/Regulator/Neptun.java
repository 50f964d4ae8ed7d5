/*
 * Talks to one networked module over TCP through a Protocol object, and also offers a demo mode
 * that answers from fixed sample data. Each request is a short frame of three fixed bytes, a
 * command letter, a two-byte payload length and a big-endian CRC16; replies are CRC-checked and
 * parsed into the cached fields of the instance. The Update methods fetch and cache data,
 * reconnecting and retrying through counters they share. The Get methods read that cache, and the
 * Save and Set methods write to the device and change the cache only when the device answers with
 * code 0. SetFirmware streams a binary image in numbered chunks.
 */
package com.TELBELIA.NEPTUN.Libraries.Regulator;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Comparator;

public class Neptun {


    public static boolean isFirmware = false;
    public static int Int_ModeError = -1;
    /**
     * Two characters taken from the 'I' record, just before the version digits.
     */
    private String typeOfDevice;

    /**
     * Retry limit shared by UpdateBackGround, UpdateCounterValue, UpdateSensorStatus and the Save
     * and Set methods that retry. With 2, a failed request is retried after one reconnect, and the
     * second failure ends the round. UpdateDevice, UpdateCounterList and UpdateSensorList use a
     * literal 3 instead.
     */
    private int maxNumberOfReconnections = 2;

    private boolean access = true; //true - read/write, false - only read

    private int PORT = 6350;
    private String ip = "";
    public String mac = "";
    private String version = "";
    private int Int_version = 0;
    private String name = "";
    private boolean valve_settings = false;
    /**
     * Number of sensors the device reports. loadSettings_module accepts only values from 0 to 32,
     * so it never exceeds the sensor arrays; the default of 3 applies until settings are loaded.
     */
    private byte q_sensor = 3; //Квантити сенсоров
    private byte q_relay = 0;
    private boolean flag_dry = false;
    private boolean flag_cl_valve = false;
    /**
     * Bit mask of the four wired inputs, with bit 0 for input 1 up to bit 3 for input 4, as built
     * by SaveInStateEndFlagClose and read by GetTypeIn.
     */
    private byte line_in_config = 0;
    private boolean battery_module = true;
    /**
     * One raw status byte per wired line, filled from the 's' record and returned by
     * GetLineStatus.
     */
    private byte[] line_status = new byte[4];
    private boolean attention = false;

    /**
     * Last status byte from either the 'S' record or GetBackgroundStatus, whichever ran last.
     */
    private byte background_status = 0;
    //инфа по счетчикам
    private String[] counter_name = new String[4];
    /**
     * Four counter slots, each filled by GetCounterValues with a 32-bit big-endian value and one
     * step byte.
     */
    private long[] counter_value = new long[4];
    private byte[] counter_step = new byte[4];
    //инфа по сенсорам
    private String[] sensor_name = new String[32];
    /**
     * Per-sensor data with room for 32 sensors; only the first q_sensor entries are filled from
     * the device.
     */
    private byte[] sensor_signal = new byte[32];
    private byte[] sensor_line = new byte[32];
    private byte[] sensor_battery = new byte[32];
    private boolean[] sensor_attention = new boolean[32];

    /**
     * Transport used by every request. The demo constructor leaves it null, and the methods that
     * check demo return before they reach it.
     */
    private Protocol p = null;

    /**
     * Failure count shared by the Update, Save and Set methods. A successful request in any of
     * them resets it to 0.
     */
    private int numberOfReconnections = 0;

    /**
     * Set only by the demo constructor. It makes most Update, Save and Set methods, Connect,
     * Disconnect and the status getters answer from local data.
     */
    private boolean demo = false;
    /**
     * When true, most Update, Save and Set methods return -1 at once without touching the network.
     */
    private boolean error_demo = false;


    /**
     * Orders devices by name with String.compareTo, so the order is case-sensitive and follows
     * character codes.
     */
    public static class Tcmp implements Comparator<Neptun> {
        @Override
        public int compare(Neptun a, Neptun b) {
            return a.name.compareTo(b.name);
        }
    }

    /**
     * Demo constructor. It sets demo, fills sample address, version, counter and sensor names, and
     * uses m as the device name. No Protocol is created, so p stays null.
     */
    public Neptun(int mode, String m) {
        Log.d("NEPTUN", "Termostat ctor demo ");
        demo = true;
        ip = "192.168.1.38";
        mac = "60:1B:3C:4D:5E:6F";
        version = "1.0.0";
        Int_version = 100;
        counter_name[0] = "Проводная линия 1";
        counter_name[1] = "Проводная линия 2";
        counter_name[2] = "Проводная линия 3";
        counter_name[3] = "Проводная линия 4";
        sensor_name[0] = "Датчик01";
        sensor_name[1] = "Датчик02";
        sensor_name[2] = "Датчик03";
        access = true;
        name = m;
    }

    /**
     * Connecting constructor. It resolves ip_dev to a numeric address, opens the TCP connection
     * and, if that succeeds, loads the module settings once through UpdateDevice.
     */
    public Neptun(String ip_dev, int port) {
        try {
            // A host name is turned into its address text. If the lookup fails, the original
            // string is kept and used as is.
            ip_dev = InetAddress.getByName(ip_dev).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        Log.d("NEPTUN", "Neptun ctor ip " + ip_dev);
        Log.e("Internet", ip_dev + " " + port);
        ip = ip_dev;
        mac = "";
        version = "";
        PORT = port;
        p = new Protocol();
        // TCPConnect returning 0 counts as success. On failure no settings are loaded, but p
        // exists, so Connect or firstInit can be called later.
        if (p.TCPConnect(ip, PORT) == 0) {
            if (UpdateDevice() == 0) System.out.println("first init successful");
        } else Log.e("Internet", "Failure " + ip + " " + PORT);
        Log.e("Internet out", ip + " " + PORT);
    }

    /**
     * Stores the address, MAC and version without connecting, and PORT keeps its default.
     * firstInit must be called before any device data is filled in.
     */
    public Neptun(String ip_dev, String m, String v, String type) {
        Log.d("NEPTUN", "Termostat ctor " + m);
        ip = ip_dev;
        mac = m;
        version = v;
        p = new Protocol();
    }

    /**
     * Opens the connection and loads settings. The connect result is ignored because UpdateDevice
     * reconnects by itself when loading fails.
     */
    public void firstInit(){
        p.TCPConnect(ip, PORT);
        if (UpdateDevice() == 0) System.out.println("first init successful");
    }

    /**
     * Closes an open socket before connecting again. The result is what isConnected reports
     * afterwards; the printed message does not depend on it.
     */
    private boolean TCPReconnect() {
        if (p.isConnected())
            p.TCPClose();
        p.TCPConnect(ip, PORT);
        System.out.println("Reconnect successful");
        return p.isConnected();
    }


    /**
     * Sends an 'R' request and walks the reply as tagged records, each a tag byte, two length
     * bytes and data, updating version, name, MAC, access, settings and status. It returns 0 on
     * success, -3 when the send throws or nothing comes back, and -1 for a CRC mismatch, a wrong
     * reply letter or a record that runs past the end. Fields from records parsed before an error
     * keep their new values.
     */
    private int loadSettings_module() {
        System.out.println("loading Settings_module");
        byte[] msgin;
        int posl = 0;
        int len_name_wire_line;
        byte[] msg = new byte[8];
        // Request frame: three fixed bytes, the command letter and a two-byte payload length (here
        // 0), followed by a big-endian CRC16 of the six bytes before it.
        msg[posl++] = (byte) 0x02;
        msg[posl++] = (byte) 0x54;
        msg[posl++] = (byte) 0x51;
        msg[posl++] = 'R';
        msg[posl++] = (byte) 0x00;
        msg[posl++] = (byte) 0x00;
        int crc16 = CRC.crc16(msg, posl);
        msg[posl++] = (byte) ((crc16 >> 8) & 0xFF);
        msg[posl++] = (byte) (crc16 & 0xFF);

        try {
            msgin = p.TCPSend(msg);
        } catch (Exception ex) {
            Log.d("NEPTUN", "TCP not work " + ip);
            ex.printStackTrace();
            return -3;
        }
        if (msgin == null) {
            return -3;
        }
        // The reply must pass its CRC and echo the request letter at byte 3. Bytes 4 and 5 hold
        // the payload length, so records start at byte 6.
        if (CRC.checkCRC(msgin) == true && msgin[3] == 'R') {
            int iterator = 6;
            // The last two bytes are the CRC and are not scanned.
            while (iterator < msgin.length - 2)
            {
                if (msgin[iterator] == 'I') { // версия прошивки модуля
                    // The record needs eight bytes: the tag, two length bytes, two type characters
                    // and three version digits. The digits "123" give Int_version 123 and version
                    // "1.2.3"; a non-digit makes parseInt fail, and the whole load returns -1.
                    if (iterator + 8 > msgin.length) return -1;
                    iterator += 3; // пропуск тега и 2-х байт длины
                    typeOfDevice = "" + (char) msgin[iterator++] + (char) msgin[iterator++];
                    version = "" + (char) msgin[iterator++] + (char) msgin[iterator++]
                            + (char) msgin[iterator++];
                    try {
                        Int_version = Integer.parseInt(version);
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                    version = (char) msgin[iterator - 3] + "." + (char) msgin[iterator - 2] + "." + (char) msgin[iterator - 1];
                } else if (msgin[iterator] == 'N') {// имя модуля
                    if (iterator + 3 > msgin.length) return -1;
                    iterator += 2; // пропуск тега и старшего байта длины
                    // Only the low length byte is read, so a name is at most 255 bytes. It is
                    // decoded as UTF-8.
                    len_name_wire_line = msgin[iterator++] & 0xFF;
                    if (iterator + len_name_wire_line > msgin.length) return -1;
                    try {
                        name = new String(Protocol.copyOfRange(msgin, iterator, iterator + len_name_wire_line), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        name = "cant convert";
                    }
                    iterator += len_name_wire_line;
                } else if (msgin[iterator] == 'M') {//mac-address
                    // The record needs twenty bytes: the tag, two length bytes and a 17-character
                    // MAC text.
                    if (iterator + 20 > msgin.length) return -1;
                    iterator += 3;
                    mac = new String(Protocol.copyOfRange(msgin, iterator, iterator + 17));
                    iterator += 17;
                } else if (msgin[iterator] == 'A') {
                    if (iterator + 4 > msgin.length) return -1;
                    iterator += 3;
                    // A data byte of 0 means read/write access. Any other value makes IsReadMode
                    // return true.
                    access = msgin[iterator++] == 0 ? true : false;
                } else if (msgin[iterator] == 'S') { //Настройки модуля
                    // The record needs ten bytes: the tag, two length bytes and seven setting
                    // bytes. A sensor count outside 0 to 32 is rejected because the sensor arrays
                    // hold 32 entries.
                    if (iterator + 10 > msgin.length) return -1;
                    iterator += 3;
                    valve_settings = msgin[iterator++] == 1;
                    byte sensors = msgin[iterator++];
                    if (sensors < 0 || sensors > sensor_name.length) return -1;
                    q_sensor = sensors;
                    q_relay = msgin[iterator++];
                    flag_dry = msgin[iterator++] == 1;
                    flag_cl_valve = msgin[iterator++] == 1;
                    line_in_config = msgin[iterator++];
                    background_status = msgin[iterator++];
                } else if (msgin[iterator] == 's') { // Статус модуля
                    // The record needs nine bytes: the tag, two length bytes, the battery flag,
                    // four line-status bytes and the attention flag.
                    if (iterator + 9 > msgin.length) return -1;
                    iterator += 3;
                    battery_module = msgin[iterator++] == 1;
                    line_status[0] = msgin[iterator++];
                    line_status[1] = msgin[iterator++];
                    line_status[2] = msgin[iterator++];
                    line_status[3] = msgin[iterator++];
                    attention = msgin[iterator++] == 1;
                }  else {
                    iterator++;
                }
            }

            System.out.println("Settings and status of module is loaded");
            return 0;
        } else {
            System.out.println("Wrong CRC");
            return -1;
        }

    }

    /**
     * Requests 'N' and reads q_sensor names, capped at 32, as zero-terminated Cp1251 strings
     * packed one after another. It returns 0 on success, -1 if sending throws, and -3 for no
     * reply, a bad CRC, a wrong letter or a reply that ends early. Names read before a short reply
     * stay stored. The count comes from q_sensor, so loadSettings_module should have run first.
     */
    public int GetSensorNames() {//получение имен сенсоров
        byte msg[] = new byte[8];
        byte msgin[] = null;
        int posl = 0;
        msg[posl++] = (byte) 0x02;
        msg[posl++] = (byte) 0x54;
        msg[posl++] = (byte) 0x51;
        msg[posl++] = (byte) 'N';
        msg[posl++] = (byte) 0x00;
        msg[posl++] = (byte) 0x00;
        int crc16 = CRC.crc16(msg, posl);
        msg[posl++] = (byte) ((crc16 >> 8) & 0xFF);
        msg[posl++] = (byte) (crc16 & 0xFF);
        try {
            msgin = p.TCPSend(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        if (msgin == null)
            return -3;
        if (CRC.checkCRC(msgin) && msgin[3] == 'N') {
            int len_sensor_name;
            int iterator = 6;
            for (int i = 0; i < q_sensor && i < sensor_name.length; i++) {
                if (iterator >= msgin.length) return -3;
                len_sensor_name = 0;
                // Counts bytes up to the zero terminator, looking at no more than 21 bytes and
                // stopping at the end of the reply. For "Bath\0Hall\0", the first pass gives
                // length 4, and the next name starts 5 bytes later.
                for (int j = 0; j < 21 && iterator + j < msgin.length; j++)
                    if (msgin[iterator + j] == 0)
                        break;
                    else
                        len_sensor_name++;
                try {
                    sensor_name[i] = new String(Protocol.copyOfRange(msgin, iterator, iterator + len_sensor_name), "Cp1251");
                } catch (UnsupportedEncodingException e) {
                    sensor_name[i] = "can't convert";
                }
                iterator += len_sensor_name + 1;
            }
            System.out.println("Names of sensors is loaded");
            return 0;
        } else {
            System.out.println("Wrong CRC");
            return -3;
        }
    }

    /**
     * Requests 'S' and reads four bytes per sensor, in order: signal, line, battery, and an
     * attention flag that is true when the byte is 1. It returns -1 if sending throws and -3 for
     * every other failure.
     */
    public int GetSensorStatus() {
        byte msg[] = new byte[8], msgin[] = null;
        int posl = 0;
        msg[posl++] = (byte) 0x02;
        msg[posl++] = (byte) 0x54;
        msg[posl++] = (byte) 0x51;
        msg[posl++] = (byte) 'S';
        msg[posl++] = (byte) 0x00;
        msg[posl++] = (byte) 0x00;
        int crc16 = CRC.crc16(msg, posl);
        msg[posl++] = (byte) ((crc16 >> 8) & 0xFF);
        msg[posl++] = (byte) (crc16 & 0xFF);
        try {
            msgin = p.TCPSend(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        if (msgin == null) {
            return -3;
        }
        if (CRC.checkCRC(msgin) && msgin[3] == 'S') {
            int iterator = 6;
            // The whole block is checked before anything is stored. For example, 3 sensors need at
            // least 6 + 12 = 18 bytes, so a shorter reply changes nothing.
            if (iterator + q_sensor * 4 > msgin.length) return -3;
            for (int i = 0; i < q_sensor && i < sensor_signal.length; i++) {
                sensor_signal[i] = msgin[iterator++];
                sensor_line[i] = msgin[iterator++];
                sensor_battery[i] = msgin[iterator++];
                sensor_attention[i] = msgin[iterator++] == 1 ? true : false;

            }
            System.out.println("Status of sensors is loaded");
            return 0;
        } else {
            System.out.println("Wrong CRC");
            return -3;
        }
    }

    /**
     * Requests 'C' and decodes four counters of five bytes each: a 32-bit big-endian value, then a
     * step byte. Every failure returns -1.
     */
    public int GetCounterValues() {
        byte msg[] = new byte[8], msgin[] = null;
        int posl = 0;
        msg[posl++] = (byte) 0x02;
        msg[posl++] = (byte) 0x54;
        msg[posl++] = (byte) 0x51;
        msg[posl++] = (byte) 'C';
        msg[posl++] = (byte) 0x00;
        msg[posl++] = (byte) 0x00;
        int crc16 = CRC.crc16(msg, posl);
        msg[posl++] = (byte) ((crc16 >> 8) & 0xFF);
        msg[posl++] = (byte) (crc16 & 0xFF);
        try {
            msgin = p.TCPSend(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        if (msgin == null)
            return -1;
        if (CRC.checkCRC(msgin) && msgin[3] == 'C') {
            int iterator = 6;
            // Four counters of 5 bytes after the 6-byte header need at least 26 bytes.
            if (iterator + 4 * 5 > msgin.length) return -1;
            for (int i = 0; i < 4; i++) {
                // For example, the bytes 00 01 86 A0 decode to 100000.
                counter_value[i] = (((long) msgin[iterator] << 24) & ~0xFFFFFFL)
                        + (((long) msgin[iterator + 1] << 16) & 0xFF0000L)
                        + (((long) msgin[iterator + 2] << 8) & 0xFF00L)
                        + (msgin[iterator + 3] & 0xFFL);
                counter_step[i] = msgin[iterator + 4];
                iterator += 5;
            }
            return 0;
        } else {
            System.out.println("Wrong CRC");
            return -1;
        }
    }

    /**
     * Reads four counter names from a 'c' reply. The layout is the same zero-terminated Cp1251 one
     * as in GetSensorNames, and so are the return codes.
     */
    public int GetCounterNames() {
        byte msg[] = new byte[8], msgin[] = null;
        int posl = 0;
        msg[posl++] = (byte) 0x02;
        msg[posl++] = (byte) 0x54;
        msg[posl++] = (byte) 0x51;
        msg[posl++] = (byte) 'c';
        msg[posl++] = (byte) 0x00;
        msg[posl++] = (byte) 0x00;
        int crc16 = CRC.crc16(msg, posl);
        msg[posl++] = (byte) ((crc16 >> 8) & 0xFF);
        msg[posl++] = (byte) (crc16 & 0xFF);
        try {
            msgin = p.TCPSend(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        if (msgin == null) {
            return -3;
        }
        if (CRC.checkCRC(msgin) && msgin[3] == 'c') {
            int len_sensor_name;
            int iterator = 6;
            for (int i = 0; i < 4; i++) {
                if (iterator >= msgin.length) return -3;
                len_sensor_name = 0;
                for (int j = 0; j < 21 && iterator + j < msgin.length; j++)
                    if (msgin[iterator + j] == 0)
                        break;
                    else
                        len_sensor_name++;
                try {
                    counter_name[i] = new String(Protocol.copyOfRange(msgin, iterator, iterator + len_sensor_name), "Cp1251");
                } catch (UnsupportedEncodingException e) {
                    counter_name[i] = "can't convert";
                }
                iterator += len_sensor_name + 1;
            }
            System.out.println("Names of Wire Lines and Counters is loaded");
            return 0;
        } else {
            System.out.println("Wrong CRC");
            return -3;
        }
    }

    /**
     * Requests 'B' and returns the single status byte at position 6, also caching it in
     * background_status. It returns -1 for no reply, a CRC failure, a wrong letter or a reply
     * shorter than 7 bytes.
     */
    public int GetBackgroundStatus() {
        byte msg[] = new byte[8], msgin[] = null;
        int posl = 0;
        msg[posl++] = (byte) 0x02;
        msg[posl++] = (byte) 0x54;
        msg[posl++] = (byte) 0x51;
        msg[posl++] = (byte) 'B';
        msg[posl++] = (byte) (0x00 & 0xFF);
        msg[posl++] = (byte) (0x00 & 0xFF);
        int crc16 = CRC.crc16(msg, posl);
        msg[posl++] = (byte) ((crc16 >> 8) & 0xFF);
        msg[posl++] = (byte) (crc16 & 0xFF);
        try {
            msgin = p.TCPSend(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
        if (msgin == null)
            return -1;
        if (CRC.checkCRC(msgin) == false) {
            System.out.println("Wrong CRC");
            return -1;
        }
        if (msgin[3] != (byte) 'B') {
            System.out.println("Wrong CRC");
            return -1;
        }
        // Position 6 is the first payload byte, so at least 7 bytes are needed.
        if (msgin.length < 7) {
            return -1;
        }
        background_status = msgin[6];
        System.out.println("BackgroundStatus value is loaded");
        return background_status;
    }

    /**
     * Wraps GetBackgroundStatus in the shared reconnect counter. Because maxNumberOfReconnections
     * is 2, the first -1 triggers one reconnect and a recursive retry, and the second ends the
     * round. A success returns the status byte and clears both failure counters.
     */
    public int UpdateBackGround() {
        System.out.println("UPDATE Background status");
        int status_dev = GetBackgroundStatus();
        if (-1 == status_dev) {
            numberOfReconnections++;
            if (numberOfReconnections < maxNumberOfReconnections) {
                try {
                    TCPReconnect();
                } catch (Exception e){}
                return UpdateBackGround();
            } else {
                // connection_error is set true after a success and stays true while NumOfFail is
                // at most 3. It turns false only after failures keep coming. numberOfReconnections
                // is reset on this path, so the next call reconnects again.
                if (NumOfFail <= 3) {
                    NumOfFail++;
                    connection_error = true;
                } else {
                    connection_error = false;
                }
                numberOfReconnections = 0;
                return -1;
            }
        }
        numberOfReconnections = 0;
        NumOfFail = 0;
        connection_error = true;
        return status_dev;
    }

    /**
     * Maps a write reply to a result code. No reply gives -3 and a CRC failure -1. Byte 3 values
     * 0x00, 0xFF, 0xFE, 0xFD and 0xFC give 0, -6, -2, -7 and -4; any other byte gives -5 after the
     * reply is printed in hex. Any negative code makes the Save methods, SetName, SetNameSensor,
     * SetNameCounter and SetValueCounter count a failure and retry.
     */
    private int checkAnsver(byte[] msgin) {
        if (msgin == null) return -3;
        if (CRC.checkCRC(msgin))
            switch (msgin[3]) {
                case (byte) 0x0:
                    return 0;
                case (byte) 0xFF:
                    return -6;
                case (byte) 0xFE:
                    return -2;
                case (byte) 0xFD:
                    return -7;
                case (byte) 0xFC:
                    return -4;
                default:
                    System.out.println(CRC.bytesToHex(msgin));
                    return -5;
            }
        else return -1;
    }

    /**
     * Writes the big-endian CRC16 of all earlier bytes into the last two bytes of msg, so callers
     * must size msg with two spare bytes at the end. If sending throws, it reconnects and returns
     * null, which checkAnsver turns into -3.
     */
    private byte[] addCRCAndSend(byte[] msg) {
        byte[] msgin = null;
        int crc16;
        int len = msg.length;
        crc16 = CRC.crc16(msg, len - 2);
        msg[len - 1] = (byte) (crc16 & 0xFF);
        msg[len - 2] = (byte) ((crc16 >> 8) & 0xFF);
        try {
            msgin = p.TCPSend(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
            TCPReconnect();
        }
        return msgin;
    }

    /**
     * Builds a 'W' frame with one 'N' record holding the name in the platform default charset. The
     * frame is 9 header bytes, the name and 2 CRC bytes. A name over 80 bytes throws, which
     * callers catch and report as -1.
     */
    private int writeName(String name) throws Exception {
        byte[] msg;
        byte[] bufs = name.getBytes();
        if (bufs.length > 80) throw new Exception("name too long");
        msg = new byte[bufs.length + 9 + 2];
        msg[0] = (byte) 0x02;
        msg[1] = (byte) 0x54;
        msg[2] = (byte) 0x51;
        msg[3] = (byte) 0x57; //W
        msg[4] = (byte) (0x00 & 0xFF);
        // The payload length counts the tag, the two record-length bytes and the name; a five-byte
        // name gives 3 + 5 = 8.
        msg[5] = (byte) (bufs.length + 3);
        msg[6] = (byte) 0x4E;
        msg[7] = (byte) (0x00 & 0xFF);
        msg[8] = (byte) (bufs.length & 0xFF);
        for (int i = 0; i < bufs.length; i++) {
            msg[i + 9] = bufs[i];
        }
        return checkAnsver(addCRCAndSend(msg));
    }

    /**
     * Writes one sensor name as an 'n' record (0x6E) whose data is the sensor number followed by
     * at most 21 Cp1251 bytes. For a 4-byte name, the record length is 5 and the payload length is
     * 8.
     */
    private int writeNameSensor(byte num,String name) throws Exception {
        byte[] msg;
        byte[] bufs = name.getBytes("Cp1251");
        if (bufs.length > 21) throw new Exception("name too long");
        msg = new byte[bufs.length + 10 + 2];
        msg[0] = (byte) 0x02;
        msg[1] = (byte) 0x54;
        msg[2] = (byte) 0x51;
        msg[3] = (byte) 0x57; //W
        msg[4] = (byte) (0x00 & 0xFF);
        msg[5] = (byte) (bufs.length + 1 + 3);
        msg[6] = (byte) 0x6E;
        msg[7] = (byte) (0x00 & 0xFF);
        msg[8] = (byte) ((bufs.length + 1) & 0xFF);
        msg[9] = num;
        for (int i = 0; i < bufs.length; i++) {
            msg[i + 10] = bufs[i];
        }
        return checkAnsver(addCRCAndSend(msg));
    }

    /**
     * Uses the same layout as writeNameSensor but with a 'c' record (0x63), and num selects the
     * counter.
     */
    private int writeNameCounter(byte num,String name) throws Exception {
        byte[] msg;
        byte[] bufs = name.getBytes("Cp1251");
        if (bufs.length > 21) throw new Exception("name too long");
        msg = new byte[bufs.length + 10 + 2];
        msg[0] = (byte) 0x02;
        msg[1] = (byte) 0x54;
        msg[2] = (byte) 0x51;
        msg[3] = (byte) 0x57; //W
        msg[4] = (byte) (0x00 & 0xFF);
        msg[5] = (byte) (bufs.length + 1 + 3);
        msg[6] = (byte) 0x63;
        msg[7] = (byte) (0x00 & 0xFF);
        msg[8] = (byte) ((bufs.length + 1) & 0xFF);
        msg[9] = num;
        for (int i = 0; i < bufs.length; i++) {
            msg[i + 10] = bufs[i];
        }
        return checkAnsver(addCRCAndSend(msg));
    }

    /**
     * Sends all four counters at once in a 20-byte 'C' record, each a 32-bit big-endian value plus
     * a step byte, which is the layout GetCounterValues reads. The frame is 29 bytes plus 2 for
     * the CRC.
     */
    private int writeValueCounter(long value0, byte stp0, long value1, byte stp1, long value2, byte stp2, long value3, byte stp3) throws Exception {
        long v_t;
        byte[] msg;
        msg = new byte[8 + 20 + 3];
        msg[0] = (byte) 0x02;
        msg[1] = (byte) 0x54; //T
        msg[2] = (byte) 0x51; //Q
        msg[3] = (byte) 0x57; //W
        msg[4] = (byte) (0x00 & 0xFF);
        msg[5] = (byte) (20 + 3);
        msg[6] = 'C';
        msg[7] = (byte) (0x00 & 0xFF);
        msg[8] = (byte) (20 & 0xFF);
        v_t = value0;
        // Only the low 32 bits of each long are sent; 100000 becomes 00 01 86 A0.
        msg[9] = (byte) (((v_t >> 24) & 0xFF) & 0xFF);
        msg[10] = (byte) (((v_t >> 16) & 0xFF) & 0xFF);
        msg[11] = (byte) (((v_t >> 8) & 0xFF) & 0xFF);
        msg[12] = (byte) (((v_t) & 0xFF) & 0xFF);
        msg[13] = (byte) (stp0 & 0xFF);
        v_t = value1;
        msg[14] = (byte) (((v_t >> 24) & 0xFF) & 0xFF);
        msg[15] = (byte) (((v_t >> 16) & 0xFF) & 0xFF);
        msg[16] = (byte) (((v_t >> 8) & 0xFF) & 0xFF);
        msg[17] = (byte) (((v_t) & 0xFF) & 0xFF);
        msg[18] = (byte) (stp1 & 0xFF);
        v_t = value2;
        msg[19] = (byte) (((v_t >> 24) & 0xFF) & 0xFF);
        msg[20] = (byte) (((v_t >> 16) & 0xFF) & 0xFF);
        msg[21] = (byte) (((v_t >> 8) & 0xFF) & 0xFF);
        msg[22] = (byte) (((v_t) & 0xFF) & 0xFF);
        msg[23] = (byte) (stp2 & 0xFF);
        v_t = value3;
        msg[24] = (byte) (((v_t >> 24) & 0xFF) & 0xFF);
        msg[25] = (byte) (((v_t >> 16) & 0xFF) & 0xFF);
        msg[26] = (byte) (((v_t >> 8) & 0xFF) & 0xFF);
        msg[27] = (byte) (((v_t) & 0xFF) & 0xFF);
        msg[28] = (byte) (stp3 & 0xFF);
        return checkAnsver(addCRCAndSend(msg));
    }

    /**
     * Writes all four setting bytes together in one 'S' record, so each Save method passes the
     * cached values for the fields it leaves unchanged. Booleans become 1 or 0, and line is sent
     * as is.
     */
    private int writeSettings(boolean valve_settings,boolean flag_dry,boolean cl_valve,byte line) throws Exception {
        byte[] msg;
        msg = new byte[8 + 4 + 3];
        msg[0] = (byte) 0x02;
        msg[1] = (byte) 0x54;
        msg[2] = (byte) 0x51;
        msg[3] = (byte) 0x57; //W
        msg[4] = (byte) (0x00 & 0xFF);
        msg[5] = (byte) (4 + 3);
        msg[6] = (byte) 0x53;//S
        msg[7] = (byte) (0x00 & 0xFF);
        msg[8] = (byte) (4 & 0xFF);
        msg[9] = (byte) ((valve_settings?1:0) & 0xFF);
        msg[10] = (byte) ((flag_dry?1:0) & 0xFF);
        msg[11] = (byte) ((cl_valve?1:0) & 0xFF);
        msg[12] = (byte) (line & 0xFF);
        return checkAnsver(addCRCAndSend(msg));
    }

    /**
     * Sends the network name in a 'W' record, up to 32 bytes in the default charset, using the
     * same layout as writeName.
     */
    private int writeWifiName(String name) throws Exception {
        byte[] msg;
        byte[] bufs = name.getBytes();
        if (bufs.length > 32) throw new Exception("name too long");
        msg = new byte[bufs.length + 9 + 2];
        msg[0] = (byte) 0x02;
        msg[1] = (byte) 0x54;
        msg[2] = (byte) 0x51;
        msg[3] = (byte) 0x57; //W
        msg[4] = (byte) (0x00 & 0xFF);
        msg[5] = (byte) (bufs.length + 3);
        msg[6] = (byte) 0x57;//W
        msg[7] = (byte) (0x00 & 0xFF);
        msg[8] = (byte) (bufs.length & 0xFF);
        for (int i = 0; i < bufs.length; i++) {
            msg[i + 9] = bufs[i];
        }
        return checkAnsver(addCRCAndSend(msg));
    }

    /**
     * Sends the network password in a 'P' record, up to 64 bytes, using the same layout as
     * writeName.
     */
    private int writeWifiPass(String name) throws Exception {
        byte[] msg;
        byte[] bufs = name.getBytes();
        if (bufs.length > 64) throw new Exception("name too long");
        msg = new byte[bufs.length + 9 + 2];
        msg[0] = (byte) 0x02;
        msg[1] = (byte) 0x54;
        msg[2] = (byte) 0x51;
        msg[3] = (byte) 0x57; //W
        msg[4] = (byte) (0x00 & 0xFF);
        msg[5] = (byte) (bufs.length + 3);
        msg[6] = (byte) 0x50;//P
        msg[7] = (byte) (0x00 & 0xFF);
        msg[8] = (byte) (bufs.length & 0xFF);
        for (int i = 0; i < bufs.length; i++) {
            msg[i + 9] = bufs[i];
        }
        return checkAnsver(addCRCAndSend(msg));
    }

    /**
     * Sends an 'R' record with no data. SetWiFi issues it last, after the network name and
     * password are accepted.
     */
    private int reconnect() {
        byte[] msg;
        msg = new byte[8 + 3];
        msg[0] = (byte) 0x02;
        msg[1] = (byte) 0x54;
        msg[2] = (byte) 0x51;
        msg[3] = (byte) 0x57; //W
        msg[4] = (byte) (0x00 & 0xFF);
        msg[5] = (byte) (0x03);
        msg[6] = (byte) 0x52;//R
        msg[7] = (byte) (0x00 & 0xFF);
        msg[8] = (byte) (0x00);
        return checkAnsver(addCRCAndSend(msg));
    }

    /**
     * Loads module settings through loadSettings_module, reconnecting and retrying while
     * numberOfReconnections is below 3. A demo instance returns 0 without sending a request.
     */
    public int UpdateDevice() {
        System.out.println("UPDATE DEV");
        if (demo) return 0;
        int rc;
        rc = loadSettings_module();
        if (rc < 0) {
            numberOfReconnections++;
            // UpdateDevice uses a fixed limit of 3, which allows up to two reconnects per call. An
            // exhausted round resets the counter, raises NumOfFail and returns the failure. Only
            // the fourth exhausted round in a row returns -1 and clears connection_error.
            if (numberOfReconnections < 3) {
                try{
                    TCPReconnect();
                    Log.d("NEPTUN:", "Reconnected "+ip);
                }
                catch (Exception e){
                }
                return UpdateDevice();
            }
            else{
                if (NumOfFail <= 2) NumOfFail++;
                else {
                    connection_error = false;
                    return -1;
                }
                numberOfReconnections = 0;
                connection_error = true;
            }
        } else{
            numberOfReconnections = 0;
            NumOfFail=0;
            connection_error = true;
        }
        return rc;
    }

    /**
     * Refreshes the counter names; the demo branch loads fixed names instead. The result of
     * GetCounterNames is not passed on: a call returns 0 unless error_demo is set or NumOfFail has
     * already passed 3.
     */
    public int UpdateCounterList() {
        if( error_demo ) return -1;
        System.out.println("UPDATE Counter List");
        if (demo) {
            counter_name[0] = "Проводная линия1";
            counter_name[1] = "Проводная линия2";
            counter_name[2] = "Проводная линия3";
            counter_name[3] = "Проводная линия4";
            return 0;
        }
        int rc;
        rc = GetCounterNames();
        if (rc < 0) {
            numberOfReconnections++;
            if (numberOfReconnections < 3) {
                try{
                    TCPReconnect();
                }
                catch (Exception e){
                }
                return UpdateCounterList();
            }
            else{
                if (NumOfFail <= 3) NumOfFail++;
                else {
                    connection_error = false;
                    return -1;
                }
                connection_error = true;
                numberOfReconnections = 0;
            }
        } else{
            numberOfReconnections = 0;
            NumOfFail=0;
            connection_error = true;
        }
        // A round that runs out of retries also ends here with 0 after NumOfFail is raised.
        return 0;
    }

    /**
     * Refreshes the counter values, with one reconnect per round through maxNumberOfReconnections.
     * It returns -1 only once NumOfFail has passed 2. Demo loads fixed sample values and steps.
     */
    public int UpdateCounterValue() {
        if( error_demo ) return -1;
        if (demo) {
            counter_value[0] = 8784734L;
            counter_value[1] = 98938768L;
            counter_value[2] = 87483L;
            counter_value[3] = 15267L;
            counter_step[0] = 10;
            counter_step[1] = 10;
            counter_step[2] = 5;
            counter_step[3] = 5;
            return 0;
        }
        int rc;
        rc = GetCounterValues();
        if (rc < 0) {
            numberOfReconnections++;
            if (numberOfReconnections < maxNumberOfReconnections) {
                try{    TCPReconnect();    }
                catch (Exception e){
                }
                return UpdateCounterValue();
            }
            else{
                if (NumOfFail <= 2) NumOfFail++;
                else {
                    connection_error = false;
                    return -1;
                }
                numberOfReconnections = 0;
                connection_error = true;
            }
        } else{
            numberOfReconnections = 0;
            NumOfFail=0;
            connection_error = true;
        }
        return 0;
    }

    /**
     * Refreshes sensor names with up to two reconnects per round, using the same return rule as
     * UpdateCounterList.
     */
    public int UpdateSensorList() {
        if( error_demo ) return -1;
        System.out.println("UPDATE Sensor List");
        if (demo) {
            sensor_name[0] = "Датчик01";
            sensor_name[1] = "Датчик02";
            sensor_name[2] = "Датчик03";
            return 0;
        }
        int rc;
        rc = GetSensorNames();
        if (rc < 0) {
            numberOfReconnections++;
            if (numberOfReconnections < 3) {
                try{
                    TCPReconnect();
                }
                catch (Exception e){
                }
                return UpdateSensorList();
            }
            else{
                if (NumOfFail <= 3) NumOfFail++;
                else {
                    connection_error = false;
                    return -1;
                }
                numberOfReconnections = 0;
                connection_error = true;
            }
        } else{
            numberOfReconnections = 0;
            NumOfFail=0;
            connection_error = true;
        }
        return 0;
    }

    /**
     * Refreshes per-sensor status with one reconnect per round, and returns -1 only once NumOfFail
     * has passed 2.
     */
    public int UpdateSensorStatus() {
        if( error_demo ) return -1;
        System.out.println("UPDATE Sensor List");
        if (demo) {
            // Demo fills the first four entries with signal 3, battery 100 and no attention.
            for(int i=0;i<4;i++) {
                sensor_signal[i] = 3;
                sensor_battery[i] = 100;
                sensor_attention[i] = false;
            }
            return 0;
        }
        int rc;
        rc = GetSensorStatus();
        if (rc < 0) {
            numberOfReconnections++;
            if (numberOfReconnections < maxNumberOfReconnections) {
                try {
                    TCPReconnect();
                }
                catch (Exception e){
                }
                return UpdateSensorStatus();
            }
            else{
                if (NumOfFail <= 2) NumOfFail++;
                else {
                    connection_error = false;
                    return -1;
                }
                numberOfReconnections = 0;
                connection_error = true;
            }
        } else{
            numberOfReconnections = 0;
            NumOfFail=0;
            connection_error = true;
        }
        return 0;
    }

    public String GetName() {
        return name;
    }

    public byte GetSensorQuantity() {
        return q_sensor;
    }

    /**
     * In demo mode this returns 100 for every sensor. Otherwise it returns the cached value, and i
     * must be 0 to 31 or the array access throws.
     */
    public byte GetSensorBattery(int i) {
        if( demo ) return 100;
        return sensor_battery[i];
    }

    public byte GetSensorSignal(int i) {
        if( demo ) return 3;
        return sensor_signal[i];
    }

    public boolean GetSensorAttention(int i) {
        if( demo ) return false;
        return sensor_attention[i];
    }

    public byte GetLineStatus(int i){
        if( demo ) return 0;
        return line_status[i];
    }

    public String GetSensorName(int i) {
        return sensor_name[i];
    }

    public String GetVersion() {
        return version;
    }
    public int GetIntVersion() {
        return Int_version;
    }

    /**
     * Upload progress in percent. SetFirmware resets it and raises it after each accepted chunk.
     */
    private int procent = 0;

    public int GetProcent(){
        return procent;
    }
    public String GetIP() {
        return ip;
    }

    public boolean GetFlagDry() {
        return flag_dry;
    }

    public boolean GetValveStatus() {
        return valve_settings;
    }

    public String GetMAC() {
        return mac;
    }

    /**
     * Demo reports status 0. Otherwise this is the byte cached by the last settings load or
     * background status request.
     */
    public byte GetStatus() {
        if( demo ) return 0;
        return background_status;
    }

    public String GetCounterName(int i) {
        return counter_name[i];
    }

    public long GetCounterValue(int i) {
        return counter_value[i];
    }

    public byte GetCounterStep(int i){
        return counter_step[i];
    }

    public byte GetLineIn(){
        return line_in_config;
    }

    /**
     * Writes the valve setting together with the cached dry flag, close-valve flag and input mask,
     * and retries after one reconnect. The cache changes only on reply code 0, and any exception
     * gives -1.
     */
    public int SaveValveState(boolean state_new_valve) {
        if( error_demo ) return -1;
        if( demo ) {
            valve_settings = state_new_valve;
            return 0;
        }
        try {
            // The other cached fields come from loadSettings_module, so UpdateDevice should run
            // first; otherwise their defaults are written to the device.
            int rc = writeSettings(state_new_valve,flag_dry,flag_cl_valve,line_in_config);
            if (rc < 0) {
                numberOfReconnections++;
                if (numberOfReconnections < maxNumberOfReconnections) {
                    TCPReconnect();
                    return SaveValveState(state_new_valve);
                }
                return -1;
            }
            numberOfReconnections = 0;
            if (rc == 0)
                valve_settings = state_new_valve;
            return rc;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Packs the four input flags into bits 0 to 3 (inputs 1 and 3 give 0x05) and writes them with
     * the new close-valve flag, keeping the cached valve and dry settings.
     */
    public int SaveInStateEndFlagClose(boolean new_flag_cl_valve,boolean state_in1,boolean state_in2,boolean state_in3,boolean state_in4){
        byte bs_v=0;
        if(state_in1) bs_v |= 0x01;
        if(state_in2) bs_v |= 0x02;
        if(state_in3) bs_v |= 0x04;
        if(state_in4) bs_v |= 0x08;
        if( error_demo ) return -1;
        if( demo ) {
            line_in_config = bs_v;
            flag_cl_valve = new_flag_cl_valve;
            return 0;
        }
        try {
            int rc = writeSettings(valve_settings,flag_dry,new_flag_cl_valve,bs_v);
            if (rc < 0) {
                numberOfReconnections++;
                if (numberOfReconnections < maxNumberOfReconnections) {
                    TCPReconnect();
                    return SaveInStateEndFlagClose(new_flag_cl_valve,state_in1,state_in2,state_in3,state_in4);
                }
                return -1;
            }
            numberOfReconnections = 0;
            if (rc == 0){
                line_in_config = bs_v;
                flag_cl_valve = new_flag_cl_valve;
            }
            return rc;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes the dry flag with the other cached settings, following the same retry and caching
     * rules as SaveValveState.
     */
    public int SaveDry(boolean new_flag_dry){
        if( error_demo ) return -1;
        if( demo ) {
            flag_dry = new_flag_dry;
            return 0;
        }
        try {
            int rc = writeSettings(valve_settings,new_flag_dry,flag_cl_valve,line_in_config);
            if (rc < 0) {
                numberOfReconnections++;
                if (numberOfReconnections < maxNumberOfReconnections) {
                    TCPReconnect();
                    return SaveDry(new_flag_dry);
                }
                return -1;
            }
            numberOfReconnections = 0;
            if (rc == 0)
                flag_dry = new_flag_dry;
            return rc;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * True when the 'A' record reported a non-zero access byte.
     */
    public boolean IsReadMode() {
        return !access;
    }

    /**
     * Writes one sensor name and caches it on success. num indexes sensor_name directly, so it
     * must be 0 to 31, and a name over 21 Cp1251 bytes throws and gives -1.
     */
    public int SetNameSensor(byte num,String nm){
        if( error_demo ) return -1;
        if( demo ) {
            sensor_name[num]=nm;
            return 0;
        }

        try {
            int rc = writeNameSensor(num,nm);
            if (rc < 0) {
                numberOfReconnections++;
                if (numberOfReconnections < maxNumberOfReconnections) {
                    TCPReconnect();
                    return SetNameSensor(num,nm);
                }
                return -1;
            }
            numberOfReconnections = 0;
            if (rc == 0)
                sensor_name[num] = nm;
            return rc;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * The counter version of SetNameSensor; num must be 0 to 3 for the cache update.
     */
    public int SetNameCounter(byte num,String nm){
        if( error_demo ) return -1;
        if( demo ) {
            counter_name[num]=nm;
            return 0;
        }

        try {
            int rc = writeNameCounter(num,nm);
            if (rc < 0) {
                numberOfReconnections++;
                if (numberOfReconnections < maxNumberOfReconnections) {
                    TCPReconnect();
                    return SetNameCounter(num,nm);
                }
                return -1;
            }
            numberOfReconnections = 0;
            if (rc == 0)
                counter_name[num] = nm;
            return rc;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes all four counter values and steps in one frame and caches them after reply code 0.
     */
    public int SetValueCounter(long v0,byte s0,long v1,byte s1,long v2,byte s2,long v3,byte s3) {
        if( error_demo ) return -1;
        if( demo ) {
            // Demo replaces counter_value with a new array before filling it.
            counter_value=new long[4];
            counter_value[0]=v0;
            counter_step[0]=s0;
            counter_value[1]=v1;
            counter_step[1]=s1;
            counter_value[2]=v2;
            counter_step[2]=s2;
            counter_value[3]=v3;
            counter_step[3]=s3;
            return 0;
        }
        try {
            int rc = writeValueCounter(v0,s0,v1,s1,v2,s2,v3,s3);
            if (rc < 0) {
                numberOfReconnections++;
                if (numberOfReconnections < maxNumberOfReconnections) {
                    TCPReconnect();
                    return SetValueCounter(v0,s0,v1,s1,v2,s2,v3,s3);
                }
                return -1;
            }
            numberOfReconnections = 0;
            if (rc == 0){
                counter_value[0]=v0;
                counter_step[0]=s0;
                counter_value[1]=v1;
                counter_step[1]=s1;
                counter_value[2]=v2;
                counter_step[2]=s2;
                counter_value[3]=v3;
                counter_step[3]=s3;
            }
            return rc;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Writes the device name, up to 80 bytes in the default charset, and caches it after reply
     * code 0.
     */
    public int SetName(String nm) {
        if( error_demo ) return -1;
        if( demo ) {
            name=nm;
            return 0;
        }
        try {
            int rc = writeName(nm);
            if (rc < 0) {
                numberOfReconnections++;
                if (numberOfReconnections < maxNumberOfReconnections) {
                    TCPReconnect();
                    return SetName(nm);
                }
                return -1;
            }
            numberOfReconnections = 0;
            if (rc == 0)
                name = nm;
            return rc;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Reconnects first, then writes the network name, the password and the 'R' record in that
     * order, stopping at the first negative reply. No retry is made, and demo returns 0 at once.
     */
    public int SetWiFi(String network, String pass) {
        if( demo ) return 0;
        try {
            int rc = 0;
            TCPReconnect();
            rc = writeWifiName(network);
            if (rc < 0) return -1;
            rc = writeWifiPass(pass);
            if (rc < 0) return -1;
            rc = reconnect();
            return (rc < 0) ? -1 : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    /**
     * Uploads a firmware image in three stages: an init frame with the total length, data frames
     * of up to 256 bytes numbered from 0, and an end frame. It returns -1 after more than 20
     * failures on one chunk or too many end-frame repeats. Otherwise it returns the last reply
     * code, which is negative when the init frame is refused.
     */
    public int SetFirmware(byte[] bin_data) {
        if( error_demo ) return -1;
        if( demo ) return 0;
        byte[] msg;
        byte[] len_b = new byte[2];
        // Only the low 16 bits of the length fit in the two bytes sent.
        int data_len = bin_data.length;
        len_b[1] = (byte) (data_len & 0xFF);
        len_b[0] = (byte) ((data_len >> 8) & 0xFF);
        Log.d("Size", "" + data_len);
        int max_pkg_siz = 256;
        msg = new byte[6+7+2];
        msg[0] = (byte) 0x02;
        msg[1] = (byte) 0x54;
        msg[2] = (byte) 0x51;
        msg[3] = (byte) 0x57; //W
        msg[4] = (byte) (0x00 & 0xFF);
        msg[5] = (byte) 7;
        msg[6] = (byte) 0x46;//F
        msg[7] = (byte) (0x00 & 0xFF);
        msg[8] = (byte) 4;
        msg[9] = (byte) (0x00 & 0xFF);
        msg[10] = (byte) 2;
        msg[11] = len_b[0];//length
        msg[12] = len_b[1];//length
        procent = 0;
        // The init frame is an 'F' record of four bytes: 0, 2 and the image length. Progress
        // resets before it is sent.
        int rc = checkAnsver(addCRCAndSend(msg));//init firmware
        if (0 == rc) {//next send bin pkg by pkg
            int prev = 0;
            int current_data_index = 0;
            // next marks the end of the current chunk; for a 600-byte image it moves through 256,
            // 512 and 600.
            int next = (data_len <= max_pkg_siz) ? data_len : max_pkg_siz;
            int index = 0;
            int try_ = 0;
            while (current_data_index < data_len) {
                Log.d("Current_data_index", "" + current_data_index);
                // len counts the data plus the chunk index and the fixed byte 4 before it, so a
                // full chunk gives 258. e adds the tag and two length bytes for 261, and the frame
                // is 261 + 6 + 2 = 269 bytes.
                int len = (next - current_data_index) + 2;
                byte[] len_r = new byte[2];
                len_r[1] = (byte) (len & 0xFF);
                len_r[0] = (byte) ((len >> 8) & 0xFF);

                int e = 3 + len;
                byte[] tel = new byte[2];
                tel[1] = (byte) (e & 0xFF);
                tel[0] = (byte) ((e >> 8) & 0xFF);
                msg = new byte[e + 6 + 2];
                msg[0] = (byte) 0x02;
                msg[1] = (byte) 0x54;
                msg[2] = (byte) 0x51;
                msg[3] = (byte) 0x57; //W
                msg[4] = tel[0];//length
                msg[5] = tel[1];//length
                msg[6] = (byte) 'F';//F
                msg[7] = len_r[0];//length
                msg[8] = len_r[1];//length
                msg[9] = (byte) (index & 0xFF);
                msg[10] = (byte) 4;
                for (int i = 0; i < len - 2; i++) {
                    msg[i + 11] = bin_data[current_data_index + i];
                }
                rc = checkAnsver(addCRCAndSend(msg));
                // On success the window moves forward, and procent uses the new end; for 600 bytes
                // it reads 85 after the first chunk and 100 after the second.
                if (0 == rc) {
                    index++;
                    prev = next;
                    next += max_pkg_siz;
                    next = (data_len <= next) ? data_len : next;
                    current_data_index = prev;
                    try_ = 0;
                    procent = (int) ((float) next / data_len * 100);
                } else {
                    // A failed chunk is sent again with the same index and data, and try_ resets
                    // after every success.
                    try_++;
                    if (try_ > 20) return -1;
                }
            }
            // After the loop next equals data_len, so the end frame follows. An empty image skips
            // the loop and goes straight to it.
            if (next == data_len) {
                msg = new byte[6 + 7+2];
                msg[0] = (byte) 0x02;
                msg[1] = (byte) 0x54;
                msg[2] = (byte) 0x51;
                msg[3] = (byte) 0x57; //W
                msg[4] = (byte) (0x00 & 0xFF);
                msg[5] = (byte) (7);
                msg[6] = (byte) 0x46;//F
                msg[7] = (byte) (0x00 & 0xFF);
                msg[8] = (byte) 4;
                msg[9] = (byte) (0x00 & 0xFF);
                msg[10] = (byte) (0x00 & 0xFF);
                msg[11] = (byte) 0x47;//end update
                msg[12] = (byte) 0x4F;
                byte[] msgin = addCRCAndSend(msg);
                try_=0;
                // An end frame that is refused or not answered is sent again, up to 11 times.
                rc = checkAnsver(msgin);
                while (0 != rc) {
                    msgin = addCRCAndSend(msg);
                    rc = checkAnsver(msgin);
                    if (rc != 0) {
                        try_++;
                        if (try_ > 10) return -1;
                    }
                }
            }
        }
        return rc;
    }

    private boolean connection_error = true;
    /**
     * Counts rounds of retries used up in a row by the Update methods; any successful Update
     * resets it to 0.
     */
    private int NumOfFail = 0;

    /**
     * Opens the connection and reports isConnected, with exceptions counted as not connected. Demo
     * returns true.
     */
    public boolean Connect() {
        if( demo ) return true;
        boolean ret = false;
        try {
            p.TCPConnect(ip, PORT);
            ret = p.isConnected();
        } catch (Exception ex) {
        }
        System.out.println("lib: Connect " + mac + " " + ret);
        return ret;
    }

    /**
     * True only when a socket was open and TCPClose returned 0.
     */
    public boolean Disconnect() {
        if( demo ) return true;
        boolean ret = false;
        try {
            if( p.isConnected() &&  0 == p.TCPClose()) ret = true;
        } catch (Exception ex) {
        }
        System.out.println("lib: Disconnect " + mac);
        return ret;
    }

    public boolean GetFlagCloseValve() {
        return flag_cl_valve;
    }

    /**
     * i is 1-based, so GetTypeIn(3) reads bit 2 of line_in_config.
     */
    public boolean GetTypeIn(int i){
        return ((line_in_config>>(i-1)) & 1) == 0 ? false:true;
    }

    public String GetType(){
        return "Neptun ProW+WiFi";
    }




}
