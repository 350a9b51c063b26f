/*
 * Part of the stand-in for the operator's back end (see BackendServer): the metadata delivery
 * service (Mongo-style "filter" queries with $in/$gt/$lt/$gte/$lte, sort, limit and fields over
 * nodes, VOD editorials, series, channels, programmes and products), the Solr-style search and
 * suggestion cores (q, qf, fq, rows, fl, grouping), the day's events of one channel or of all
 * (the live listing), and the RSS feeds and pages of the data file. Programmes are laid out from
 * each channel's daily schedule on the days around today, in this machine's time zone.
 */
package stubs.backend;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.backend.BackendServer.json;
import static stubs.backend.BackendServer.list;
import static stubs.backend.BackendServer.map;
import static stubs.backend.BackendServer.notFound;
import static stubs.backend.BackendServer.num;
import static stubs.backend.BackendServer.obj;
import static stubs.backend.BackendServer.parse;
import static stubs.backend.BackendServer.str;

class Catalogue {

    /** Days before and after today for which programmes exist (the app's calendar spans 15). */
    private static final int DAYS = 7;

    private final Map<String, Object> data;
    private final Map<String, Object> mds;

    Catalogue(Map<String, Object> data) {
        this.data = data;
        this.mds = map(data.get("mds"));
    }

    // ---- metadata delivery ---------------------------------------------------------------

    /** GET /metadata/delivery/GLOBAL/<collection>?filter=&limit=&fields=&sort= */
    BackendServer.Reply mds(BackendServer.Request r) {
        String prefix = "/metadata/delivery/GLOBAL/";
        if (!r.path.startsWith(prefix)) {
            return notFound(r.path);
        }
        String collection = r.path.substring(prefix.length());
        List<Object> docs = docs(collection);
        if (docs == null) {
            return notFound(r.path);
        }
        Map<String, Object> filter = map(parse(r.p("filter")));
        List<Object> out = new ArrayList<>();
        for (Object doc : docs) {
            if (matches(map(doc), filter)) {
                out.add(doc);
            }
        }
        sort(out, list(parse(r.p("sort"))));
        String limit = r.p("limit");
        // A limit of "0" leaves an empty result in this stub, unlike MongoDB, where a limit of 0
        // means no limit at all; a negative limit is also cut to an empty list here.
        if (limit != null && !limit.isEmpty() && num(limit) < out.size()) {
            out = new ArrayList<>(out.subList(0, Math.max(0, num(limit))));
        }
        List<Object> fields = list(parse(r.p("fields")));
        if (!fields.isEmpty()) {
            for (int i = 0; i < out.size(); i++) {
                Map<String, Object> projected = new LinkedHashMap<>();
                for (Object f : fields) {
                    if (map(out.get(i)).containsKey(str(f))) {
                        projected.put(str(f), map(out.get(i)).get(str(f)));
                    }
                }
                out.set(i, projected);
            }
        }
        return json(obj(collection.substring(collection.lastIndexOf('/') + 1), out));
    }

    private List<Object> docs(String collection) {
        switch (collection) {
            case "nodes":
                return list(mds.get("nodes"));
            case "vod/editorials":
                return editorials();
            case "vod/series":
                return list(mds.get("series"));
            case "vod/products":
                return list(mds.get("vodProducts"));
            case "btv/products":
                return list(mds.get("btvProducts"));
            case "btv/services":
                return list(mds.get("services"));
            case "btv/programmes":
                return programmes();
            default:
                return null;
        }
    }

    /** Editorials, each technical carrying the VOD products its productRefs name. */
    private List<Object> editorials() {
        List<Object> out = new ArrayList<>();
        for (Object o : list(mds.get("editorials"))) {
            Map<String, Object> editorial = map(parse(BackendServer.JSON.toJson(o)));
            for (Object t : list(editorial.get("technicals"))) {
                List<Object> products = new ArrayList<>();
                for (Object ref : list(map(t).get("productRefs"))) {
                    Map<String, Object> p = BackendServer.find(list(mds.get("vodProducts")), "id", str(ref));
                    if (p != null) {
                        products.add(p);
                    }
                }
                map(t).put("products", products);
            }
            out.add(editorial);
        }
        return out;
    }

    /** A product of either catalogue by id, or null. */
    Map<String, Object> product(String id) {
        Map<String, Object> p = BackendServer.find(list(mds.get("btvProducts")), "id", id);
        return p != null ? p : BackendServer.find(list(mds.get("vodProducts")), "id", id);
    }

    boolean isChannelProduct(String id) {
        return BackendServer.find(list(mds.get("btvProducts")), "id", id) != null;
    }

    /**
     * Each channel's daily schedule ({id, start "HH:mm", end "HH:mm", title, ...}, keyed by the
     * channel's mainChannelId) laid out on the days around today: period in epoch seconds, id
     * "<channel>-<yyyyMMdd>-<slot>", and the channel's product refs.
     */
    private List<Object> programmes() {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate today = LocalDate.now(zone);
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : map(mds.get("schedules")).entrySet()) {
            Map<String, Object> channel = channel(e.getKey());
            for (int d = -DAYS; d <= DAYS; d++) {
                LocalDate day = today.plusDays(d);
                for (Object o : list(e.getValue())) {
                    Map<String, Object> slot = map(o);
                    LocalTime start = LocalTime.parse(str(slot.get("start")));
                    LocalTime end = LocalTime.parse(str(slot.get("end")));
                    Map<String, Object> p = new LinkedHashMap<>(slot);
                    p.remove("start");
                    p.remove("end");
                    String id = e.getKey() + "-" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "-" + slot.get("id");
                    p.put("id", id);
                    p.put("eventId", id);
                    p.put("serviceRef", e.getKey());
                    p.put("locale", "vi_VN");
                    p.put("period", obj("start", day.atTime(start).atZone(zone).toEpochSecond(),
                            "end", (end.isAfter(start) ? day : day.plusDays(1)).atTime(end).atZone(zone).toEpochSecond()));
                    p.put("productRefs", map(channel.get("technical")).get("productRefs"));
                    out.add(p);
                }
            }
        }
        sort(out, list(parse("[[\"period.start\",1]]")));
        return out;
    }

    /** The service whose technical id, mainChannelId or editorial id is the given one. */
    private Map<String, Object> channel(String id) {
        for (Object o : list(mds.get("services"))) {
            Map<String, Object> technical = map(map(o).get("technical"));
            if (id.equals(str(technical.get("mainChannelId"))) || id.equals(str(technical.get("id")))
                    || id.equals(str(map(map(o).get("editorial")).get("id")))) {
                return map(o);
            }
        }
        return new LinkedHashMap<>();
    }

    /**
     * GET /api/channels/<channel>/<day offset>: [{epg_events:[{start_epoch, finish_epoch, title, description}]}];
     * GET /api/channels?time=<epoch seconds>: every channel so, with its logo, name, stream and
     * textid, and the events of the day that holds that time.
     */
    BackendServer.Reply channelEvents(BackendServer.Request r) {
        String[] parts = r.path.split("/");
        ZoneId zone = ZoneId.systemDefault();
        if (parts.length == 3 && "channels".equals(parts[2])) {
            LocalDate day = Instant.ofEpochSecond(num(r.p("time"))).atZone(zone).toLocalDate();
            List<Object> out = new ArrayList<>();
            for (Object o : list(mds.get("services"))) {
                Map<String, Object> technical = map(map(o).get("technical"));
                String channelRef = str(technical.get("mainChannelId"));
                out.add(obj("channel", channelRef, "logo", list(technical.get("PromoImages")).get(0), "name", technical.get("Title"),
                        "stream", technical.get("NetworkLocation"), "textid", channelRef, "epg_events", events(channelRef, day)));
            }
            return json(out);
        }
        if (parts.length < 5 || !"channels".equals(parts[2])) {
            return notFound(r.path);
        }
        String channelRef = str(map(channel(parts[3]).get("technical")).get("mainChannelId"));
        List<Object> out = new ArrayList<>();
        if (!channelRef.isEmpty()) {
            out.add(obj("channel", channelRef, "epg_events", events(channelRef, LocalDate.now(zone).plusDays(num(parts[4])))));
        }
        return json(out);
    }

    /** The channel's programmes that start on that day, as the channels API writes events. */
    private List<Object> events(String channelRef, LocalDate day) {
        ZoneId zone = ZoneId.systemDefault();
        long from = day.atStartOfDay(zone).toEpochSecond();
        long to = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
        List<Object> events = new ArrayList<>();
        for (Object o : programmes()) {
            Map<String, Object> p = map(o);
            long start = ((Number) map(p.get("period")).get("start")).longValue();
            if (channelRef.equals(p.get("serviceRef")) && start >= from && start < to) {
                events.add(obj("start_epoch", start, "finish_epoch", map(p.get("period")).get("end"),
                        "title", p.get("title"), "description", str(p.get("Description"))));
            }
        }
        return events;
    }

    /** Mongo-style match: every field of the filter holds; a field given as an array matches on any element. */
    static boolean matches(Map<String, Object> doc, Map<String, Object> filter) {
        for (Map.Entry<String, Object> e : filter.entrySet()) {
            List<Object> values = new ArrayList<>();
            resolve(doc, e.getKey().split("\\."), 0, values, true);
            Object cond = e.getValue();
            if (cond instanceof Map && !map(cond).isEmpty() && map(cond).keySet().iterator().next().startsWith("$")) {
                for (Map.Entry<String, Object> op : map(cond).entrySet()) {
                    if (!holds(values, op.getKey(), op.getValue())) {
                        return false;
                    }
                }
            } else if (!holds(values, "$eq", cond)) {
                return false;
            }
        }
        return true;
    }

    private static boolean holds(List<Object> values, String op, Object arg) {
        switch (op) {
            case "$in":
                for (Object a : list(arg)) {
                    if (holds(values, "$eq", a)) {
                        return true;
                    }
                }
                return false;
            case "$eq":
                if (arg == null) {
                    return values.isEmpty() || values.contains(null);
                }
                for (Object v : values) {
                    if (v != null && compare(v, arg) == 0) {
                        return true;
                    }
                }
                return false;
            case "$ne":
                return !holds(values, "$eq", arg);
            case "$gt":
            case "$gte":
            case "$lt":
            case "$lte":
                for (Object v : values) {
                    Integer c = comparable(v, arg) ? compare(v, arg) : null;
                    if (c != null && (op.equals("$gt") ? c > 0 : op.equals("$gte") ? c >= 0 : op.equals("$lt") ? c < 0 : c <= 0)) {
                        return true;
                    }
                }
                return false;
            default:
                // An unknown operator simply makes the document not match in this stub, whereas
                // MongoDB rejects a query with an unknown operator as an error.
                return false;
        }
    }

    /**
     * The values at a dotted path. Field names match without regard to case; a first segment that
     * names no field (e.g. "editorial." of a flat editorial) is read from the document itself.
     */
    private static void resolve(Object node, String[] path, int i, List<Object> out, boolean first) {
        if (node instanceof List) {
            for (Object e : (List<?>) node) {
                resolve(e, path, i, out, false);
            }
            return;
        }
        if (i == path.length) {
            out.add(node);
            return;
        }
        if (!(node instanceof Map)) {
            return;
        }
        Map<String, Object> m = map(node);
        String key = field(m, path[i]);
        if (key != null) {
            Object v = m.get(key);
            if (v instanceof List && i == path.length - 1) {
                out.addAll((List<?>) v);
            } else {
                resolve(v, path, i + 1, out, false);
            }
        } else if (first && path.length > 1) {
            resolve(node, path, i + 1, out, false);
        }
    }

    private static String field(Map<String, Object> m, String name) {
        if (m.containsKey(name)) {
            return name;
        }
        for (String k : m.keySet()) {
            if (k.equalsIgnoreCase(name)) {
                return k;
            }
        }
        return null;
    }

    private static boolean comparable(Object a, Object b) {
        return a != null && b != null && (a instanceof Number) == (b instanceof Number);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return str(a).compareTo(str(b));
    }

    /** sort = [[path, 1|-1], ...]; a missing value sorts first ascending. */
    private static void sort(List<Object> docs, final List<Object> keys) {
        if (keys.isEmpty()) {
            return;
        }
        Collections.sort(docs, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                for (Object k : keys) {
                    List<Object> key = list(k);
                    if (key.size() < 2) {
                        continue;
                    }
                    Object va = first(map(a), str(key.get(0)));
                    Object vb = first(map(b), str(key.get(0)));
                    // Two values of different kinds (a number and a string) count as equal here,
                    // whereas MongoDB orders values of different BSON types by a fixed type order.
                    // An array field sorts by its first element here, while MongoDB sorts by its
                    // smallest element ascending and its largest descending.
                    int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : comparable(va, vb) ? Catalogue.compare(va, vb) : 0;
                    if (c != 0) {
                        return num(key.get(1)) < 0 ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    private static Object first(Map<String, Object> doc, String path) {
        List<Object> values = new ArrayList<>();
        resolve(doc, path.split("\\."), 0, values, true);
        return values.isEmpty() ? null : values.get(0);
    }

    // ---- search (Solr-style) -------------------------------------------------------------

    /** GET /solr/<core>/select?q=&qf=&fq=&fl=&rows=[&group=true&group.field=] for cores editorials and suggestions. */
    BackendServer.Reply solr(BackendServer.Request r) {
        boolean suggestions = r.path.startsWith("/solr/suggestions/");
        if (!suggestions && !r.path.startsWith("/solr/editorials/")) {
            return notFound(r.path);
        }
        List<Object> docs = suggestions ? suggestionDocs() : searchDocs();
        List<String> qf = r.all("qf");
        if (qf.isEmpty()) {
            qf.addAll(suggestions ? java.util.Arrays.asList("suggestion")
                    : java.util.Arrays.asList("title", "actors", "directors", "synopsis"));
        }
        String q = str(r.p("q")).trim();
        final Map<Object, Integer> score = new LinkedHashMap<>();
        List<Object> hits = new ArrayList<>();
        for (Object o : docs) {
            boolean kept = true;
            for (String fq : r.all("fq")) {
                kept &= query(map(o), fq);
            }
            int s = q.equals("*:*") || q.isEmpty() ? 1 : score(map(o), q, qf);
            if (kept && s > 0) {
                score.put(o, s);
                hits.add(o);
            }
        }
        Collections.sort(hits, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return score.get(b) - score.get(a);
            }
        });
        int rows = r.p("rows") == null ? 10 : num(r.p("rows"));
        // fl is split only at commas and each part must equal a field name exactly, so fl=* gives
        // empty documents in this stub, unlike Solr, where * returns all stored fields.
        List<String> fl = r.p("fl") == null ? new ArrayList<String>() : java.util.Arrays.asList(r.p("fl").split(","));
        Map<String, Object> header = obj("status", 0L, "params", obj("q", q));
        if ("true".equals(r.p("group"))) {
            String field = str(r.p("group.field"));
            int perGroup = r.p("group.limit") == null ? 1 : num(r.p("group.limit"));
            Map<String, List<Object>> groups = new LinkedHashMap<>();
            for (Object o : hits) {
                String value = str(map(o).get(field));
                if (!groups.containsKey(value)) {
                    groups.put(value, new ArrayList<Object>());
                }
                groups.get(value).add(o);
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, List<Object>> g : groups.entrySet()) {
                if (out.size() < rows) {
                    out.add(obj("groupValue", g.getKey(), "doclist", obj("numFound", (long) g.getValue().size(), "start", 0L,
                            "docs", fields(g.getValue().subList(0, Math.min(perGroup, g.getValue().size())), fl))));
                }
            }
            return json(obj("responseHeader", header, "grouped", obj(field, obj("matches", (long) hits.size(), "groups", out))));
        }
        // The start and sort parameters are ignored in this stub: hits always begin at the first
        // one and are ordered only by score. Solr honours both parameters, and its responseHeader
        // also carries QTime, which is absent here.
        return json(obj("responseHeader", header, "response", obj("numFound", (long) hits.size(), "start", 0L,
                "docs", fields(hits.subList(0, Math.min(rows, hits.size())), fl))));
    }

    private static List<Object> fields(List<Object> docs, List<String> fl) {
        List<Object> out = new ArrayList<>();
        for (Object o : docs) {
            Map<String, Object> d = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : map(o).entrySet()) {
                if (fl.isEmpty() || fl.contains(e.getKey())) {
                    d.put(e.getKey(), e.getValue());
                }
            }
            out.add(d);
        }
        return out;
    }

    /** The search index: one document per editorial (scope vod, or btv for a catch-up recording). */
    private List<Object> searchDocs() {
        List<Object> out = new ArrayList<>();
        for (Object o : list(mds.get("editorials"))) {
            Map<String, Object> e = map(o);
            out.add(obj("id", e.get("id"), "entity", "content", "title", e.get("Title"), "shorttitle", e.get("Title"),
                    "actors", e.get("actors"), "directors", e.get("directors"), "synopsis", e.get("Synopsis"),
                    "description", e.get("Description"), "year", e.get("year"), "locale", e.get("locale"),
                    "rating.precedence", map(e.get("Rating")).get("precedence"),
                    "scope", e.containsKey("ProgramId") ? "btv" : "vod"));
        }
        return out;
    }

    /** The suggestion index: each distinct title of the editorials and series. */
    private List<Object> suggestionDocs() {
        List<Object> out = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<Object> all = new ArrayList<>(list(mds.get("editorials")));
        all.addAll(list(mds.get("series")));
        for (Object o : all) {
            String title = str(map(o).get("Title"));
            if (!title.isEmpty() && !seen.contains(title)) {
                seen.add(title);
                out.add(obj("id", "suggestion-" + seen.size(), "suggestion", title, "locale", map(o).get("locale")));
            }
        }
        return out;
    }

    /** How many terms of q occur in the qf fields; a quoted q counts once as a whole phrase. */
    private static int score(Map<String, Object> doc, String q, List<String> qf) {
        StringBuilder text = new StringBuilder();
        for (String f : qf) {
            text.append(' ').append(plain(flat(doc.get(f))));
        }
        String haystack = text.toString();
        if (q.length() > 1 && q.startsWith("\"") && q.endsWith("\"")) {
            return haystack.contains(plain(q.substring(1, q.length() - 1))) ? 1 : 0;
        }
        int s = 0;
        for (String term : plain(q).split("\\s+")) {
            if (!term.isEmpty() && haystack.contains(term)) {
                s++;
            }
        }
        return s;
    }

    private static String flat(Object v) {
        if (v instanceof List) {
            StringBuilder b = new StringBuilder();
            for (Object e : (List<?>) v) {
                b.append(' ').append(str(e));
            }
            return b.toString();
        }
        return str(v);
    }

    /** Lower case without diacritics, so "phim hay" finds "Phim Hay" and "Phím Háy". */
    private static String plain(String s) {
        return Normalizer.normalize(s.toLowerCase(Locale.ROOT).replace('đ', 'd'), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** A filter query: terms field:value and field:[a TO b], joined by AND and OR, in parentheses. */
    static boolean query(Map<String, Object> doc, String fq) {
        String s = fq.trim();
        while (s.startsWith("(") && closing(s, 0) == s.length() - 1) {
            s = s.substring(1, s.length() - 1).trim();
        }
        List<String> and = split(s, " AND ");
        if (and.size() > 1) {
            for (String part : and) {
                if (!query(doc, part)) {
                    return false;
                }
            }
            return true;
        }
        List<String> or = split(s, " OR ");
        if (or.size() > 1) {
            for (String part : or) {
                if (query(doc, part)) {
                    return true;
                }
            }
            return false;
        }
        int colon = s.indexOf(':');
        if (colon < 0) {
            // A clause with no field prefix fails in this stub, whereas Solr searches the default
            // field. Negation by NOT or a leading "-" is not understood either: "-field:x" is read
            // as a field named "-field".
            return false;
        }
        Object value = doc.get(s.substring(0, colon));
        String term = s.substring(colon + 1).trim();
        // Only inclusive square-bracket ranges are read here. Solr's exclusive {a TO b} form falls
        // through to the plain equality test below in this stub.
        if (term.startsWith("[") && term.endsWith("]")) {
            String[] range = term.substring(1, term.length() - 1).split(" TO ");
            if (value == null || range.length != 2) {
                return false;
            }
            double v = Double.parseDouble(str(value));
            return (range[0].trim().equals("*") || v >= Double.parseDouble(range[0].trim()))
                    && (range[1].trim().equals("*") || v <= Double.parseDouble(range[1].trim()));
        }
        return term.equals("*") ? value != null : term.equalsIgnoreCase(str(value));
    }

    private static int closing(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            depth += s.charAt(i) == '(' ? 1 : s.charAt(i) == ')' ? -1 : 0;
            if (depth == 0) {
                return i;
            }
        }
        return -1;
    }

    /** Splits at a separator outside parentheses and brackets. */
    private static List<String> split(String s, String sep) {
        List<String> out = new ArrayList<>();
        int depth = 0;
        int from = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            depth += c == '(' || c == '[' ? 1 : c == ')' || c == ']' ? -1 : 0;
            if (depth == 0 && s.startsWith(sep, i)) {
                out.add(s.substring(from, i));
                from = i + sep.length();
            }
        }
        out.add(s.substring(from));
        return out;
    }

    // ---- RSS feeds and pages -------------------------------------------------------------

    /**
     * The data file's "web" entries by host and path: a feed ({title, items:[{title, link, image,
     * text, hoursAgo}]}) is written as RSS 2.0, a page ({title, body}) as HTML.
     */
    BackendServer.Reply web(BackendServer.Request r) {
        Map<String, Object> entry = map(map(data.get("web")).get(r.host + r.path));
        if (entry.isEmpty()) {
            return notFound(r.host + r.path);
        }
        if (!entry.containsKey("items")) {
            return new BackendServer.Reply(200, "text/html", BackendServer.page(str(entry.get("title")),
                    BackendServer.escape(str(entry.get("body")))));
        }
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(BackendServer.escape(str(entry.get("title")))).append("</title>");
        for (Object o : list(entry.get("items"))) {
            Map<String, Object> item = map(o);
            long time = System.currentTimeMillis() - num(item.get("hoursAgo")) * 3600000L;
            xml.append("<item><title>").append(BackendServer.escape(str(item.get("title"))))
                    .append("</title><link>").append(BackendServer.escape(str(item.get("link"))))
                    .append("</link><description><![CDATA[")
                    .append(item.get("image") == null ? "" : "<img src=\"" + item.get("image") + "\" /> ")
                    .append(str(item.get("text"))).append("]]></description><pubDate>")
                    .append(rfc822.format(new Date(time))).append("</pubDate></item>");
        }
        return new BackendServer.Reply(200, "application/rss+xml", xml.append("</channel></rss>").toString());
    }
}
