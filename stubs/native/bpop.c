/*
 * Stand-in for the native "bpop" option analytics library that greeks/OEAnalytics loads through
 * JNA. Only the two functions the program calls are here:
 *   BPOP_AmerPrice  - theo and greeks of an American option on a Cox-Ross-Rubinstein binomial tree
 *                     (the mean of the trees with the given steps and one more, which cancels the
 *                     odd/even swing of the tree price)
 *   BPOP_AmerImpVol - the volatility whose binomial price matches a given option price
 * Units: vega per 1 volatility point, theta per calendar day, rho per 1 rate point.
 * Dividends: freq payments a year of odivs[0] dollars, the first otimes[0] years from now
 * (escrowed-dividend tree); freq 0 means none. JNA passes Java booleans as int.
 * Built by stubs/pom.xml into target/native/libbpop.so.
 */
#include <math.h>
#include <stdlib.h>

typedef struct {
    double theo, delta, gamma, vega, theta, rho, alpha;
} BPOP_Result;

#define MIN_VOL 1e-4
#define MAX_VOL 5.0

/* Present value at time t of the dividends paid after t and before expiry. */
static double div_pv(double t, double rate, double dtm, short freq, const double *otimes, const double *odivs)
{
    double pv = 0.0;
    if (freq <= 0 || otimes == NULL || odivs == NULL || odivs[0] <= 0.0)
        return 0.0;
    for (double when = otimes[0]; when < dtm; when += 1.0 / freq)
        if (when >= t)
            pv += odivs[0] * exp(-rate * (when - t));
    return pv;
}

/*
 * Prices the option on a tree of the given steps; when g is given, also stores delta, gamma and
 * theta (per year) there, read from the nodes at steps 1 and 2.
 */
static double tree(int put, double stock, double strike, double rate, double vol, double dtm, int steps, short freq,
                   const double *otimes, const double *odivs, double *g)
{
    double dt = dtm / steps;
    /* below |r|*sqrt(dt) the tree's up-probability leaves [0,1]: keep it arbitrage-free */
    if (vol < 1.001 * fabs(rate) * sqrt(dt)) vol = 1.001 * fabs(rate) * sqrt(dt);
    double u = exp(vol * sqrt(dt)), d = 1.0 / u;
    double growth = exp(rate * dt), disc = 1.0 / growth;
    double p = (growth - d) / (u - d);
    double base = stock - div_pv(0.0, rate, dtm, freq, otimes, odivs);
    double *v = malloc(sizeof(double) * (steps + 1));
    double v1[2], s1[2], v2[3], s2[3], result;
    int i, j;

    if (p < 0.0) p = 0.0;
    if (p > 1.0) p = 1.0;
    for (j = 0; j <= steps; j++) {
        double s = base * pow(u, j) * pow(d, steps - j);
        v[j] = put ? fmax(strike - s, 0.0) : fmax(s - strike, 0.0);
    }
    for (i = steps - 1; i >= 0; i--) {
        double pv = div_pv(i * dt, rate, dtm, freq, otimes, odivs);
        for (j = 0; j <= i; j++) {
            double s = base * pow(u, j) * pow(d, i - j) + pv;
            double hold = disc * (p * v[j + 1] + (1.0 - p) * v[j]);
            v[j] = fmax(hold, put ? strike - s : s - strike);
            if (i == 2) { v2[j] = v[j]; s2[j] = s; }
            if (i == 1) { v1[j] = v[j]; s1[j] = s; }
        }
    }
    result = v[0];
    free(v);
    if (g) {
        g[0] = (v1[1] - v1[0]) / (s1[1] - s1[0]);
        g[1] = ((v2[2] - v2[1]) / (s2[2] - s2[1]) - (v2[1] - v2[0]) / (s2[1] - s2[0])) / (0.5 * (s2[2] - s2[0]));
        /* the middle node at step 2 has the starting stock price, two steps later */
        g[2] = (v2[1] - result) / (2.0 * dt);
    }
    return result;
}

/* Mean of the trees with n and n + 1 steps; g (delta, gamma, theta) is averaged likewise. */
static double price(int put, double stock, double strike, double rate, double vol, double dtm, int n, short freq,
                    const double *otimes, const double *odivs, double *g)
{
    double ga[3], gb[3];
    double a = tree(put, stock, strike, rate, vol, dtm, n, freq, otimes, odivs, ga);
    double b = tree(put, stock, strike, rate, vol, dtm, n + 1, freq, otimes, odivs, gb);
    if (g)
        for (int k = 0; k < 3; k++)
            g[k] = 0.5 * (ga[k] + gb[k]);
    return 0.5 * (a + b);
}

static double intrinsic(int put, double stock, double strike)
{
    return put ? fmax(strike - stock, 0.0) : fmax(stock - strike, 0.0);
}

void BPOP_AmerPrice(BPOP_Result *result, int put, double stock, double strike, double rate, double vol, double dtm,
                    short steps, short freq, const double *otimes, const double *odivs, int useEuroBHAmer)
{
    /* useEuroBHAmer: the program always passes false; one model (the tree) serves both values. */
    double g[3];
    int n = steps < 3 ? 3 : steps;
    (void)useEuroBHAmer;

    result->alpha = 0.0; /* not computed: nothing in the program reads it */
    if (dtm <= 0.0 || stock <= 0.0) {
        result->theo = intrinsic(put, stock, strike);
        result->delta = result->theo > 0.0 ? (put ? -1.0 : 1.0) : 0.0;
        result->gamma = result->vega = result->theta = result->rho = 0.0;
        return;
    }
    if (vol < MIN_VOL) vol = MIN_VOL;

    result->theo = price(put, stock, strike, rate, vol, dtm, n, freq, otimes, odivs, g);
    result->delta = g[0];
    result->gamma = g[1];
    result->theta = g[2] / 365.0;

    double dv = fmin(0.01, vol / 2.0);
    result->vega = (price(put, stock, strike, rate, vol + dv, dtm, n, freq, otimes, odivs, NULL)
                    - price(put, stock, strike, rate, vol - dv, dtm, n, freq, otimes, odivs, NULL))
                   / (2.0 * dv) / 100.0;
    result->rho = (price(put, stock, strike, rate + 0.0001, vol, dtm, n, freq, otimes, odivs, NULL)
                   - price(put, stock, strike, rate - 0.0001, vol, dtm, n, freq, otimes, odivs, NULL))
                  / 0.0002 / 100.0;
}

double BPOP_AmerImpVol(int put, double stock, double strike, double rate, double dtm, double optionsPrice, short steps,
                       short freq, const double *otimes, const double *odivs, int useBSAmer)
{
    /* useBSAmer: the program always passes false; the tree is used either way. */
    double lo = MIN_VOL, hi = MAX_VOL;
    int n = steps < 1 ? 1 : steps;
    (void)useBSAmer;

    if (dtm <= 0.0 || stock <= 0.0 || optionsPrice <= 0.0)
        return 0.0;
    /* The price rises with volatility, so bisect; prices outside the reachable range get the nearest end. */
    if (price(put, stock, strike, rate, lo, dtm, n, freq, otimes, odivs, NULL) >= optionsPrice)
        return lo;
    if (price(put, stock, strike, rate, hi, dtm, n, freq, otimes, odivs, NULL) <= optionsPrice)
        return hi;
    for (int k = 0; k < 100 && hi - lo > 1e-7; k++) {
        double mid = 0.5 * (lo + hi);
        if (price(put, stock, strike, rate, mid, dtm, n, freq, otimes, odivs, NULL) < optionsPrice)
            lo = mid;
        else
            hi = mid;
    }
    return 0.5 * (lo + hi);
}
