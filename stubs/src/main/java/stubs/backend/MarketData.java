// Stands in for the market data behind the program's backend and two outside services: index quotes and
// time-and-sales sums (THAPI), the backend's ORATs table (tbl_orats), the ORATS API (hist/summaries, ivrank)
// and IEX Cloud's stock stats. Everything is computed from the shared MarketFiles (stubs/data, dated as the
// broker stand-in dates them, so both stand-ins agree on dates and prices). Implied volatilities are the
// realized volatilities of the daily closes over each horizon; the ex-earnings figures leave out
// earnings-day moves.
package stubs.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import stubs.MarketFiles;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class MarketData extends MarketFiles {
    /** ORATs horizons in trading days: 10d, 20d, 30d, 60d, 90d, 6m, 1y. */
    private static final int[] DAYS = {10, 20, 30, 60, 90, 126, 252};
    private static final String[] NAMES = {"10d", "20d", "30d", "60d", "90d", "6m", "1y"};

    private final Map<Instrument, List<ObjectNode>> oratsCache = new HashMap<>();

    MarketData(Path dir) throws IOException {
        super(dir);
        for (Instrument in : instruments.values())   // an index's last size is its last bar's volume
            in.lastSize = (in.minute.isEmpty() ? in.today() : in.minute.get(in.minute.size() - 1)).volume;
    }

    // ---- quotes and trade prints --------------------------------------------------------------------

    /** The quote of one instrument, with the keys of the program's Quote record. */
    synchronized ObjectNode quote(Instrument in) {
        Bar t = in.today();
        double prev = in.prevClose(), hi = 0, lo = Double.MAX_VALUE, tick = in.last < 3 ? 0.01 : 0.05;
        long avg = 0;
        int from = Math.max(0, in.daily.size() - 252);
        for (Bar b : in.daily.subList(from, in.daily.size())) {
            hi = Math.max(hi, b.high);
            lo = Math.min(lo, b.low);
            avg += b.volume / (in.daily.size() - from);
        }
        // The bid and ask are built as the last price minus and plus one tick, each with size 1 on
        // the instrument's own exchange. A live quote carries the market's actual best bid and
        // offer and their sizes.
        return JSON.objectNode().put("symbol", in.symbol).put("description", in.description).put("exch", in.exch)
                .put("type", in.type).put("last", r2(in.last)).put("change", r2(in.last - prev))
                .put("change_percentage", r2(100 * (in.last - prev) / prev)).put("volume", t.volume)
                .put("average_volume", avg).put("last_volume", in.lastSize).put("trade_date", in.lastTime)
                .put("open", t.open).put("high", t.high).put("low", t.low).put("close", r2(in.last)).put("prevclose", prev)
                .put("week_52_high", hi).put("week_52_low", lo)
                .put("bid", r2(in.last - tick)).put("bidsize", 1).put("bidexch", in.exch).put("bid_date", in.lastTime)
                .put("ask", r2(in.last + tick)).put("asksize", 1).put("askexch", in.exch).put("ask_date", in.lastTime);
    }

    /** {"quote":{"quote":[...],"unmatched_symbols":{"symbol":[...]}}} for a comma-separated symbol list. */
    ObjectNode quotes(String symbols) {
        ArrayNode found = JSON.arrayNode(), unmatched = JSON.arrayNode();
        Set<String> seen = new HashSet<>();
        for (String s : String.valueOf(symbols).split(",")) {
            String sym = s.trim().toUpperCase();
            if (sym.isEmpty() || !seen.add(sym)) continue;
            Instrument in = get(sym);
            if (in != null) found.add(quote(in));
            else unmatched.add(sym);
        }
        ObjectNode q = JSON.objectNode();
        if (found.size() > 0) q.set("quote", found);
        if (unmatched.size() > 0) q.putObject("unmatched_symbols").set("symbol", unmatched);
        return JSON.objectNode().set("quote", q);
    }

    /** A trade print: moves the last price and today's bars; false for an unknown symbol, price or size. */
    @Override
    public synchronized boolean trade(String symbol, double price, long size) {
        oratsCache.remove(get(symbol));
        return super.trade(symbol, price, size);
    }

    // ---- time and sales -----------------------------------------------------------------------------

    private static LocalDateTime when(String s, boolean end) {
        if (s == null || s.isBlank()) return end ? LocalDateTime.MAX : LocalDateTime.MIN;
        s = s.trim().replace('T', ' ');
        return s.length() <= 10 ? LocalDate.parse(s).atTime(end ? LocalTime.MAX : LocalTime.MIN)
                : LocalDateTime.parse(s.substring(0, Math.min(s.length(), 19)).replace(' ', 'T'));
    }

    /** {"series":{"data":[{"price","volume"}...]}}: volume of the minute bars in [start,end] at each closing price. */
    synchronized ObjectNode timeAndSalesSum(String symbol, String start, String end) {
        Instrument in = get(symbol);
        if (in == null) return null;
        LocalDateTime from = when(start, false), to = when(end, true);
        TreeMap<Double, Long> sums = new TreeMap<>();
        for (Bar b : in.minute)
            if (!b.time.isBefore(from) && !b.time.isAfter(to)) sums.merge(r2(b.close), b.volume, Long::sum);
        ArrayNode data = JSON.arrayNode();
        sums.forEach((p, v) -> data.addObject().put("price", p).put("volume", v));
        ObjectNode r = JSON.objectNode();
        r.putObject("series").set("data", data);
        return r;
    }

    // ---- volatility (ORATs rows, ORATS summaries and IV rank) ---------------------------------------

    /** Realized volatility, annualized, of the log returns r[to-n+1..to] (those with ok set). */
    private static double vol(double[] r, boolean[] ok, int to, int n) {
        double s = 0, s2 = 0;
        int k = 0;
        for (int i = Math.max(1, to - n + 1); i <= to; i++)
            if (ok[i]) {
                s += r[i];
                s2 += r[i] * r[i];
                k++;
            }
        return k > 1 ? Math.sqrt(Math.max(0, (s2 - s * s / k) / (k - 1)) * 252) : 0;
    }

    /** One ORATs row per daily bar from the 11th on, oldest first (tbl_orats columns). */
    synchronized List<ObjectNode> oratsRows(Instrument in) {
        if (oratsCache.containsKey(in)) return oratsCache.get(in);
        int n = in.daily.size();
        double[] r = new double[n];
        boolean[] all = new boolean[n], exErn = new boolean[n];
        Set<String> earnings = new HashSet<>();
        for (String[] e : in.events) if ("earnings".equals(e[1])) earnings.add(e[0]);
        for (int i = 1; i < n; i++) {
            r[i] = Math.log(in.daily.get(i).close / in.daily.get(i - 1).close);
            all[i] = true;
            // an earnings move shows in the return of the earnings day and of the day after
            exErn[i] = !earnings.contains(in.daily.get(i).time.toLocalDate().toString())
                    && !earnings.contains(in.daily.get(i - 1).time.toLocalDate().toString());
        }
        List<ObjectNode> rows = new ArrayList<>();
        for (int i = DAYS[0]; i < n; i++) {
            ObjectNode row = JSON.objectNode().put("ticker", in.symbol).put("tradedate", in.daily.get(i).time.toLocalDate().toString())
                    .put("stockprice", in.daily.get(i).close);
            for (int h = 0; h < DAYS.length; h++) row.put("iv" + NAMES[h], r4(vol(r, all, i, DAYS[h])));
            for (int h = 0; h < DAYS.length; h++) row.put("exerniv" + NAMES[h], r4(vol(r, exErn, i, DAYS[h])));
            rows.add(row);
        }
        oratsCache.put(in, rows);
        return rows;
    }

    /** ORATs rows of the ticker (the last two years unless all), every IV figure times multiplier. */
    ArrayNode orats(String ticker, double multiplier, boolean all) {
        ArrayNode out = JSON.arrayNode();
        Instrument in = get(ticker);
        if (in == null) return out;
        String from = lastDay.minusYears(2).toString();
        for (ObjectNode row : oratsRows(in)) {
            if (!all && row.get("tradedate").asText().compareTo(from) < 0) continue;
            ObjectNode o = row.deepCopy();
            row.fieldNames().forEachRemaining(f -> {
                if (f.startsWith("iv") || f.startsWith("exerniv")) o.put(f, r4(row.get(f).asDouble() * multiplier));
            });
            out.add(o);
        }
        return out;
    }

    /** ORATS hist/summaries: {"data":[...]} for tradeDate "from,to" (or one date), keys as ORATS names them. */
    ObjectNode summaries(String ticker, String tradeDate, String fields) {
        ArrayNode data = JSON.arrayNode();
        Instrument in = get(ticker);
        String[] range = tradeDate == null || tradeDate.isBlank() ? new String[]{"0000", "9999"} : tradeDate.split(",");
        String from = range[0].trim(), to = range.length > 1 ? range[1].trim() : from;
        Set<String> wanted = fields == null || fields.isBlank() ? null : new HashSet<>(List.of(fields.split(",")));
        if (in != null) for (ObjectNode row : oratsRows(in)) {
            String d = row.get("tradedate").asText();
            if (d.compareTo(from) < 0 || d.compareTo(to) > 0) continue;
            ObjectNode o = JSON.objectNode().put("tradeDate", d).put("ticker", in.symbol).put("stockPrice", row.get("stockprice").asDouble());
            for (String h : NAMES) {
                o.put("iv" + h, row.get("iv" + h).asDouble());
                o.put("exErnIv" + h, row.get("exerniv" + h).asDouble());
            }
            if (wanted != null) o.retain(wanted);
            data.add(o);
        }
        return JSON.objectNode().set("data", data);
    }

    /** ORATS ivrank: the latest 30-day IV (in percent) with its rank and percentile over one month and one year. */
    ObjectNode ivRank(String tickers) {
        ArrayNode data = JSON.arrayNode();
        for (String t : String.valueOf(tickers).split(",")) {
            Instrument in = get(t);
            if (in == null) continue;
            List<ObjectNode> rows = oratsRows(in);
            if (rows.isEmpty()) continue;
            double iv = rows.get(rows.size() - 1).get("iv30d").asDouble();
            ObjectNode o = data.addObject().put("ticker", in.symbol)
                    .put("tradeDate", rows.get(rows.size() - 1).get("tradedate").asText()).put("iv", r2(iv * 100));
            for (int w : new int[]{21, 252}) {
                double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
                int below = 0, k = 0;
                for (ObjectNode row : rows.subList(Math.max(0, rows.size() - w), rows.size())) {
                    double v = row.get("iv30d").asDouble();
                    min = Math.min(min, v);
                    max = Math.max(max, v);
                    if (v < iv) below++;
                    k++;
                }
                String s = w == 21 ? "1m" : "1y";
                o.put("ivRank" + s, r2(max > min ? 100 * (iv - min) / (max - min) : 0)).put("ivPct" + s, r2(100.0 * below / k));
            }
            o.put("updatedAt", LocalDateTime.now(NY).withNano(0).toString());
        }
        return JSON.objectNode().set("data", data);
    }

    // ---- fundamentals (IEX-style stats) -------------------------------------------------------------

    private static double avgClose(List<Bar> d, int n) {
        double s = 0;
        for (Bar b : d.subList(d.size() - n, d.size())) s += b.close;
        return s / n;
    }

    private static long avgVolume(List<Bar> d, int n) {
        long s = 0;
        for (Bar b : d.subList(d.size() - n, d.size())) s += b.volume;
        return s / n;
    }

    /** Stats the daily bars and corporate events support; null for an unknown symbol. */
    synchronized ObjectNode stats(String symbol) {
        Instrument in = get(symbol);
        if (in == null) return null;
        List<Bar> d = in.daily;
        int n = d.size();
        // Only the fields that the daily bars and events can give are filled here. A live stats
        // reply also carries figures such as market cap, shares outstanding and P/E, and this
        // reply never has them.
        ObjectNode o = JSON.objectNode().put("companyName", in.description).put("symbol", in.symbol);
        double hi = 0, lo = Double.MAX_VALUE;
        for (Bar b : d.subList(Math.max(0, n - 252), n)) {
            hi = Math.max(hi, b.high);
            lo = Math.min(lo, b.low);
        }
        o.put("week52high", hi).put("week52low", lo).put("avg10Volume", avgVolume(d, Math.min(10, n)))
                .put("avg30Volume", avgVolume(d, Math.min(30, n)));
        if (n >= 50) o.put("day50MovingAvg", r2(avgClose(d, 50)));
        if (n >= 200) o.put("day200MovingAvg", r2(avgClose(d, 200)));
        Instrument spy = get("SPY");
        if (spy != null && n > 20 && spy.daily.size() > 20) {
            int m = Math.min(252, Math.min(n, spy.daily.size()) - 1);
            double sx = 0, sy = 0, sxy = 0, sxx = 0;
            for (int i = 0; i < m; i++) {
                double x = Math.log(spy.daily.get(spy.daily.size() - 1 - i).close / spy.daily.get(spy.daily.size() - 2 - i).close);
                double y = Math.log(d.get(n - 1 - i).close / d.get(n - 2 - i).close);
                sx += x;
                sy += y;
                sxy += x * y;
                sxx += x * x;
            }
            double var = sxx - sx * sx / m;
            if (var > 0) o.put("beta", r4((sxy - sx * sy / m) / var));
        }
        String today = lastDay.toString(), yearAgo = lastDay.minusYears(1).toString();
        String exDiv = null, nextDiv = null, nextErn = null;
        double ttm = 0;
        for (String[] e : in.events) {
            boolean past = e[0].compareTo(today) <= 0;
            if ("dividend".equals(e[1])) {
                if (past && e[0].compareTo(yearAgo) > 0) ttm += Double.parseDouble(e[2]);
                if (past && (exDiv == null || e[0].compareTo(exDiv) > 0)) exDiv = e[0];
                if (!past && (nextDiv == null || e[0].compareTo(nextDiv) < 0)) nextDiv = e[0];
            } else if ("earnings".equals(e[1]) && !past && (nextErn == null || e[0].compareTo(nextErn) < 0)) {
                nextErn = e[0];
            }
        }
        if (ttm > 0) o.put("ttmDividendRate", r4(ttm)).put("dividendYield", r4(ttm / in.last));
        if (exDiv != null) o.put("exDividendDate", exDiv);
        if (nextDiv != null) o.put("nextDividendDate", nextDiv);
        if (nextErn != null) o.put("nextEarningsDate", nextErn);
        return o;
    }
}
