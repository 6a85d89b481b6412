// A stand-in of the club's JSON server for tests and tries: HTTP on 127.0.0.1:18080, state from stubs/seed.json.
package clubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import clubserver.Api.Reply;

/**
 * Start one per test with {@link #start()} and stop it with {@link #stop()}. Every GET of the app's
 * contract is answered from in-memory state loaded fresh from stubs/seed.json (relative to the
 * working directory). SMS codes that would be sent are printed and kept in {@link #sms()}.
 */
public class ClubServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private static final Pattern CLUB_PATH = Pattern.compile("^/(\\d+)/(.*)$", Pattern.DOTALL);

    private final HttpServer http;
    private final State state;
    private final Api api;
    private final byte[] photo;
    private final List<String> failing = new ArrayList<>();

    private ClubServer(Path dir) throws IOException {
        state = new State(dir.resolve("seed.json"));
        api = new Api(state);
        photo = Files.readAllBytes(dir.resolve("photo.png"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1:18080 with a fresh state from stubs/seed.json. */
    public static ClubServer start() throws IOException {
        ClubServer s = new ClubServer(Paths.get("stubs"));
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    /** Every SMS the server would have sent, oldest first, as {phone, code}. */
    public List<String[]> sms() {
        synchronized (state) { return new ArrayList<>(state.sms); }
    }

    /** The code of the last SMS (sign-up or password reset), or null when none was sent. */
    public String lastSms() {
        synchronized (state) { return state.sms.isEmpty() ? null : state.sms.get(state.sms.size() - 1)[1]; }
    }

    /** Tests: from now on the path given ("api/mobile/contracts", the club number left out) answers with the server's error reply. */
    public void fail(String path) {
        synchronized (state) { failing.add(path); }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            synchronized (state) {
                r = route(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.json("{\"return\":[{\"code\":\"500\",\"desc\":\"Ошибка сервера: " + e.getClass().getSimpleName() + "\"}]}");
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(r.body); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private Reply route(String path, Map<String, String> q) throws JSONException {
        String p = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        if (failing.contains(p.replaceFirst("^/(\\d+/)?", ""))) throw new IllegalStateException("failing " + p);
        if (p.startsWith("/static/p/")) {
            String name = p.substring("/static/p/".length());
            return api.photoNames().contains(name) ? new Reply(200, "image/png", photo) : notFound();
        }
        switch (p) {
            case "/api/mobile/clients": return api.clients(q);
            case "/api/mobile/clients/info": return api.clientInfo(q);
            case "/api/mobile/timetable": return api.weekTimetable(q);
            default: break;
        }
        Matcher m = CLUB_PATH.matcher(p);
        if (!m.matches()) return notFound();
        String club = m.group(1), rest = m.group(2);
        if (!state.clubs.containsKey(club)) return Api.err("Клуб не найден");
        if (rest.startsWith("intranet/")) return api.intranet(club, rest.substring("intranet/".length()));
        switch (rest) {
            case "api/mobile/timetables": return api.timetables(club);
            case "api/mobile/call_back": return api.callBack(club, q);
            case "api/mobile/events/available": return api.available(club, q);
            case "api/mobile/events/registered": return api.registered(club, q);
            case "api/mobile/events/info": return api.eventInfo(club, q);
            case "api/mobile/events/checked-in": return api.checkIn(club, q);
            case "api/mobile/events/checked-out": return api.checkedOut(club, q);
            case "api/mobile/events/check-out": return api.checkOutRegistration(club, q);
            case "api/mobile/events/wares": return api.eventWares(club, q);
            case "api/mobile/rate/set": return api.rate(club, q);
            case "api/mobile/login": return api.login(club, q);
            case "api/mobile/client/add": return api.signUp(club, q);
            case "api/mobile/verificationSMS": return api.verifySms(club, q);
            case "api/mobile/activate": return api.activate(club, q);
            case "api/mobile/pass/reset_request": return api.resetRequest(club, q);
            case "api/mobile/pass/reset": return api.reset(club, q);
            case "api/mobile/contracts": return api.contracts(club, q);
            case "api/mobile/services": return api.services(club, q);
            case "api/mobile/contracts/hold": return api.hold(club, q);
            case "api/mobile/balance": return api.balance(club, q);
            case "api/mobile/payments": return api.payments(club, q);
            case "api/mobile/visits": return api.visits(club, q);
            case "api/mobile/guests": return api.guests(club, q);
            case "api/mobile/guests/add": return api.addGuest(club, q);
            case "api/mobile/chat/contacts": return api.contacts(club, q);
            case "api/mobile/chat/message-get": return api.messages(club, q);
            case "api/mobile/chat/message-send": return api.sendMessage(club, q);
            case "api/mobile/price": return api.price(club, q);
            case "api/mobile/buy/from_deposit": return api.buy(club, q);
            case "api/mobile/offers": return api.offers(club);
            case "api/mobile/offers/info": return api.offerInfo(club, q);
            case "api/mobile/personal": return api.staffList(club);
            case "api/mobile/personal/info": return api.staffInfo(club, q);
            case "api/mobile/catalog": return api.catalog(club, q);
            case "api/mobile/personal/timetable": return api.personalTimetable(club, q);
            case "api/mobile/ware/related": return api.related(club, q);
            case "api/mobile/people/registrations": return api.myRegistrations(club, q);
            case "api/mobile/adv": return api.adv(club, q);
            case "api/mobile/payment/create": return api.paymentPage(club, q);
            case "site": return api.sitePage(club);
            default: return notFound();
        }
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
