/*
 * Runs a fixed set of order scenarios through StrategyCalculations and checks the closed profit
 * and loss each one produces. For each scenario, main has a static builder assemble an ArrayList
 * of OrderRowData in fill order, passes it to generatePortfolioRows, then reads getClosedPandl,
 * prints it and asserts an exact expected double. Every row comes from createOrder, which wraps a
 * filled Order inside a TradeHawkOrder. The assert statements only run when the JVM is started
 * with assertions enabled (-ea); without that flag the run just prints each title and figure and
 * never fails.
 */
package com.evvetia.tradehawk.strategies;

import com.evvetia.tradehawk.orderpanel.OrderRowData;
import com.evvetia.tradehawk.evvetiaApi.accountData.orders.Order;
import com.evvetia.tradehawk.evvetiaApi.schedulers.account.orders.TradeHawkOrder;

import java.util.ArrayList;

public class StrategyCalculationsTest {

    public static void main(String[] args) {
        // One calculator serves every scenario, yet each expected figure below is worked out from
        // that scenario's rows alone. That is why generatePortfolioRows is called again before
        // each getClosedPandl read.
        StrategyCalculations sc = new StrategyCalculations();
        double closedPandl = 0;

        System.out.println("Scenerio : Sceneraio " + "100S 10B 20B Opt1B 20S 10B");
        sc.generatePortfolioRows(getSceneraio100S10B20BOpt1B20S10B());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // The doubles are compared exactly with ==, so the trailing digits pin the floating-point
        // rounding of the calculation. Reordering that arithmetic can fail the check even when the
        // figure is right to the cent. The value matches weighted-average costing: covering 10 at
        // 168.42 adds +11.6 and covering 20 at 179.42 adds -196.8. The short then holds 70 at
        // 169.58 plus 20 at 169.42, an average of 169.5444…. Covering 10 at 168.42 adds 11.2444…
        // to the -185.2.
        assert (-173.95555555555416 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + " OptBuy OptSell Morethan Buy");
        sc.generatePortfolioRows(getSceneraioOptBuyOptSellMorethanBuy());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // -100 equals 10 × (6.50 − 6.60) × 100. Only the 10 bought contracts are matched, and the
        // option figure comes out 100 times the per-unit price difference.
        assert (-100.0 == closedPandl);
        System.out.println();


        System.out.println("Scenerio : Sceneraio " + "100B 100S");
        sc.generatePortfolioRows(getSceneraio100BGt100S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // Equals (165.50 − 164.50) × 100 shares.
        assert (100.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100S 50B 50B 100S");
        sc.generatePortfolioRows(getSceneraio100S50B50B100S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // Covering the first 50 at 90 gains 500 on the 100 short, and covering the next 50 at 110
        // loses 500. The final 100 sold opens a new short and closes nothing.
        assert (0.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100S 200B 50S 200S 200S ");
        sc.generatePortfolioRows(getSceneraio100SGt200B50S200S200S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // Mirror of the 100B/200S case below. Flipping from short to long costs 100 × (164.50 −
        // 165.50) = -100, leaving 100 long at 165.50. The 50 sold at 163.50 loses 100, and the
        // first 50 of the 200 sold at 163 lose 125. The other 150 and the last 200 only build a
        // short.
        assert (-325.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B 200S 50B 200B 200B ");
        sc.generatePortfolioRows(getSceneraio100BGt200S50B200B200B());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // +100 comes from selling the first 100 against 164.50, and +100 from covering 50 of the
        // 165.50 short at 163.50. Another +125 comes from covering the last 50 at 163. The rest of
        // that 200 buy and the final 200 at 162 only add to a long.
        assert (325.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B 200S 50B 200B ");
        sc.generatePortfolioRows(getSceneraio100BGt200S50B200B());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // Same fills as the previous scenario without the last 200 buy, which closed nothing, so
        // the figure is unchanged at 325.
        assert (325.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B 200S 50B ");
        sc.generatePortfolioRows(getSceneraio100BGt200S50B());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // +100 comes from the first 100 sold. Then 50 of the remaining 100 short are covered at
        // 163.50 for 50 × 2 = 100.
        assert (200.0 == closedPandl);
        System.out.println();


        System.out.println("Scenerio : Sceneraio " + "100S 50B 100B 100S");
        sc.generatePortfolioRows(getSceneraio100S50B100B100S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // Covering 50 at 90 gains +500 and covering the other 50 at 110 loses -500. That leaves 50
        // long at 110, which the 120 sale closes for +500 before opening a 50 short.
        assert (500.0 == closedPandl);
        System.out.println();


        System.out.println("Scenerio : Sceneraio " + "100S 200B 50S 100S");
        sc.generatePortfolioRows(getSceneraio100S200B50S100S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // Covering 100 at 90 gains 1000, and selling 50 of the 100 long at 110 gains another 1000.
        // The 100 sold at 120 then closes the last 50 long for 1500 and opens a 50 short.
        assert (3500.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100S 200B 50S");
        sc.generatePortfolioRows(getSceneraio100S200B50S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // 1000 from covering the short plus 50 × (110 − 90).
        assert (2000.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B 10S 20B Opt1B 20S");
        sc.generatePortfolioRows(getSceneraio100B10S20BOpt1B20S());
        closedPandl = sc.getClosedPandl();
        // After the 20 at 179.42, the long averages (90 × 169.58 + 20 × 179.42) / 110 = 171.369….
        // Selling 20 at 169.42 therefore loses 38.98, added to the -11.6 from the first 10 sold.
        // This scenario prints only its title, not the figure.
        assert (-50.58181818181856 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B 100S");
        sc.generatePortfolioRows(getSceneraio100B100S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // Equals (163.50 − 164.50) × 100.
        assert (-100.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100S 100B");
        sc.generatePortfolioRows(getSceneraio100S100B());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // The short opened at 163.50 is covered at 164.50, so this case is also -100.
        assert (-100.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100S 10B 20B Opt1B 20S");
        sc.generatePortfolioRows(getSceneraio100S10B20BOpt1B20S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // +11.6 comes from covering 10 at 168.42 and -196.8 from covering 20 at 179.42, both
        // against the 169.58 short. The option row and the 20 sold at 169.42 only open or add to
        // positions.
        assert (-185.1999999999989 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "AAPL 100S 10B 20B 20S");
        sc.generatePortfolioRows(getSceneraioAAPL100S10B20B20S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // Same equity fills as the previous scenario, with the option row moved to the end, so the
        // same exact double is expected.
        assert (-185.1999999999989 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100S");
        sc.generatePortfolioRows(getSceneraio100S());
        closedPandl = sc.getClosedPandl();
        // A single fill opens a position and closes nothing, so nothing is realised.
        assert (0.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B");
        sc.generatePortfolioRows(getSceneraio100B());
        closedPandl = sc.getClosedPandl();
        assert (0.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B 100S 100B 100S");
        sc.generatePortfolioRows(getSceneraio100B100S100B100S());
        closedPandl = sc.getClosedPandl();
        // Two round trips, each losing 100 × (168.42 − 169.58) = -116.
        assert (-232.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "AAPL Option 10 B and Option 10S");
        sc.generatePortfolioRows(getSceneraioAAPLOpt10BOpt10S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // Equals 4 × (1.85 − 1.82) × 100. The floating-point tail comes from subtracting the
        // prices.
        assert (12.00000000000001 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "AAPL 100B 20S DBD 15B DBD 20S");
        sc.generatePortfolioRows(getSceneraioAAPL100B20S10SDBD15B20S());
        closedPandl = sc.getClosedPandl();
        // AAPL gives 20 × 0.90 + 10 × 1.10 = 29, and DBD adds 20 × 0.10 = 2. The buy at 9.70 is
        // not set against the AAPL short-side fills, so each symbol is matched only with its own
        // fills.
        assert (31.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio" + "100B 100S");
        sc.generatePortfolioRows(getSceneraio100B100S());
        closedPandl = sc.getClosedPandl();
        // Repeats the 100B 100S case with an assert message. Because it runs after many other
        // scenarios, it checks that the reused calculator still yields -100.
        assert ((-100.0 == closedPandl)) : "valid ";
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B 10S 20B 20S");
        sc.generatePortfolioRows(getSceneraio100B10S20B20S());
        closedPandl = sc.getClosedPandl();
        System.out.println(closedPandl);
        // 10 sold against 164.50 gain 10 × 1.00. The 20 more bought at 164.50 leave the average
        // unchanged, so the 20 sold at 165.30 gain 20 × 0.80. The 165.5 limit on that buy plays no
        // part in the figure.
        assert ((26.0 == closedPandl)) : "valid ";
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100S 10S 20S 10S");
        sc.generatePortfolioRows(getSceneraio100S10S20S10S());
        closedPandl = sc.getClosedPandl();
        // Sells only, so nothing closes. The scenario name follows the fill quantities 10, 20 and
        // 10, not the first quantity argument.
        assert (0.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B 10B 20B 10B");
        sc.generatePortfolioRows(getSceneraio100B10B20B10B());
        closedPandl = sc.getClosedPandl();
        // Buys only, so nothing closes. The same naming by fill quantity applies.
        assert (0.0 == closedPandl);
        System.out.println();

        System.out.println("Scenerio : Sceneraio " + "100B 10S 20B Opt1B");
        sc.generatePortfolioRows(getSceneraio100B10S20SOpt1B());
        // The first read is discarded, and the assert relies on a repeated getClosedPandl call
        // returning the same figure.
        sc.getClosedPandl();
        closedPandl = sc.getClosedPandl();
        // -11.6 comes from the 10 sold at 168.42, and 20 × (169.42 − 169.58) = -3.2 from the later
        // 20. The option buy in between closes nothing.
        assert (-14.800000000001091 == closedPandl);
        System.out.println();


    }

    private static ArrayList<OrderRowData> getSceneraio100S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();
        OrderRowData row = createOrder("sell", 100, 1, 169.58, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);
        return orderList;
    }

    private static ArrayList<OrderRowData> getSceneraio100B() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();
        OrderRowData row = createOrder("buy", 100, 1, 169.58, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);
        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100B100S100B100S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 169.58, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 100, 2, 168.42, 100, "AAPL", 168.42, "equity", "filled", null);

        orderList.add(row);
        // The option-symbol slot holds the plain equity symbol here while the class stays equity.
        // The expected -232 equals two identical round trips, so that value does not change the
        // figure.
        row = createOrder("buy", 100, 3, 169.58, 100, "AAPL", 169.58, "equity", "filled", "AAPL");
        orderList.add(row);

        row = createOrder("sell", 100, 4, 168.42, 100, "AAPL", 168.42, "equity", "filled", null);
        orderList.add(row);

        return orderList;
    }

    private static ArrayList<OrderRowData> getSceneraioAAPLOpt10BOpt10S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        // Option rows carry the class "option" and an option symbol, while the symbol field stays
        // the underlying. That keeps them apart from equity fills on the same symbol.
        OrderRowData row = createOrder("buy", 10, 3, 1.82, 10, "AAPL", 1.82, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);

        row = createOrder("sell", 4, 4, 1.85, 4, "AAPL", 1.85, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);

        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraioAAPL100B20S10SDBD15B20S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 164.50, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 20, 2, 165.40, 20, "AAPL", 165.4, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 10, 2, 165.60, 10, "AAPL", 165.6, "equity", "filled", null);
        orderList.add(row);

        // A second symbol in the same list. Its fills are matched on their own, contributing only
        // 20 × (9.80 − 9.70).
        row = createOrder("buy", 100, 3, 9.70, 100, "DBD", 9.7, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 20, 4, 9.80, 20, "DBD", 9.8, "equity", "filled", null);
        orderList.add(row);


        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraioAAPL100S10B20B20S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("sell", 100, 1, 169.58, 100, "AAPL", 169.58, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 10, 2, 168.42, 10, "AAPL", 168.42, "equity", "filled", null);

        orderList.add(row);
        row = createOrder("buy", 20, 3, 179.42, 20, "AAPL", 179.42, "equity", "filled", null);
        orderList.add(row);
        row = createOrder("sell", 20, 4, 169.42, 20, "AAPL", 169.42, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 1, 3, 1.82, 1, "AAPL", 1.82, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);

        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100B10S20B20S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 164.50, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 10, 2, 165.50, 10, "AAPL", 165.5, "equity", "filled", null);
        orderList.add(row);

        // The limit of 165.5 differs from the 164.50 fill. The expected 26 is worked from the fill
        // price.
        row = createOrder("buy", 20, 3, 164.50, 20, "AAPL", 165.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 20, 4, 165.30, 20, "AAPL", 165.3, "equity", "filled", null);
        orderList.add(row);

        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100BGt100S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 164.50, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 100, 2, 165.50, 100, "AAPL", 165.5, "equity", "filled", null);
        orderList.add(row);


        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100BGt200S50B() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 164.50, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 200, 2, 165.50, 200, "AAPL", 165.5, "equity", "filled", null);
        orderList.add(row);


        row = createOrder("buy", 50, 3, 163.50, 50, "AAPL", 163.5, "equity", "filled", null);
        orderList.add(row);


        return orderList;

    }

    public static ArrayList<OrderRowData> getSceneraio100BGt200S50B200B() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 164.50, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 200, 2, 165.50, 200, "AAPL", 165.5, "equity", "filled", null);
        orderList.add(row);


        row = createOrder("buy", 50, 3, 163.50, 50, "AAPL", 163.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 200, 4, 163, 200, "AAPL", 163, "equity", "filled", null);

        orderList.add(row);

        return orderList;

    }

    public static ArrayList<OrderRowData> getSceneraio100BGt200S50B200B200B() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 164.50, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 200, 2, 165.50, 200, "AAPL", 165.5, "equity", "filled", null);
        orderList.add(row);


        row = createOrder("buy", 50, 3, 163.50, 50, "AAPL", 163.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 200, 4, 163, 200, "AAPL", 163, "equity", "filled", null);
        orderList.add(row);

        // Filled at 162 against a 163 limit. Like every other row, the expected figure uses the
        // fill price.
        row = createOrder("buy", 200, 5, 162, 200, "AAPL", 163, "equity", "filled", null);
        orderList.add(row);

        return orderList;

    }

    public static ArrayList<OrderRowData> getSceneraio100SGt200B50S200S200S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("sell", 100, 1, 164.50, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 200, 2, 165.50, 200, "AAPL", 165.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 50, 3, 163.50, 50, "AAPL", 163.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 200, 4, 163, 200, "AAPL", 163, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 200, 5, 162, 200, "AAPL", 163, "equity", "filled", null);
        orderList.add(row);

        return orderList;

    }

    public static ArrayList<OrderRowData> getSceneraio100B100S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 164.50, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 100, 2, 163.50, 100, "AAPL", 163.5, "equity", "filled", null);
        orderList.add(row);

        return orderList;

    }

    public static ArrayList<OrderRowData> getSceneraio100B10S20SOpt1B() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 169.58, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 10, 2, 168.42, 10, "AAPL", 168.42, "equity", "filled", null);

        orderList.add(row);

        row = createOrder("buy", 1, 3, 1.82, 1, "AAPL", 1.82, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);

        row = createOrder("sell", 20, 4, 169.42, 20, "AAPL", 169.42, "equity", "filled", null);
        orderList.add(row);

        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100B10S20BOpt1B20S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 100, 1, 169.58, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 10, 2, 168.42, 10, "AAPL", 168.42, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 20, 3, 179.42, 20, "AAPL", 179.42, "equity", "filled", "AAPL");
        orderList.add(row);

        row = createOrder("buy", 1, 3, 1.82, 1, "AAPL", 1.82, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);

        row = createOrder("sell", 20, 4, 169.42, 20, "AAPL", 169.42, "equity", "filled", null);
        orderList.add(row);

        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100S10B20BOpt1B20S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("sell", 100, 1, 169.58, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 10, 2, 168.42, 10, "AAPL", 168.42, "equity", "filled", null);

        orderList.add(row);
        row = createOrder("buy", 20, 3, 179.42, 20, "AAPL", 179.42, "equity", "filled", "AAPL");
        orderList.add(row);

        row = createOrder("buy", 1, 3, 1.82, 1, "AAPL", 1.82, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);

        row = createOrder("sell", 20, 4, 169.42, 20, "AAPL", 169.42, "equity", "filled", null);
        orderList.add(row);

        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100S200B50S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("sell", 100, 1, 100, 100, "AAPL", 100, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 200, 2, 90, 200, "AAPL", 90, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 50, 3, 110, 50, "AAPL", 110, "equity", "filled", null);
        orderList.add(row);

        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100S50B50B100S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("sell", 100, 1, 100, 100, "AAPL", 100, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 50, 2, 90, 50, "AAPL", 90, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 50, 3, 110, 50, "AAPL", 110, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 100, 4, 120, 100, "AAPL", 120, "equity", "filled", null);
        orderList.add(row);
        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100S50B100B100S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("sell", 100, 1, 100, 100, "AAPL", 100, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 50, 2, 90, 50, "AAPL", 90, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 100, 3, 110, 100, "AAPL", 110, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 100, 4, 120, 100, "AAPL", 120, "equity", "filled", null);
        orderList.add(row);
        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100S200B50S100S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("sell", 100, 1, 100, 100, "AAPL", 100, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 200, 2, 90, 200, "AAPL", 90, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 50, 3, 110, 50, "AAPL", 110, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 100, 4, 120, 100, "AAPL", 120, "equity", "filled", null);
        orderList.add(row);
        return orderList;
    }


    public static ArrayList<OrderRowData> getSceneraio100S10B20BOpt1B20S10B() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("sell", 100, 1, 169.58, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 10, 2, 168.42, 10, "AAPL", 168.42, "equity", "filled", null);

        orderList.add(row);
        row = createOrder("buy", 20, 3, 179.42, 20, "AAPL", 179.42, "equity", "filled", "AAPL");
        orderList.add(row);

        row = createOrder("buy", 1, 3, 1.82, 1, "AAPL", 1.82, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);

        row = createOrder("sell", 20, 4, 169.42, 20, "AAPL", 169.42, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 10, 5, 168.42, 10, "AAPL", 168.42, "equity", "filled", null);
        orderList.add(row);
        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraioOptBuyOptSellMorethanBuy() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();

        OrderRowData row = createOrder("buy", 10, 3, 6.60, 10, "AAPL", 6.6, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);

        row = createOrder("sell", 15, 4, 6.50, 15, "AAPL", 6.5, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);

        // The first quantity argument is 15, but the fill quantity is 1.
        row = createOrder("sell", 15, 5, 6.70, 1, "AAPL", 6.7, "option", "filled", "AAPL220114C00172500");
        orderList.add(row);


        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100S100B() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();
        OrderRowData row = null;

        row = createOrder("sell", 100, 1, 163.50, 100, "AAPL", 163.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 100, 2, 164.50, 100, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);


        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100S10S20S10S() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();
        OrderRowData row = null;

        row = createOrder("sell", 100, 1, 163.50, 100, "AAPL", 163.5, "equity", "filled", null);
        orderList.add(row);

        // The first quantity argument is 100 with a fill quantity of 10, and later rows pair 200
        // with 20 and 100 with 10.
        row = createOrder("sell", 100, 2, 164.50, 10, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 200, 3, 162.50, 20, "AAPL", 162.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("sell", 100, 4, 165.50, 10, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        return orderList;
    }

    public static ArrayList<OrderRowData> getSceneraio100B10B20B10B() {
        ArrayList<OrderRowData> orderList = new ArrayList<>();
        OrderRowData row = null;

        row = createOrder("buy", 100, 1, 163.50, 100, "AAPL", 163.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 100, 2, 164.50, 10, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 200, 3, 162.50, 20, "AAPL", 162.5, "equity", "filled", null);
        orderList.add(row);

        row = createOrder("buy", 100, 4, 165.50, 10, "AAPL", 164.5, "equity", "filled", null);
        orderList.add(row);

        return orderList;
    }

    /**
     * Builds one filled order row. fillPrice sets both the average and last fill price,
     * fillquantity becomes the last fill quantity, and remaining and total quantity are zeroed.
     * The order price is a fixed 164.32 for every row. Ids give the fill order within a scenario,
     * though some scenarios reuse one, for example 3 for both an equity buy and an option buy.
     */
    public static OrderRowData createOrder(String side, double execQty, long id, double fillPrice, double fillquantity, String symbol, double limitPrice, String _class, String status, String optionSymbol) {
        OrderRowData row = new OrderRowData();
        TradeHawkOrder tradeHawkOrder = new TradeHawkOrder();
        Order order = new Order();
        order.setClass_(_class);
        order.setId(id);
        order.setAvgFillPrice(fillPrice);
        order.setLastFillPrice(fillPrice);
        order.setLastFillQuantity(fillquantity);
        order.setRemainingQuantity(0);
        order.setQuantity(0);

        order.setSide(side);
        order.setStatus(status);
        order.setSymbol(symbol);
        order.setPrice(164.32);
        order.setOptionSymbol(optionSymbol);
        // The Order sits inside a TradeHawkOrder, and that TradeHawkOrder is what OrderRowData
        // holds.
        tradeHawkOrder.setEvvetiaOrder(order);

        row.setOrder(tradeHawkOrder);
        return row;
    }

}
