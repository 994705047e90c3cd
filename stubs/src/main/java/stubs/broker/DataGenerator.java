// Stands in for the broker's market data history: writes the seeded sample files the broker stand-in serves
// (stubs/data/<SYMBOL>_daily.csv, <SYMBOL>_minute.csv, symbols.csv, corporate.csv).
// Run: java -cp stubs/target/classes stubs.broker.DataGenerator [outDir]   (default stubs/data)
package stubs.broker;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class DataGenerator {
    /** Last trading day of the generated two years; the server re-dates rows so the last one is the latest weekday. */
    static final LocalDate END = LocalDate.of(2025, 6, 13);
    static final int DAYS = 504;
    /** Weekdays in the callers' windows (the server dates rows on weekdays): five and six years back. */
    static final int FIVE_YEARS = 1305, SIX_YEARS = 1565;
    /** The quantitative studies' symbols, which get no minute bars. */
    static final List<String> STUDIES = List.of("GME", "INTC", "NVDA", "AMD", "F", "UVXY");

    // symbol, description, type, exchange, start price (two years back), annual vol, beta to the market, daily
    // volume, quarterly dividend, daily bars written (the longest window a caller asks for)
    static final Object[][] SYMBOLS = {
            {"SPY", "SPDR S&P 500 ETF Trust", "etf", "P", 450.0, 0.0, 1.0, 70_000_000L, 1.60, FIVE_YEARS},
            {"SPX", "S&P 500 Index", "index", "C", 4500.0, 0.0, 1.0, 0L, 0.0, FIVE_YEARS},
            {"QQQ", "Invesco QQQ Trust", "etf", "Q", 380.0, 0.06, 1.2, 40_000_000L, 0.55, FIVE_YEARS},
            {"VIXY", "ProShares VIX Short-Term Futures ETF", "etf", "Z", 15.0, 0.35, -3.0, 5_000_000L, 0.0, SIX_YEARS},
            {"AAPL", "Apple Inc", "stock", "Q", 190.0, 0.18, 1.1, 55_000_000L, 0.24, FIVE_YEARS},
            {"MSFT", "Microsoft Corp", "stock", "Q", 410.0, 0.15, 1.0, 20_000_000L, 0.75, FIVE_YEARS},
            {"TSLA", "Tesla Inc", "stock", "Q", 250.0, 0.45, 1.8, 100_000_000L, 0.0, FIVE_YEARS},
            {"GME", "GameStop Corp", "stock", "N", 25.0, 0.70, 1.5, 8_000_000L, 0.0, FIVE_YEARS},
            {"INTC", "Intel Corp", "stock", "Q", 35.0, 0.25, 1.1, 40_000_000L, 0.125, FIVE_YEARS},
            {"NVDA", "NVIDIA Corp", "stock", "Q", 45.0, 0.40, 1.7, 400_000_000L, 0.004, FIVE_YEARS},
            {"AMD", "Advanced Micro Devices Inc", "stock", "Q", 110.0, 0.40, 1.6, 60_000_000L, 0.0, FIVE_YEARS},
            {"F", "Ford Motor Co", "stock", "N", 12.0, 0.25, 1.2, 50_000_000L, 0.15, FIVE_YEARS},
            {"UVXY", "ProShares Ultra VIX Short-Term Futures ETF", "etf", "Z", 25.0, 0.50, -4.5, 20_000_000L, 0.0, FIVE_YEARS},
    };

    public static void main(String[] args) throws IOException {
        Path out = Path.of(args.length > 0 ? args[0] : "stubs/data");
        Files.createDirectories(out);
        Random rnd = new Random(20250613L);
        List<LocalDate> days = new ArrayList<>();
        // Every weekday counts as a session here, so exchange holidays get bars too, unlike a real
        // exchange calendar, which skips them.
        for (LocalDate d = END; days.size() < DAYS; d = d.minusDays(1))
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) days.add(0, d);
        double marketVol = 0.15 / Math.sqrt(252);
        double[] market = new double[DAYS];
        for (int i = 0; i < DAYS; i++) market[i] = 0.0003 + marketVol * rnd.nextGaussian();
        double[] marketMin = new double[390];
        for (int i = 0; i < 390; i++) marketMin[i] = 0.15 / Math.sqrt(252 * 390) * rnd.nextGaussian();
        // the market before the two years (nearest day first), from its own stream so that the two years stay as they were
        Random past = new Random(-20250613L);
        double[] before = new double[SIX_YEARS - DAYS];
        for (int j = 0; j < before.length; j++) before[j] = 0.0003 + marketVol * past.nextGaussian();

        try (PrintWriter sym = new PrintWriter(Files.newBufferedWriter(out.resolve("symbols.csv")));
             PrintWriter corp = new PrintWriter(Files.newBufferedWriter(out.resolve("corporate.csv")))) {
            sym.println("symbol,description,type,exch,dividend");
            corp.println("symbol,date,event,amount");
            for (Object[] s : SYMBOLS) {
                String symbol = (String) s[0];
                double price = (Double) s[4], idio = (Double) s[5] / Math.sqrt(252), beta = (Double) s[6];
                long vol = (Long) s[7];
                int history = (Integer) s[9];
                double scale = symbol.equals("SPX") ? 10.0 : 1.0;   // SPX tracks SPY
                Random own = new Random(symbol.hashCode());
                try (PrintWriter d = new PrintWriter(Files.newBufferedWriter(out.resolve(symbol + "_daily.csv")));
                     PrintWriter m = new PrintWriter(STUDIES.contains(symbol) ? Writer.nullWriter()
                             : Files.newBufferedWriter(out.resolve(symbol + "_minute.csv")))) {
                    d.println("date,open,high,low,close,volume");
                    m.println("time,open,high,low,close,volume");
                    double close = symbol.equals("SPX") ? 450.0 : price;
                    // the days before the two years, walked back from the start price with their own stream
                    List<String> earlier = new ArrayList<>();
                    Random back = new Random(~symbol.hashCode());
                    LocalDate day = days.get(0);
                    double c = close;
                    for (int j = 0; j < history - DAYS; j++) {
                        do day = day.minusDays(1); while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY);
                        double ret = beta * before[j] + idio * back.nextGaussian() + (symbol.equals("VIXY") ? -0.002 : 0);
                        double prev = c / Math.exp(ret), open = prev * Math.exp(0.2 * ret), dayVol = Math.abs(ret) + 0.004;
                        double high = Math.max(open, c) * (1 + dayVol * back.nextDouble() * 0.5);
                        double low = Math.min(open, c) * (1 - dayVol * back.nextDouble() * 0.5);
                        long volume = vol == 0 ? 0 : (long) (vol * Math.exp(0.3 * back.nextGaussian()));
                        earlier.add(0, String.format(Locale.ROOT, "%s,%.2f,%.2f,%.2f,%.2f,%d",
                                day, open * scale, high * scale, low * scale, c * scale, volume));
                        c = prev;
                    }
                    earlier.forEach(d::println);
                    for (int i = 0; i < DAYS; i++) {
                        double ret = beta * market[i] + idio * own.nextGaussian() + (symbol.equals("VIXY") ? -0.002 : 0);
                        double open = close * Math.exp(0.2 * ret), next = close * Math.exp(ret);
                        double dayVol = Math.abs(ret) + 0.004;
                        double high = Math.max(open, next) * (1 + dayVol * own.nextDouble() * 0.5);
                        double low = Math.min(open, next) * (1 - dayVol * own.nextDouble() * 0.5);
                        long volume = vol == 0 ? 0 : (long) (vol * Math.exp(0.3 * own.nextGaussian()));
                        // Only the last session gets minute bars here, unlike real time and sales,
                        // which also covers earlier sessions.
                        if (i == DAYS - 1) {   // last day: minute bars, and the daily bar is their aggregate
                            double p = open, o = open, h = 0, l = Double.MAX_VALUE;
                            long v = 0;
                            for (int k = 0; k < 390; k++) {
                                double mo = p;
                                p = p * Math.exp(beta * marketMin[k] + idio / Math.sqrt(390) * own.nextGaussian());
                                double mh = Math.max(mo, p) * (1 + 0.0003 * own.nextDouble());
                                double ml = Math.min(mo, p) * (1 - 0.0003 * own.nextDouble());
                                long mv = vol == 0 ? 0 : (long) (vol / 390.0 * Math.exp(0.5 * own.nextGaussian()));
                                m.println(String.format(Locale.ROOT, "%02d:%02d,%.2f,%.2f,%.2f,%.2f,%d",
                                        9 + (30 + k) / 60, (30 + k) % 60, mo * scale, mh * scale, ml * scale, p * scale, mv));
                                h = Math.max(h, mh);
                                l = Math.min(l, ml);
                                v += mv;
                            }
                            open = o; next = p; high = h; low = l; volume = v;
                        }
                        d.println(String.format(Locale.ROOT, "%s,%.2f,%.2f,%.2f,%.2f,%d",
                                days.get(i), open * scale, high * scale, low * scale, next * scale, volume));
                        close = next;
                    }
                }
                double dividend = (Double) s[8];
                sym.println(String.join(",", symbol, (String) s[1], (String) s[2], (String) s[3], String.valueOf(dividend)));
                // quarterly ex-dividend dates and (stocks only) earnings dates, four past and one ahead
                int offset = own.nextInt(60);
                for (int q = -4; q <= 0; q++) {
                    LocalDate base = END.plusDays(offset + 91L * q);
                    if (dividend > 0) corp.println(symbol + "," + base + ",dividend," + dividend);
                    if (s[2].equals("stock")) corp.println(symbol + "," + base.plusDays(20) + ",earnings,0");
                }
            }
        }
    }
}
