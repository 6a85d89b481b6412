// The endpoints of a stand-in of the club's server, for tests and tries: each reply is computed from State.
package clubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Api {
    /** A reply: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }

        static Reply json(Object o) { return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8)); }
        static Reply text(String s) { return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Reply html(String s) { return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
    }

    final State st;

    Api(State st) { this.st = st; }

    // ---------- reply helpers ----------

    static Reply ret(String code, String desc, Object... extra) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("desc", desc);
        for (int i = 0; i + 1 < extra.length; i += 2) o.put((String) extra[i], extra[i + 1]);
        return Reply.json(new JSONObject().put("return", new JSONArray().put(o)));
    }

    static Reply ok(String desc, Object... extra) throws JSONException { return ret("0", desc, extra); }
    static Reply err(String desc) throws JSONException { return ret("1", desc); }
    static Reply noAuth() throws JSONException { return ret("2", "Требуется вход в личный кабинет"); }

    static Reply keyed(String key, Object value) throws JSONException { return Reply.json(new JSONObject().put(key, value)); }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static LocalDate dateOr(String s, LocalDate def) {
        try { return s == null || s.isEmpty() ? def : State.ymd(s); } catch (RuntimeException e) { return def; }
    }

    // ---------- 1. clubs and timetables ----------

    Reply clients(Map<String, String> q) throws JSONException {
        String id = q.getOrDefault("client_id", "all");
        JSONArray a = new JSONArray();
        for (JSONObject c : st.clubs.values()) {
            if (!id.equals("all") && !id.equals(c.getString("client_id"))) continue;
            a.put(obj("client_id", c.getString("client_id"), "client_name", c.getString("client_name"),
                    "client_adress", c.getString("client_adress"), "client_phone", c.getString("client_phone"),
                    "client_net_id", c.getString("client_net_id"), "client_net_name", c.getString("client_net_name"),
                    "tt_default", c.getString("tt_default"), "client_paygate_id", c.optString("client_paygate_id")));
        }
        return keyed("clients", a);
    }

    Reply clientInfo(Map<String, String> q) throws JSONException {
        JSONObject c = st.clubs.get(q.getOrDefault("client_id", ""));
        if (c == null) return err("Клуб не найден");
        return keyed("client", obj("client_name", c.getString("client_name"), "client_phone", c.getString("client_phone"),
                "client_adress", c.getString("client_adress"), "client_site", c.getString("client_site"),
                "client_email", c.getString("client_email"), "client_worktime", c.getString("client_worktime"),
                "client_desc", c.getString("client_desc"), "client_photos", c.getJSONArray("client_photos")));
    }

    Reply timetables(String club) throws JSONException {
        JSONArray tts = st.clubs.get(club).getJSONArray("timetables");
        if (tts.length() == 0) return err("Расписаний нет");
        return keyed("timetables", tts);
    }

    String ttOrDefault(String club, Map<String, String> q) throws JSONException {
        String tt = q.get("tt_id");
        return tt == null || tt.isEmpty() ? st.clubs.get(club).getString("tt_default") : tt;
    }

    /** RQ: a bare array of the week's classes. */
    Reply weekTimetable(Map<String, String> q) throws JSONException {
        String club = q.getOrDefault("client_id", "");
        LocalDate monday;
        try { monday = State.monday(q.getOrDefault("date_tt", "")); } catch (RuntimeException e) { monday = null; }
        JSONArray a = new JSONArray();
        if (!st.clubs.containsKey(club) || monday == null) return Reply.json(a);
        for (State.Ev e : st.week(club, ttOrDefault(club, q), monday)) {
            JSONObject s = e.slot;
            JSONObject in = st.staffOf(club, s.getString("i_id"));
            JSONObject color = new JSONObject();
            JSONArray rgb = s.optJSONArray("color");
            if (rgb != null) color = obj("r", "" + rgb.getInt(0), "g", "" + rgb.getInt(1), "b", "" + rgb.getInt(2));
            a.put(obj("evt_id", e.id, "evt_name", s.getString("name"),
                    "pr_name", st.programme(club, s.getString("pr_id")).getString("pr_name"),
                    "i_id", s.getString("i_id"), "i_name", in == null ? "null" : State.fullName(in),
                    "evt_hour", "" + e.start.getHour(), "evt_minute", "" + e.start.getMinute(),
                    "evt_duration", "" + s.getInt("duration"), "evt_wday", "" + s.getInt("wday"),
                    "evt_day", "" + e.start.getDayOfMonth(), "evt_month", "" + e.start.getMonthValue(),
                    "evt_year", "" + e.start.getYear(), "r_name", s.getString("room"),
                    "evt_free", s.getString("free"), "evt_fpay", s.getString("fpay"),
                    "evt_fnew", s.getString("fnew"), "evt_freg", s.getString("freg"), "evt_color", color));
        }
        return Reply.json(a);
    }

    Reply callBack(String club, Map<String, String> q) throws JSONException {
        String name = q.getOrDefault("name", "").trim(), phone = q.getOrDefault("phone", "").trim();
        if (!name.matches("[\\p{L} ]{2,}")) return err("Укажите имя");
        if (!phone.matches("[78]9\\d{9}")) return err("Неверный номер телефона");
        st.callBacks.add(obj("club", club, "name", name, "phone", phone, "at", State.STAMP.format(LocalDateTime.now())));
        return ok("Ваша заявка принята, администратор перезвонит вам.");
    }

    // ---------- 2. group classes ----------

    /** The classes of the asked week (date_tt) and timetable (tt_id, or all); none without a member or a week. */
    List<State.Ev> askedWeek(String club, Map<String, String> q, JSONObject me) throws JSONException {
        LocalDate monday;
        try { monday = State.monday(q.getOrDefault("date_tt", "")); } catch (RuntimeException e) { monday = null; }
        if (me == null || monday == null) return new ArrayList<>();
        String tt = q.get("tt_id");
        return st.week(club, tt == null || tt.isEmpty() ? null : tt, monday);
    }

    Reply available(String club, Map<String, String> q) throws JSONException {
        JSONArray a = new JSONArray();
        LocalDateTime now = LocalDateTime.now();
        for (State.Ev e : askedWeek(club, q, st.auth(club, q))) {
            if (!e.start.isAfter(now)) continue;
            int rest = st.rest(e);
            a.put(obj("evt_id", e.id, "evt_rest", rest < 0 ? "unlimit" : "" + rest, "evt_members", "" + st.members(e)));
        }
        return keyed("events_available", a);
    }

    Reply registered(String club, Map<String, String> q) throws JSONException {
        JSONArray a = new JSONArray();
        JSONObject me = st.auth(club, q);
        for (State.Ev e : askedWeek(club, q, me))
            for (JSONObject g : st.regsOf(e.id))
                if (g.getString("client_id").equals(me.getString("client_id"))) a.put(obj("evt_id", e.id));
        return keyed("events_registered", a);
    }

    Reply eventInfo(String club, Map<String, String> q) throws JSONException {
        State.Ev e = st.event(q.get("evt_id"));
        if (e == null || !e.club().equals(club)) return err("Занятие не найдено");
        JSONObject s = e.slot;
        JSONObject in = st.staffOf(club, s.getString("i_id"));
        JSONObject pr = st.programme(club, s.getString("pr_id"));
        return keyed("event", new JSONArray().put(obj("evt_id", e.id, "evt_name", s.getString("name"),
                "evt_rate", st.average("event", e.id), "evt_desc", pr.getString("desc"),
                "i_id", s.getString("i_id"), "i_name", in == null ? "" : State.fullName(in),
                "i_rate", in == null ? "0.0" : st.average("personal", in.getString("i_id")),
                "i_link", "", "i_desc", in == null ? "" : in.getString("desc"))));
    }

    Reply checkIn(String club, Map<String, String> q) throws JSONException {
        if (q.containsKey("hour")) return bookSlot(club, q);
        State.Ev e = st.event(q.get("evt_id"));
        boolean member = q.containsKey(club);
        JSONObject me = member ? st.auth(club, q) : null;
        if (member && me == null) return noAuth();
        if (e == null || !e.club().equals(club)) return err("Занятие не найдено");
        if (!e.start.isAfter(LocalDateTime.now())) return err("Занятие уже началось");
        if (member)
            for (JSONObject g : st.regsOf(e.id))
                if (g.getString("client_id").equals(me.getString("client_id"))) return err("Вы уже записаны на это занятие");
        if (st.rest(e) == 0) return err("Свободных мест нет");
        String when = e.start.format(DateTimeFormatter.ofPattern("dd.MM в HH:mm"));
        if (member) {
            st.groupRegs.add(obj("reg_id", st.newId("r"), "evt_id", e.id, "club", club,
                    "client_id", me.getString("client_id"), "name", "", "phone", ""));
            return ok("Вы записаны: " + e.slot.getString("name") + ", " + when);
        }
        String name = q.getOrDefault("name", "").trim(), phone = q.getOrDefault("phone", "").trim();
        if (name.isEmpty() || phone.isEmpty()) return err("Укажите имя и телефон");
        if (!e.slot.getString("free").equals("1")) return err("Пробное занятие недоступно");
        for (JSONObject g : st.regsOf(e.id))
            if (g.getString("phone").equals(phone)) return err("Этот телефон уже записан на занятие");
        st.groupRegs.add(obj("reg_id", st.newId("r"), "evt_id", e.id, "club", club, "client_id", "", "name", name, "phone", phone));
        st.leads.add(obj("club", club, "name", name, "phone", phone, "evt_id", e.id));
        return ok("Вы записаны на пробное занятие: " + e.slot.getString("name") + ", " + when);
    }

    Reply checkedOut(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        State.Ev e = st.event(q.get("evt_id"));
        if (e == null || !e.club().equals(club)) return err("Занятие не найдено");
        if (!e.start.isAfter(LocalDateTime.now())) return err("Занятие уже началось");
        for (JSONObject g : st.regsOf(e.id))
            if (g.getString("client_id").equals(me.getString("client_id"))) {
                st.groupRegs.remove(g);
                return ok("Запись отменена");
            }
        return err("Вы не записаны на это занятие");
    }

    Reply rate(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        String type = q.getOrDefault("type", ""), id = q.getOrDefault("id", "");
        int value;
        try { value = Integer.parseInt(q.getOrDefault("value", "")); } catch (NumberFormatException e) { value = 0; }
        if (value < 1 || value > 5) return err("Оценка от 1 до 5");
        if (type.equals("event")) {
            State.Ev e = st.event(id);
            if (e == null || !e.club().equals(club)) return err("Занятие не найдено");
        } else if (type.equals("personal")) {
            if (st.staffOf(club, id) == null) return err("Сотрудник не найден");
        } else return err("Неизвестный тип оценки");
        String desc = q.getOrDefault("desc", "NoDescription");
        String cid = me.getString("client_id");
        st.ratings.removeIf(r -> r.optString("client_id").equals(cid) && r.optString("type").equals(type) && r.optString("id").equals(id));
        st.ratings.add(obj("client_id", cid, "type", type, "id", id, "value", value, "desc", desc));
        return keyed("ratingvalue", new JSONArray().put(obj("value", st.average(type, id))));
    }

    // ---------- 3. login and accounts ----------

    Reply login(String club, Map<String, String> q) throws JSONException {
        String user = q.getOrDefault("user", ""), pass = q.getOrDefault("pass", "");
        for (JSONObject c : st.clients.values())
            if (!user.isEmpty() && c.getString("login").equals(user) && c.getString("password").equals(pass) && st.inClub(c, club)) {
                String tok = st.hex(24);
                st.sessions.put(tok, new String[]{club, c.getString("client_id")});
                return Reply.text(tok);
            }
        return Reply.text("error");
    }

    JSONObject clientByPhone(String phone) throws JSONException {
        String p = phone.replaceAll("\\D", "").replaceFirst("^8", "7");
        for (JSONObject c : st.clients.values())
            if (!p.isEmpty() && c.getString("phone").equals(p)) return c;
        return null;
    }

    Reply signUp(String club, Map<String, String> q) throws JSONException {
        String first = q.getOrDefault("first_name", "").trim(), last = q.getOrDefault("last_name", "").trim();
        String phone = q.getOrDefault("phone", "").replaceAll("\\D", "").replaceFirst("^8", "7");
        String birthday = q.getOrDefault("birthday", "");
        if (first.isEmpty() || last.isEmpty()) return err("Укажите имя и фамилию");
        if (!phone.matches("79\\d{9}")) return err("Неверный номер телефона");
        if (dateOr(birthday, null) == null) return err("Неверная дата рождения");
        if (clientByPhone(phone) != null) return err("Этот телефон уже зарегистрирован");
        String apiData = st.hex(10);
        st.pendingSignups.put(apiData, obj("code", st.sendSms(phone), "club", club, "first_name", first,
                "last_name", last, "phone", phone, "birthday", birthday));
        return ok("Код подтверждения отправлен по SMS", "signature", st.hex(16), "apiData", apiData);
    }

    Reply verifySms(String club, Map<String, String> q) throws JSONException {
        JSONObject p = st.pendingSignups.get(q.getOrDefault("apiData", ""));
        if (p == null) return err("Заявка не найдена");
        if (!p.getString("code").equals(q.getOrDefault("verifcation_code", ""))) return err("Неверный код");
        st.pendingSignups.remove(q.get("apiData"));
        String login = "u" + p.getString("phone").substring(1), password = st.digits(6);
        JSONObject c = obj("client_id", st.newId("c"), "login", login, "password", password,
                "last_name", p.getString("last_name"), "first_name", p.getString("first_name"),
                "phone", p.getString("phone"), "birthday", p.getString("birthday"),
                "clubs", new JSONArray().put(p.getString("club")), "card", "",
                "balance", obj("deposit", "0.00", "bonus", "0.00", "contract", "0.00", "certificate", "0.00"),
                "contracts", new JSONArray(), "services", new JSONArray(), "payments", new JSONArray(),
                "visits", new JSONArray(), "guests", new JSONArray());
        st.clients.put(c.getString("client_id"), c);
        return ok("Регистрация завершена", "login", login, "password", password);
    }

    Reply activate(String club, Map<String, String> q) throws JSONException {
        String code = q.getOrDefault("activate_code", "").trim();
        for (JSONObject a : st.activationCodes)
            if (a.getString("code").equals(code)) {
                if (a.optBoolean("used")) return err("Код уже использован");
                JSONObject c = st.clients.get(a.getString("client_id"));
                if (!st.inClub(c, club)) return err("Код выдан в другом клубе");
                a.put("used", true);
                if (c.getString("login").isEmpty()) c.put("login", "u" + c.getString("phone").substring(1));
                c.put("password", st.digits(6));
                return ok("Доступ в личный кабинет открыт", "login", c.getString("login"), "password", c.getString("password"));
            }
        return err("Неверный код активации");
    }

    Reply resetRequest(String club, Map<String, String> q) throws JSONException {
        JSONObject c = clientByPhone(q.getOrDefault("phone", ""));
        if (c == null || c.getString("login").isEmpty()) return err("Клиент с таким телефоном не найден");
        String apiData = st.hex(10);
        st.pendingResets.put(apiData, obj("code", st.sendSms(c.getString("phone")), "client_id", c.getString("client_id")));
        return ok("Код отправлен по SMS", "apiData", apiData);
    }

    Reply reset(String club, Map<String, String> q) throws JSONException {
        JSONObject p = st.pendingResets.get(q.getOrDefault("apiData", ""));
        if (p == null) return err("Запрос на смену пароля не найден");
        if (!p.getString("code").equals(q.getOrDefault("verifcation_code", ""))) return err("Неверный код");
        st.pendingResets.remove(q.get("apiData"));
        JSONObject c = st.clients.get(p.getString("client_id"));
        c.put("password", st.digits(6));
        return ok("Пароль изменён", "login", c.getString("login"), "password", c.getString("password"));
    }

    // ---------- 4. personal account ----------

    JSONObject contractView(JSONObject k) throws JSONException {
        String status = k.getString("status");
        JSONObject actions = new JSONObject();
        String stat, statName;
        if (status.equals("frozen")) {
            stat = "2"; statName = "Заморожен с " + State.DMY.format(State.ymd(k.getString("freeze_start")));
            actions.put("1", "unfreeze");
        } else if (status.equals("active")) {
            stat = "1"; statName = "Действует";
            if (k.getInt("hold_left") > 0) actions.put("1", "freeze");
        } else {
            stat = "3"; statName = "Закрыт";
        }
        return obj("cont_id", k.getString("cont_id"), "cont_name", k.getString("cont_name"),
                "cont_from", k.getString("cont_from"), "cont_to", k.getString("cont_to"),
                "cont_stat", stat, "cont_stat_name", statName, "cont_scalass", k.getString("cont_scalass"),
                "cont_desc", k.getString("cont_desc") + " Дней заморозки осталось: " + k.getInt("hold_left") + ".",
                "cont_actions", actions);
    }

    Reply contracts(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        JSONArray a = new JSONArray();
        if (me != null) for (JSONObject k : State.list(me.getJSONArray("contracts"))) a.put(contractView(k));
        return keyed("contracts", a);
    }

    Reply hold(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        JSONObject k = null;
        for (JSONObject c : State.list(me.getJSONArray("contracts")))
            if (c.getString("cont_id").equals(q.getOrDefault("cont_id", ""))) k = c;
        if (k == null) return err("Абонемент не найден");
        LocalDate today = LocalDate.now();
        if (k.getString("status").equals("frozen")) {
            LocalDate start = State.ymd(k.getString("freeze_start"));
            int days = k.getInt("freeze_days");
            int used = (int) Math.max(0, Math.min(days, java.time.temporal.ChronoUnit.DAYS.between(start, today)));
            k.put("cont_to", State.DMY.format(LocalDate.parse(k.getString("cont_to"), State.DMY).minusDays(days - used)));
            k.put("hold_left", k.getInt("hold_left") + days - used);
            k.put("status", "active");
            k.remove("freeze_start");
            k.remove("freeze_days");
            return ok("Абонемент разморожен, действует до " + k.getString("cont_to"));
        }
        if (!k.getString("status").equals("active")) return err("Абонемент закрыт");
        LocalDate start = dateOr(q.get("start_date"), null);
        int days;
        try { days = Integer.parseInt(q.getOrDefault("hold_days", "").trim()); } catch (NumberFormatException e) { days = 0; }
        if (start == null || start.isBefore(today)) return err("Дата начала заморозки не может быть в прошлом");
        if (days < 1 || days > k.getInt("hold_left")) return err("Можно заморозить на 1-" + k.getInt("hold_left") + " дн.");
        k.put("status", "frozen");
        k.put("freeze_start", State.YMD.format(start));
        k.put("freeze_days", days);
        k.put("hold_left", k.getInt("hold_left") - days);
        k.put("cont_to", State.DMY.format(LocalDate.parse(k.getString("cont_to"), State.DMY).plusDays(days)));
        return ok("Абонемент заморожен с " + State.DMY.format(start) + " на " + days + " дн.");
    }

    Reply services(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        JSONArray a = new JSONArray();
        if (me != null)
            for (JSONObject s : State.list(me.getJSONArray("services"))) {
                JSONObject m = st.staff.get(s.getString("srv_master_id"));
                a.put(obj("srv_id", s.getString("srv_id"), "srv_name", s.getString("srv_name"), "srv_title", s.getString("srv_title"),
                        "srv_rqty", s.getString("srv_rqty"), "srv_to", s.getString("srv_to").isEmpty() ? "бессрочно" : s.getString("srv_to"),
                        "srv_master_id", s.getString("srv_master_id"), "srv_master", m == null ? "" : State.fullName(m)));
            }
        return keyed("services", a);
    }

    static final String[][] BALANCES = {{"deposit", "Депозит"}, {"bonus", "Бонусы"}, {"contract", "Договор"}, {"certificate", "Сертификат"}};

    Reply balance(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        JSONArray a = new JSONArray();
        for (int i = 0; i < BALANCES.length; i++)
            if (me.getJSONObject("balance").has(BALANCES[i][0])) // a member without accounts gets an empty list
                a.put(obj("bal_code", "" + (i + 1), "bal_name", BALANCES[i][1], "bal_sum", State.money(st.balance(me, BALANCES[i][0]))));
        return keyed("balance", a);
    }

    /** RQ: a bare array with one object of payments and their two filters. */
    Reply payments(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        List<JSONObject> ops = State.list(me.getJSONArray("payments"));
        List<LocalDateTime> when = new ArrayList<>();
        for (JSONObject p : ops) when.add(State.moment(p.getString("op_date")));
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < ops.size(); i++) order.add(i);
        order.sort((x, y) -> when.get(y).compareTo(when.get(x)));
        JSONArray data = new JSONArray();
        for (int i : order) {
            JSONObject p = ops.get(i);
            data.put(obj("op_id", p.getString("op_id"), "op_date", State.STAMP.format(when.get(i)), "op_name", p.getString("op_name"),
                    "op_cost", p.getString("op_cost"), "filter_1", p.getString("type"), "filter_2", p.getString("account")));
        }
        JSONArray types = new JSONArray().put(obj("1", "Пополнение")).put(obj("2", "Покупка")).put(obj("3", "Списание")).put(obj("4", "Начисление"));
        JSONArray accounts = new JSONArray();
        for (int i = 0; i < BALANCES.length; i++) accounts.put(obj("" + (i + 1), BALANCES[i][1]));
        JSONArray filters = new JSONArray()
                .put(obj("filter_1", obj("name", "Тип", "data", types)))
                .put(obj("filter_2", obj("name", "Счёт", "data", accounts)));
        return Reply.json(new JSONArray().put(obj("data", data, "filters", filters)));
    }

    Reply visits(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        List<Object[]> rows = new ArrayList<>(); // {from, to, name, desc}
        for (JSONObject v : State.list(me.getJSONArray("visits")))
            rows.add(new Object[]{State.moment(v.getString("from")), State.moment(v.getString("to")), v.getString("oper_name"), v.getString("oper_desc")});
        LocalDateTime now = LocalDateTime.now();
        String cid = me.getString("client_id");
        for (JSONObject g : st.groupRegs) {
            State.Ev e = st.event(g.getString("evt_id"));
            if (g.getString("client_id").equals(cid) && e.end().isBefore(now))
                rows.add(new Object[]{e.start, e.end(), e.slot.getString("name"), e.slot.getString("room")});
        }
        for (JSONObject b : st.personalRegs) {
            LocalDateTime from = LocalDateTime.of(State.ymd(b.getString("date")), LocalTime.of(b.getInt("slot") / 2, b.getInt("slot") % 2 * 30));
            LocalDateTime to = from.plusMinutes(30L * b.getInt("n"));
            if (b.getString("client_id").equals(cid) && to.isBefore(now))
                rows.add(new Object[]{from, to, serviceName(b), State.fullName(st.staff.get(b.getString("i_id")))});
        }
        rows.sort((x, y) -> ((LocalDateTime) y[0]).compareTo((LocalDateTime) x[0]));
        JSONArray a = new JSONArray();
        int n = 1;
        for (Object[] r : rows)
            a.put(obj("oper_id", "" + (n++), "oper_name", r[2], "oper_desc", r[3],
                    "oper_date_from", State.DMY_HM.format((LocalDateTime) r[0]), "oper_date_to", State.DMY_HM.format((LocalDateTime) r[1])));
        return keyed("visits", a);
    }

    Reply guests(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        return keyed("guests", me.getJSONArray("guests"));
    }

    Reply addGuest(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        String name = q.getOrDefault("name", "").trim(), phone = q.getOrDefault("phone", "").replaceAll("\\D", "");
        LocalDate d = dateOr(q.get("visit_date"), null);
        if (name.length() < 3) return err("Укажите имя и фамилию гостя");
        if (!phone.matches("79\\d{9}")) return err("Неверный номер телефона гостя");
        if (d == null || d.isBefore(LocalDate.now())) return err("Дата визита не может быть в прошлом");
        for (JSONObject g : State.list(me.getJSONArray("guests")))
            if (g.getString("time_visit").startsWith(State.YMD.format(d))) return err("На этот день гость уже приглашён");
        me.getJSONArray("guests").put(obj("name_gst", name, "phone_gst", phone, "time_visit", State.YMD.format(d) + " 00:00:00",
                "stat_visit", "planed", "payed_visit", "free"));
        return ok("Гость приглашён на " + State.DMY.format(d));
    }

    // ---------- 5. chat ----------

    List<JSONObject> contactsOf(String club) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject s : State.list(st.clubs.get(club).getJSONArray("staff")))
            if (s.has("chat")) r.add(s);
        return r;
    }

    Reply contacts(String club, Map<String, String> q) throws JSONException {
        if (st.auth(club, q) == null) return noAuth();
        JSONArray a = new JSONArray();
        for (JSONObject s : contactsOf(club))
            a.put(obj("contact_id", s.getString("i_id"), "contact_kind", s.getString("chat"),
                    "contact_name", State.fullName(s), "contact_desc", st.depName(s)));
        return keyed("contacts", a);
    }

    Reply messages(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        String contact = q.getOrDefault("contact_id", "");
        JSONObject s = st.staffOf(club, contact);
        if (s == null || !s.has("chat")) return err("Контакт не найден");
        LocalDate from = dateOr(q.get("date_from"), LocalDate.of(2000, 1, 1));
        JSONArray a = new JSONArray();
        for (JSONObject m : st.chat)
            if (m.getString("client_id").equals(me.getString("client_id")) && m.getString("contact_id").equals(contact)
                    && !LocalDateTime.parse(m.getString("msg_datetime"), State.STAMP).toLocalDate().isBefore(from))
                a.put(obj("msg_id", m.getString("msg_id"), "msg_type", m.getString("msg_type"),
                        "msg_text", m.getString("msg_text"), "msg_datetime", m.getString("msg_datetime")));
        return keyed("messages", a);
    }

    Reply sendMessage(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        String contact = q.getOrDefault("contact_id", ""), text = q.getOrDefault("message", "").trim();
        JSONObject s = st.staffOf(club, contact);
        if (s == null || !s.has("chat")) return err("Контакт не найден");
        if (text.isEmpty()) return err("Пустое сообщение");
        st.chat.add(obj("msg_id", st.newId("m"), "client_id", me.getString("client_id"), "contact_id", contact,
                "msg_type", "out", "msg_text", text, "msg_datetime", State.STAMP.format(LocalDateTime.now())));
        return ok("Сообщение отправлено");
    }

    // ---------- 6. shop ----------

    static JSONObject wareView(JSONObject w) throws JSONException {
        return obj("ware_id", w.getString("ware_id"), "ware_name", w.getString("ware_name"), "ware_pack", w.getString("ware_pack"),
                "ware_desc", w.getString("ware_desc"), "ware_valid", w.getString("ware_valid"), "ware_price", w.getString("ware_price"));
    }

    Reply price(String club, Map<String, String> q) throws JSONException {
        if (st.auth(club, q) == null) return noAuth();
        String id = q.getOrDefault("id", "");
        if (!id.isEmpty() && st.shopGroup(club, id) == null) return err("Раздел не найден");
        JSONArray a = new JSONArray();
        for (JSONObject g : State.list(st.clubs.get(club).getJSONArray("shop")))
            if (g.getString("parent").equals(id)) {
                JSONObject row = obj("id", g.getString("id"), "kind", g.opt("kind"), "name", g.getString("name")); // a row without kind is passed on as it is
                if (g.has("i_id")) row.put("i_id", g.getString("i_id"));
                a.put(row);
            }
        if (a.length() == 0 && !id.isEmpty())
            for (JSONObject w : State.list(st.clubs.get(club).getJSONArray("wares")))
                if (w.getString("group").equals(id)) a.put(wareView(w));
        return keyed("price", a);
    }

    Reply eventWares(String club, Map<String, String> q) throws JSONException {
        if (st.auth(club, q) == null) return noAuth();
        State.Ev e = st.event(q.get("evt_id"));
        if (e == null || !e.club().equals(club)) return err("Занятие не найдено");
        JSONArray a = new JSONArray();
        for (String w : State.strings(st.programme(club, e.slot.getString("pr_id")).getJSONArray("wares")))
            a.put(wareView(st.shopWare(club, w)));
        return keyed("wares", a);
    }

    Reply buy(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        JSONObject w = st.shopWare(club, q.getOrDefault("ware_code", ""));
        if (w == null) return err("Товар не найден");
        double price = Double.parseDouble(w.getString("ware_price")), deposit = st.balance(me, "deposit");
        if (deposit < price) return err("Недостаточно средств на депозите: " + State.money(deposit) + " из " + State.money(price));
        String masterId = "", title = st.shopGroup(club, w.getString("group")).getString("name");
        if (q.containsKey("evt_id")) {
            State.Ev e = st.event(q.get("evt_id"));
            if (e != null) { masterId = e.slot.getString("i_id"); title = e.slot.getString("name"); }
        } else if (st.staffOf(club, q.get("i_id")) != null) masterId = q.get("i_id");
        me.getJSONObject("balance").put("deposit", State.money(deposit - price));
        st.addPayment(me, "Покупка: " + w.getString("ware_name"), -price, "2", "1");
        int valid = Integer.parseInt(w.getString("ware_valid"));
        me.getJSONArray("services").put(obj("srv_id", st.newId("s"), "srv_name", w.getString("ware_name"), "srv_title", title,
                "srv_rqty", w.getString("ware_pack"), "srv_to", valid == 0 ? "" : State.DMY.format(LocalDate.now().plusDays(valid)),
                "srv_master_id", st.staff.containsKey(masterId) ? masterId : ""));
        return ok("Покупка оформлена: " + w.getString("ware_name") + ". Остаток депозита " + State.money(deposit - price));
    }

    // ---------- 7. offers ----------

    List<JSONObject> liveOffers(String club) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject o : State.list(st.clubs.get(club).getJSONArray("offers")))
            if (!State.day(o.getString("date_to")).isBefore(LocalDate.now())) r.add(o);
        return r;
    }

    Reply offers(String club) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : liveOffers(club))
            a.put(obj("offer_id", o.getString("offer_id"), "title", o.getString("title"), "desc", o.getString("desc"),
                    "date_to", State.DMY.format(State.day(o.getString("date_to"))), "offer_type", o.getString("offer_type"),
                    "image", o.getString("image"), "offer_link", o.getString("offer_link")));
        return keyed("offers", a);
    }

    Reply offerInfo(String club, Map<String, String> q) throws JSONException {
        for (JSONObject o : liveOffers(club))
            if (o.getString("offer_id").equals(q.getOrDefault("offer_id", "")))
                return keyed("offer", new JSONArray().put(obj("desc", o.getString("desc"))));
        return err("Акция не найдена");
    }

    // ---------- 8. staff ----------

    Reply staffList(String club) throws JSONException {
        JSONObject c = st.clubs.get(club);
        JSONArray people = new JSONArray();
        for (JSONObject s : State.list(c.getJSONArray("staff")))
            people.put(obj("i_id", s.getString("i_id"), "i_name", State.fullName(s) + " " + s.getString("pname"), "i_departament", s.getString("dep_id")));
        return keyed("personal_list", new JSONArray().put(obj("departaments", c.getJSONArray("departments"), "personal", people)));
    }

    Reply staffInfo(String club, Map<String, String> q) throws JSONException {
        JSONObject s = st.staffOf(club, q.get("i_id"));
        if (s == null) return err("Сотрудник не найден");
        return keyed("personal_info", obj("i_desc", s.getString("desc")));
    }

    // ---------- 9. SPA catalogue and personal booking ----------

    boolean offered(JSONObject w, LocalDate d, JSONObject master) throws JSONException {
        JSONArray wd = w.optJSONArray("wdays");
        if (wd != null && !State.strings(wd).contains("" + d.getDayOfWeek().getValue())) return false;
        return master == null || State.strings(master.optJSONArray("skills")).contains(w.getString("ware_id"));
    }

    /** A group is shown when some service under it is. */
    boolean visible(String club, JSONObject w, LocalDate d, JSONObject master) throws JSONException {
        if (!w.getString("ware_kind").contains("group")) return offered(w, d, master);
        for (JSONObject c : State.list(st.clubs.get(club).getJSONArray("catalog")))
            if (c.getString("parent").equals(w.getString("ware_id")) && visible(club, c, d, master)) return true;
        return false;
    }

    static JSONObject catalogView(JSONObject w) throws JSONException {
        return obj("ware_id", w.getString("ware_id"), "ware_kind", w.getString("ware_kind"), "ware_name", w.getString("ware_name"),
                "ware_desc", w.getString("ware_desc"), "ware_price", w.getString("ware_price"),
                "ware_price_currency", w.getString("ware_price_currency"), "ware_duration", w.getString("ware_duration"),
                "ware_duration_desc", w.getString("ware_duration_desc"), "ware_picture", w.getString("ware_picture"));
    }

    Reply catalog(String club, Map<String, String> q) throws JSONException {
        LocalDate d = dateOr(q.get("date"), LocalDate.now());
        String parent = q.getOrDefault("ware_id", "");
        JSONObject master = null;
        if (!q.getOrDefault("i_id", "").isEmpty()) {
            master = st.staffOf(club, q.get("i_id"));
            if (master == null) return err("Специалист не найден");
        }
        if (!parent.isEmpty()) {
            JSONObject g = st.catalogWare(club, parent);
            if (g == null || !g.getString("ware_kind").contains("group")) return err("Раздел не найден");
        }
        JSONArray a = new JSONArray();
        for (JSONObject w : State.list(st.clubs.get(club).getJSONArray("catalog")))
            if (w.getString("parent").equals(parent) && visible(club, w, d, master)) a.put(catalogView(w));
        return keyed("catalog", a);
    }

    Reply personalTimetable(String club, Map<String, String> q) throws JSONException {
        LocalDate d = dateOr(q.get("date"), LocalDate.now());
        String wareId = q.getOrDefault("ware_id", ""), iId = q.getOrDefault("i_id", "");
        JSONArray a = new JSONArray();
        for (JSONObject s : State.list(st.clubs.get(club).getJSONArray("staff"))) {
            if (!iId.isEmpty() && !s.getString("i_id").equals(iId)) continue;
            boolean[] hours = State.workHours(s, d);
            boolean works = false;
            for (boolean h : hours) works |= h;
            if (!works) continue;
            if (!wareId.isEmpty() && !State.strings(s.optJSONArray("skills")).contains(wareId)) continue;
            a.put(obj("evt_id", State.dayId(s.getString("i_id"), d), "i_id", s.getString("i_id"),
                    "i_lname", s.getString("lname"), "i_fname", s.getString("fname"), "i_pname", s.getString("pname"),
                    "i_departament", st.depName(s), "interval", 2, "i_flags", State.flagsHex(st.freeSlots(s, d))));
        }
        return keyed("personal_timetable", a);
    }

    Reply related(String club, Map<String, String> q) throws JSONException {
        String wareId = q.getOrDefault("ware_id", "");
        JSONArray a = new JSONArray();
        if (wareId.isEmpty()) return keyed("ware_related", a);
        JSONObject w = st.catalogWare(club, wareId);
        if (w == null) return err("Услуга не найдена");
        for (String r : State.strings(w.optJSONArray("related"))) {
            JSONObject x = st.catalogWare(club, r);
            a.put(obj("ware_id", x.getString("ware_id"), "ware_kind", x.getString("ware_kind"), "ware_price", x.getString("ware_price"),
                    "ware_price_currency", x.getString("ware_price_currency"), "ware_duration", x.getString("ware_duration"),
                    "ware_duration_desc", x.getString("ware_duration_desc"), "ware_name", x.getString("ware_name"),
                    "ware_picture", x.getString("ware_picture")));
        }
        return keyed("ware_related", a);
    }

    /** Check-in variants C (member) and D (guest): a personal slot. */
    Reply bookSlot(String club, Map<String, String> q) throws JSONException {
        boolean member = q.containsKey(club);
        JSONObject me = member ? st.auth(club, q) : null;
        if (member && me == null) return noAuth();
        String dayId = q.getOrDefault("evt_id", "");
        int dash = dayId.lastIndexOf('-');
        JSONObject s = dash < 0 ? null : st.staffOf(club, dayId.substring(0, dash));
        LocalDate d;
        try { d = LocalDate.parse(dayId.substring(dash + 1), State.COMPACT); } catch (RuntimeException e) { d = null; }
        if (s == null || d == null) return err("Расписание специалиста не найдено");
        int hour, minute;
        try { hour = Integer.parseInt(q.get("hour").trim()); minute = Integer.parseInt(q.getOrDefault("minute", "0").trim()); }
        catch (NumberFormatException e) { return err("Неверное время"); }
        String wareId = q.getOrDefault("ware_id", "");
        JSONObject w = null;
        if (!wareId.isEmpty()) {
            w = st.catalogWare(club, wareId);
            if (w == null || w.getString("ware_kind").contains("group")) return err("Услуга не найдена");
            if (!State.strings(s.optJSONArray("skills")).contains(wareId)) return err("Специалист не оказывает эту услугу");
        }
        int slot = hour * 2 + minute / 30, n = State.slotsNeeded(w);
        boolean[] free = st.freeSlots(s, d);
        if (slot < 0 || slot + n > 48) return err("Время занято");
        for (int k = slot; k < slot + n; k++) if (!free[k]) return err("Время занято");
        String name = "", phone = "";
        if (!member) {
            name = q.getOrDefault("name", "").trim();
            phone = q.getOrDefault("phone", "").trim();
            if (name.isEmpty() || phone.isEmpty()) return err("Укажите имя и телефон");
            st.leads.add(obj("club", club, "name", name, "phone", phone, "day_id", dayId));
        }
        st.personalRegs.add(obj("reg_id", st.newId("r"), "day_id", dayId, "i_id", s.getString("i_id"), "date", State.YMD.format(d),
                "slot", slot, "n", n, "ware_id", wareId, "related", q.getOrDefault("related_ware_id", ""), "club", club,
                "client_id", member ? me.getString("client_id") : "", "name", name, "phone", phone));
        return ok("Запись: " + State.fullName(s) + ", " + State.DMY.format(d)
                + String.format(" в %d:%02d", hour, minute - minute % 30));
    }

    String serviceName(JSONObject b) throws JSONException {
        JSONObject w = b.getString("ware_id").isEmpty() ? null : st.catalogWare(b.getString("club"), b.getString("ware_id"));
        return w == null ? "Персональная тренировка" : w.getString("ware_name");
    }

    Reply myRegistrations(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        String cid = me.getString("client_id");
        LocalDateTime now = LocalDateTime.now();
        List<Object[]> rows = new ArrayList<>(); // {start, json}
        for (JSONObject g : st.groupRegs) {
            State.Ev e = st.event(g.getString("evt_id"));
            if (!g.getString("client_id").equals(cid) || !e.club().equals(club) || !e.start.isAfter(now)) continue;
            JSONObject in = st.staffOf(club, e.slot.getString("i_id"));
            rows.add(new Object[]{e.start, obj("registration_id", g.getString("reg_id"), "registration_type", "group",
                    "service_name", e.slot.getString("name"), "service_desc", e.slot.getString("room"),
                    "i_id", e.slot.getString("i_id"), "i_lname", in == null ? "" : in.getString("lname"),
                    "i_fname", in == null ? "" : in.getString("fname"), "i_pname", in == null ? "" : in.getString("pname"),
                    "i_departament", in == null ? "" : st.depName(in), "registration_date", State.YMD.format(e.start),
                    "registration_hour", "" + e.start.getHour(), "registration_minute", "" + e.start.getMinute(),
                    "registration_duration", "" + e.slot.getInt("duration"))});
        }
        for (JSONObject b : st.personalRegs) {
            int slot = b.getInt("slot");
            LocalDateTime start = LocalDateTime.of(State.ymd(b.getString("date")), LocalTime.of(slot / 2, slot % 2 * 30));
            if (!b.getString("client_id").equals(cid) || !b.getString("club").equals(club) || !start.isAfter(now)) continue;
            JSONObject in = st.staff.get(b.getString("i_id"));
            JSONObject w = b.getString("ware_id").isEmpty() ? null : st.catalogWare(club, b.getString("ware_id"));
            StringBuilder extras = new StringBuilder();
            for (String r : b.getString("related").split(",")) {
                JSONObject x = r.isEmpty() ? null : st.catalogWare(club, r.trim());
                if (x != null) extras.append(extras.length() == 0 ? "" : ", ").append(x.getString("ware_name"));
            }
            rows.add(new Object[]{start, obj("registration_id", b.getString("reg_id"), "registration_type", "personal",
                    "service_name", serviceName(b), "service_desc", extras.length() > 0 ? "+ " + extras : (w == null ? "" : w.getString("ware_desc")),
                    "i_id", in.getString("i_id"), "i_lname", in.getString("lname"), "i_fname", in.getString("fname"),
                    "i_pname", in.getString("pname"), "i_departament", st.depName(in), "registration_date", b.getString("date"),
                    "registration_hour", "" + start.getHour(), "registration_minute", "" + start.getMinute(),
                    "registration_duration", "" + (w == null || w.getString("ware_duration").isEmpty() ? 30 * b.getInt("n") : Integer.parseInt(w.getString("ware_duration"))))});
        }
        rows.sort((x, y) -> ((LocalDateTime) x[0]).compareTo((LocalDateTime) y[0]));
        JSONArray a = new JSONArray();
        for (Object[] r : rows) a.put(r[1]);
        return keyed("registrations", a);
    }

    Reply checkOutRegistration(String club, Map<String, String> q) throws JSONException {
        JSONObject me = st.auth(club, q);
        if (me == null) return noAuth();
        String id = q.getOrDefault("evt_id", ""), cid = me.getString("client_id");
        for (List<JSONObject> regs : List.of(st.groupRegs, st.personalRegs))
            for (Iterator<JSONObject> it = regs.iterator(); it.hasNext(); ) {
                JSONObject r = it.next();
                if (r.getString("reg_id").equals(id) && r.getString("client_id").equals(cid) && r.getString("club").equals(club)) {
                    it.remove();
                    return ok("Запись отменена");
                }
            }
        return err("Запись не найдена");
    }

    // ---------- 10. background messages ----------

    Reply adv(String club, Map<String, String> q) throws JSONException {
        String imei = q.getOrDefault("imei", "");
        Set<String> seen = st.advDelivered.computeIfAbsent(imei, k -> new HashSet<>());
        JSONArray all = st.clubs.get(club).getJSONArray("adv"), a = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (seen.add(club + "/" + i)) a.put(obj("title", all.getJSONObject(i).getString("title"), "desc", all.getJSONObject(i).getString("desc")));
        return keyed("adv", a);
    }

    // ---------- 11, 12. pages ----------

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    /** The club's own site (client_site of a club that has one): its details and live offers. */
    Reply sitePage(String club) throws JSONException {
        JSONObject c = st.clubs.get(club);
        StringBuilder b = new StringBuilder("<p>" + esc(c.getString("client_adress") + ", " + c.getString("client_phone")) + "</p><p>"
                + esc(c.getString("client_desc")) + "</p>");
        for (JSONObject o : liveOffers(club))
            b.append("<h3>").append(esc(o.getString("title"))).append("</h3><p>").append(esc(o.getString("desc"))).append("</p>");
        return Reply.html(page(c.getString("client_name"), b.toString()));
    }

    Reply paymentPage(String club, Map<String, String> q) {
        JSONObject me = st.auth(club, q);
        if (me == null) return Reply.html(page("Ошибка", "<p>Вход не выполнен: оплата невозможна.</p>"));
        String gate = st.clubs.get(club).optString("client_paygate_id");
        if (gate.isEmpty() || !gate.equals(q.get("paygate_id")))
            return Reply.html(page("Ошибка", "<p>Платёжный шлюз клуба не найден.</p>"));
        return Reply.html(page("Пополнение депозита", "<p>Сумма: " + esc(q.getOrDefault("amount", "")) + " руб.</p>"
                + "<p>Платёж не проведён: это тестовый стенд, деньги не списаны и депозит не изменён.</p>"));
    }

    Reply intranet(String club, String token) throws JSONException {
        String[] s = st.sessions.get(token.trim());
        if (s == null || !s[0].equals(club)) return Reply.html(page("Ошибка", "<p>Вход не выполнен.</p>"));
        JSONObject c = st.clients.get(s[1]);
        return Reply.html(page("Интранет", "<p>" + esc(c.getString("last_name") + " " + c.getString("first_name"))
                + ", клуб " + esc(st.clubs.get(club).getString("client_name")) + "</p>"
                + "<form onsubmit=\"document.getElementById('seen').textContent='Метка: '+document.getElementById('tag').value;return false;\">"
                + "<input id=\"tag\" name=\"tag\" type=\"text\" autofocus placeholder=\"NFC-метка\"></form><p id=\"seen\"></p>"));
    }

    // ---------- 13. images ----------

    /** The file names under static/p/ that the seed gives a photo. */
    Set<String> photoNames() throws JSONException {
        Set<String> r = new HashSet<>();
        for (JSONObject c : st.clubs.values()) {
            String id = c.getString("client_id");
            r.addAll(State.strings(c.getJSONArray("client_photos")));
            for (JSONObject s : State.list(c.getJSONArray("staff"))) if (s.optBoolean("photo")) r.add(id + "-" + s.getString("i_id") + ".jpg");
            for (JSONObject o : State.list(c.getJSONArray("offers"))) r.add(o.getString("image"));
            for (JSONObject w : State.list(c.getJSONArray("catalog"))) {
                if (!w.getString("ware_picture").isEmpty()) r.add(w.getString("ware_picture"));
                if (w.optBoolean("photo")) r.add(id + "-" + w.getString("ware_id") + ".jpg");
            }
        }
        return r;
    }
}
