/*
 * Carries one record of per-ticker numbers as public, mutable fields with no methods, so any code
 * may read or write any field directly, and nothing checks ranges or consistency between fields.
 * No constructor is declared, so a new instance starts with every int and double at zero and every
 * String and the Date at null. A stored zero therefore cannot be told apart from a field that was
 * never filled. Apart from updatedAt, date-like values are plain Strings and are not parsed here.
 * Wrapper gathers these records in its data list.
 */
package com.evvetia.tradehawk.quantitative.orats;

import java.util.Date;

/**
 * No equals, hashCode or toString is declared. Two records with identical field values are
 * therefore unequal under equals, and printing one shows the default Object form.
 */
public class VolatilityStudyObject {
    /**
     * Null until assigned; no check on content or length is made.
     */
    public String ticker;
    /**
     * Held as a String rather than a Date, so its format is whatever the writer put in, and
     * comparing two values compares text, not time.
     */
    public String tradeDate;
    public int assetType;
    public double priorCls;
    public double pxAtmIv;
    /**
     * Stored as an int, so it can hold at most 2,147,483,647, and any larger figure must be
     * narrowed before assignment. A cast from long wraps around rather than failing.
     */
    public int mktCap;
    /**
     * These four counts are ints, so fractional input must be rounded or truncated first; a plain
     * (int) cast of a double truncates toward zero.
     */
    public int cVolu;
    public int cOi;
    public int pVolu;
    public int pOi;
    public double orFcst20d;
    public double orIvFcst20d;
    public double orFcstInf;
    public double orIvXern20d;
    public double orIvXernInf;
    public double iv200Ma;
    /**
     * The next sixteen fields repeat one pattern with suffixes M1 to M4: three doubles followed by
     * an int dtEx. There is no array or index behind them, so code that loops over the four must
     * name every field.
     */
    public double atmIvM1;
    public double atmFitIvM1;
    public double atmFcstIvM1;
    public int dtExM1;
    public double atmIvM2;
    public double atmFitIvM2;
    public double atmFcstIvM2;
    public int dtExM2;
    public double atmIvM3;
    public double atmFitIvM3;
    public double atmFcstIvM3;
    public int dtExM3;
    public double atmIvM4;
    public double atmFitIvM4;
    public double atmFcstIvM4;
    public int dtExM4;
    public double iRate5wk;
    public double iRateLt;
    public double px1kGam;
    public double volOfVol;
    public double volOfIvol;
    public double slope;
    public double slopeInf;
    public double slopeFcst;
    public double slopeFcstInf;
    public double deriv;
    public double derivInf;
    public double derivFcst;
    public double derivFcstInf;
    public double mktWidthVol;
    public double mktWidthVolInf;
    public int cAddPrem;
    public int pAddPrem;
    public double rip;
    public int ivEarnReturn;
    public double fcstR2;
    public double fcstR2Imp;
    public int hiHedge;
    public int loHedge;
    public int stkVolu;
    public double avgOptVolu20d;
    public String sector;
    public double orHv1d;
    public double orHv5d;
    public double orHv10d;
    public double orHv20d;
    public double orHv60d;
    public double orHv90d;
    public double orHv120d;
    public double orHv252d;
    public double orHv500d;
    public double orHv1000d;
    public double clsHv5d;
    public double clsHv10d;
    public double clsHv20d;
    public double clsHv60d;
    public double clsHv90d;
    public double clsHv120d;
    public double clsHv252d;
    public double clsHv500d;
    public double clsHv1000d;
    public double iv20d;
    public double iv30d;
    public double iv60d;
    public double iv90d;
    public double iv6m;
    public double clsPx1w;
    public double stkPxChng1wk;
    public double clsPx1m;
    public double stkPxChng1m;
    public double clsPx6m;
    public double stkPxChng6m;
    public double clsPx1y;
    public double stkPxChng1y;
    public int divFreq;
    public double divYield;
    public int divGrwth;
    /**
     * Like tradeDate, this is text, as are nextErn and lastErn below, so an empty or malformed
     * value is stored exactly as given.
     */
    public String divDate;
    public double divAmt;
    public String nextErn;
    public int nextErnTod;
    public String lastErn;
    public int lastErnTod;
    public double absAvgErnMv;
    public double impliedIee;
    public int daysToNextErn;
    public int tkOver;
    public String etfIncl;
    public String bestEtf;
    public String sectorName;
    public double correlSpy1m;
    public double correlSpy1y;
    public double correlEtf1m;
    public double correlEtf1y;
    public double beta1m;
    public double beta1y;
    /**
     * The four ivPctile fields are ints while the ratio fields after them are doubles, so only
     * whole numbers fit here; no bound such as 0 to 100 is enforced.
     */
    public int ivPctile1m;
    public int ivPctile1y;
    public int ivPctileSpy;
    public int ivPctileEtf;
    public double ivStdvMean;
    public double ivStdv1y;
    public double ivSpyRatio;
    public double ivSpyRatioAvg1m;
    public double ivSpyRatioAvg1y;
    public double ivSpyRatioStdv1y;
    public double ivEtfRatio;
    public double ivEtfRatioAvg1m;
    public double ivEtfRatioAvg1y;
    public double ivEtFratioStdv1y;
    public double ivHvXernRatio;
    public double ivHvXernRatio1m;
    public double ivHvXernRatio1y;
    public double ivHvXernRatioStdv1y;
    public double etfIvHvXernRatio;
    public double etfIvHvXernRatio1m;
    public double etfIvHvXernRatio1y;
    public double etfIvHvXernRatioStdv1y;
    public double slopepctile;
    public double slopeavg1m;
    public double slopeavg1y;
    public double slopeStdv1y;
    public double etfSlopeRatio;
    public double etfSlopeRatioAvg1m;
    public double etfSlopeRatioAvg1y;
    public double etfSlopeRatioAvgStdv1y;
    public double impliedR2;
    public double contango;
    public double nextDiv;
    public double impliedNextDiv;
    public double annActDiv;
    public double annIdiv;
    public double borrow30;
    public double borrow2yr;
    public double error;
    public double confidence;
    public double pxCls;
    public int wksNextErn;
    public int ernMnth;
    public int oi;
    public double straPxM1;
    public double straPxM2;
    public double smoothStraPxM1;
    public double smoothStrPxM2;
    public double fcstStraPxM1;
    public double fcstStraPxM2;
    public double loStrikeM1;
    public double hiStrikeM1;
    public double loStrikeM2;
    public double hiStrikeM2;
    /**
     * Four blocks of twelve follow: ernDate, ernMv, ernStraPct and ernEffct, each numbered 1 to
     * 12. Only the shared number suggests which entries belong together, and nothing here keeps
     * them aligned. The dates are Strings while the other three blocks are doubles.
     */
    public String ernDate1;
    public String ernDate2;
    public String ernDate3;
    public String ernDate4;
    public String ernDate5;
    public String ernDate6;
    public String ernDate7;
    public String ernDate8;
    public String ernDate9;
    public String ernDate10;
    public String ernDate11;
    public String ernDate12;
    public double ernMv1;
    public double ernMv2;
    public double ernMv3;
    public double ernMv4;
    public double ernMv5;
    public double ernMv6;
    public double ernMv7;
    public double ernMv8;
    public double ernMv9;
    public double ernMv10;
    public double ernMv11;
    public double ernMv12;
    public double ernStraPct1;
    public double ernStraPct2;
    public double ernStraPct3;
    public double ernStraPct4;
    public double ernStraPct5;
    public double ernStraPct6;
    public double ernStraPct7;
    public double ernStraPct8;
    public double ernStraPct9;
    public double ernStraPct10;
    public double ernStraPct11;
    public double ernStraPct12;
    public double ernEffct1;
    public double ernEffct2;
    public double ernEffct3;
    public double ernEffct4;
    public double ernEffct5;
    public double ernEffct6;
    public double ernEffct7;
    public double ernEffct8;
    public double ernEffct9;
    public double ernEffct10;
    public double ernEffct11;
    public double ernEffct12;
    /**
     * Two nine-field blocks, orHvXern and clsHvXern, run from 5d to 1000d. They have no 1d entry,
     * unlike orHv1d above, so they do not line up one to one with the orHv fields.
     */
    public double orHvXern5d;
    public double orHvXern10d;
    public double orHvXern20d;
    public double orHvXern60d;
    public double orHvXern90d;
    public double orHvXern120d;
    public double orHvXern252d;
    public double orHvXern500d;
    public double orHvXern1000d;
    public double clsHvXern5d;
    public double clsHvXern10d;
    public double clsHvXern20d;
    public double clsHvXern60d;
    public double clsHvXern90d;
    public double clsHvXern120d;
    public double clsHvXern252d;
    public double clsHvXern500d;
    public double clsHvXern1000d;
    public double iv10d;
    public double iv1yr;
    public double fcstSlope;
    public double fcstErnEffct;
    public double ernMvStdv;
    public double impliedEe;
    public double impErnMv;
    public double impMth2ErnMv;
    public double fairVol90d;
    public double fairXieeVol90d;
    public double fairMth2XieeVol90d;
    public double impErnMv90d;
    public double impErnMvMth290d;
    public double exErnIv10d;
    public double exErnIv20d;
    public double exErnIv30d;
    public double exErnIv60d;
    public double exErnIv90d;
    public double exErnIv6m;
    public double exErnIv1yr;
    /**
     * Eight blocks of seven doubles cover the lengths 10d, 20d, 30d, 60d, 90d, 6m and 1y. They
     * alternate a dltN block with its exErnDltN counterpart, for N of 5, 25, 75 and 95.
     */
    public double dlt5Iv10d;
    public double dlt5Iv20d;
    public double dlt5Iv30d;
    public double dlt5Iv60d;
    public double dlt5Iv90d;
    public double dlt5Iv6m;
    public double dlt5Iv1y;
    public double exErnDlt5Iv10d;
    public double exErnDlt5Iv20d;
    public double exErnDlt5Iv30d;
    public double exErnDlt5Iv60d;
    public double exErnDlt5Iv90d;
    public double exErnDlt5Iv6m;
    public double exErnDlt5Iv1y;
    public double dlt25Iv10d;
    public double dlt25Iv20d;
    public double dlt25Iv30d;
    public double dlt25Iv60d;
    public double dlt25Iv90d;
    public double dlt25Iv6m;
    public double dlt25Iv1y;
    public double exErnDlt25Iv10d;
    public double exErnDlt25Iv20d;
    public double exErnDlt25Iv30d;
    public double exErnDlt25Iv60d;
    public double exErnDlt25Iv90d;
    public double exErnDlt25Iv6m;
    public double exErnDlt25Iv1y;
    public double dlt75Iv10d;
    public double dlt75Iv20d;
    public double dlt75Iv30d;
    public double dlt75Iv60d;
    public double dlt75Iv90d;
    public double dlt75Iv6m;
    public double dlt75Iv1y;
    public double exErnDlt75Iv10d;
    public double exErnDlt75Iv20d;
    public double exErnDlt75Iv30d;
    public double exErnDlt75Iv60d;
    public double exErnDlt75Iv90d;
    public double exErnDlt75Iv6m;
    public double exErnDlt75Iv1y;
    public double dlt95Iv10d;
    public double dlt95Iv20d;
    public double dlt95Iv30d;
    public double dlt95Iv60d;
    public double dlt95Iv90d;
    public double dlt95Iv6m;
    public double dlt95Iv1y;
    public double exErnDlt95Iv10d;
    public double exErnDlt95Iv20d;
    public double exErnDlt95Iv30d;
    public double exErnDlt95Iv60d;
    public double exErnDlt95Iv90d;
    public double exErnDlt95Iv6m;
    public double exErnDlt95Iv1y;
    /**
     * Six blocks of five doubles follow, prefixed fwd, fexErn, ffwd, ffexErn, fbfwd and fbfexErn.
     * Each block uses the suffixes 30_20, 60_30, 90_60, 180_90 and 90_30 in that order.
     */
    public double fwd30_20;
    public double fwd60_30;
    public double fwd90_60;
    public double fwd180_90;
    public double fwd90_30;
    public double fexErn30_20;
    public double fexErn60_30;
    public double fexErn90_60;
    public double fexErn180_90;
    public double fexErn90_30;
    public double ffwd30_20;
    public double ffwd60_30;
    public double ffwd90_60;
    public double ffwd180_90;
    public double ffwd90_30;
    public double ffexErn30_20;
    public double ffexErn60_30;
    public double ffexErn90_60;
    public double ffexErn180_90;
    public double ffexErn90_30;
    public double fbfwd30_20;
    public double fbfwd60_30;
    public double fbfwd90_60;
    public double fbfwd180_90;
    public double fbfwd90_30;
    public double fbfexErn30_20;
    public double fbfexErn60_30;
    public double fbfexErn90_60;
    public double fbfexErn180_90;
    public double fbfexErn90_30;
    public double impliedEarningsMove;
    /**
     * This is the only java.util.Date field and the reason for the import. Date is mutable, so if
     * several records are given one shared instance, a change through any of them shows in all.
     */
    public Date updatedAt;
}
