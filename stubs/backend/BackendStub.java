// Stand-in for the app's backend, which can't be had here: a small HTTP server on a loopback port that
// accepts the two reports the app's workers send (POST /start and POST /token), decrypts each body with
// the AES key that the app's skf resource holds, keeps and prints what it received, and answers 200.
// GET /received lists what it has kept, one JSON report a line.
//
// Run from the project root:  java stubs/backend/BackendStub.java [port, default 8765]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendStub {
    private static final List<String> received = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String strings = Files.readString(Path.of("src/main/res/values/strings.xml"));
        Matcher skf = Pattern.compile("<string name=\"skf\"[^>]*>([^<]+)</string>").matcher(strings);
        if (!skf.find()) throw new IllegalStateException("no skf string in src/main/res/values/strings.xml");
        byte[] key = Base64.getMimeDecoder().decode(skf.group(1).trim());

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String report : List.of("/start", "/token")) {
            server.createContext(report, exchange -> {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                try {
                    String data = decrypt(key, jsonString(body));
                    synchronized (received) {
                        received.add("{\"report\":\"" + report.substring(1) + "\",\"data\":" + data + "}");
                    }
                    System.out.println("POST " + report + " " + data);
                    answer(exchange, 200, "{}");
                } catch (Exception e) {
                    System.out.println("POST " + report + " refused: " + e);
                    answer(exchange, 400, "{}");
                }
            });
        }
        server.createContext("/received", exchange -> {
            synchronized (received) {
                answer(exchange, 200, String.join("\n", received) + "\n");
            }
        });
        server.start();
        System.out.println("backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    /** The body is a JSON string (the app sends it through Gson) or the bare Base64 text. */
    static String jsonString(String body) {
        String text = body.trim();
        if (!text.startsWith("\"")) return text;
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (c != '\\') { out.append(c); continue; }
            char escaped = text.charAt(++i);
            if (escaped == 'u') {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append(escaped == 'n' ? '\n' : escaped);
            }
        }
        return out.toString();
    }

    /** Base64 of the 16-byte IV text followed by the AES/CBC/PKCS5 ciphertext. */
    static String decrypt(byte[] key, String base64) throws Exception {
        byte[] bytes = Base64.getMimeDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(bytes, 16)));
        return new String(cipher.doFinal(bytes, 16, bytes.length - 16), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
