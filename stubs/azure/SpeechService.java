/*
 * Stand-in for the Azure speech service (a cloud server that can't be had here): a small server on
 * loopback that the real Speech SDK and the translate code talk to. Recognition and synthesis speak
 * the SDK's WebSocket protocol (text frames with headers and a Path, binary audio frames with a
 * 2-byte header length); the words come from Debian's pocketsphinx, the voice from espeak-ng
 * (resampled by sox), and POST /translate is answered through apertium for the pairs it has.
 * Started by the run that needs it (README): main(PORT, HTTP_PORT) sets the azure.speech.host setting.
 */
package azure;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class SpeechService extends WebSocketServer {
    /** The setting that points the SDK at a speech host instead of a subscription's region. */
    public static final String HOST_SETTING = "azure.speech.host";
    private static final Pattern WORD = Pattern.compile("(\\S+) (\\d+\\.\\d+) (\\d+\\.\\d+) \\S+");
    private static final long TICKS = 10_000_000L; // offsets and durations are in 100 ns ticks

    private final CountDownLatch started = new CountDownLatch(1);
    private HttpServer http;
    /** Where the SDK finds the speech socket (ws://) and where translate posts (http://). */
    public String speechUrl;
    public String translatorUrl;

    private SpeechService(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    /** Starts the speech socket and the translator HTTP server on loopback (port 0: any free port). */
    public static SpeechService start(int port, int httpPort) throws Exception {
        SpeechService service = new SpeechService(port);
        service.start();
        service.started.await();
        service.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        service.http.createContext("/translate", service::translate);
        service.http.start();
        service.speechUrl = "ws://127.0.0.1:" + service.getPort();
        service.translatorUrl = "http://127.0.0.1:" + service.http.getAddress().getPort();
        return service;
    }

    public void close() throws InterruptedException {
        http.stop(0);
        stop();
    }

    /** Starts the service on ports args[0] and args[1] for the rest of the run and points the setting at it. */
    public static void main(String[] args) throws Exception {
        SpeechService service = start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.setProperty(HOST_SETTING, service.speechUrl);
        System.out.println("-- speech service on " + service.speechUrl + ", translator on " + service.translatorUrl);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // Connections are accepted without checking any subscription key or token, unlike the
        // Azure speech service, which refuses a connection without valid credentials.
        conn.setAttachment(new Connection(conn));
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Connection c = conn.getAttachment();
        if (c != null && c.recognizer != null) {
            c.recognizer.destroy();
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        int split = message.indexOf("\r\n\r\n");
        Map<String, String> headers = headers(message.substring(0, Math.max(split, 0)));
        String body = split < 0 ? "" : message.substring(split + 4);
        Connection c = conn.getAttachment();
        String path = headers.getOrDefault("path", "");
        try {
            if (path.equals("synthesis.context")) {
                c.synthesisContext = new JSONObject(body);
            } else if (path.equals("ssml")) {
                c.synthesize(headers.get("x-requestid"), body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            conn.close(1011, String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        int length = message.getShort() & 0xffff;
        byte[] head = new byte[length];
        message.get(head);
        Map<String, String> headers = headers(new String(head, StandardCharsets.UTF_8));
        byte[] audio = new byte[message.remaining()];
        message.get(audio);
        if (headers.getOrDefault("path", "").equals("audio")) {
            try {
                ((Connection) conn.getAttachment()).audio(headers.get("x-requestid"), audio);
            } catch (IOException e) {
                conn.close(1011, String.valueOf(e.getMessage()));
            }
        }
    }

    private static Map<String, String> headers(String text) {
        Map<String, String> headers = new HashMap<>();
        for (String line : text.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    /** One client connection: a recognition turn fed to pocketsphinx, or syntheses. */
    private static final class Connection {
        final WebSocket socket;
        Process recognizer;
        String turn;
        JSONObject synthesisContext = new JSONObject();

        Connection(WebSocket socket) {
            this.socket = socket;
        }

        void send(String path, String requestId, String body) {
            if (socket.isOpen()) {
                socket.send("X-RequestId:" + requestId + "\r\nContent-Type:application/json; charset=utf-8\r\nPath:"
                        + path + "\r\n\r\n" + body);
            }
        }

        void audio(String requestId, byte[] audio) throws IOException {
            if (!requestId.equals(turn)) {
                turn = requestId;
                send("turn.start", turn, "{\"context\":{\"serviceTag\":\"" + UUID.randomUUID() + "\"}}");
                // The recognizer is started with no language argument, and no client configuration
                // reaches it.
                recognizer = new ProcessBuilder("pocketsphinx_continuous", "-infile", "/dev/stdin", "-time", "yes")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                Process process = recognizer;
                String id = turn;
                new Thread(() -> readPhrases(process, id), "speech-service-asr").start();
            }
            OutputStream in = recognizer.getOutputStream();
            if (audio.length == 0) {
                in.close(); // the SDK's end of audio
                return;
            }
            int skip = 0;
            if (audio.length > 44 && new String(audio, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")) {
                skip = new String(audio, 0, 100, StandardCharsets.ISO_8859_1).indexOf("data") + 8;
            }
            in.write(audio, skip, audio.length - skip);
            in.flush();
        }

        /** Reads pocketsphinx's utterances (a text line, then one line per word with its times). */
        void readPhrases(Process process, String requestId) {
            List<String> words = new ArrayList<>();
            double start = -1;
            double end = 0;
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    Matcher m = WORD.matcher(line);
                    if (!m.matches()) {
                        continue;
                    }
                    String word = m.group(1).replaceAll("\\(\\d+\\)$", "");
                    if (word.equals("</s>")) {
                        phrase(requestId, words, start, end);
                        words.clear();
                        start = -1;
                    } else if (!word.startsWith("<") && !word.startsWith("[")) {
                        start = start < 0 ? Double.parseDouble(m.group(2)) : start;
                        end = Double.parseDouble(m.group(3));
                        words.add(word);
                        JSONObject hypothesis = new JSONObject().put("Text", String.join(" ", words))
                                .put("Offset", (long) (start * TICKS)).put("Duration", (long) ((end - start) * TICKS));
                        send("speech.hypothesis", requestId, hypothesis.toString());
                    }
                }
                phrase(requestId, words, start, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
            send("speech.endDetected", requestId, "{\"Offset\":" + (long) (end * TICKS) + "}");
            send("turn.end", requestId, "{}");
        }

        void phrase(String requestId, List<String> words, double start, double end) throws Exception {
            if (words.isEmpty()) {
                return;
            }
            JSONObject phrase = new JSONObject().put("RecognitionStatus", "Success")
                    .put("DisplayText", String.join(" ", words))
                    .put("Offset", (long) (start * TICKS)).put("Duration", (long) ((end - start) * TICKS))
                    .put("PrimaryLanguage", new JSONObject().put("Language", "en-US").put("Confidence", "High"));
            send("speech.phrase", requestId, phrase.toString());
        }

        /** Speaks the SSML's text with the voice's language through espeak-ng, as raw PCM audio frames. */
        void synthesize(String requestId, String ssml) throws Exception {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ssml.getBytes(StandardCharsets.UTF_8)));
            NodeList voices = doc.getElementsByTagName("voice");
            // Only the first voice element's name is used and all text is spoken in it, unlike
            // Azure, which speaks each voice element in its own voice.
            String voice = voices.getLength() > 0 ? ((org.w3c.dom.Element) voices.item(0)).getAttribute("name") : "en-US";
            String[] parts = voice.toLowerCase(Locale.ROOT).split("-");
            String language = parts.length > 1 ? parts[0] + "-" + parts[1] : parts[0];
            String format = synthesisContext.optJSONObject("synthesis") == null ? ""
                    : synthesisContext.getJSONObject("synthesis").getJSONObject("audio").optString("outputFormat");
            Matcher rate = Pattern.compile("(\\d+)khz").matcher(format);
            // Only the sample rate is taken from the requested output format: audio is always raw
            // 16-bit mono PCM, whereas Azure returns the encoding that was asked for.
            String hz = rate.find() ? rate.group(1) + "000" : "16000";
            send("turn.start", requestId, "{\"context\":{\"serviceTag\":\"" + UUID.randomUUID() + "\"}}");
            Process speak = new ProcessBuilder("sh", "-c",
                    "espeak-ng -v \"$0\" --stdout \"$1\" | sox -t wav - -r \"$2\" -b 16 -c 1 -t raw -",
                    language, doc.getDocumentElement().getTextContent().trim(), hz)
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] header = ("X-RequestId:" + requestId + "\r\nContent-Type:audio/x-pcm\r\nPath:audio\r\n")
                    .getBytes(StandardCharsets.US_ASCII);
            try (InputStream pcm = speak.getInputStream()) {
                byte[] chunk = new byte[8000];
                for (int n; (n = pcm.readNBytes(chunk, 0, chunk.length)) > 0; ) {
                    ByteBuffer frame = ByteBuffer.allocate(2 + header.length + n);
                    frame.putShort((short) header.length).put(header).put(chunk, 0, n).flip();
                    socket.send(frame);
                }
            }
            send("turn.end", requestId, "{}");
        }
    }

    /** POST /translate?api-version=3.0&to=..[&from=..] with [{"Text": ..}]: each text through apertium. */
    private void translate(HttpExchange exchange) throws IOException {
        // Neither the subscription key header nor api-version is checked, unlike Azure Translator,
        // which rejects a missing or invalid key with 401.
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String to = query.getOrDefault("to", "");
        String mode = Locale.forLanguageTag(query.getOrDefault("from", "")).getISO3Language() + "-"
                + Locale.forLanguageTag(to).getISO3Language();
        int status = 200;
        String answer;
        try {
            JSONArray texts = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray results = new JSONArray();
            for (int i = 0; i < texts.length(); i++) {
                Process apertium = new ProcessBuilder("apertium", "-u", mode).redirectErrorStream(true).start();
                try (OutputStream in = apertium.getOutputStream()) {
                    in.write(texts.getJSONObject(i).getString("Text").getBytes(StandardCharsets.UTF_8));
                }
                String text = new String(apertium.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (apertium.waitFor() != 0) {
                    throw new IllegalArgumentException("The language pair " + mode + " is not supported.");
                }
                results.put(new JSONObject().put("translations",
                        new JSONArray().put(new JSONObject().put("text", text).put("to", to))));
            }
            answer = results.toString();
        } catch (Exception e) {
            status = 400;
            answer = "{\"error\":{\"code\":400036,\"message\":" + JSONObject.quote(e.getMessage()) + "}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
