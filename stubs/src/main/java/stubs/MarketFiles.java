// The market data both stand-ins serve (the broker's markets/* endpoints, the backend's quotes, ORATs and
// stats), read from the CSV files in stubs/data written by broker.DataGenerator: <SYMBOL>_daily.csv
// (date,open,high,low,close,volume), <SYMBOL>_minute.csv (time,...: one session), symbols.csv and
// corporate.csv. Rows are re-dated so the last daily bar and the minute bars fall on the last finished
// session. Posted trade prints move the last price and the day's bars.
package stubs;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MarketFiles {
    public static final ZoneId NY = ZoneId.of("America/New_York");
    public static final JsonNodeFactory JSON = JsonNodeFactory.instance;

    public static final class Bar {
        public LocalDateTime time;
        public double open, high, low, close;
        public long volume;
    }

    public static final class Instrument {
        public final String symbol;
        public String description, type = "stock", exch = "Q";
        /** sigma: realized volatility of the last 60 daily closes (the broker prices options with it). */
        public double last, sigma, dividend;
        public long lastSize = 100, lastTime;
        public final List<Bar> daily = new ArrayList<>(), minute = new ArrayList<>();
        public final List<String[]> events = new ArrayList<>();   // date, event, amount (re-dated)

        Instrument(String symbol) { this.symbol = symbol; description = symbol; }
        public Bar today() { return daily.get(daily.size() - 1); }
        public double prevClose() { return daily.size() > 1 ? daily.get(daily.size() - 2).close : today().open; }
    }

    public final Map<String, Instrument> instruments = new TreeMap<>();
    /** The last finished session: today only after the 16:00 close. */
    public final LocalDate lastDay = weekdayOnOrBefore(LocalDate.now(NY).minusDays(LocalTime.now(NY).getHour() < 16 ? 1 : 0));

    public MarketFiles(Path dir) throws IOException {
        long shift = 0;
        try (var files = Files.list(dir)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                String name = f.getFileName().toString();
                if (!name.endsWith("_daily.csv")) continue;
                Instrument in = new Instrument(name.substring(0, name.length() - 10));
                List<String[]> rows = csv(f);
                LocalDate d = lastDay;
                for (int i = rows.size() - 1; i >= 0; i--, d = weekdayOnOrBefore(d.minusDays(1))) {
                    Bar b = bar(rows.get(i));
                    b.time = d.atStartOfDay();
                    in.daily.add(0, b);
                }
                if (in.daily.isEmpty()) continue;
                shift = ChronoUnit.DAYS.between(LocalDate.parse(rows.get(rows.size() - 1)[0]), lastDay);
                Path mf = dir.resolve(in.symbol + "_minute.csv");
                if (Files.exists(mf)) for (String[] r : csv(mf)) {
                    Bar b = bar(r);
                    String t = r[0].substring(r[0].indexOf('T') + 1);
                    t = t.substring(t.indexOf(' ') + 1);
                    b.time = LocalDateTime.of(lastDay, LocalTime.parse(t.length() > 5 ? t.substring(0, 5) : t));
                    in.minute.add(b);
                }
                in.last = in.minute.isEmpty() ? in.today().close : in.minute.get(in.minute.size() - 1).close;
                in.lastTime = (in.minute.isEmpty() ? in.today().time.withHour(16) : in.minute.get(in.minute.size() - 1).time)
                        .atZone(NY).toInstant().toEpochMilli();
                int n = Math.min(60, in.daily.size() - 1);
                double s = 0, s2 = 0;
                for (int i = in.daily.size() - n; i < in.daily.size(); i++) {
                    double r = Math.log(in.daily.get(i).close / in.daily.get(i - 1).close);
                    s += r;
                    s2 += r * r;
                }
                in.sigma = n > 1 ? Math.max(0.05, Math.sqrt((s2 - s * s / n) / (n - 1) * 252)) : 0.2;
                instruments.put(in.symbol, in);
            }
        }
        Path sf = dir.resolve("symbols.csv"), cf = dir.resolve("corporate.csv");
        if (Files.exists(sf)) for (String[] r : csv(sf)) {
            Instrument in = instruments.get(r[0]);
            if (in == null) continue;
            in.description = r[1];
            in.type = r[2];
            in.exch = r[3];
            in.dividend = Double.parseDouble(r[4]);
        }
        if (Files.exists(cf)) for (String[] r : csv(cf)) {
            Instrument in = instruments.get(r[0]);
            LocalDate d = LocalDate.parse(r[1]).plusDays(shift);
            while (d.getDayOfWeek().getValue() > 5) d = d.plusDays(1);
            if (in != null) in.events.add(new String[]{d.toString(), r[2], r[3]});
        }
    }

    private static List<String[]> csv(Path f) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(f)) if (!line.isBlank()) rows.add(line.trim().split(","));
        return rows.isEmpty() ? rows : rows.subList(1, rows.size());
    }

    private static Bar bar(String[] r) {
        Bar b = new Bar();
        b.open = Double.parseDouble(r[1]);
        b.high = Double.parseDouble(r[2]);
        b.low = Double.parseDouble(r[3]);
        b.close = Double.parseDouble(r[4]);
        b.volume = Long.parseLong(r[5]);
        return b;
    }

    public static LocalDate weekdayOnOrBefore(LocalDate d) {
        while (d.getDayOfWeek().getValue() > 5) d = d.minusDays(1);
        return d;
    }

    public static double r2(double v) { return Math.round(v * 100.0) / 100.0; }
    public static double r4(double v) { return Math.round(v * 10000.0) / 10000.0; }

    /** The instrument with data files, else null. */
    public Instrument get(String symbol) { return symbol == null ? null : instruments.get(symbol.trim().toUpperCase()); }

    /** A trade print: moves the last price and the day's bars; false for an unknown symbol, price or size. */
    public boolean trade(String symbol, double price, long size) {
        Instrument in = get(symbol);
        if (in == null || !(price > 0) || size < 0) return false;
        in.last = price;
        in.lastSize = size;
        in.lastTime = System.currentTimeMillis();
        List<Bar> lastBars = new ArrayList<>(List.of(in.today()));
        if (!in.minute.isEmpty()) lastBars.add(in.minute.get(in.minute.size() - 1));
        for (Bar b : lastBars) {
            b.close = price;
            b.high = Math.max(b.high, price);
            b.low = Math.min(b.low, price);
            b.volume += size;
        }
        return true;
    }
}
