/*
 * Compile-time constants shared by the fertilizer planning code. They cover day counts,
 * coefficients, and baseline and deviation values, grouped under energy, quality and safety
 * banners. The rest are string and integer codes for fertilizer kinds, scheme keys, application
 * names, a navigation result code and a custom-scheme marker. Every member is public static final
 * with a primitive or String value, so the compiler inlines them into callers. Changing a value
 * therefore needs every class that reads it to be recompiled.
 */
package com.norsalio.sankong.model;

public class ConstantObject {
    /**=========================================================*能量度*=========================================================*/
    public final static int period_ZD = 30;//"中度情况"天数
    public final static int period_WD = 35;//"温度情况"天数
    public final static int period_YJWD = 45;//"严寒情况"天数
    /**
     * CP1 and CP2 each come as an early and a late value. In both pairs the early one is larger:
     * 0.03 against 0.02, and 0.3 against 0.2.
     */
    public final static float CP1_EARLY = 0.03f;//"氮肥早施"CP1系数
    public final static float CP1_LATE = 0.02f;//"氮肥晚施"CP1系数
    public final static float CP2_EARLY = 0.3f;//"钾肥早施"CP2系数
    public final static float CP2_LATE = 0.2f;//"钾肥晚施"CP2系数
    /**
     * For both CK1 and CK2 the cross value is above the general one, for example CK2 rises from
     * 0.8 to 1.
     */
    public final static float CK1_GENERAL = 0.04f;//"一般"CK1系数
    public final static float CK1_CROSS = 0.05f;//"交叉"CK1系数
    public final static float CK2_GENERAL = 0.8f;//"一般分布"CK2系数
    public final static float CK2_CROSS = 1f;//"交叉分布"CK2系数
    public final static float REFERENCE_VALUE1 = 1.1f;//" 温度、中度情况基准系数"
    public final static float REFERENCE_VALUE2 = 50f;//" 严寒情况基准系数"
    /**
     * PFP1 and PFP2 pair with REFERENCE_VALUE1 and REFERENCE_VALUE2 on the same split of
     * conditions: the first of each pair covers the temperature and moderate cases, the second the
     * severe-cold case.
     */
    public final static float PFP1 = 0.05f;//" 温度、中度情况偏差"
    public final static float PFP2 = 50f;//" 严寒情况偏差"

    /**=========================================================*优质度*=========================================================*/
    public final static float RATIO_ZBD_JF_N = 0.2f;//"基肥"氮素比例系数--中度病虫害
    /**
     * The moderate-pest nitrogen shares for JF, MF, BNF and SF add up to 1.0 (0.2 + 0.2 + 0.35 +
     * 0.25). The potassium shares for JF and SF also add up to 1.0 (0.5 + 0.5).
     */
    public final static float RATIO_ZBD_JF_K = 0.5f;//"基肥"钾素比例系数--中度病虫害
    public final static float RATIO_ZBD_MF_N = 0.2f;//"蘖肥"氮素比例系数--中度病虫害
    public final static float RATIO_ZBD_BNF_N = 0.35F;//"保蘖"氮素比例系数--中度病虫害
    public final static float RATIO_ZBD_SF_N = 0.25F;//"穗粒"氮素比例系数--中度病虫害
    public final static float RATIO_ZBD_SF_K = 0.5F;//"穗粒"钾素比例系数--中度病虫害
    /**
     * The severe-pest nitrogen shares for JF, SF and BNF, together with RATIO_YZD_LF_N, add up to
     * 1.0 (0.4 + 0.3 + 0.2 + 0.1). Potassium again splits 0.5 and 0.5 between JF and SF.
     */
    public final static float RATIO_YZD_JF_N = 0.4F;//"基肥"氮素比例系数--严重病虫害
    public final static float RATIO_YZD_JF_K = 0.5F;//"基肥"钾素比例系数--严重病虫害
    public final static float RATIO_YZD_SF_N = 0.3F;//"穗粒"氮素比例系数--严重病虫害
    public final static float RATIO_YZD_SF_K = 0.5F;//"穗粒"钾素比例系数--严重病虫害
    public final static float RATIO_YZD_BNF_N = 0.2F;//"保蘖"氮素比例系数--严重病虫害
    public final static float RATIO_YZD_LF_N = 0.1F; //"粒肥"氮素比例系数

    /**=========================================================*安全度*=========================================================*/
    public final static float PRE_FERTILIZER_DEDUCT =  0.2F;//上季作物化肥减免比例K1

    /**
     * K1 (0.2) and K2 (0.8) are fractions, not percentages.
     */
    public final static float PRE_RETURN_FIELD_DEDUCT_K =  0.8F;//上季作物秸秆还田减免比例K2

    public final static int DAYS_BNQ = 20;//"保蘖期"天数
    public final static int DAYS_SFHQ = 27;//"穗粒期"天数

    /**
     * The fertilizer kind codes are the Strings "0" to "6", so they must be compared as text and
     * not as numbers.
     */
    public final static String fertilizerType = "1";//"有肥"
    public final static String noFertilizer = "0";//"无肥"
    public final static String fertilizerNJType = "2";//"尿素"
    public final static String fertilizerDOType = "3";//"单一肥(单)"
    public final static String fertilizerJGType = "4";//"单一肥(高)"
    public final static String fertilizerLType = "5";//"复合肥-生物有机"
    public final static String fertilizerBType = "6";//"配方肥(棉)"

    /**
     * There is one scheme key per application stage, matching the five ManuringSchemeObject slots.
     * NFScheme goes with the adjustment slot, which that class calls bnf.
     */
    public final static String JFScheme = "jfscheme";//基肥方案标识
    public final static String MFScheme = "mfscheme";//蘖肥方案标识
    public final static String NFScheme = "nfscheme";//调节方案标识
    public final static String LFScheme = "lfscheme";//粒肥方案标识
    public final static String SFScheme = "sfscheme";//穗肥方案标识

    //肥料类型编号（含纯肥、复合肥，同肥料分类ID）
    public final static int ferQTType = 0;//其他
    /**
     * These integers 0 to 4 follow the same coding as FertilizerObject.FER_TYPE.
     */
    public final static int ferNType = 1;//N
    public final static int ferPType = 2;//P
    public final static int ferKType = 3;//K
    public final static int ferFHType = 4;//复合肥

    /**
     * The application name codes start at 1, unlike the 0-based fertilizer type codes above. They
     * run in order: base, tiller, adjustment, panicle, grain.
     */
    public final static int FERTILIZING_NAME_JF = 1;//施肥名称：基肥
    public final static int FERTILIZING_NAME_MF = 2;//施肥名称：蘖肥
    public final static int FERTILIZING_NAME_BNF = 3;//施肥名称：调节肥
    public final static int FERTILIZING_NAME_SF = 4;//施肥名称：穗肥
    public final static int FERTILIZING_NAME_LF = 5;//施肥名称：粒肥

    public final static int PreFertResultCode = 110;//上季作物施肥上导航--返回码
    /**
     * customType is 5, the same as FERTILIZING_NAME_LF, so a bare 5 cannot tell the two code sets
     * apart.
     */
    public final static int customType = 5;//自定义方案
}
