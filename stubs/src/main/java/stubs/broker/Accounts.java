// Stands in for the broker's account and trading service (the accounts/*, user/* and watchlists endpoints
// of the Evvetia API): paper accounts keyed by bearer token (a token's user may hold several accounts),
// each with cash, positions, orders, history events, closed positions (gain/loss) and watch lists.
// Orders: preview, market fills at the last price, limit/stop/stop_limit rest until marketable,
// multileg/combo fill all legs at one net price, OCO/OTO/OTOCO chain their legs; change and cancel act on
// working orders only.
package stubs.broker;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubs.broker.Market.JSON;
import static stubs.broker.Market.NY;
import static stubs.broker.Market.r2;

final class Accounts {
    static final double OPTION_COMMISSION = 0.35;
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final Set<String> EQUITY_SIDES = Set.of("buy", "sell", "sell_short", "buy_to_cover");
    private static final Set<String> OPTION_SIDES = Set.of("buy_to_open", "buy_to_close", "sell_to_open", "sell_to_close");
    private static final Set<String> TYPES = Set.of("market", "limit", "stop", "stop_limit");
    private static final Set<String> NET_TYPES = Set.of("market", "debit", "credit", "even");
    private static final Set<String> DURATIONS = Set.of("day", "gtc", "pre", "post");

    /** A refused request: 400 for a malformed one, 200 with an errors block for a business rejection. */
    static final class Reject extends Exception {
        final int status;
        Reject(int status, String message) { super(message); this.status = status; }
    }

    static final class Account {
        String token, number, uuid, name, email, created;
        double cash;
        final Map<String, Position> positions = new LinkedHashMap<>();
        final List<Order> orders = new ArrayList<>();
        final List<ObjectNode> events = new ArrayList<>(), closed = new ArrayList<>();
        final Map<String, List<String>> watchlists = new LinkedHashMap<>();   // name -> symbols
        final Map<String, String> renamed = new LinkedHashMap<>();   // name -> the id a renamed list keeps
    }

    static final class Position {
        long id;
        String symbol, acquired;
        double qty, cost;
    }

    static final class Order {
        long id;
        String cls, symbol, optionSymbol, side, type, duration, status = "open", created, updated, reason;
        double qty, exec, avgFill, lastFill, lastFillQty;
        Double price, stop;
        boolean triggered;
        final List<Order> legs = new ArrayList<>();

        String instrument() { return optionSymbol != null ? optionSymbol : symbol; }
        boolean buy() { return side != null && side.startsWith("buy"); }
        boolean working() { return status.equals("open") || status.equals("pending"); }
        boolean single() { return cls.equals("equity") || cls.equals("option"); }
        double mult() { return optionSymbol != null ? 100 : 1; }
    }

    final Market market;
    final Map<String, Account> byToken = new LinkedHashMap<>();   // token -> its user's first account
    private final List<Account> all = new ArrayList<>();
    private long nextId = 1000;

    Accounts(Market market) { this.market = market; }

    /** Broker timestamps: UTC, always with seconds and milliseconds. */
    static String now() { return LocalDateTime.now(ZoneOffset.UTC).withNano(0).format(STAMP); }

    /** The New York date of a broker timestamp. */
    static LocalDate day(String stamp) { return Instant.parse(stamp).atZone(NY).toLocalDate(); }

    Account create(String token, String number, String name, String email, double cash) {
        Account a = new Account();
        a.token = token;
        a.number = number;
        a.uuid = UUID.randomUUID().toString();
        a.name = name;
        a.email = email;
        a.created = now();
        a.cash = cash;
        a.watchlists.put("default", new ArrayList<>(List.of("SPY", "QQQ", "AAPL")));
        a.events.add(JSON.objectNode().put("amount", cash).put("date", LocalDate.now(NY) + "T00:00:00Z").put("type", "journal")
                .set("journal", JSON.objectNode().put("description", "Paper account funding").put("quantity", 0)));
        byToken.putIfAbsent(token, a);
        all.add(a);
        return a;
    }

    /** A new paper account with a fresh token and the next free VA number. */
    Account createVirtual(String first, String last, String email, double cash) {
        String number;
        int n = all.size() + 1;
        do number = String.format("VA%08d", n++); while (byNumber(number) != null);
        return create(UUID.randomUUID().toString().replace("-", ""), number, (first + " " + last).trim(), email, cash);
    }

    Account byNumber(String number) {
        for (Account a : all) if (a.number.equals(number)) return a;
        return null;
    }

    /** The accounts of the user the account's token signs in. */
    List<Account> ofUser(Account a) {
        return all.stream().filter(b -> b.token.equals(a.token)).toList();
    }

    // ---- parsing -------------------------------------------------------------------------------------

    private static String text(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null || v.isBlank() || v.equalsIgnoreCase("null") ? null : v.trim();
    }

    private static String lower(Map<String, String> f, String key, String dflt) {
        String v = text(f, key);
        return v == null ? dflt : v.toLowerCase().replace(' ', '_');
    }

    private static Double number(Map<String, String> f, String key) throws Reject {
        String v = text(f, key);
        try {
            return v == null ? null : Double.valueOf(v.replace(",", ""));
        } catch (NumberFormatException e) {
            throw new Reject(400, "Invalid Parameter: " + key + "=" + v);
        }
    }

    private static void require(boolean ok, String message) throws Reject {
        if (!ok) throw new Reject(400, message);
    }

    /** One equity/option order from the plain keys (sfx "") or the indexed keys of an advanced order. */
    private Order single(Map<String, String> f, String sfx, String cls, String duration) throws Reject {
        Order o = new Order();
        String opt = text(f, "option_symbol" + sfx), sym = text(f, "symbol" + sfx);
        o.cls = cls != null ? cls : opt != null ? "option" : "equity";
        if (o.cls.equals("option")) {
            Market.Occ occ = market.occ(opt);
            require(occ != null, "Invalid Parameter: option_symbol" + sfx + "=" + opt);
            o.optionSymbol = occ.symbol();
            o.symbol = occ.root();
        } else {
            require(market.get(sym) != null, "Invalid Parameter: symbol" + sfx + "=" + sym);
            o.symbol = sym.toUpperCase();
        }
        o.side = lower(f, "side" + sfx, "");
        require((o.cls.equals("option") ? OPTION_SIDES : EQUITY_SIDES).contains(o.side), "Invalid Parameter: side" + sfx + "=" + o.side);
        Double qty = number(f, "quantity" + sfx);
        require(qty != null && qty > 0, "Invalid Parameter: quantity" + sfx);
        o.qty = qty;
        o.type = lower(f, "type" + sfx, "");
        require(TYPES.contains(o.type), "Invalid Parameter: type" + sfx + "=" + o.type);
        o.duration = lower(f, "duration" + sfx, duration);
        require(DURATIONS.contains(o.duration), "Invalid Parameter: duration" + sfx + "=" + o.duration);
        if (o.type.equals("limit") || o.type.equals("stop_limit")) o.price = number(f, "price" + sfx);
        if (o.type.startsWith("stop")) o.stop = number(f, "stop" + sfx);
        require(!(o.type.equals("limit") || o.type.equals("stop_limit")) || o.price != null && o.price > 0, "price" + sfx + " is required for " + o.type);
        require(!o.type.startsWith("stop") || o.stop != null && o.stop > 0, "stop" + sfx + " is required for " + o.type);
        return o;
    }

    private Order multileg(Map<String, String> f, String cls) throws Reject {
        Order o = new Order();
        o.cls = cls;
        o.type = lower(f, "type", "");
        require(NET_TYPES.contains(o.type), "Invalid Parameter: type=" + o.type);
        o.duration = lower(f, "duration", "day");
        require(DURATIONS.contains(o.duration), "Invalid Parameter: duration=" + o.duration);
        o.price = number(f, "price");
        require(!(o.type.equals("debit") || o.type.equals("credit")) || o.price != null && o.price >= 0, "price is required for " + o.type);
        if (!(o.type.equals("debit") || o.type.equals("credit"))) o.price = null;
        String underlying = text(f, "symbol");
        for (int i = 0; text(f, "side[" + i + "]") != null; i++) {
            String opt = text(f, "option_symbol[" + i + "]");
            Order leg = new Order();
            leg.cls = opt != null ? "option" : "equity";
            if (opt != null) {
                Market.Occ occ = market.occ(opt);
                require(occ != null, "Invalid Parameter: option_symbol[" + i + "]=" + opt);
                leg.optionSymbol = occ.symbol();
                leg.symbol = occ.root();
                if (underlying == null) underlying = occ.root();
            }
            leg.side = lower(f, "side[" + i + "]", "");
            require((opt != null ? OPTION_SIDES : EQUITY_SIDES).contains(leg.side), "Invalid Parameter: side[" + i + "]=" + leg.side);
            Double qty = number(f, "quantity[" + i + "]");
            require(qty != null && qty > 0, "Invalid Parameter: quantity[" + i + "]");
            leg.qty = qty;
            leg.type = o.type;
            leg.duration = o.duration;
            leg.price = o.price;
            o.legs.add(leg);
        }
        require(o.legs.size() >= (cls.equals("combo") ? 2 : 1), "Invalid Parameter: legs");
        require(market.get(underlying) != null, "Invalid Parameter: symbol=" + underlying);
        long gcd = 0;
        for (Order leg : o.legs) {
            if (leg.symbol == null) leg.symbol = underlying.toUpperCase();
            require(leg.symbol.equals(underlying.toUpperCase()), "All legs must be on " + underlying);
            require(cls.equals("combo") || leg.optionSymbol != null, "multileg orders take option legs only (use class=combo)");
            gcd = gcd(gcd, Math.round(leg.qty));
        }
        o.symbol = underlying.toUpperCase();
        o.side = net(o, null) >= 0 ? "buy" : "sell";
        o.qty = Math.max(1, gcd);
        return o;
    }

    private static long gcd(long a, long b) { return b == 0 ? a : gcd(b, a % b); }

    private Order advanced(Map<String, String> f, String cls) throws Reject {
        Order o = new Order();
        o.cls = cls;
        o.duration = lower(f, "duration", "day");
        int n = cls.equals("otoco") ? 3 : 2;
        for (int i = 0; i < n; i++) {
            Order leg = single(f, "[" + i + "]", null, o.duration);
            leg.status = cls.equals("oco") || i == 0 ? "open" : "pending";
            o.legs.add(leg);
        }
        Order first = o.legs.get(0);
        o.symbol = first.symbol;
        o.optionSymbol = first.optionSymbol;
        o.side = first.side;
        o.qty = first.qty;
        o.type = first.type;
        o.price = first.price;
        o.stop = first.stop;
        return o;
    }

    // ---- pricing, positions, balances ----------------------------------------------------------------

    /** Net debit (+) / credit (-) per spread unit at the current prices, or at the given leg prices. */
    private double net(Order o, double[] prices) {
        double net = 0;
        for (int i = 0; i < o.legs.size(); i++) {
            Order leg = o.legs.get(i);
            double px = prices != null ? prices[i] : market.price(leg.instrument());
            net += (leg.buy() ? 1 : -1) * px * leg.qty * leg.mult() / (Math.max(1, o.qty) * 100);
        }
        return r2(net);
    }

    private double expectedPrice(Order o) {
        if (o.price != null) return o.price;
        if (o.stop != null) return o.stop;
        return market.price(o.instrument());
    }

    private static double commission(Order o) {
        double c = 0;
        if (o.single()) return o.optionSymbol != null ? OPTION_COMMISSION * o.qty : 0;
        for (Order leg : o.legs) c += commission(leg);
        return c;
    }

    /** Signed cash the order moves at its expected price (+ pays, - receives). */
    private double orderCost(Order o) {
        if (o.single()) return (o.buy() ? 1 : -1) * o.qty * expectedPrice(o) * o.mult();
        if (o.cls.equals("multileg") || o.cls.equals("combo"))
            return (o.type.equals("debit") ? o.price : o.type.equals("credit") ? -o.price : o.type.equals("even") ? 0 : net(o, null)) * o.qty * 100;
        return orderCost(o.legs.get(0));
    }

    /** Margin held for a short option: premium plus 20% of the underlying. */
    private double shortOptionRequirement(String symbol, double qty) {
        Market.Occ occ = market.occ(symbol);
        // This always holds the premium plus 20% of the underlying, with no reduction for an
        // out-of-the-money strike. It is therefore never less than the common short-option margin
        // rule would hold.
        return qty >= 0 || occ == null ? 0 : -qty * 100 * (market.price(symbol) + 0.2 * market.get(occ.root()).last);
    }

    /** Worst loss at expiration beyond the net cost, over underlying prices at 0, each strike and twice the top strike. */
    private double spreadRequirement(Order o, double cost) {
        List<Double> prices = new ArrayList<>(List.of(0.0));
        for (Order leg : o.legs) if (leg.optionSymbol != null) prices.add(market.occ(leg.optionSymbol).strike());
        prices.add(2 * prices.stream().mapToDouble(Double::doubleValue).max().orElse(0) + 2 * market.get(o.symbol).last);
        double worst = 0;
        for (double s : prices) {
            double value = 0;
            for (Order leg : o.legs) {
                Market.Occ occ = leg.optionSymbol == null ? null : market.occ(leg.optionSymbol);
                double unit = occ == null ? s : occ.call() ? Math.max(0, s - occ.strike()) : Math.max(0, occ.strike() - s);
                value += (leg.buy() ? 1 : -1) * leg.qty * unit * leg.mult();
            }
            worst = Math.max(worst, cost - value);
        }
        return r2(Math.max(0, worst - Math.max(0, cost)));
    }

    private String closeProblem(Account a, Order o) {
        boolean closeLong = o.side.equals("sell") || o.side.equals("sell_to_close");
        boolean closeShort = o.side.equals("buy_to_cover") || o.side.equals("buy_to_close");
        if (!closeLong && !closeShort) return null;
        Position p = a.positions.get(o.instrument());
        double held = p == null ? 0 : p.qty;
        if (closeLong && held + 1e-9 < o.qty || closeShort && -held + 1e-9 < o.qty)
            return "Not enough " + (closeLong ? "long" : "short") + " position in " + o.instrument() + " to " + o.side + " " + (long) o.qty;
        return null;
    }

    /** Books a fill: position (with closed-position records), cash and a history event. */
    private void book(Account a, Order o, double px) {
        String sym = o.instrument();
        boolean option = o.optionSymbol != null;
        double mult = o.mult(), dq = (o.buy() ? 1 : -1) * o.qty, fee = commission(o);
        Position p = a.positions.get(sym);
        if (p == null) {
            p = new Position();
            p.id = nextId++;
            p.symbol = sym;
            p.acquired = now();
        }
        double rest = dq;
        if (p.qty != 0 && Math.signum(dq) != Math.signum(p.qty)) {
            double closeQ = Math.min(Math.abs(dq), Math.abs(p.qty)), part = p.cost * closeQ / Math.abs(p.qty), value = closeQ * px * mult;
            boolean wasLong = p.qty > 0;
            double cost = wasLong ? part : value, proceeds = wasLong ? value : -part, gain = proceeds - cost;
            String closed = now();   // opened and closed at their instants, as the program reads them
            a.closed.add(0, JSON.objectNode().put("close_date", closed).put("cost", r2(cost))
                    .put("gain_loss", r2(gain)).put("gain_loss_percent", cost != 0 ? Market.r4(100 * gain / cost) : 0)
                    .put("open_date", p.acquired).put("proceeds", r2(proceeds))
                    .put("quantity", closeQ).put("symbol", sym)
                    .put("term", ChronoUnit.DAYS.between(day(p.acquired), day(closed))));
            rest = dq + Math.signum(p.qty) * closeQ;
            p.cost -= part;
            p.qty -= Math.signum(p.qty) * closeQ;
        }
        if (rest != 0) {
            if (p.qty == 0) p.acquired = now();
            p.qty += rest;
            p.cost += rest * px * mult;
        }
        if (Math.abs(p.qty) < 1e-9) a.positions.remove(sym);
        else a.positions.put(sym, p);
        a.cash = r2(a.cash - dq * px * mult - fee);
        String what = option ? market.quote(sym).get("description").asText() : sym;
        a.events.add(JSON.objectNode().put("amount", r2(-dq * px * mult - fee)).put("date", LocalDate.now(NY) + "T00:00:00Z").put("type", "trade")
                .set("trade", JSON.objectNode().put("commission", fee).put("description", o.side.toUpperCase() + " " + (long) o.qty + " " + what)
                        .put("price", px).put("quantity", (long) dq).put("symbol", sym).put("trade_type", option ? "Option" : "Equity")));
        o.status = "filled";
        o.exec = o.lastFillQty = o.qty;
        o.avgFill = o.lastFill = px;
        o.updated = now();
    }

    ObjectNode balances(Account a) {
        double stockLong = 0, stockShort = 0, optLong = 0, optShort = 0, openPl = 0, optReq = 0, closedToday = 0;
        for (Position p : a.positions.values()) {
            boolean option = market.occ(p.symbol) != null && market.get(p.symbol) == null;
            double px = market.price(p.symbol), mv = Double.isNaN(px) ? p.cost : p.qty * px * (option ? 100 : 1);
            if (option) {
                if (mv >= 0) optLong += mv;
                else optShort += mv;
                optReq += shortOptionRequirement(p.symbol, p.qty);
            } else if (mv >= 0) stockLong += mv;
            else stockShort += mv;
            openPl += mv - p.cost;
        }
        for (ObjectNode c : a.closed) if (day(c.get("close_date").asText()).equals(LocalDate.now(NY))) closedToday += c.get("gain_loss").asDouble();
        long pending = a.orders.stream().filter(Order::working).count();
        double equity = a.cash + stockLong + stockShort + optLong + optShort;
        double requirement = 0.5 * stockLong - 0.5 * stockShort + optReq;
        double optionBp = Math.max(0, equity - requirement - optLong);
        // Pending cash and uncleared funds are fixed at 0, because book moves cash at the moment
        // of the fill. The margin calls below are fixed at 0 too, so this stub never raises a
        // call, as a live margin account can.
        ObjectNode b = JSON.objectNode().put("account_number", a.number).put("account_type", "margin").put("close_pl", r2(closedToday))
                .put("current_requirement", r2(requirement)).put("equity", r2(equity)).put("long_market_value", r2(stockLong + optLong))
                .put("market_value", r2(stockLong + stockShort + optLong + optShort)).put("open_pl", r2(openPl))
                .put("option_long_value", r2(optLong)).put("option_requirement", r2(optReq)).put("option_short_value", r2(optShort))
                .put("pending_cash", 0.0).put("pending_orders_count", pending).put("short_market_value", r2(stockShort + optShort))
                .put("stock_long_value", r2(stockLong)).put("total_cash", r2(a.cash)).put("total_equity", r2(equity))
                .put("uncleared_funds", 0.0);
        b.putObject("margin").put("fed_call", 0.0).put("maintenance_call", 0.0).put("option_buying_power", r2(optionBp))
                .put("stock_buying_power", r2(2 * optionBp)).put("stock_short_value", r2(stockShort)).put("sweep", 0.0);
        return b;
    }

    // ---- orders --------------------------------------------------------------------------------------

    /** POST accounts/{a}/orders: preview or place. */
    ObjectNode submit(Account a, Map<String, String> f) throws Reject {
        String cls = lower(f, "class", "");
        Order o = switch (cls) {
            case "equity", "option" -> single(f, "", cls, "day");
            case "multileg", "combo" -> multileg(f, cls);
            case "oco", "oto", "otoco" -> advanced(f, cls);
            default -> throw new Reject(400, "Invalid Parameter: class=" + cls);
        };
        List<Order> checks = o.single() ? List.of(o) : o.cls.startsWith("ot") ? List.of(o.legs.get(0)) : o.legs;
        for (Order c : checks) {
            String problem = closeProblem(a, c);
            if (problem != null) throw new Reject(200, problem);
        }
        double cost = r2(orderCost(o)), fee = r2(commission(o)), optReq = 0;
        if (o.cls.equals("multileg") || o.cls.equals("combo")) optReq = spreadRequirement(o, cost);
        else for (Order leg : o.single() ? List.of(o) : o.legs)
            if (leg.side.equals("sell_to_open")) optReq += shortOptionRequirement(leg.instrument(), -leg.qty);
        ObjectNode bal = balances(a);
        boolean stockOnly = o.single() ? o.optionSymbol == null : o.legs.stream().allMatch(l -> l.optionSymbol == null);
        double bp = bal.get("margin").get(stockOnly ? "stock_buying_power" : "option_buying_power").asDouble();
        if (cost + fee + optReq > bp)
            throw new Reject(200, String.format("Order cost %.2f exceeds buying power %.2f", cost + fee + optReq, bp));
        boolean advanced = o.cls.equals("oco") || o.cls.startsWith("ot");
        String strategy = advanced ? o.cls.toUpperCase() : o.cls.equals("combo") ? "covered_call" : o.cls.equals("multileg") ? "spread" : o.cls;
        if ("true".equalsIgnoreCase(text(f, "preview"))) {
            ObjectNode p = JSON.objectNode().put("status", "ok").put("commission", fee).put("cost", r2(cost + fee)).put("fees", 0.0)
                    .put("symbol", o.symbol).put("quantity", o.qty).put("side", o.side).put("type", o.type).put("duration", o.duration)
                    .put("result", true).put("order_cost", cost).put("margin_change", r2(Math.max(0, cost) + optReq))
                    .put("option_requirement", r2(optReq)).put("request_date", now()).put("extended_hours", false)
                    .put("class", o.cls).put("strategy", strategy).put("day_trades", "0");
            if (o.price != null) p.put("price", o.price);
            if (o.optionSymbol != null) p.put("option_symbol", o.optionSymbol);
            return JSON.objectNode().set("order", p);
        }
        o.id = nextId++;
        o.created = o.updated = now();
        for (Order leg : o.legs) {
            leg.id = nextId++;
            leg.created = leg.updated = o.created;
        }
        a.orders.add(o);
        sweep();
        return JSON.objectNode().set("order", JSON.objectNode().put("id", o.id).put("status", "ok").put("partner_id", "stubs"));
    }

    /** Tries to fill every working order of every account until nothing changes (prints, OTO triggers). */
    List<Long> sweep() {
        List<Long> filled = new ArrayList<>();
        for (int pass = 0; pass < 10; pass++) {
            boolean changed = false;
            for (Account a : all)
                for (Order o : new ArrayList<>(a.orders))
                    if (o.working() && work(a, o)) {
                        changed = true;
                        if (o.status.equals("filled")) filled.add(o.id);
                    }
            if (!changed) break;
        }
        return filled;
    }

    private boolean work(Account a, Order o) {
        if (o.single()) return tryFill(a, o);
        if (o.cls.equals("multileg") || o.cls.equals("combo")) return tryFillNet(a, o);
        boolean changed = false;
        for (Order leg : o.legs) if (leg.status.equals("open")) changed |= tryFill(a, leg);
        Order first = o.legs.get(0);
        List<Order> rest = o.legs.subList(o.cls.equals("oco") ? 0 : 1, o.legs.size());
        if (!o.cls.equals("oco") && !first.status.equals("filled")) {
            if (!first.working()) finish(o, first.status, rest);
            return changed;
        }
        for (Order leg : rest)
            if (leg.status.equals("pending")) {
                leg.status = "open";
                leg.updated = now();
                changed = true;
            }
        for (Order leg : rest)
            if (leg.status.equals("filled") || leg.status.equals("rejected")) {
                finish(o, leg.status, rest);
                return true;
            }
        return changed;
    }

    /** Ends an advanced order with the given status and cancels its other working legs. */
    private static void finish(Order o, String status, List<Order> legs) {
        for (Order leg : legs)
            if (leg.working()) {
                leg.status = "canceled";
                leg.updated = now();
            }
        o.status = status;
        o.updated = now();
        for (Order leg : o.legs) {
            if (leg.reason != null) o.reason = leg.reason;
            if (leg.status.equals("filled")) {
                o.exec = leg.exec;
                o.avgFill = o.lastFill = leg.avgFill;
                o.lastFillQty = leg.qty;
            }
        }
    }

    private boolean tryFill(Account a, Order o) {
        double last = market.price(o.instrument());
        if (Double.isNaN(last)) return false;
        boolean buy = o.buy();
        if (o.type.startsWith("stop") && !o.triggered) {
            if (buy ? last < o.stop : last > o.stop) return false;
            o.triggered = true;
        }
        if ((o.type.equals("limit") || o.type.equals("stop_limit")) && (buy ? last > o.price : last < o.price)) return false;
        String problem = closeProblem(a, o);
        if (problem != null) return reject(o, problem);
        // Each fill takes the whole quantity at the last price in one step. A live market can fill
        // in parts and at the bid or ask, and neither happens here.
        book(a, o, last);
        return true;
    }

    /** Marks the order rejected for the problem; true, as the order is done with. */
    private static boolean reject(Order o, String problem) {
        o.status = "rejected";
        o.reason = problem;
        o.updated = now();
        return true;
    }

    private boolean tryFillNet(Account a, Order o) {
        double[] prices = new double[o.legs.size()];
        for (int i = 0; i < prices.length; i++)
            if (Double.isNaN(prices[i] = market.price(o.legs.get(i).instrument()))) return false;
        double net = net(o, prices);
        boolean ok = switch (o.type) {
            case "debit" -> net <= o.price;
            case "credit" -> -net >= o.price;
            case "even" -> net <= 0;
            default -> true;
        };
        if (!ok) return false;
        for (Order leg : o.legs) {
            String problem = closeProblem(a, leg);
            if (problem != null) return reject(o, problem);
        }
        for (int i = 0; i < prices.length; i++) book(a, o.legs.get(i), prices[i]);
        o.status = "filled";
        o.exec = o.lastFillQty = o.qty;
        o.avgFill = o.lastFill = net;
        o.updated = now();
        return true;
    }

    /** The top-level order holding the id (itself or one of its legs). */
    private static Order[] find(Account a, long id) {
        for (Order o : a.orders) {
            if (o.id == id) return new Order[]{o, o};
            for (Order leg : o.legs) if (leg.id == id) return new Order[]{o, leg};
        }
        return null;
    }

    ObjectNode cancel(Account a, long id) throws Reject {
        Order[] found = find(a, id);
        if (found == null || !found[0].working()) throw new Reject(400, "order not available to be canceled");
        finish(found[0], "canceled", found[0].legs);
        return JSON.objectNode().set("order", JSON.objectNode().put("id", id).put("status", "ok"));
    }

    ObjectNode change(Account a, long id, Map<String, String> f) throws Reject {
        Order[] found = find(a, id);
        require(found != null, "Order " + id + " not found");
        Order o = found[1];
        if (!o.working()) throw new Reject(400, "Order " + id + " is " + o.status + " and can't be changed");
        require(o.single() || o.cls.equals("multileg") || o.cls.equals("combo"), "Change the legs of " + o.cls + " order " + id + " by their ids");
        String type = lower(f, "type", o.type), duration = lower(f, "duration", o.duration);
        require((o.single() ? TYPES : NET_TYPES).contains(type), "Invalid Parameter: type=" + type);
        require(DURATIONS.contains(duration), "Invalid Parameter: duration=" + duration);
        Double price = number(f, "price"), stop = number(f, "stop");
        boolean needsPrice = type.equals("limit") || type.equals("stop_limit") || type.equals("debit") || type.equals("credit");
        if (price == null && needsPrice) price = o.price;
        if (stop == null && type.startsWith("stop")) stop = o.stop;
        require(!needsPrice || price != null && price >= 0, "price is required for " + type);
        require(!type.startsWith("stop") || stop != null && stop > 0, "stop is required for " + type);
        o.triggered &= type.equals(o.type);
        o.type = type;
        o.duration = duration;
        o.price = needsPrice ? price : null;
        o.stop = type.startsWith("stop") ? stop : null;
        for (Order leg : o.cls.equals("multileg") || o.cls.equals("combo") ? o.legs : List.<Order>of()) {
            leg.type = type;
            leg.duration = duration;
            leg.price = o.price;
        }
        o.updated = now();
        sweep();
        return JSON.objectNode().set("order", JSON.objectNode().put("id", id).put("status", "ok"));
    }

    // ---- replies -------------------------------------------------------------------------------------

    ObjectNode orderNode(Order o, boolean leg) {
        ObjectNode n = JSON.objectNode().put("id", o.id).put("type", o.type).put("symbol", o.symbol).put("side", o.side)
                .put("quantity", o.qty).put("status", o.status).put("duration", o.duration);
        if (o.price != null) n.put("price", o.price);
        n.put("avg_fill_price", o.avgFill).put("exec_quantity", o.exec).put("last_fill_price", o.lastFill)
                .put("last_fill_quantity", o.lastFillQty).put("remaining_quantity", o.working() ? o.qty - o.exec : 0)
                .put("create_date", o.created).put("transaction_date", o.updated);
        n.put("class", o.cls);
        if (o.optionSymbol != null) n.put("option_symbol", o.optionSymbol);
        if (o.stop != null) n.put("stop_price", o.stop);
        if (o.reason != null && !leg) n.put("reason_description", o.reason);
        if (!leg && !o.legs.isEmpty()) {
            n.put("num_legs", o.legs.size()).put("strategy", o.cls.equals("combo") ? "covered_call" : o.cls.equals("multileg") ? "spread" : o.cls);
            ArrayNode legs = n.putArray("leg");
            for (Order l : o.legs) legs.add(orderNode(l, true));
        }
        return n;
    }

    ObjectNode orders(Account a) {
        ObjectNode root = JSON.objectNode();
        if (a.orders.isEmpty()) return root.putNull("orders");
        ArrayNode list = root.putObject("orders").putArray("order");
        for (Order o : a.orders) list.add(orderNode(o, false));
        return root;
    }

    ObjectNode order(Account a, long id) {
        Order[] found = find(a, id);
        return found == null ? null : JSON.objectNode().set("order", orderNode(found[1], found[0] != found[1]));
    }

    ObjectNode positions(Account a) {
        ObjectNode root = JSON.objectNode();
        if (a.positions.isEmpty()) return root.putNull("positions");
        ArrayNode list = root.putObject("positions").putArray("position");
        for (Position p : a.positions.values())
            list.addObject().put("cost_basis", r2(p.cost)).put("date_acquired", p.acquired).put("id", p.id)
                    .put("quantity", p.qty).put("symbol", p.symbol);
        return root;
    }

    /** Events newest first, filtered by symbol/type/start/end, paged by offset/limit. */
    ObjectNode history(Account a, Map<String, String> f) throws Reject {
        String symbol = text(f, "symbol"), type = text(f, "type"), start = text(f, "start"), end = text(f, "end");
        Double offset = number(f, "offset"), limit = number(f, "limit");
        ArrayNode list = JSON.arrayNode();
        int skip = offset == null ? 0 : offset.intValue(), max = limit == null ? Integer.MAX_VALUE : limit.intValue();
        for (int i = a.events.size() - 1; i >= 0 && list.size() < max; i--) {
            ObjectNode e = a.events.get(i);
            String date = e.get("date").asText().substring(0, 10), kind = e.get("type").asText();
            ObjectNode detail = (ObjectNode) e.get(kind);
            if (type != null && !List.of(type.toLowerCase().split(",")).contains(kind)) continue;
            if (symbol != null && (detail == null || !symbol.equalsIgnoreCase(detail.path("symbol").asText()))) continue;
            if (start != null && date.compareTo(start) < 0 || end != null && date.compareTo(end) > 0) continue;
            if (skip-- > 0) continue;
            list.add(e);
        }
        ObjectNode root = JSON.objectNode();
        return list.isEmpty() ? root.putNull("history") : root.set("history", JSON.objectNode().set("event", list));
    }

    ObjectNode gainloss(Account a) {
        ArrayNode list = JSON.arrayNode();
        a.closed.forEach(list::add);
        ObjectNode root = JSON.objectNode();
        root.putObject("gainloss").set("closed_position", list);
        return root;
    }

    ObjectNode profile(Account a) {
        ObjectNode p = JSON.objectNode().put("id", "id-" + a.uuid).put("name", a.name).put("hash", a.uuid.replace("-", ""));
        ArrayNode list = p.putArray("account");
        for (Account u : ofUser(a))
            list.addObject().put("account_number", u.number).put("classification", "individual")
                    .put("date_created", u.created).put("day_trading", false).put("option_level", 6).put("status", "active")
                    .put("type", "margin").put("last_update_date", u.created);
        return JSON.objectNode().set("profile", p);
    }

    // ---- watch lists ---------------------------------------------------------------------------------

    static String watchlistId(String name) { return name.toLowerCase().replaceAll("[^a-z0-9]+", "-"); }

    static String id(Account a, String name) { return a.renamed.getOrDefault(name, watchlistId(name)); }

    String watchlistName(Account a, String id) {
        for (String name : a.watchlists.keySet()) if (id(a, name).equals(id)) return name;
        return null;
    }

    ObjectNode watchlist(Account a, String name) {
        ObjectNode w = JSON.objectNode().put("name", name).put("id", id(a, name)).put("public_id", "public-" + id(a, name));
        ArrayNode items = w.putObject("items").putArray("item");
        for (String s : a.watchlists.get(name)) items.addObject().put("symbol", s).put("id", s.toLowerCase());
        return JSON.objectNode().set("watchlist", w);
    }

    ObjectNode watchlists(Account a) {
        ArrayNode list = JSON.arrayNode();
        for (String name : a.watchlists.keySet())
            list.addObject().put("name", name).put("id", id(a, name)).put("public_id", "public-" + id(a, name));
        ObjectNode root = JSON.objectNode();
        root.putObject("watchlists").set("watchlist", list);
        return root;
    }

    /** Adds the comma-separated symbols (upper-cased, no duplicates). */
    static void addSymbols(List<String> list, String symbols) {
        for (String s : symbols == null ? new String[0] : symbols.split(","))
            if (!s.isBlank() && !list.contains(s.trim().toUpperCase())) list.add(s.trim().toUpperCase());
    }
}
