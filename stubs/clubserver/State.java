// The in-memory state of a stand-in of the club's server, for tests and tries: loaded from stubs/seed.json, changed by requests.
package clubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class State {
    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DMY_HM = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMdd");

    final Map<String, JSONObject> clubs = new LinkedHashMap<>();   // client_id -> club
    final Map<String, JSONObject> clients = new LinkedHashMap<>(); // client_id -> member
    final Map<String, JSONObject> staff = new HashMap<>();         // i_id -> staff member (with "club")
    final Map<String, JSONObject> slots = new HashMap<>();         // slot -> weekly class (with "club")
    final List<JSONObject> activationCodes = new ArrayList<>();
    final List<JSONObject> ratings = new ArrayList<>();
    final List<JSONObject> chat = new ArrayList<>();

    final Map<String, String[]> sessions = new HashMap<>();        // TOK -> {club, client_id}
    final List<JSONObject> groupRegs = new ArrayList<>();          // {reg_id, evt_id, club, client_id, name, phone}
    final List<JSONObject> personalRegs = new ArrayList<>();       // {reg_id, day_id, i_id, date, slot, n, ware_id, related, club, client_id, name, phone}
    final Map<String, JSONObject> pendingSignups = new HashMap<>(); // apiData -> {code, club, first_name, ...}
    final Map<String, JSONObject> pendingResets = new HashMap<>();  // apiData -> {code, client_id}
    final List<JSONObject> callBacks = new ArrayList<>();
    final List<JSONObject> leads = new ArrayList<>();
    final Map<String, Set<String>> advDelivered = new HashMap<>();  // imei -> "club/index" delivered
    final List<String[]> sms = new ArrayList<>();                   // {phone, code}

    final Random random = new Random();
    int nextId = 1;

    State(Path seedFile) throws IOException {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
            JSONArray cl = seed.getJSONArray("clubs");
            for (int i = 0; i < cl.length(); i++) {
                JSONObject c = cl.getJSONObject(i);
                String id = c.getString("client_id");
                clubs.put(id, c);
                for (JSONObject s : list(c.getJSONArray("staff"))) { s.put("club", id); staff.put(s.getString("i_id"), s); }
                for (JSONObject s : list(c.getJSONArray("slots"))) { s.put("club", id); slots.put(s.getString("slot"), s); }
            }
            for (JSONObject c : list(seed.getJSONArray("clients"))) {
                clients.put(c.getString("client_id"), c);
                for (JSONObject p : list(c.getJSONArray("payments"))) p.put("op_id", "op" + (nextId++));
                for (JSONObject k : list(c.getJSONArray("contracts"))) {
                    k.put("cont_from", DMY.format(day(k.getString("cont_from"))));
                    k.put("cont_to", DMY.format(day(k.getString("cont_to"))));
                }
                for (JSONObject s : list(c.getJSONArray("services")))
                    if (s.getString("srv_to").length() > 0) s.put("srv_to", DMY.format(day(s.getString("srv_to"))));
                for (JSONObject g : list(c.getJSONArray("guests"))) g.put("time_visit", STAMP.format(moment(g.getString("time_visit"))));
            }
            activationCodes.addAll(list(seed.getJSONArray("activation_codes")));
            ratings.addAll(list(seed.getJSONArray("ratings")));
            for (JSONObject m : list(seed.getJSONArray("chat"))) {
                m.put("msg_id", "m" + (nextId++));
                m.put("msg_datetime", STAMP.format(moment(m.getString("msg_datetime"))));
                chat.add(m);
            }
        } catch (JSONException e) {
            throw new IOException("bad seed " + seedFile + ": " + e.getMessage(), e);
        }
    }

    // ---------- small helpers ----------

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i));
        return r;
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> r = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.length(); i++) r.add(a.getString(i));
        return r;
    }

    String newId(String prefix) { return prefix + (nextId++); }

    String hex(int chars) {
        StringBuilder b = new StringBuilder();
        while (b.length() < chars) b.append(Integer.toHexString(random.nextInt(16)));
        return b.toString();
    }

    String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    /** "today", "today+N", "today-N", "yyyy-MM-dd" or unpadded "Y-M-D". */
    static LocalDate day(String s) {
        s = s.trim();
        if (s.startsWith("today")) {
            String rest = s.substring(5);
            return LocalDate.now().plusDays(rest.isEmpty() ? 0 : Integer.parseInt(rest.replace("+", "")));
        }
        return ymd(s);
    }

    /** A day (as in day()) followed by "HH:mm" or "HH:mm:ss". */
    static LocalDateTime moment(String s) {
        String[] p = s.trim().split(" ");
        return LocalDateTime.of(day(p[0]), p.length > 1 ? LocalTime.parse(p[1]) : LocalTime.MIDNIGHT);
    }

    /** Parses "Y-M-D" with or without zero padding; throws on anything else. */
    static LocalDate ymd(String s) {
        String[] p = s.trim().split("-");
        return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    static String unpadded(LocalDate d) { return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth(); }

    // ---------- sessions ----------

    /** The member of the token sent as the param named after the club, or null. */
    JSONObject auth(String club, Map<String, String> q) {
        String tok = q.get(club);
        if (tok == null) return null;
        String[] s = sessions.get(tok.trim());
        if (s == null || !s[0].equals(club)) return null;
        return clients.get(s[1]);
    }

    boolean inClub(JSONObject client, String club) throws JSONException {
        return strings(client.getJSONArray("clubs")).contains(club);
    }

    // ---------- staff ----------

    static String fullName(JSONObject s) throws JSONException {
        return s.getString("lname") + " " + s.getString("fname");
    }

    String depName(JSONObject s) throws JSONException {
        for (JSONObject d : list(clubs.get(s.getString("club")).getJSONArray("departments")))
            if (d.getString("dep_id").equals(s.getString("dep_id"))) return d.getString("dep_name");
        return "";
    }

    JSONObject staffOf(String club, String iId) {
        JSONObject s = iId == null ? null : staff.get(iId);
        return s != null && s.optString("club").equals(club) ? s : null;
    }

    String average(String type, String id) throws JSONException {
        double sum = 0; int n = 0;
        for (JSONObject r : ratings)
            if (r.getString("type").equals(type) && r.getString("id").equals(id)) { sum += r.getInt("value"); n++; }
        return String.format(Locale.US, "%.1f", n == 0 ? 0.0 : sum / n);
    }

    // ---------- group classes ----------

    /** One dated class: a weekly slot on a date. Its id is slot + yyyyMMdd, stable per (slot, date). */
    static class Ev {
        final String id;
        final JSONObject slot;
        final LocalDateTime start;

        Ev(JSONObject slot, LocalDate date) throws JSONException {
            this.slot = slot;
            this.id = slot.getString("slot") + COMPACT.format(date);
            this.start = LocalDateTime.of(date, LocalTime.parse(slot.getString("time")));
        }

        LocalDateTime end() throws JSONException { return start.plusMinutes(slot.getInt("duration")); }
        String club() throws JSONException { return slot.getString("club"); }
    }

    /** The classes of the week starting at monday, for one timetable (or all of the club's when ttId is null), by date then time. */
    List<Ev> week(String club, String ttId, LocalDate monday) throws JSONException {
        List<Ev> r = new ArrayList<>();
        for (JSONObject s : slots.values()) {
            if (!s.getString("club").equals(club)) continue;
            if (ttId != null && !s.getString("tt_id").equals(ttId)) continue;
            r.add(new Ev(s, monday.plusDays(s.getInt("wday") - 1)));
        }
        r.sort((a, b) -> a.start.compareTo(b.start));
        return r;
    }

    static LocalDate monday(String ymd) {
        return ymd(ymd).with(DayOfWeek.MONDAY);
    }

    /** The class with that id, or null. */
    Ev event(String id) {
        try {
            if (id == null || id.length() < 9) return null;
            JSONObject s = slots.get(id.substring(0, id.length() - 8));
            if (s == null) return null;
            LocalDate d = LocalDate.parse(id.substring(id.length() - 8), COMPACT);
            if (d.getDayOfWeek().getValue() != s.getInt("wday")) return null;
            return new Ev(s, d);
        } catch (RuntimeException | JSONException e) {
            return null;
        }
    }

    List<JSONObject> regsOf(String evtId) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject g : groupRegs) if (g.getString("evt_id").equals(evtId)) r.add(g);
        return r;
    }

    int members(Ev e) throws JSONException { return e.slot.getInt("taken") + regsOf(e.id).size(); }

    /** Free places left, or -1 when the class has no limit. */
    int rest(Ev e) throws JSONException {
        if (e.slot.isNull("capacity")) return -1;
        return Math.max(0, e.slot.getInt("capacity") - members(e));
    }

    // ---------- personal slots ----------

    /** The 48 half-hour flags of a staff member's working hours on a date, from "work": {"1-5": "09:00-13:00,15:00-20:00"}. */
    static boolean[] workHours(JSONObject s, LocalDate date) throws JSONException {
        boolean[] f = new boolean[48];
        JSONObject work = s.optJSONObject("work");
        if (work == null) return f;
        int wd = date.getDayOfWeek().getValue();
        JSONArray keys = work.names();
        for (int i = 0; keys != null && i < keys.length(); i++) {
            String key = keys.getString(i);
            boolean match = false;
            for (String part : key.split(",")) {
                String[] ab = part.split("-");
                int a = Integer.parseInt(ab[0].trim()), b = ab.length > 1 ? Integer.parseInt(ab[1].trim()) : a;
                if (wd >= a && wd <= b) match = true;
            }
            if (!match) continue;
            for (String range : work.getString(key).split(",")) {
                String[] ab = range.trim().split("-");
                int from = slotOf(LocalTime.parse(ab[0])), to = slotOf(LocalTime.parse(ab[1]));
                for (int k = from; k < to && k < 48; k++) f[k] = true;
            }
        }
        return f;
    }

    static int slotOf(LocalTime t) { return t.getHour() * 2 + t.getMinute() / 30; }

    static String dayId(String iId, LocalDate d) { return iId + "-" + COMPACT.format(d); }

    /** Free flags of a staff-day: working hours, minus booked and past slots. */
    boolean[] freeSlots(JSONObject s, LocalDate date) throws JSONException {
        boolean[] f = workHours(s, date);
        String id = dayId(s.getString("i_id"), date);
        for (JSONObject b : personalRegs)
            if (b.getString("day_id").equals(id))
                for (int k = b.getInt("slot"); k < b.getInt("slot") + b.getInt("n"); k++) f[k] = false;
        LocalDateTime now = LocalDateTime.now();
        for (int k = 0; k < 48; k++)
            if (!LocalDateTime.of(date, LocalTime.of(k / 2, k % 2 * 30)).isAfter(now)) f[k] = false;
        return f;
    }

    /** 48 flags as 12 lowercase hex digits, most significant bit first. */
    static String flagsHex(boolean[] f) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            int v = 0;
            for (int j = 0; j < 4; j++) v = v * 2 + (f[i * 4 + j] ? 1 : 0);
            b.append(Integer.toHexString(v));
        }
        return b.toString();
    }

    JSONObject catalogWare(String club, String wareId) throws JSONException {
        for (JSONObject w : list(clubs.get(club).getJSONArray("catalog")))
            if (w.getString("ware_id").equals(wareId)) return w;
        return null;
    }

    /** Half-hour slots a catalogue ware needs (1 when none is named). */
    static int slotsNeeded(JSONObject ware) throws JSONException {
        if (ware == null) return 1;
        int min = ware.getString("ware_duration").isEmpty() ? 30 : Integer.parseInt(ware.getString("ware_duration"));
        return Math.max(1, (min + 29) / 30);
    }

    // ---------- shop ----------

    JSONObject shopWare(String club, String wareId) throws JSONException {
        for (JSONObject w : list(clubs.get(club).getJSONArray("wares")))
            if (w.getString("ware_id").equals(wareId)) return w;
        return null;
    }

    JSONObject shopGroup(String club, String id) throws JSONException {
        for (JSONObject g : list(clubs.get(club).getJSONArray("shop")))
            if (g.getString("id").equals(id)) return g;
        return null;
    }

    JSONObject programme(String club, String prId) throws JSONException {
        for (JSONObject p : list(clubs.get(club).getJSONArray("programmes")))
            if (p.getString("pr_id").equals(prId)) return p;
        return null;
    }

    // ---------- money ----------

    double balance(JSONObject client, String key) throws JSONException {
        return Double.parseDouble(client.getJSONObject("balance").getString(key));
    }

    void addPayment(JSONObject client, String name, double cost, String type, String account) throws JSONException {
        JSONObject p = new JSONObject();
        p.put("op_id", newId("op"));
        p.put("op_date", STAMP.format(LocalDateTime.now()));
        p.put("op_name", name);
        p.put("op_cost", money(cost));
        p.put("type", type);
        p.put("account", account);
        client.getJSONArray("payments").put(p);
    }

    // ---------- SMS ----------

    String sendSms(String phone) {
        String code = digits(4);
        sms.add(new String[]{phone, code});
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    static Set<String> set() { return new HashSet<>(); }
}
