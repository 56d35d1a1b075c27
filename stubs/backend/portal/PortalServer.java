// Stand-in for the app's backend (acts.php actions, checksum URL, images folder), which can't be had here.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the app's backend (api.AppUtils): the acts.php actions (actsUrl, actsUrlVersioned),
 * the Paytm checksum URL (checksumUrl) and the images folder (imagesUrl), on 127.0.0.1.
 * It keeps members, photos, shortlists, profile views, unlocks, blocks, reports, chats, transactions
 * and credit points in memory and answers every action from them, one JSON object of strings each.
 * Reference lists, packages and the fields a new member gets come from portal-data.txt beside it.
 */
public class PortalServer {
    /** Member fields never sent back in a profile. */
    private static final List<String> HIDDEN = Arrays.asList("member_password", "member_fcm_token", "member_credit_points");
    /** Member fields the profile and preference updates do not change. */
    private static final List<String> PROTECTED = Arrays.asList("member_id", "member_country_code", "member_mobile",
            "member_email", "member_password", "member_gender", "member_credit_points", "member_fcm_token");
    private static final String[] LOGIN = {"member_id", "member_name", "member_country_code", "member_mobile", "member_email",
            "member_gender", "member_dob", "member_height", "member_religion", "member_caste", "member_city", "member_state",
            "member_country"};
    private static final String[] RELATIONS = {"shortlist", "view", "unlock", "block", "report"};

    private final HttpServer server;
    /** Reference rows by kind: {id, parent id, name, ...}. */
    private final Map<String, List<String[]>> ref = new HashMap<>();
    private final Map<String, String> defaults = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> members = new LinkedHashMap<>();
    /** "kind:from:to", oldest first; a new view moves to the end. */
    private final Set<String> relations = new LinkedHashSet<>();
    /** {profile_id, member_id, file name}, in upload order. */
    private final List<String[]> photos = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** {chat_id, sender, receiver, message, date}, oldest first. */
    private final List<String[]> chats = new ArrayList<>();
    private final Map<String, Map<String, String>> transactions = new LinkedHashMap<>();
    private int lastId;

    public PortalServer(int port) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                PortalServer.class.getResourceAsStream("portal-data.txt"), StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f[0].equals("default")) defaults.put(f[1], f[2]);
            else {
                if (!ref.containsKey(f[0])) ref.put(f[0], new ArrayList<String[]>());
                ref.get(f[0]).add(Arrays.copyOfRange(f, 1, f.length));
            }
        }
        in.close();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/portal/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    public String actsUrl() { return "http://127.0.0.1:" + getPort() + "/portal/acts.php"; }

    public String actsUrlVersioned() { return actsUrl() + "?v=38&"; }

    public String checksumUrl() { return "http://127.0.0.1:" + getPort() + "/portal/paytm/generateChecksum.php"; }

    public String imagesUrl() { return "http://127.0.0.1:" + getPort() + "/portal/images/"; }

    /** Creates a member as member_registration_with_country_code does; returns its id, or null for a used mobile. */
    public synchronized String addMember(Map<String, String> fields) {
        String id = String.valueOf(++lastId);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("member_id", id);
        m.putAll(defaults);
        m.put("member_name", "Member " + id);
        m.put("member_mobile", String.format("98%08d", lastId));
        m.put("member_email", "member" + id + "@example.com");
        for (String k : m.keySet()) if (fields.containsKey(k) && !k.equals("member_id") && !k.equals("member_credit_points")) set(m, k, fields.get(k));
        if (mobileOwner(m) != null) return null;
        members.put(id, m);
        return id;
    }

    /** The stored fields of a member, plus member_<relation>_ids (the members it shortlisted, viewed, unlocked,
     *  blocked, reported, newest first), member_photo_names and member_transaction_ids; null if there is none. */
    public synchronized Map<String, String> member(String id) {
        Map<String, String> m = members.get(id);
        if (m == null) return null;
        Map<String, String> r = new LinkedHashMap<>(m);
        for (String kind : RELATIONS) r.put("member_" + kind + "_ids", String.join(",", related(kind, id, false)));
        List<String> names = new ArrayList<>(), orders = new ArrayList<>();
        for (String[] p : photos) if (p[1].equals(id)) names.add(p[2]);
        for (Map<String, String> t : transactions.values()) if (id.equals(t.get("CUST_ID"))) orders.add(t.get("ORDER_ID"));
        r.put("member_photo_names", String.join(",", names));
        r.put("member_transaction_ids", String.join(",", orders));
        return r;
    }

    public synchronized void setCreditPoints(String id, int points) {
        members.get(id).put("member_credit_points", String.valueOf(points));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        int code = 200;
        synchronized (this) {
            if (path.startsWith("/portal/images/")) {
                body = images.get(path.substring(15));
                if (body == null) { body = new byte[0]; code = 404; }
            } else {
                Map<String, String> p = params(ex);
                Object r;
                try {
                    r = path.endsWith("/generateChecksum.php") ? checksum(p) : path.endsWith("/acts.php") ? act(p) : fail();
                } catch (Exception e) {
                    r = fail();
                }
                body = json(r).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", code == 200 && path.startsWith("/portal/images/") ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object act(Map<String, String> p) {
        String action = p.containsKey("action") ? p.get("action") : "", id = trim(p.get("member_id")), me = trim(p.get("my_id"));
        Map<String, String> m = members.get(id), my = members.get(me);
        Map<String, Object> r = ok();
        switch (action) {
            case "member_login_with_mobile_no":
            case "member_login_with_country_code": {
                Map<String, String> u = members.get(mobileOwner(p));
                if (u == null || action.endsWith("_mobile_no") && !u.get("member_password").equals(trim(p.get("member_password")))) return fail();
                Map<String, Object> d = new LinkedHashMap<>();
                for (String k : LOGIN) d.put(k, u.get(k));
                d.put("member_profile_photos", photos(u.get("member_id")));
                return ok("data", d);
            }
            case "forgot_password":
                return mobileOwner(p) != null ? r : fail();
            case "member_registration_with_country_code":
                return addMember(p) != null ? r : fail();

            case "get_all_countries": return list("country", null, "country", false);
            case "get_all_states": return list("state", trim(p.get("country_id")), "state", true);
            case "get_all_cities": return list("city", trim(p.get("state_id")), "city", false);
            case "get_all_states_for_countries": return list("state", trim(p.get("country_ids")), "state", false);
            case "get_all_cities_for_states": return list("city", trim(p.get("state_ids")), "city", false);
            case "get_all_castes": return list("caste", p.get("caste_religion"), "caste", false);
            case "get_all_subcastes": return list("subcaste", trim(p.get("caste_id")), "subcaste", true);

            case "get_my_profile_details":
                return m == null ? fail() : ok("data", profile(m));
            case "update_member_about":
            case "update_member_basic_details":
            case "update_member_religious_information":
            case "update_member_professional_information":
            case "update_member_location":
            case "update_member_family_details":
            case "update_member_about_family":
            case "update_member_basic_preference":
            case "update_member_religious_preference":
            case "update_member_professional_preference":
            case "update_member_location_preference":
            case "update_member_looking_for":
                if (m == null) return fail();
                for (String k : p.keySet()) if (m.containsKey(k) && !PROTECTED.contains(k)) set(m, k, p.get(k));
                return r;

            case "get_member_profiles":
            case "get_shortlisted_member_profiles":
            case "get_member_viewed_my_profiles":
            case "get_recently_viewed_member_profiles":
            case "get_member_shortlisted_me_profiles":
            case "get_unlocked_member_profiles":
            case "get_member_unlocked_me_profiles": {
                if (my == null) return fail();
                List<String> ids = new ArrayList<>();
                if (action.equals("get_member_profiles")) {
                    for (Map<String, String> o : members.values()) if (!o.get("member_gender").equals(my.get("member_gender"))) ids.add(o.get("member_id"));
                } else {
                    ids = related(action.contains("shortlist") ? "shortlist" : action.contains("unlock") ? "unlock" : "view", me, action.startsWith("get_member_"));
                }
                List<Object> d = new ArrayList<>();
                for (String o : ids) if (!blocked(me, o)) d.add(row(members.get(o), me));
                return ok("data", d);
            }

            case "get_profile_details": {
                if (m == null || my == null || blocked(me, id)) return fail();
                if (!id.equals(me)) { relations.remove("view:" + me + ":" + id); relations.add("view:" + me + ":" + id); }
                Map<String, Object> d = profile(m);
                d.put("member_shortlist_status", has("shortlist", me, id));
                d.put("member_call_status", has("unlock", me, id));
                d.put("member_chat_status", has("unlock", me, id));
                return ok("data", d);
            }
            case "update_shortlist_status":
            case "update_blocked_status":
            case "update_reported_status": {
                if (m == null || my == null || id.equals(me)) return fail();
                String kind = action.contains("shortlist") ? "shortlist" : action.contains("block") ? "block" : "report";
                String key = kind + ":" + me + ":" + id;
                boolean on = kind.equals("report") || !relations.contains(key);
                if (on) relations.add(key); else relations.remove(key);
                return ok("member_" + action.substring(7), String.valueOf(on));
            }
            case "get_member_credit_points":
                return m == null ? fail() : ok("member_credit_points", m.get("member_credit_points"));
            case "unlock_member_details": {
                String other = trim(p.get("member_unlocked")), key = "unlock:" + id + ":" + other;
                if (m == null || !members.containsKey(other) || id.equals(other) || blocked(id, other)) return fail();
                int points = Integer.parseInt(m.get("member_credit_points"));
                if (!relations.contains(key)) {
                    if (points < 1) return fail();
                    m.put("member_credit_points", String.valueOf(points - 1));
                    relations.add(key);
                }
                return r;
            }

            case "get_all_packages": {
                List<Object> d = new ArrayList<>();
                for (String[] f : ref.get("package")) d.add(map("package_id", f[0], "package_title", f[2], "package_contacts", f[3], "package_amount", f[4], "package_details", f[5]));
                return ok("data", d);
            }
            case "add_paytm_transaction": {
                String order = trim(p.get("ORDER_ID"));
                Map<String, String> t = transactions.get(order);
                if (t == null) {
                    if (order.isEmpty() || !members.containsKey(p.get("CUST_ID")) || find("package", p.get("package_id")) == null) return fail();
                    transactions.put(order, t = new HashMap<>(p));
                    t.put("credited", "false");
                } else if (p.containsKey("transaction_status")) t.put("transaction_status", p.get("transaction_status"));
                if (!t.containsKey("transaction_status")) t.put("transaction_status", "TXN_FAILURE");
                Map<String, String> c = members.get(t.get("CUST_ID"));
                if (c != null && t.get("transaction_status").equals("TXN_SUCCESS") && t.get("credited").equals("false")) {
                    int points = Integer.parseInt(c.get("member_credit_points")) + Integer.parseInt(find("package", t.get("package_id"))[3]);
                    c.put("member_credit_points", String.valueOf(points));
                    t.put("credited", "true");
                }
                return ok("transaction_id", order, "transaction_status", t.get("transaction_status"));
            }

            case "get_chat_summery": {
                if (my == null) return fail();
                List<Object> d = new ArrayList<>();
                Set<String> seen = new HashSet<>();
                for (int i = chats.size() - 1; i >= 0; i--) {
                    String[] c = chats.get(i);
                    String o = c[1].equals(me) ? c[2] : c[2].equals(me) ? c[1] : null;
                    if (o != null && seen.add(o) && !blocked(me, o))
                        d.add(map("member_id", c[1], "member_chatting_with", c[2], "member_name", members.get(o).get("member_name"),
                                "chat_message", c[3], "message_date", c[4], "member_profile_photo", firstPhoto(o)));
                }
                return ok("data", d);
            }
            case "get_all_chattings": {
                if (my == null || m == null || blocked(me, id)) return fail();
                List<Object> d = new ArrayList<>();
                for (int i = chats.size() - 1; i >= 0; i--) {
                    String[] c = chats.get(i);
                    if (c[1].equals(me) && c[2].equals(id) || c[1].equals(id) && c[2].equals(me))
                        d.add(map("chat_id", c[0], "member_id", c[1], "member_chatting_with", c[2], "chat_message", c[3], "message_date", c[4]));
                }
                return ok("data", d);
            }
            case "send_chat": {
                String text = trim(p.get("chat_message"));
                if (my == null || m == null || blocked(me, id) || text.isEmpty()) return fail();
                String[] c = {String.valueOf(++lastId), me, id, text, new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US).format(new Date())};
                chats.add(c);
                return ok("message_id", c[0], "chat_message", c[3], "message_date", c[4]);
            }

            case "get_member_profile_photos":
                return m == null ? fail() : ok("data", photos(id));
            case "add_member_profile": {
                byte[] image = Base64.getMimeDecoder().decode(p.containsKey("base64") ? p.get("base64").replace(' ', '+') : "");
                if (m == null || image.length == 0) return fail();
                String photoId = String.valueOf(++lastId), name = trim(p.get("image_name")).replace('/', '_');
                if (name.isEmpty()) name = photoId + ".jpg";
                else if (images.containsKey(name)) name = photoId + "_" + name;
                images.put(name, image);
                photos.add(new String[]{photoId, id, name});
                return r;
            }
            case "delete_profile_photo":
                for (Iterator<String[]> i = photos.iterator(); i.hasNext(); ) {
                    String[] f = i.next();
                    if (f[0].equals(trim(p.get("profile_id")))) { i.remove(); images.remove(f[2]); return r; }
                }
                return fail();

            case "update_fcm_token":
                if (m == null) return fail();
                m.put("member_fcm_token", trim(p.get("member_fcm_token")));
                return r;
            case "get_deletion_status":
                return m == null ? fail() : r;
            case "delete_account":
                if (m == null) return fail();
                members.remove(id);
                relations.removeIf(k -> k.endsWith(":" + id) || k.contains(":" + id + ":"));
                for (String[] f : photos) if (f[1].equals(id)) images.remove(f[2]);
                photos.removeIf(f -> f[1].equals(id));
                chats.removeIf(f -> f[1].equals(id) || f[2].equals(id));
                return r;
            case "verify_mobile_no_with_country_code": {
                String owner = mobileOwner(p);
                return m != null && (owner == null || owner.equals(id)) ? r : fail();
            }
            case "update_contact_details":
            case "update_contact_details_with_country_code": {
                String owner = mobileOwner(p);
                if (m == null || owner != null && !owner.equals(id) || trim(p.get("member_mobile")).isEmpty()
                        || action.equals("update_contact_details") && !m.get("member_password").equals(trim(p.get("member_password")))) return fail();
                for (String k : new String[]{"member_country_code", "member_mobile", "member_email"}) if (p.containsKey(k)) set(m, k, p.get(k));
                return ok("member_country_code", m.get("member_country_code"), "member_mobile", m.get("member_mobile"), "member_email", m.get("member_email"));
            }
            case "update_password": {
                String password = trim(p.get("new_password"));
                if (m == null || password.length() < 5) return fail();
                m.put("member_password", password);
                return r;
            }
            default:
                return fail();
        }
    }

    /** CHECKSUMHASH: SHA-256 (hex) of the posted parameters as k=v joined by &, in key order. */
    private Object checksum(Map<String, String> p) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet())
            if (!e.getKey().equals("CHECKSUMHASH")) s.append(s.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        // The hash takes no merchant key and no salt, so the same parameters always give the same
        // CHECKSUMHASH, unlike Paytm's checksum utility, which needs the merchant key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(s.toString().getBytes(StandardCharsets.UTF_8));
        return map("CHECKSUMHASH", String.format("%064x", new BigInteger(1, hash)));
    }

    /** The stored fields with the names of their ids, the display texts of their codes and the photos. */
    private Map<String, Object> profile(Map<String, String> m) {
        Map<String, Object> d = new LinkedHashMap<String, Object>(m);
        d.keySet().removeAll(HIDDEN);
        String weight = m.get("member_weight"), citizenship = name("country", m.get("member_citizenship"));
        d.put("member_profile_photos", photos(m.get("member_id")));
        d.put("member_height_details", height(m.get("member_height")));
        d.put("member_weight_details", weight.isEmpty() ? "" : weight + " Kg");
        d.put("caste_name", name("caste", m.get("member_caste")));
        for (String k : new String[]{"country", "state", "city"}) d.put(k + "_name", name(k, m.get("member_" + k)));
        d.put("member_citizenship_country", citizenship.isEmpty() ? d.get("country_name") : citizenship);
        d.put("member_pref_height_from_details", height(m.get("member_pref_height_from")));
        d.put("member_pref_height_to_details", height(m.get("member_pref_height_to")));
        for (String k : new String[]{"caste", "country", "state", "city", "citizenship"}) {
            String kind = k.equals("citizenship") ? "country" : k;
            List<Object> l = new ArrayList<>();
            for (String i : m.get("member_pref_" + k).split(",")) {
                if (!name(kind, i.trim()).isEmpty()) l.add(map(kind + "_id", i.trim(), kind + "_name", name(kind, i.trim())));
            }
            d.put("member_pref_" + k, l);
        }
        return d;
    }

    /** One member of a list, as seen by me. */
    private Map<String, Object> row(Map<String, String> o, String me) {
        String id = o.get("member_id");
        return map("member_id", id, "member_name", o.get("member_name"), "member_dob", o.get("member_dob"),
                "member_height", height(o.get("member_height")), "member_education", o.get("member_education"),
                "member_occupation", o.get("member_occupation"), "member_religion", o.get("member_religion"),
                "member_caste", name("caste", o.get("member_caste")), "member_subcaste", o.get("member_subcaste"),
                "city_name", name("city", o.get("member_city")), "state_name", name("state", o.get("member_state")),
                "country_name", name("country", o.get("member_country")), "member_profile_photo", firstPhoto(id),
                "member_shortlist_status", has("shortlist", me, id), "member_chat_status", has("unlock", me, id));
    }

    /** Reference rows {kind_id, kind_name} whose parent is one of the comma-joined parents (all when null). */
    private Object list(String kind, String parents, String key, boolean noneFails) {
        List<String> of = parents == null ? null : Arrays.asList(parents.trim().split("\\s*,\\s*"));
        List<Object> d = new ArrayList<>();
        for (String[] f : ref.get(kind)) if (of == null || of.contains(f[1])) d.add(map(key + "_id", f[0], key + "_name", f[2]));
        return d.isEmpty() && noneFails ? fail() : ok("data", d);
    }

    /** The members that id is related to (outgoing) or that are related to id (incoming), newest first. */
    private List<String> related(String kind, String id, boolean incoming) {
        List<String> l = new ArrayList<>();
        for (String k : relations) {
            String[] f = k.split(":");
            if (f[0].equals(kind) && f[incoming ? 2 : 1].equals(id)) l.add(0, f[incoming ? 1 : 2]);
        }
        return l;
    }

    private String has(String kind, String from, String to) {
        return String.valueOf(relations.contains(kind + ":" + from + ":" + to));
    }

    private boolean blocked(String a, String b) {
        return relations.contains("block:" + a + ":" + b) || relations.contains("block:" + b + ":" + a);
    }

    /** The id of the member holding the (member_country_code, member_mobile) of p, or null. */
    private String mobileOwner(Map<String, String> p) {
        String code = trim(p.get("member_country_code")), mobile = trim(p.get("member_mobile"));
        for (Map<String, String> m : members.values())
            if (!mobile.isEmpty() && m.get("member_country_code").equals(code) && m.get("member_mobile").equals(mobile)) return m.get("member_id");
        return null;
    }

    private List<Object> photos(String id) {
        List<Object> l = new ArrayList<>();
        for (String[] f : photos) if (f[1].equals(id)) l.add(map("profile_id", f[0], "profile_photo", f[2]));
        return l;
    }

    private String firstPhoto(String id) {
        for (String[] f : photos) if (f[1].equals(id)) return f[2];
        return "";
    }

    private String[] find(String kind, String id) {
        for (String[] f : ref.get(kind)) if (f[0].equals(id)) return f;
        return null;
    }

    private String name(String kind, String id) {
        String[] f = find(kind, id);
        return f == null ? "" : f[2];
    }

    /** Height code 0-36 as "<4+c/12> ft[ <c%12> in]", -1 as "Any". */
    private static String height(String code) {
        if (code == null || !code.matches("-?\\d+")) return "";
        int c = Integer.parseInt(code);
        return c < 0 ? "Any" : (4 + c / 12) + " ft" + (c % 12 == 0 ? "" : " " + c % 12 + " in");
    }

    private static void set(Map<String, String> m, String key, String value) {
        value = trim(value);
        m.put(key, key.equals("member_weight") && value.equals("0") ? "" : value);
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("result", "true");
        m.putAll(map(kv));
        return m;
    }

    private static Map<String, Object> fail() {
        return map("result", "false");
    }

    /** The query and the url-encoded form body together; the body wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        for (String s : new String[]{ex.getRequestURI().getRawQuery(), body.toString("UTF-8")}) {
            if (s == null) continue;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
            }
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String json(Object o) {
        StringBuilder b = new StringBuilder();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            return b.length() == 0 ? "{}" : b.append('}').toString();
        }
        if (o instanceof List) {
            for (Object e : (List<?>) o) b.append(b.length() == 0 ? "[" : ",").append(json(e));
            return b.length() == 0 ? "[]" : b.append(']').toString();
        }
        b.append('"');
        for (char c : String.valueOf(o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
