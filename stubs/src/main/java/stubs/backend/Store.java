// Stands in for the program backend's database (the tbl_* tables behind THAPI): records kept in memory as
// the JSON the client posts, one list per table, ids handed out per table. Tables with a natural key (the
// trader and setting key, the account ...) keep one record per key, so a save without an id updates it;
// option-grid layout names are unique per trader, so a new layout under a taken name is refused (id 0).
// Starts with the demo trader demo.trader@mail.example, whose paper account (ppt_account VA00000001, token
// ppt_token demo-paper-token) is the one seeded in the broker stand-in, and with partner 2, Trader Oasis,
// whose room chat exchange the program names.
package stubs.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Store {
    private static final JsonNodeFactory JSON = JsonNodeFactory.instance;

    /** A table: its natural key (empty: records only by id) and whether a second record under it is refused. */
    private record Table(List<String> key, boolean unique) {
        static Table of(String... key) { return new Table(List.of(key), false); }
    }

    static final Map<String, Table> TABLES = Map.ofEntries(
            Map.entry("traders", Table.of("email")),
            Map.entry("usersettings", Table.of("traderid")),
            Map.entry("layouts", Table.of()),
            Map.entry("gridlayouts", new Table(List.of("traderId", "layoutName"), true)),
            Map.entry("customspreads", Table.of()),
            Map.entry("genericsettings", Table.of("traderid", "key")),
            Map.entry("strategies", Table.of()),
            Map.entry("portfolios", Table.of("accountNumber")),
            Map.entry("charts", Table.of("traderId")),
            Map.entry("chartsettings", Table.of("traderId", "key")),
            Map.entry("whatifsettings", Table.of("account")),
            Map.entry("partners", Table.of("partnercode")),
            Map.entry("partneraccess", Table.of("traderId")),
            Map.entry("roomchats", Table.of("traderId")),
            Map.entry("roomchatmessages", Table.of()));

    private final Map<String, List<ObjectNode>> rows = new HashMap<>();

    Store() {
        TABLES.keySet().forEach(t -> rows.put(t, new ArrayList<>()));
        String email = "demo.trader@mail.example";
        save("traders", JSON.objectNode().put("id", 1).put("firstname", "Demo").put("lastname", "Trader")
                .put("username", email).put("email", email).put("ppt_id", 2)
                .put("ppt_uuid", UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString())
                .put("ppt_account", "VA00000001").put("ppt_token", "demo-paper-token")
                .put("ppt_date", LocalDate.now().toString()).put("islivetradingauthorized", false).put("partnerid", 0));
        save("partners", JSON.objectNode().put("id", 2).put("partnername", "Trader Oasis").put("partnercode", "TRADEROASIS")
                .put("roomchatname", "TRADEROASISROOMCHAT"));
    }

    static boolean isTable(String name) { return TABLES.containsKey(name); }

    private static boolean matches(ObjectNode row, Map<String, String> filter) {
        for (Map.Entry<String, String> f : filter.entrySet()) {
            // "date" (yyyy-MM-dd) selects the records entered that day
            boolean ok = f.getKey().equals("date") ? row.path("entered").asText().startsWith(f.getValue())
                    : row.has(f.getKey()) && row.get(f.getKey()).asText().equals(f.getValue());
            if (!ok) return false;
        }
        return true;
    }

    /** Copies of the table's records that have every filter value, oldest first. */
    synchronized ArrayNode find(String table, Map<String, String> filter) {
        ArrayNode out = JSON.arrayNode();
        for (ObjectNode row : rows.get(table)) if (matches(row, filter)) out.add(row.deepCopy());
        return out;
    }

    private long nextId(String table) {
        long max = 0;
        for (ObjectNode row : rows.get(table)) max = Math.max(max, Math.max(row.path("id").asLong(), row.path("ppt_id").asLong()));
        return max + 1;
    }

    /**
     * Stores the record and returns its id: the record with the posted id, else the one with the same natural
     * key, is updated with the posted fields (keeping its id, entry time and the fields left out); otherwise a
     * new record is added. 0 when refused.
     */
    synchronized long save(String table, ObjectNode body) {
        Table t = TABLES.get(table);
        List<ObjectNode> list = rows.get(table);
        long id = body.path("id").asLong(0);
        ObjectNode old = null;
        for (ObjectNode row : list) if (id > 0 && row.path("id").asLong() == id) old = row;
        boolean keyed = !t.key().isEmpty() && t.key().stream().allMatch(body::hasNonNull);
        if (old == null && id <= 0 && keyed) {
            Map<String, String> key = new HashMap<>();
            for (String k : t.key()) key.put(k, body.get(k).asText());
            for (ObjectNode row : list) if (matches(row, key)) old = row;
            if (old != null && t.unique()) return 0;
        }
        String now = LocalDateTime.now().toString();
        body.put("updated", now);
        if (old != null) {
            body.put("id", old.path("id").asLong());
            // a field the save leaves out (absent or null) keeps its stored value, as the program's partial
            // saves expect (e.g. the admin's Accept sends the access row without its accessrights)
            for (Map.Entry<String, JsonNode> f : (Iterable<Map.Entry<String, JsonNode>>) body::fields)
                if (!f.getValue().isNull()) old.set(f.getKey(), f.getValue());
        } else {
            body.put("id", id > 0 ? id : nextId(table));
            if (!body.hasNonNull("entered")) body.put("entered", now);
            if (table.equals("traders") && body.path("ppt_id").asLong() <= 0) body.put("ppt_id", nextId(table) + 1);
            list.add(body);
        }
        return body.get("id").asLong();
    }

    /** Removes the records with every filter value; returns how many. */
    synchronized int delete(String table, Map<String, String> filter) {
        List<ObjectNode> list = rows.get(table);
        int before = list.size();
        list.removeIf(row -> matches(row, filter));
        return before - list.size();
    }

    /**
     * The partner's access records with hasaccess as asked, each merged into its trader's record (found by
     * live or paper trader id): the fields of TraderPartnerDetailResponse, without passwords and tokens.
     */
    synchronized ArrayNode partnerTraders(String partnerId, boolean hasAccess) {
        ArrayNode out = JSON.arrayNode();
        for (ObjectNode access : rows.get("partneraccess")) {
            if (!access.path("partnerid").asText().equals(partnerId) || access.path("hasaccess").asBoolean(false) != hasAccess)
                continue;
            long traderId = access.path("traderId").asLong();
            ObjectNode o = JSON.objectNode();
            for (ObjectNode tr : rows.get("traders"))
                if (tr.path("id").asLong() == traderId || tr.path("ppt_id").asLong() == traderId) {
                    o.setAll(tr);
                    o.remove(List.of("id", "password", "token", "ppt_token", "ppt_date"));
                    o.set("ppt_tokendate", tr.get("ppt_date"));
                }
            o.setAll(access);
            o.remove("id");
            out.add(o);
        }
        return out;
    }

    static JsonNode idReply(long id) { return JSON.objectNode().put("id", id); }
}
