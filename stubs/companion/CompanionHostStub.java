/*
 * Stand-in for the game device's phone-controller host, for tests and local use; it is not the
 * app's host (which needs the in-game activity and the native core). It speaks the wire format of
 * fenlefen.compose.companion.CompanionWire over TCP: it answers each HELLO with "FLFN" and then
 * ACCEPT(slot) when the code matches (slots 1, 2, 3 in order; protocol version 1 only) or
 * REJECT(1 version, 2 code, 3 full), answers PING with PONG, and records every KEY it receives as
 * "slot:key:down:padSlot". stop() sends BYE("host stopped") to every phone and closes.
 *
 * Run: java stubs/companion/CompanionHostStub.java <6-digit code> <port>   (port 0 picks a free one)
 * It listens on 127.0.0.1 only and prints its port, then the keys as they arrive.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CompanionHostStub {
    private static final int ACCEPT = 1, REJECT = 2, KEY = 3, PING = 4, PONG = 5, BYE = 7;
    private static final int MAX_PHONES = 3;

    private final String code;
    private final ServerSocket server;
    private final List<DataOutputStream> phones = new CopyOnWriteArrayList<>();
    /** Keys received, as "slot:key:down:padSlot". */
    public final List<String> keys = new CopyOnWriteArrayList<>();
    private int nextSlot = 1;

    public CompanionHostStub(String code, int port) throws IOException {
        this.code = code;
        this.server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "companion-host-stub");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "companion-phone");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (s) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] magic = new byte[4];
            in.readFully(magic);
            int version = in.readUnsignedByte();
            String given = in.readUTF();
            in.readUTF(); // name
            out.writeBytes("FLFN");
            int slot;
            synchronized (this) {
                slot = nextSlot <= MAX_PHONES ? nextSlot : -1;
                int reject = version != 1 ? 1 : !code.equals(given) ? 2 : slot < 0 ? 3 : 0;
                if (reject != 0) {
                    out.writeByte(REJECT);
                    out.writeByte(reject);
                    out.flush();
                    return;
                }
                nextSlot++;
            }
            out.writeByte(ACCEPT);
            out.writeByte(slot);
            out.flush();
            phones.add(out);
            while (true) {
                int type = in.readUnsignedByte();
                if (type == KEY) {
                    String k = slot + ":" + in.readShort() + ":" + in.readBoolean() + ":" + in.readInt();
                    keys.add(k);
                    System.out.println(k);
                } else if (type == PING) {
                    long t = in.readLong();
                    synchronized (out) {
                        out.writeByte(PONG);
                        out.writeLong(t);
                        out.flush();
                    }
                } else if (type == BYE) {
                    in.readUTF();
                    return;
                } else {
                    return;
                }
            }
        } catch (IOException e) {
            // The phone went away.
        }
    }

    public void stop() {
        for (DataOutputStream out : phones) {
            try {
                synchronized (out) {
                    out.writeByte(BYE);
                    out.writeUTF("host stopped");
                    out.flush();
                }
            } catch (IOException ignored) {
                // Already gone.
            }
        }
        try {
            server.close();
        } catch (IOException ignored) {
            // Nothing left to close.
        }
    }

    public static void main(String[] args) throws Exception {
        CompanionHostStub host = new CompanionHostStub(args[0], Integer.parseInt(args[1]));
        System.out.println(host.port());
        Thread.currentThread().join();
    }
}
