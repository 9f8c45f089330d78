package standin;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ralrevan.adb.Spake2;
import com.wellanex.utils.FinalData;

import org.conscrypt.Conscrypt;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's adb daemon (adbd), on this machine, as the app's activation meets it:
 * <ul>
 * <li>USB debugging with the activator cable: the setting is on, the activator's key (the
 * product's key, the one of FinalData) is allowed, and the port that it opened with adb tcpip
 * (tcpipPort) takes adb connections that sign the AUTH token with an allowed key;</li>
 * <li>wireless debugging: a connect port that takes adb connections over TLS (STLS) from an
 * allowed key, announced by DNS-SD as _adb-tls-connect._tcp, and, while the settings show a
 * pairing code, a pairing port announced as _adb-tls-pairing._tcp, both on 127.0.0.1 through
 * Robolectric's NSD shadow (callbacks on a thread of its own, as NsdManager's);</li>
 * <li>pairing as adb's pairing server: TLS 1.3, SPAKE2 (BoringSSL's, as adbd uses it) on the code
 * and keying material of the TLS session, then the peer infos sealed with AES-128-GCM; a peer info
 * that does not decrypt (a wrong code) closes the connection; else the client's key is allowed
 * and the code is used up;</li>
 * <li>its shell: a command that starts a program with app_process starts it; the shell-side
 * server (com.galbemex.inject.InjectServer) runs through ShellServer, on the phone's screen
 * image (screen). The shell sees nothing else.</li>
 * </ul>
 * Its own TLS key is the stand-in servers' (scripts/tls.sh).
 */
public final class Adbd {
    private static final int A_CNXN = 0x4e584e43, A_AUTH = 0x48545541, A_STLS = 0x534c5453,
            A_OPEN = 0x4e45504f, A_OKAY = 0x59414b4f, A_WRTE = 0x45545257, A_CLSE = 0x45534c43;
    private static final String CONNECT = "_adb-tls-connect._tcp", PAIRING = "_adb-tls-pairing._tcp";
    private static final byte[] SHA1_DIGEST_INFO = {0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14};

    /** The port that the activator opens with adb tcpip (the app's default for USB debugging). */
    public int tcpipPort = 3035;
    /** The image that the phone's screen shows, of stubs/phone/screens. */
    public String screen = "screen-none.png";
    /** The commands that its shell ran, oldest first. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    /** The moduli of the allowed keys. */
    private final Set<BigInteger> keys = ConcurrentHashMap.newKeySet();
    /** The services announced, by type: their ports. */
    private final Map<String, Integer> announced = new ConcurrentHashMap<>();
    private final Set<Object> told = ConcurrentHashMap.newKeySet();
    private final ExecutorService nsdThread = Executors.newSingleThreadExecutor();
    private final SSLContext tls;
    private volatile String code;
    private volatile ServerSocket pairing;

    public Adbd() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.tls", "target/tls"), "server.p12"))) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "standin".toCharArray());
        tls = SSLContext.getInstance("TLSv1.3");
        tls.init(keys.getKeyManagers(), new TrustManager[]{new AnyCertificate()}, null);
        new Handler(Looper.getMainLooper()).post(this::announce);
    }

    /** The user turns on developer options and USB debugging. */
    public Adbd usbDebugging() {
        // the app also reads them through Settings.Secure, which a phone hands on to Global
        for (String name : new String[]{Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, Settings.Global.ADB_ENABLED}) {
            Settings.Global.putInt(Phone.app().getContentResolver(), name, 1);
            Settings.Secure.putInt(Phone.app().getContentResolver(), name, 1);
        }
        return this;
    }

    /** The activator cable is plugged in: its key is allowed, and it opens the tcpip port. */
    public Adbd activator() throws IOException {
        keys.add(modulus(FinalData.pub));
        listen(tcpipPort, socket -> serve(socket, false));
        return this;
    }

    /** The user turns on wireless debugging: the connect port opens and is announced. */
    public Adbd wirelessDebugging() throws IOException {
        usbDebugging();
        announced.put(CONNECT, listen(0, socket -> serve(socket, true)).getLocalPort());
        return this;
    }

    /** The user taps "pair device with pairing code": returns the code that the settings show. */
    public String pairingCode() throws IOException {
        code = String.format("%06d", new SecureRandom().nextInt(1000000));
        pairing = listen(0, this::pair);
        announced.put(PAIRING, pairing.getLocalPort());
        return code;
    }

    /** The wireless-debugging connect port, else -1. */
    public int connectPort() {
        return announced.getOrDefault(CONNECT, -1);
    }

    /** The pairing port while the settings show a code, else -1. */
    public int pairingPort() {
        ServerSocket socket = pairing;
        return socket == null ? -1 : socket.getLocalPort();
    }

    /** The modulus of a key as adb writes it ("base64 user@host"): its words, least first. */
    private static BigInteger modulus(String adbKey) {
        ByteBuffer key = ByteBuffer.wrap(Base64.getDecoder().decode(adbKey.split(" ")[0])).order(ByteOrder.LITTLE_ENDIAN);
        byte[] n = new byte[key.getInt(0) * 4];
        for (int i = 0; i < n.length; i++) {
            n[n.length - 1 - i] = key.get(8 + i);
        }
        return new BigInteger(1, n);
    }

    private ServerSocket listen(int port, Consumer<Socket> serve) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve.accept(socket), "adbd");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "adbd " + port);
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** Tells the phone's discovery listeners of the announced services, every 100 ms. */
    private void announce() {
        ShadowNsdManager nsd = shadowOf(Phone.app().getSystemService(NsdManager.class));
        for (Map.Entry<String, Integer> service : announced.entrySet()) {
            NsdServiceInfo found = new NsdServiceInfo();
            found.setServiceName("adb-standin-" + service.getValue());
            found.setServiceType(service.getKey());
            List<NsdManager.DiscoveryListener> discovering = nsd.getDiscoveryListeners(service.getKey());
            for (NsdManager.DiscoveryListener listener : discovering == null ? List.<NsdManager.DiscoveryListener>of() : discovering) {
                if (told.add(Arrays.asList(listener, found.getServiceName()))) {
                    nsdThread.execute(() -> listener.onServiceFound(found));
                }
            }
            List<NsdManager.ResolveListener> resolving = nsd.getResolveListeners(found);
            for (NsdManager.ResolveListener listener : resolving == null ? List.<NsdManager.ResolveListener>of() : resolving) {
                if (told.add(listener)) {
                    NsdServiceInfo resolved = new NsdServiceInfo();
                    resolved.setServiceName(found.getServiceName());
                    resolved.setServiceType(found.getServiceType());
                    resolved.setHost(InetAddress.getLoopbackAddress());
                    resolved.setPort(service.getValue());
                    nsdThread.execute(() -> listener.onServiceResolved(resolved));
                }
            }
        }
        new Handler(Looper.getMainLooper()).postDelayed(this::announce, 100);
    }

    /** An adb connection: the connect message, the key's check, then shell streams. */
    private void serve(Socket plain, boolean overTls) {
        try (Socket socket = plain) {
            Link link = new Link(socket);
            int[] header = new int[3];
            link.read(header);
            if (header[0] != A_CNXN) {
                return;
            }
            if (overTls) {
                link.write(A_STLS, 0x01000000, 0, new byte[0]);
                link.read(header);
                SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
                secure.setUseClientMode(false);
                secure.setNeedClientAuth(true);
                secure.startHandshake();
                X509Certificate client = (X509Certificate) secure.getSession().getPeerCertificates()[0];
                if (!keys.contains(((RSAPublicKey) client.getPublicKey()).getModulus())) {
                    return;
                }
                link = new Link(secure);
            } else {
                byte[] token = new byte[20];
                new SecureRandom().nextBytes(token);
                link.write(A_AUTH, 1, 0, token);
                byte[] signature = link.read(header);
                if (header[0] != A_AUTH || !signed(token, signature)) {
                    link.write(A_AUTH, 1, 0, token);
                    return;
                }
            }
            link.write(A_CNXN, 0x01000001, 256 * 1024, "device::ro.product.name=standin;\0".getBytes(StandardCharsets.UTF_8));
            int stream = 0;
            while (true) {
                byte[] data = link.read(header);
                if (header[0] == A_OPEN) {
                    String service = new String(data, StandardCharsets.UTF_8).replace("\0", "");
                    link.write(A_OKAY, ++stream, header[1], new byte[0]);
                    if (service.startsWith("shell:")) {
                        byte[] output = shell(service.substring(6)).getBytes(StandardCharsets.UTF_8);
                        if (output.length > 0) {
                            link.write(A_WRTE, stream, header[1], output);
                        }
                    }
                    link.write(A_CLSE, stream, header[1], new byte[0]);
                }
            }
        } catch (IOException | GeneralSecurityException e) {
            // the connection ends
        }
    }

    private boolean signed(byte[] token, byte[] signature) throws GeneralSecurityException {
        for (BigInteger modulus : keys) {
            Signature check = Signature.getInstance("NONEwithRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, BigInteger.valueOf(65537))));
            check.update(SHA1_DIGEST_INFO);
            check.update(token);
            if (check.verify(signature)) {
                return true;
            }
        }
        return false;
    }

    /** Runs a command: "... app_process <dir> [--options] <class> <args> ..." starts the class. */
    private String shell(String command) {
        commands.add(command);
        List<String> words = Arrays.asList(command.trim().split("\\s+"));
        int at = words.indexOf("app_process") + 2;
        while (at > 1 && at < words.size() && words.get(at).startsWith("--")) {
            at++;
        }
        if (at > 1 && at < words.size() && words.get(at).equals("com.galbemex.inject.InjectServer")) {
            try {
                ShellServer.start(screen);
                return "";
            } catch (Exception e) {
                return e + "\n";
            }
        }
        return "/system/bin/sh: " + words.get(0) + ": inaccessible or not found\n";
    }

    /** A pairing connection, as adbd's pairing server. */
    private void pair(Socket plain) {
        try (Socket closing = plain;
             SSLSocket socket = (SSLSocket) tls.getSocketFactory().createSocket(plain, null, plain.getPort(), true)) {
            socket.setUseClientMode(false);
            socket.setNeedClientAuth(true);
            socket.startHandshake();
            byte[] material = Conscrypt.exportKeyingMaterial(socket, "adb-label\0", null, 64);
            byte[] password = Arrays.copyOf(code.getBytes(StandardCharsets.UTF_8), code.length() + material.length);
            System.arraycopy(material, 0, password, code.length(), material.length);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            byte[] secret;
            try (Spake2 spake2 = new Spake2(false, "adb pair server\0", "adb pair client\0")) {
                byte[] mine = spake2.generateMessage(password);
                byte[] theirs = packet(in, 0);
                packet(out, 0, mine);
                secret = spake2.processMessage(theirs);
            }
            SecretKeySpec key = new SecretKeySpec(hkdf(secret, "adb pairing_auth aes-128-gcm key"), "AES");
            byte[] info;
            try {
                info = seal(Cipher.DECRYPT_MODE, key, packet(in, 1));
            } catch (GeneralSecurityException wrongCode) {
                return;
            }
            int end = 1;
            while (info[end] != 0) {
                end++;
            }
            keys.add(modulus(new String(info, 1, end - 1, StandardCharsets.UTF_8)));
            byte[] guid = new byte[8192];
            guid[0] = 1;
            byte[] name = "adb-standin".getBytes(StandardCharsets.UTF_8);
            System.arraycopy(name, 0, guid, 1, name.length);
            packet(out, 1, seal(Cipher.ENCRYPT_MODE, key, guid));
            // paired: the settings close the code, and the pairing port closes
            announced.remove(PAIRING);
            pairing.close();
            pairing = null;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            // the connection ends
        }
    }

    private static byte[] packet(DataInputStream in, int type) throws IOException {
        if (in.readUnsignedByte() != 1 || in.readUnsignedByte() != type) {
            throw new IOException("unexpected pairing packet");
        }
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return payload;
    }

    private static void packet(DataOutputStream out, int type, byte[] payload) throws IOException {
        out.writeByte(1);
        out.writeByte(type);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    private static byte[] seal(int mode, SecretKeySpec key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, key, new GCMParameterSpec(128, new byte[12]));
        return cipher.doFinal(data);
    }

    /** HKDF-SHA256 with no salt, 16 bytes. */
    private static byte[] hkdf(byte[] secret, String info) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
        byte[] prk = mac.doFinal(secret);
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        mac.update(info.getBytes(StandardCharsets.UTF_8));
        mac.update((byte) 1);
        return Arrays.copyOf(mac.doFinal(), 16);
    }

    /** adb messages: six little-endian words (command, two arguments, length, sum, magic), then the data. */
    private static final class Link {
        private final DataInputStream in;
        private final OutputStream out;

        Link(Socket socket) throws IOException {
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
        }

        byte[] read(int[] header) throws IOException {
            byte[] head = new byte[24];
            in.readFully(head);
            ByteBuffer message = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            header[0] = message.getInt();
            header[1] = message.getInt();
            header[2] = message.getInt();
            byte[] data = new byte[message.getInt()];
            in.readFully(data);
            return data;
        }

        void write(int command, int arg0, int arg1, byte[] data) throws IOException {
            int sum = 0;
            for (byte b : data) {
                sum += b & 0xff;
            }
            ByteBuffer message = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
            message.putInt(command).putInt(arg0).putInt(arg1).putInt(data.length).putInt(sum).putInt(~command).put(data);
            out.write(message.array());
            out.flush();
        }
    }

    private static final class AnyCertificate implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
