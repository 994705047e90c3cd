// Stands in for the broker's market data service (the markets/* endpoints of the Evvetia API): quotes,
// daily history, time and sales, option expirations, strikes, chains and lookups (Black-Scholes priced from
// the underlying's last price and daily-bar volatility), corporate calendars and dividends. The bars and
// prices are the shared MarketFiles (stubs/data, re-dated to the last finished session, moved by posted
// trade prints).
package stubs.broker;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubs.MarketFiles;

import java.io.IOException;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Market extends MarketFiles {
    static final double RATE = 0.04;
    private static final Pattern OCC = Pattern.compile("([A-Z]{1,6})(\\d{6})([CP])(\\d{8})");
    private static final DateTimeFormatter YYMMDD = DateTimeFormatter.ofPattern("yyMMdd");
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    record Occ(String symbol, String root, LocalDate expiration, boolean call, double strike) {}

    Market(Path dir) throws IOException { super(dir); }

    /** Parses an OCC option symbol whose root has market data, else null. */
    Occ occ(String symbol) {
        if (symbol == null) return null;
        // Spaces and slashes are dropped before matching, so both the space-padded OCC form and
        // the unpadded form parse.
        Matcher m = OCC.matcher(symbol.replace(" ", "").replace("/", "").toUpperCase());
        if (!m.matches() || get(m.group(1)) == null) return null;
        try {
            return new Occ(m.group(), m.group(1), LocalDate.parse(m.group(2), YYMMDD), m.group(3).equals("C"),
                    Long.parseLong(m.group(4)) / 1000.0);
        } catch (Exception e) {
            return null;
        }
    }

    static String occSymbol(String root, LocalDate exp, boolean call, double strike) {
        // The root is written unpadded, unlike the OCC standard form, which pads it with spaces to
        // six characters.
        return String.format(Locale.ROOT, "%s%s%s%08d", root, exp.format(YYMMDD), call ? "C" : "P", Math.round(strike * 1000));
    }

    /** Current price: last for stocks, Black-Scholes value for options; NaN when unknown. */
    double price(String symbol) {
        Instrument in = get(symbol);
        if (in != null) return in.last;
        Occ o = occ(symbol);
        return o == null ? Double.NaN : r2(bs(o, get(o.root).last, 0)[0]);
    }

    boolean isOption(String symbol) { return get(symbol) == null && occ(symbol) != null; }

    // ---- Black-Scholes -------------------------------------------------------------------------------

    static double cdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double p = 0.3989422804014327 * Math.exp(-x * x / 2)
                * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x > 0 ? 1 - p : p;
    }

    /** {price, delta, gamma, theta/day, vega/vol point, rho/1%}; extraDays ages the clock backwards. */
    double[] bs(Occ o, double s, double extraDays) {
        // The model uses one volatility for every strike and expiration, a fixed rate and no
        // dividend yield, so there is no smile or skew as in market prices.
        double sigma = get(o.root).sigma, k = o.strike;
        ZonedDateTime expiry = o.expiration.atTime(16, 0).atZone(NY);
        double t = Math.max(Duration.between(ZonedDateTime.now(NY), expiry).toSeconds() / (365.0 * 86400) + extraDays / 365.0, 1e-6);
        double st = Math.sqrt(t), d1 = (Math.log(s / k) + (RATE + sigma * sigma / 2) * t) / (sigma * st), d2 = d1 - sigma * st;
        double disc = Math.exp(-RATE * t), pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double gamma = pdf / (s * sigma * st), vega = s * pdf * st / 100, decay = -s * pdf * sigma / (2 * st);
        return o.call
                ? new double[]{s * cdf(d1) - k * disc * cdf(d2), cdf(d1), gamma, (decay - RATE * k * disc * cdf(d2)) / 365, vega, k * t * disc * cdf(d2) / 100}
                : new double[]{k * disc * cdf(-d2) - s * cdf(-d1), cdf(d1) - 1, gamma, (decay + RATE * k * disc * cdf(-d2)) / 365, vega, -k * t * disc * cdf(-d2) / 100};
    }

    // ---- quotes --------------------------------------------------------------------------------------

    static double tick(double price) { return Math.max(0.01, r2(price * 0.0001)); }

    ObjectNode quote(String symbol) {
        Instrument in = get(symbol);
        if (in != null) return stockQuote(in);
        Occ o = occ(symbol);
        return o == null ? null : optionQuote(o, false);
    }

    private ObjectNode stockQuote(Instrument in) {
        Bar t = in.today();
        double prev = in.prevClose(), hi = 0, lo = Double.MAX_VALUE, tk = tick(in.last);
        long avg = 0;
        for (Bar b : in.daily) {
            // These highs and lows span every loaded daily bar, not only the last 52 weeks that
            // the field names cover in a real quote.
            hi = Math.max(hi, b.high);
            lo = Math.min(lo, b.low);
            avg += b.volume / in.daily.size();
        }
        long size = Math.max(1, Math.min(50, in.lastSize / 100));
        ObjectNode q = JSON.objectNode().put("symbol", in.symbol).put("description", in.description).put("exch", in.exch)
                .put("type", in.type).put("last", r2(in.last)).put("change", r2(in.last - prev))
                .put("volume", t.volume).put("open", t.open).put("high", t.high).put("low", t.low).put("close", r2(in.last))
                .put("bid", r2(in.last - tk)).put("ask", r2(in.last + tk)).put("change_percentage", r2(100 * (in.last - prev) / prev))
                .put("average_volume", avg).put("last_volume", in.lastSize).put("trade_date", in.lastTime).put("prevclose", prev)
                .put("week_52_high", hi).put("week_52_low", lo).put("bidsize", size).put("bidexch", in.exch).put("bid_date", in.lastTime)
                .put("asksize", size).put("askexch", in.exch).put("ask_date", in.lastTime);
        return q.put("root_symbols", in.symbol);
    }

    ObjectNode optionQuote(Occ o, boolean greeks) {
        Instrument u = get(o.root);
        double[] g = bs(o, u.last, 0);
        double theo = r2(g[0]), prev = r2(bs(o, u.prevClose(), 1)[0]), half = Math.max(0.01, r2(theo * 0.02));
        double m = Math.log(o.strike / u.prevClose());
        ObjectNode q = JSON.objectNode().put("symbol", o.symbol)
                .put("description", String.format(Locale.ROOT, "%s %s $%.2f %s", o.root,
                        o.expiration.format(DateTimeFormatter.ofPattern("MMM d yyyy", Locale.US)), o.strike, o.call ? "Call" : "Put"))
                .put("exch", "Z").put("type", "option").put("last", theo).put("change", r2(theo - prev)).put("volume", 0L)
                .put("open", theo).put("high", theo).put("low", theo).put("close", theo)
                .put("bid", Math.max(0, r2(theo - half))).put("ask", r2(theo + half))
                .put("underlying", o.root).put("strike", o.strike)
                .put("change_percentage", prev > 0 ? r2(100 * (theo - prev) / prev) : 0).put("average_volume", 0L)
                .put("last_volume", 0L).put("trade_date", u.lastTime).put("prevclose", prev)
                .put("bidsize", 10L).put("bidexch", "Z").put("bid_date", u.lastTime).put("asksize", 10L).put("askexch", "Z")
                .put("ask_date", u.lastTime).put("open_interest", 10 + Math.round(5000 * Math.exp(-m * m / 0.01)))
                .put("contract_size", 100).put("expiration_date", o.expiration.toString())
                .put("expiration_type", isStandard(o.expiration) ? "standard" : "weeklys")
                .put("option_type", o.call ? "call" : "put").put("root_symbol", o.root);
        if (greeks) q.putObject("greeks").put("delta", r4(g[1])).put("gamma", r4(g[2])).put("theta", r4(g[3]))
                .put("vega", r4(g[4])).put("rho", r4(g[5])).put("phi", 0.0).put("bid_iv", r4(u.sigma))
                .put("mid_iv", r4(u.sigma)).put("ask_iv", r4(u.sigma)).put("smv_vol", r4(u.sigma))
                .put("updated_at", LocalDateTime.now(NY).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return q;
    }

    ObjectNode quotes(String symbols) {
        ArrayNode found = JSON.arrayNode(), unmatched = JSON.arrayNode();
        for (String s : symbols == null ? new String[0] : symbols.split(",")) {
            if (s.isBlank()) continue;
            ObjectNode q = quote(s);
            if (q == null) unmatched.add(s.trim());
            else found.add(q);
        }
        ObjectNode quotes = JSON.objectNode();
        if (found.size() > 0) quotes.set("quote", found);
        if (unmatched.size() > 0) quotes.putObject("unmatched_symbols").set("symbol", unmatched);
        return JSON.objectNode().set("quotes", quotes);
    }

    // ---- history and time and sales -----------------------------------------------------------------

    private static LocalDateTime when(String s, boolean end) {
        if (s == null || s.isBlank()) return null;
        s = s.trim().replace('T', ' ');
        return s.length() <= 10 ? LocalDate.parse(s).atTime(end ? LocalTime.MAX : LocalTime.MIN)
                : LocalDateTime.parse(s.substring(0, 16).replace(' ', 'T'));
    }

    private static List<Bar> aggregate(List<Bar> bars, java.util.function.Function<Bar, Object> key) {
        Map<Object, Bar> out = new LinkedHashMap<>();
        for (Bar b : bars) {
            Bar a = out.get(key.apply(b));
            if (a == null) {
                a = new Bar();
                a.time = b.time;
                a.open = b.open;
                a.high = b.high;
                a.low = b.low;
                out.put(key.apply(b), a);
            }
            a.high = Math.max(a.high, b.high);
            a.low = Math.min(a.low, b.low);
            a.close = b.close;
            a.volume += b.volume;
        }
        return new ArrayList<>(out.values());
    }

    private static List<Bar> between(List<Bar> bars, String start, String end) {
        LocalDateTime s = when(start, false), e = when(end, true);
        List<Bar> out = new ArrayList<>();
        for (Bar b : bars) if ((s == null || !b.time.isBefore(s)) && (e == null || !b.time.isAfter(e))) out.add(b);
        return out;
    }

    ObjectNode history(String symbol, String interval, String start, String end) {
        Instrument in = get(symbol);
        ObjectNode root = JSON.objectNode();
        if (in == null) return root.putNull("history");
        List<Bar> bars = between(in.daily, start, end);
        if ("weekly".equalsIgnoreCase(interval)) bars = aggregate(bars, b -> b.time.toLocalDate().with(DayOfWeek.MONDAY));
        else if ("monthly".equalsIgnoreCase(interval)) bars = aggregate(bars, b -> YearMonth.from(b.time));
        if (bars.isEmpty()) return root.putNull("history");
        ArrayNode days = root.putObject("history").putArray("day");
        for (Bar b : bars)
            days.addObject().put("date", b.time.toLocalDate().toString()).put("open", b.open).put("high", b.high)
                    .put("low", b.low).put("close", b.close).put("volume", b.volume);
        return root;
    }

    ObjectNode timesales(String symbol, String interval, String start, String end) {
        Instrument in = get(symbol);
        ObjectNode root = JSON.objectNode();
        List<Bar> bars = in == null ? List.of() : between(in.minute, start, end);
        if (bars.isEmpty()) return root.putNull("series");
        String digits = interval == null ? "" : interval.replaceAll("\\D", "");
        boolean tick = digits.isEmpty();
        int n = tick ? 1 : Math.max(1, Integer.parseInt(digits));
        bars = aggregate(bars, b -> (b.time.getHour() * 60 + b.time.getMinute()) / n);
        ArrayNode data = root.putObject("series").putArray("data");
        for (Bar b : bars) {
            ObjectNode d = data.addObject().put("time", b.time.format(TS)).put("timestamp", b.time.atZone(NY).toEpochSecond())
                    .put("price", b.close);
            if (!tick) d.put("open", b.open).put("high", b.high).put("low", b.low).put("close", b.close);
            d.put("volume", b.volume);
            // This is the typical price (high+low+close)/3, not weighted by volume as a real VWAP
            // is.
            if (!tick) d.put("vwap", r4((b.high + b.low + b.close) / 3));
        }
        return root;
    }

    // ---- options -------------------------------------------------------------------------------------

    static boolean isStandard(LocalDate d) {
        return d.equals(d.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY)));
    }

    /** Eight weekly Fridays and the monthly (third Friday) expirations of the next six months. */
    List<LocalDate> expirations() {
        LocalDate today = LocalDate.now(NY);
        TreeSet<LocalDate> dates = new TreeSet<>();
        // Expirations always fall on Fridays here, while on a real exchange calendar a Friday
        // holiday moves the expiration to the Thursday before.
        LocalDate friday = today.with(TemporalAdjusters.nextOrSame(DayOfWeek.FRIDAY));
        for (int i = 0; i < 8; i++) dates.add(friday.plusWeeks(i));
        for (int i = 0; i <= 6; i++) {
            LocalDate m = today.plusMonths(i).with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
            if (!m.isBefore(today)) dates.add(m);
        }
        return new ArrayList<>(dates);
    }

    /** Strikes within two standard deviations (the underlying's volatility to the last expiration) of the previous
     *  close, out to about 0.05 delta as a broker lists them, spaced by price level (stable through the day). */
    List<Double> strikes(Instrument in) {
        double c = in.prevClose(), st = c < 25 ? 0.5 : c < 100 ? 1 : c < 250 ? 2.5 : c < 1000 ? 5 : 25;
        List<LocalDate> exps = expirations();
        double w = Math.exp(2 * in.sigma * Math.sqrt((exps.get(exps.size() - 1).toEpochDay() - LocalDate.now(NY).toEpochDay()) / 365.0));
        List<Double> out = new ArrayList<>();
        for (long i = (long) Math.floor(c / w / st); i <= (long) Math.ceil(c * w / st); i++) out.add(r2(i * st));
        return out;
    }

    ObjectNode expirationsReply(String symbol, boolean withStrikes) {
        Instrument in = get(symbol);
        ObjectNode root = JSON.objectNode();
        if (in == null) return root.putNull("expirations");
        ObjectNode exps = root.putObject("expirations");
        if (!withStrikes) {
            ArrayNode dates = exps.putArray("date");
            for (LocalDate d : expirations()) dates.add(d.toString());
            return root;
        }
        ArrayNode list = exps.putArray("expiration");
        for (LocalDate d : expirations()) {
            ArrayNode strikes = list.addObject().put("date", d.toString()).put("contract_size", 100)
                    .put("expiration_type", isStandard(d) ? "standard" : "weeklys").putObject("strikes").putArray("strike");
            for (double k : strikes(in)) strikes.add(k);
        }
        return root;
    }

    ObjectNode chain(String symbol, String expiration) {
        Instrument in = get(symbol);
        ObjectNode root = JSON.objectNode();
        LocalDate exp;
        try {
            exp = LocalDate.parse(expiration);
        } catch (Exception e) {
            exp = null;
        }
        if (in == null || exp == null || !expirations().contains(exp)) return root.putNull("options");
        ArrayNode list = root.putObject("options").putArray("option");
        for (double k : strikes(in))
            for (boolean call : new boolean[]{true, false})
                list.add(optionQuote(new Occ(occSymbol(in.symbol, exp, call, k), in.symbol, exp, call, k), true));
        return root;
    }

    ObjectNode lookup(String underlying) {
        Instrument in = get(underlying);
        ObjectNode root = JSON.objectNode();
        ArrayNode symbols = root.putArray("symbols");
        if (in == null) return root;
        ArrayNode options = symbols.addObject().put("rootSymbol", in.symbol).putArray("options");
        for (LocalDate d : expirations())
            for (double k : strikes(in)) {
                options.add(occSymbol(in.symbol, d, true, k));
                options.add(occSymbol(in.symbol, d, false, k));
            }
        return root;
    }

    // ---- fundamentals --------------------------------------------------------------------------------

    /** Corporate calendar rows (earnings and ex-dividend dates), or only the dividends, one request entry per symbol. */
    ObjectNode corporate(String symbols, boolean dividendsOnly) {
        ObjectNode root = JSON.objectNode();
        ArrayNode recs = root.putArray("CorporateCalendarRec");
        for (String s : symbols == null ? new String[0] : symbols.split(",")) {
            if (s.isBlank()) continue;
            ObjectNode rec = recs.addObject().put("request", s.trim()).put("type", "Symbol");
            Instrument in = get(s);
            if (in == null) continue;
            ArrayNode rows = rec.putObject("tables").putArray("corporate_calendars");
            for (String[] e : in.events) {
                boolean earnings = e[1].equals("earnings");
                if (dividendsOnly && earnings) continue;
                LocalDate d = LocalDate.parse(e[0]);
                rows.addObject().put("company_id", in.symbol).put("begin_date_time", e[0])
                        .put("end_date_time", earnings ? e[0] : d.plusDays(14).toString()).put("event_type", earnings ? 14 : 26)
                        .put("event", in.description + (earnings ? " Earnings Release" : " Cash Dividend $" + e[2] + " (ex-date; paid " + d.plusDays(14) + ")"))
                        .put("event_fiscal_year", d.getYear()).put("event_status", d.isAfter(lastDay) ? "Estimated" : "Confirmed")
                        .put("time_zone", "America/New_York");
            }
        }
        return root;
    }
}
