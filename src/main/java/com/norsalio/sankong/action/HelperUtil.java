package com.norsalio.sankong.action;

import android.text.TextUtils;

import com.norsalio.sankong.model.FertilizerObject;
import com.norsalio.sankong.model.LackFertilizerOutputObject;
import com.norsalio.sankong.model.ManuringDateObject;
import com.norsalio.sankong.model.ManuringSchemeObject;
import com.norsalio.sankong.model.ManuringSystemObject;
import com.norsalio.sankong.model.PreCropsObject;
import com.norsalio.sankong.model.PreDeductObject;
import com.norsalio.sankong.operate.CalItemManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelperUtil {

    
    /**
     * These names are matched with contains() against manure and previous-crop names, so any name
     * holding one of these substrings is treated as cereal straw that supplies only potassium, at
     * 0.8.
     */
    public static final String CROP_Name_XM = "麦";
    public static final String CROP_Name_YM = "玉米";
    public static final String CROP_Name_SD = "水稻";
    /**
     * COMUNIT follows each weight in a stage caption, and FULL_STOP closes the caption once, after
     * the last fertilizer.
     */
    public static final String COMUNIT = "公斤/亩";
    private static final String FULL_STOP = "。";
    
    /**
     * ZBD gives the plan an mf stage and sowing-based dates; YZD gives it an lf stage and
     * transplant-based dates. Any other value follows the ZBD branch in myCalManuringNum and the
     * date methods, but calStageManurSchemes then adds neither optional stage.
     */
    public static final int PLANTING_PATTERN_ZBD = 1;
    public static final int PLANTING_PATTERN_YZD = 2; // 移栽

    /**
     * calTotalNeeds only tells early rice apart from the other two; the date methods give each
     * season its own jieShiQiNum of 30, 35 or 45 days.
     */
    public static final int SEASON_EARLY_RICE = 1; // 早稻
    public static final int SEASON_LATE_RICE = 2; // 晚稻
    public static final int SEASON_MIDDLE_LATE_RICE = 3; // 中／晚稻

    /**
     * Only RICE_TYPE_GENERAL is tested, so calTotalNeeds gives any other variety value the hybrid
     * potassium coefficients.
     */
    public static final int RICE_TYPE_GENERAL = 0; // 常规稻
    public static final int RICE_TYPE_HYBRID = 1; // 杂交稻

    public static final int NoUsedOrganic = 0;// 未施用有机肥
    public static final int NOFertilize = 0;// 未施肥
    public static final int NOBACK_Field = 0;// 不还田

    public static final int UsedOrganic = 1;// 已施用有机肥
    public static final int Fertilize = 1; // 施肥
    public static final int BACK_Field = 1;// 还田

    /**
     * @Title: calGoalOutput
     * @Description: 计算目标产量
     * @param: @param lackOutput 欠肥区田块的基本信息
     * @param: @param inputGaolOutput 用户输入的目标产量
     * @return: float
     */
    public static float calGoalOutput(LackFertilizerOutputObject lackOutput, float inputGaolOutput) {

        //按产量增加10%计算目标产量
        float goalOutput1 = lackOutput.getAnnualOutpu() * 1.1f;
        //按产量增加50计算目标产量
        float goalOutput2 = lackOutput.getAnnualOutpu() + 50;

        //选择两者较大的作为默认的目标产量
        float goalOutput = goalOutput1;
        // Keeps the larger of the two defaults. Example: annual yield 400 gives 440 and 450, so
        // 450; yield 600 gives 660 and 650, so 660. The two are equal at 500.
        if (!(goalOutput1 > goalOutput2))
            goalOutput = goalOutput2;

        
        // 用户输入的目标产量在默认目标产量与其1.2倍之间时有效
        if (inputGaolOutput != 0 && inputGaolOutput > goalOutput && inputGaolOutput < (goalOutput * 1.20)) {
            // An input of 0 means none was given. Example with a default of 450: input 500 is
            // taken, while 450, or anything from 540 up, falls back to 450 because both bounds are
            // strict.
            goalOutput = inputGaolOutput;
        }

        return goalOutput;
    }

    /**
     * @Title: calTotalNeeds
     * @Description: 计算作物总需氮、磷、钾量
     * @param: @param lackFertilizerOutputObject 欠肥区田块亩产量信息
     * @param: @param goalOutput 目标亩产量
     * @param: @param season 季别（1为早稻）
     * @param: @param variety 水稻类型（常规稻或杂交稻）
     * @return: FertilizerObject
     */
    public static FertilizerObject calTotalNeeds(LackFertilizerOutputObject lackFertilizerOutputObject, float goalOutput, int season, int variety) {
        // Each nutrient uses a yield-gap formula when its lack-plot yield is positive and a
        // fallback otherwise; the P and K fallbacks scale the N total, so N is worked out first.
        // Example with target 450: a lack-N yield of 380 gives N = (450 - 380) * 0.05 = 3.5, and
        // no lack-N yield gives 450 / 50 = 9. A null input returns null.
        if (lackFertilizerOutputObject == null)
            return null;
        float totalN = 0;
        float lackNaverageOutput = lackFertilizerOutputObject.getLackNOutput();
        // 总需氮：有缺氮区产量时为（目标产量-缺氮区产量）× 0.05，否则为目标产量/50
        if (lackNaverageOutput > 0) {
            totalN = (goalOutput - lackNaverageOutput) * 0.05f;
        } else
            totalN = goalOutput / 50;

        // 总需磷
        float totalP = 0;
        float lackPaverageOutput = lackFertilizerOutputObject.getLackPOutput();
        // 有缺磷区产量时为（目标产量-缺磷区产量）× 系数，否则按总需氮的比例计算
        if (lackPaverageOutput > 0) {
            // Only SEASON_EARLY_RICE gets 0.03; every other season value uses 0.02. Example:
            // target 450, lack-P yield 400, early rice: 50 * 0.03 = 1.5.
            if (season == SEASON_EARLY_RICE) {// 早稻
                totalP = (goalOutput - lackPaverageOutput) * 0.03f;
            } else {
                totalP = (goalOutput - lackPaverageOutput) * 0.02f;
            }

        } else {
            // The fallback ties P to N: with N 9, early rice gives 2.7 and other seasons give 1.8.
            if (season == SEASON_EARLY_RICE)// 早稻
                totalP = totalN * 0.3f;
            else
                totalP = totalN * 0.2f;
        }

        // 总需钾
        float totalK = 0;
        float lackKaverageOutput = lackFertilizerOutputObject.getLackKOutput();
        // 有缺钾区产量时为（目标产量-缺钾区产量）× 系数，否则按总需氮的比例计算
        if (lackKaverageOutput > 0) {
            // Example: target 450, lack-K yield 410: conventional rice gets 40 * 0.04 = 1.6 and
            // hybrid gets 40 * 0.05 = 2.0. Without a lack-K yield, K is 0.8 or 1.0 times N.
            if (variety == RICE_TYPE_GENERAL) {
                totalK = (goalOutput - lackKaverageOutput) * 0.04f;
            } else {
                totalK = (goalOutput - lackKaverageOutput) * 0.05f;
            }
        } else {
            if (variety == RICE_TYPE_GENERAL) {
                totalK = totalN * .8f;
            } else {
                totalK = totalN * 1f;
            }
        }

        FertilizerObject totalNeeds = new FertilizerObject();
        totalNeeds.setN(totalN);
        totalNeeds.setP(totalP);
        totalNeeds.setK(totalK);
        return totalNeeds;
    }

    /**
     * @Title: parseNongJiaFert
     * @Description: 将农家肥列表转换为字符串
     * @param: @param nongJiaFerts 农家肥列表
     * @return: String
     */

    public static String parseNongJiaFert(List<FertilizerObject> nongJiaFerts) {
        String caption = null;

        // An empty list returns null rather than an empty string. Otherwise each entry is the
        // name, the weight text from DataProcess.delFlotStr and "kg/亩", with ", " between entries
        // and nothing after the last.
        if (nongJiaFerts.size() < 1)
            return null;
        StringBuffer resultBuffer = new StringBuffer();

        for (int i = 0; i < nongJiaFerts.size(); i++) {
            FertilizerObject fert = nongJiaFerts.get(i);
            String name = fert.getNAME();
            float weight = fert.getWeight();
            String weightStr = DataProcess.delFlotStr(weight);
            if (i == nongJiaFerts.size() - 1)
                resultBuffer.append(name).append(weightStr).append("kg/亩");
            else
                resultBuffer.append(name).append(weightStr).append("kg/亩, ");
        }
        caption = resultBuffer.toString();

        return caption;
    }

    /**
     * @Title: parseNongJiaFert
     * @Description: 将农家肥列表（名称和数量）转换为字符串
     * @param: @param nongJiaFerts 农家肥列表
     * @return: String
     */

    public static String parseNongJiaFert(ArrayList<Map<String, String>> nongJiaFerts) {
        // Produces the same format as the FertilizerObject overload, but each entry is a map read
        // by the "name" and "count" keys. The count text has the 公斤 unit removed before
        // Float.valueOf parses it, so a count that is still not a number throws
        // NumberFormatException.
        String caption = null;

        if (nongJiaFerts.size() < 1)
            return null;
        StringBuffer resultBuffer = new StringBuffer();
        Map<String, String> map;
        String name, weightStr;
        float weight;
        String kg = "公斤";

        for (int i = 0; i < nongJiaFerts.size(); i++) {
            map = nongJiaFerts.get(i);
            name = map.get("name");
            weightStr = map.get("count").replace(kg, "").trim();
            weight = Float.valueOf(weightStr);
            weightStr = DataProcess.delFlotStr(weight);
            if (i == nongJiaFerts.size() - 1)
                resultBuffer.append(name).append(weightStr).append("kg/亩");
            else
                resultBuffer.append(name).append(weightStr).append("kg/亩, ");

        }
        caption = resultBuffer.toString();

        return caption;
    }

    /**
     * @Title: calNongJiaFert
     * @Description: 计算农家肥提供的养分，秸秆类（麦、水稻、玉米）只计钾，按0.8计算
     * @param: @param nongJiaFerts 农家肥列表
     * @return: FertilizerObject
     */

    public static FertilizerObject calNongJiaFert(List<FertilizerObject> nongJiaFerts) {
        // A null or empty list returns null, which calPreNutrient accepts as no manure. Example: a
        // straw entry with K 0.01 at weight 300 adds only K = 300 * 0.01 * 0.8 = 2.4, while a
        // non-straw manure with the same figures adds N, P and K, each content * 300.
        if (nongJiaFerts == null || nongJiaFerts.size() <= 0)
            return null;
        String fertName;

        FertilizerObject nongJiaFert = new FertilizerObject();

        float organicN = 0;
        float organicP = 0;
        float organicK = 0;
        for (FertilizerObject fertilizer : nongJiaFerts) {
            fertName = fertilizer.getNAME();
            // A manure name that contains 麦, 水稻 or 玉米 anywhere counts as straw.
            if (fertName.contains(CROP_Name_XM) || fertName.contains(CROP_Name_SD) || fertName.contains(CROP_Name_YM))
                organicK += fertilizer.getK() * fertilizer.getWeight() * 0.8f;
            else {
                organicN += fertilizer.getN() * fertilizer.getWeight();
                organicP += fertilizer.getP() * fertilizer.getWeight();
                organicK += fertilizer.getK() * fertilizer.getWeight();
            }

        }
        nongJiaFert.setP(organicP);
        nongJiaFert.setN(organicN);
        nongJiaFert.setK(organicK);
        return nongJiaFert;

    }

    /**
     * @Title: calPreNutrient
     * @Description: 计算上茬作物的预提供养分，包括化肥养分 和 有机肥析出的养分
     * @param: @param preCropsObject 上茬作物基本信息，包括肥料和养分信息
     * @param: @param nongJiaFert 农家肥提供的养分
     * @param: @param isQuery 为true时化肥残留全额计算，否则按0.2计算
     * @return: PreDeductObject
     */

    public static PreDeductObject calPreNutrient(PreCropsObject preCropsObject, FertilizerObject nongJiaFert, boolean isQuery) {

        // Keeps leftover fertilizer and leftover nutrient as two separate parts; calUseNutrient
        // and myCalManuringNum add them back together.
        if (preCropsObject == null)
            return null;
        PreDeductObject preDeduct = new PreDeductObject();

        // step 1:遗留肥料,上茬作物残留化肥所包含的营养元素(麦的肥当作0)
        float legacyFertilizerN = 0;
        float legacyFertilizerP = 0;
        float legacyFertilizerK = 0;
        List<FertilizerObject> fertilizingAmount;

        // Leftover fertilizer counts only when the previous crop was fertilized and its list is
        // non-null, and a previous crop whose name contains 麦 adds nothing. Example: weight 20
        // with N content 0.46 adds 9.2 N when isQuery is true and 1.84 N (20%) otherwise.
        if (preCropsObject.getIsFertilizing()) {
            fertilizingAmount = preCropsObject.getFertilizingAmount();
            if (fertilizingAmount != null)
                for (FertilizerObject fert : fertilizingAmount) {
                    if (preCropsObject.getCropName().contains(CROP_Name_XM)) {
                        legacyFertilizerN += 0;
                        legacyFertilizerP += 0;
                        legacyFertilizerK += 0;
                    } else {
                        if (isQuery) {
                            legacyFertilizerN += fert.getN() * fert.getWeight();
                            legacyFertilizerP += fert.getP() * fert.getWeight();
                            legacyFertilizerK += fert.getK() * fert.getWeight();
                        } else {
                            legacyFertilizerN += fert.getN() * fert.getWeight() * 0.2f;
                            legacyFertilizerP += fert.getP() * fert.getWeight() * 0.2f;
                            legacyFertilizerK += fert.getK() * fert.getWeight() * 0.2f;
                        }

                    }

                }

        }
        FertilizerObject LegacyFertilizer = new FertilizerObject();
        LegacyFertilizer.setN(legacyFertilizerN);
        LegacyFertilizer.setP(legacyFertilizerP);
        LegacyFertilizer.setK(legacyFertilizerK);
        preDeduct.setLegacyFertilizer(LegacyFertilizer);

        // step 2:遗留养分 = 上茬作物的还田资源 + 农家肥提供的养分
        float legacyNutrientN = 0;
        float legacyNutrientP = 0;
        float legacyNutrientK = 0;
        // Residue counts only when the crop was returned to the field and its nutrient data is
        // present. Cereal names give K alone at 0.8, and other crops give all three nutrients as
        // return amount times content. These assignments replace the zeros, and manure nutrients
        // are added on top afterwards, so manure still counts when no residue is returned.
        if (preCropsObject.getIsReturnFied()) {
            if (preCropsObject.getCropNutrient() != null) {
                if (preCropsObject.getCropName().contains(CROP_Name_XM) || preCropsObject.getCropName().contains(CROP_Name_SD)
                    || preCropsObject.getCropName().contains(CROP_Name_YM)) {// 麦、水稻、玉米还田只计钾，按0.8计算
                    legacyNutrientK = preCropsObject.getReturnFieldAmount() * preCropsObject.getCropNutrient().getK() * 0.8f;
                } else {
                    legacyNutrientN = preCropsObject.getReturnFieldAmount() * preCropsObject.getCropNutrient().getN();
                    legacyNutrientP = preCropsObject.getReturnFieldAmount() * preCropsObject.getCropNutrient().getP();
                    legacyNutrientK = preCropsObject.getReturnFieldAmount() * preCropsObject.getCropNutrient().getK();
                }

            }
        }
        if (nongJiaFert != null) {
            legacyNutrientN += nongJiaFert.getN();
            legacyNutrientP += nongJiaFert.getP();
            legacyNutrientK += nongJiaFert.getK();
        }

        FertilizerObject legacyNutrient = new FertilizerObject();
        legacyNutrient.setN(legacyNutrientN);
        legacyNutrient.setP(legacyNutrientP);
        legacyNutrient.setK(legacyNutrientK);
        preDeduct.setLegacyNutrient(legacyNutrient);
        return preDeduct;
    }

    /**
     * @Title: calUseNutrient
     * @Description: 计算要用的化肥养分量（总需肥量减去预提供养分）
     * @param: @param totalNeeds 作物总需肥量
     * @param: @param preDeduct 预提供养分（包括遗留肥料和遗留营养）
     * @return: FertilizerObject
     */

    public static FertilizerObject calUseNutrient(FertilizerObject totalNeeds, PreDeductObject preDeduct) {

        // Subtracts both prior-supply parts from the total need, nutrient by nutrient, with no
        // lower limit, so a supply larger than the need gives a negative value. Example: N need 9,
        // leftover 1.84 and residue plus manure 2.0 give 5.16.
        if (totalNeeds == null || preDeduct == null)
            return null;
        FertilizerObject useFertilizer;
        float useNutrientN = 0;
        float useNutrientP = 0;
        float useNutrientK = 0;

        FertilizerObject preLegacyFert = new FertilizerObject();
        preLegacyFert.setN(preDeduct.getLegacyFertilizer().getN() + preDeduct.getLegacyNutrient().getN());
        preLegacyFert.setP(preDeduct.getLegacyFertilizer().getP() + preDeduct.getLegacyNutrient().getP());
        preLegacyFert.setK(preDeduct.getLegacyFertilizer().getK() + preDeduct.getLegacyNutrient().getK());

        useNutrientN = totalNeeds.getN() - preLegacyFert.getN();
        useNutrientP = totalNeeds.getP() - preLegacyFert.getP();
        useNutrientK = totalNeeds.getK() - preLegacyFert.getK();

        useFertilizer = new FertilizerObject();
        useFertilizer.setN(useNutrientN);
        useFertilizer.setP(useNutrientP);
        useFertilizer.setK(useNutrientK);

        return useFertilizer;

    }

    /**
     * Works on the per-stage needs built by myCalManuringNum. Order matters here: the compound
     * fertilizer is sized and allocated first, and alloCompFert lowers the stage needs in place,
     * so calSingleFertManurSchemes covers only what the compound leaves. Each value is the stage
     * date text, a space and the caption, and a stage with an empty caption gets no key. The keys
     * are jfscheme, mfscheme (ZBD only), nfscheme for the bnf stage, sfscheme, and lfscheme (YZD
     * only).
     */
    public static Map<String, String> calStageManurSchemes(ManuringSchemeObject manuring,
                                                           List<FertilizerObject> currFerts,
                                                           int plantID) {
        // Runs before any getStageFerts call, and each of those calls adds this plan's weights
        // into CalItemManager.getChemFerts().
        CalItemManager.clearUseFerts();
        FertilizerObject compFert = getCompFert(manuring, currFerts, plantID);
        Map<String, FertilizerObject> compFertMap = null;
        // With no type-4 fertilizer, compFertMap stays null and every stage is planned with single
        // fertilizers alone.
        if (compFert == null) {
            compFertMap = null;
        } else {
            compFertMap = alloCompFert(manuring, compFert, plantID);
        }
        Map<String, List<FertilizerObject>> singleFertMap = calSingleFertManurSchemes(manuring, currFerts, plantID);
        // mf and lf dates are read only for the pattern that has that stage, because
        // myCalManuringNum leaves the other one null.
        String jfManurDate = manuring.getjfScheme().getManuringDate();
        String mfManurDate = null;
        if (plantID == PLANTING_PATTERN_ZBD) {
            mfManurDate = manuring.getmfScheme().getManuringDate();
        }
        String nfManurDate = manuring.getbnfScheme().getManuringDate();
        String sfManurDate = manuring.getsfScheme().getManuringDate();
        String lfManurDate = null;
        if (plantID == PLANTING_PATTERN_YZD) {
            lfManurDate = manuring.getlfScheme().getManuringDate();
        }
        Map<String, String> stageManurInfos = new HashMap<>();
        String jfScheme = getStageFerts(compFertMap, singleFertMap, "jfscheme");
        if (!TextUtils.isEmpty(jfScheme)) {
            String jfFerts = jfManurDate + " " + jfScheme;
            stageManurInfos.put("jfscheme", jfFerts);
        }
        if (plantID == PLANTING_PATTERN_ZBD) {
            String mfScheme = getStageFerts(compFertMap, singleFertMap, "mfscheme");
            if (!TextUtils.isEmpty(mfScheme)) {
                String mfFerts = mfManurDate + " " + mfScheme;
                stageManurInfos.put("mfscheme", mfFerts);
            }
        }
        String nfScheme = getStageFerts(compFertMap, singleFertMap, "nfscheme");
        if (!TextUtils.isEmpty(nfScheme)) {
            String nfFerts = nfManurDate + " " + nfScheme;
            stageManurInfos.put("nfscheme", nfFerts);
        }
        String sfScheme = getStageFerts(compFertMap, singleFertMap, "sfscheme");
        if (!TextUtils.isEmpty(sfScheme)) {
            String sfFerts = sfManurDate + " " + sfScheme;
            stageManurInfos.put("sfscheme", sfFerts);
        }
        if (plantID == PLANTING_PATTERN_YZD) {
            String lfScheme = getStageFerts(compFertMap, singleFertMap, "lfscheme");
            if (!TextUtils.isEmpty(lfScheme)) {
                String lfFerts = lfManurDate + " " + lfScheme;
                stageManurInfos.put("lfscheme", lfFerts);
            }
        }
        return stageManurInfos;
    }



    // 选出第一种复合肥（类型4），并按各期总需肥量计算其用量
    private static FertilizerObject getCompFert(ManuringSchemeObject manuring, List<FertilizerObject> currFerts,
            int plantID) {
        // The flags record whether single fertilizers of types 1, 2 and 3 are on hand, and only
        // the first type-4 entry is ever used. The chosen object is the entry held in currFerts,
        // so its weight is set on the caller's list element.
        boolean isHaveN = false;
        boolean isHaveP = false;
        boolean isHaveK = false;
        List<FertilizerObject> compFertList = new ArrayList<>();
        for (FertilizerObject fertObj : currFerts) {
            if (fertObj.getFER_TYPE() == 1) {
                isHaveN = true;
            }
            if (fertObj.getFER_TYPE() == 2) {
                isHaveP = true;
            }
            if (fertObj.getFER_TYPE() == 3) {
                isHaveK = true;
            }
            if (fertObj.getFER_TYPE() == 4) {
                compFertList.add(fertObj);
            }
        }
        // Needs for stages the pattern lacks are replaced by zero objects, so the sums below work
        // for both patterns.
        FertilizerObject jfFert = manuring.getjfScheme().getFertilizerObject();
        FertilizerObject mfFert = plantID == PLANTING_PATTERN_ZBD ? manuring.getmfScheme().getFertilizerObject()
                : new FertilizerObject(0, 0, 0);
        FertilizerObject bnfFert = manuring.getbnfScheme().getFertilizerObject();
        FertilizerObject sfFert = manuring.getsfScheme().getFertilizerObject();
        FertilizerObject lfFert = plantID == PLANTING_PATTERN_YZD ? manuring.getlfScheme().getFertilizerObject()
                : new FertilizerObject(0, 0, 0);
        FertilizerObject compFert = null;
        // When all three single kinds are available, the compound is sized by the smallest of the
        // three counts, so it supplies no nutrient beyond the summed need. Example: summed needs N
        // 10, P 4, K 6 and a compound at 0.15 each give counts 66.7, 26.7 and 40, so the weight is
        // 26.7. If any single kind is missing, the weight covers the whole N need (66.7 here),
        // whatever that means for P and K. No type-4 entry returns null.
        if (compFertList.size() > 0 && isHaveN && isHaveP && isHaveK) {
            compFert = compFertList.get(0);
            float needSumN = jfFert.getN() + mfFert.getN() + bnfFert.getN() + sfFert.getN() + lfFert.getN();
            float needSumP = jfFert.getP() + mfFert.getP() + bnfFert.getP() + sfFert.getP() + lfFert.getP();
            float needSumK = jfFert.getK() + mfFert.getK() + bnfFert.getK() + sfFert.getK() + lfFert.getK();
            float comNFerNcount = needSumN / compFert.getN();
            float comPFerPcount = needSumP / compFert.getP();
            float comKFerKcount = needSumK / compFert.getK();
            float comFerCount = Math.min(comNFerNcount, Math.min(comPFerPcount, comKFerKcount));
            compFert.setWeight(comFerCount);
        } else if (compFertList.size() > 0 && (!isHaveN || !isHaveP || !isHaveK)) {
            compFert = compFertList.get(0);
            float needSumN = jfFert.getN() + mfFert.getN() + bnfFert.getN() + sfFert.getN() + lfFert.getN();
            compFert.setWeight(needSumN / compFert.getN());
        }
        return compFert;
    }

    // 将复合肥分配到各施肥期
    private static Map<String, FertilizerObject> alloCompFert(ManuringSchemeObject manuring, FertilizerObject compFert,
            int plantID) {
        // Hands the compound weight out in the order jf, mf, bnf, sf, lf through deductCompFert,
        // which shrinks compFert's weight, so later stages get only what is left. Each stage's N,
        // P and K needs are reduced in place by what its share supplies.
        Map<String, FertilizerObject> alloCompFertMaps = new HashMap<>();

        FertilizerObject jfFert = manuring.getjfScheme().getFertilizerObject();
        FertilizerObject mfFert = plantID == PLANTING_PATTERN_ZBD ? manuring.getmfScheme().getFertilizerObject()
                : new FertilizerObject(0, 0, 0);
        FertilizerObject bnfFert = manuring.getbnfScheme().getFertilizerObject();
        FertilizerObject sfFert = manuring.getsfScheme().getFertilizerObject();
        FertilizerObject lfFert = plantID == PLANTING_PATTERN_YZD ? manuring.getlfScheme().getFertilizerObject()
                : new FertilizerObject(0, 0, 0);
        // Taken before any deduction, so it is the full compound K; only the YZD branch uses it.
        float sumCompFertK = compFert.getK() * compFert.getWeight();
        float lastK = 0;
        float jfCompfCount = 0;
        // Under ZBD all K sits in jf, so after jf takes its share, the K in the compound still
        // left for later stages is also charged to jf, and a remainder under 0.001 becomes 0.
        // Under YZD, lastK instead starts as the jf plus sf K need minus all compound K, for
        // example 5 + 5 - 6 = 4, and is written to sf further down.
        if(plantID==PLANTING_PATTERN_ZBD) {
            jfCompfCount = deductCompFert(jfFert, compFert);
            if(jfFert.getK() > 0) {
                lastK = jfFert.getK() - compFert.getK() * compFert.getWeight();
                if(lastK >= 0.001) {
                    jfFert.setK(lastK);
                } else {
                    jfFert.setK(0);
                }
            }
        } else {
            lastK = jfFert.getK() + sfFert.getK() - sumCompFertK;
            jfCompfCount = deductCompFert(jfFert, compFert);
        }
        // Both patterns put all P in jf, so P in the compound still unallocated after jf is
        // charged against jf as well, with the same 0.001 cut.
        if (jfFert.getP() > 0) {
            float lastP = jfFert.getP() - compFert.getP() * compFert.getWeight();
            if (lastP >= 0.001) {
                jfFert.setP(lastP);
            } else {
                jfFert.setP(0);
            }
        }
        float mfCompfCount = deductCompFert(mfFert, compFert);
        float bnfCompfCount = deductCompFert(bnfFert, compFert);
        // A bnf share under 1, including 0, moves to jf, so bnf gets no compound entry. For
        // example, 0.6 is added to the jf share.
        if (bnfCompfCount < 1) {
            jfCompfCount += bnfCompfCount;
            bnfCompfCount = 0;
        }
        float sfCompfCount = deductCompFert(sfFert, compFert);
        // When sf still needs K, its K is replaced by lastK minus any jf K that remains, floored
        // at 0. Example under YZD: lastK 4 and jf K 1 left give sf K 3.
        if (sfFert.getK() > 0) {
            if(jfFert.getK() > 0) {
                lastK -= jfFert.getK();
            }
            if (lastK >= 0) {
                sfFert.setK(lastK);
            } else {
                sfFert.setK(0);
            }
        }
        // Folds a small lf share into sf, in the same way a small bnf share goes to jf.
        float lfCompfCount = deductCompFert(lfFert, compFert);
        if (lfCompfCount < 1) {
            sfCompfCount += lfCompfCount;
            lfCompfCount = 0;
        }
        // Shares at or below 0.2 get no entry, and the weight already taken from compFert for them
        // is not passed to any other stage.
        if (jfCompfCount > 0.2) {
            alloCompFertMaps.put("jfscheme", new FertilizerObject(compFert.getNAME(), jfCompfCount));
        }
        if (mfCompfCount > 0.2) {
            alloCompFertMaps.put("mfscheme", new FertilizerObject(compFert.getNAME(), mfCompfCount));
        }
        if (bnfCompfCount > 0.2) {
            alloCompFertMaps.put("nfscheme", new FertilizerObject(compFert.getNAME(), bnfCompfCount));
        }
        if (sfCompfCount > 0.2) {
            alloCompFertMaps.put("sfscheme", new FertilizerObject(compFert.getNAME(), sfCompfCount));
        }
        if (lfCompfCount > 0.2) {
            alloCompFertMaps.put("lfscheme", new FertilizerObject(compFert.getNAME(), lfCompfCount));
        }
        return alloCompFertMaps;
    }

    /**
     * Sizes the compound by N alone: count = N need / compound N, capped at the weight left, and
     * the weight left is reduced to match. The stage's N, P and K needs then drop by what that
     * count supplies, and values under 0.001, negatives included, become 0. Example: N need 6,
     * compound N 0.15, weight 30 left: 40 is wanted and 30 given, so the weight becomes 0 and the
     * N need becomes 6 - 4.5 = 1.5. With no weight left, it returns 0 and leaves the need alone.
     */
    private static float deductCompFert(FertilizerObject needFert, FertilizerObject leftCompFert) {
        float needCompfCount = 0;
        if (leftCompFert.getWeight() > 0) {
            needCompfCount = needFert.getN() / leftCompFert.getN();
            if (leftCompFert.getWeight() < needCompfCount) {
                needCompfCount = leftCompFert.getWeight();
                leftCompFert.setWeight(0);
            } else {
                leftCompFert.setWeight(leftCompFert.getWeight() - needCompfCount);
            }
            float alsoNeedFertN = needFert.getN() - leftCompFert.getN() * needCompfCount;
            float alsoNeedFertP = needFert.getP() - leftCompFert.getP() * needCompfCount;
            float alsoNeedFertK = needFert.getK() - leftCompFert.getK() * needCompfCount;
            if (alsoNeedFertN < 0.001) {
                needFert.setN(0);
            } else {
                needFert.setN(alsoNeedFertN);
            }
            if (alsoNeedFertP < 0.001) {
                needFert.setP(0);
            } else {
                needFert.setP(alsoNeedFertP);
            }
            if (alsoNeedFertK < 0.001) {
                needFert.setK(0);
            } else {
                needFert.setK(alsoNeedFertK);
            }
        }
        return needCompfCount;
    }

    /**
     * Changes the caller's list. When names containing both 碳铵 and 尿素 exist, jf is planned with 碳铵
     * only and later stages with 尿素 only, and on return the 碳铵 entry is gone and the 尿素 entry sits
     * at the end. With several matches, the last one of each kind is the one tracked.
     */
    public static Map<String, List<FertilizerObject>> calSingleFertManurSchemes(ManuringSchemeObject manuring,
            List<FertilizerObject> currFerts, int plantID) {
        Map<String, List<FertilizerObject>> singleFertMaps = new HashMap<>();
        boolean isHaveTAN = false;
        boolean isHaveNiaoSu = false;
        int niaosuPosition = 0;
        FertilizerObject saveNFertObj = null;
        FertilizerObject saveTFertObj = null;
        for (int i = 0; i < currFerts.size(); i++) {
            FertilizerObject fertObj = currFerts.get(i);
            if (fertObj.getNAME().contains("碳铵")) {
                isHaveTAN = true;
                saveTFertObj = currFerts.get(i);
            }
            if (fertObj.getNAME().contains("尿素")) {
                isHaveNiaoSu = true;
                niaosuPosition = i;
                saveNFertObj = currFerts.get(i);
            }
        }
        // 如果存的是尿素和碳铵，基肥去掉尿素
        if (isHaveNiaoSu && isHaveTAN) {
            currFerts.remove(niaosuPosition);
        }

        // jf is computed before the swap below, while the list still lacks 尿素.
        singleFertMaps.put("jfscheme", getChoickFertilizer("jfscheme", manuring, currFerts));

        // 如果存的是尿素和碳铵，其余各期去掉碳铵，加回尿素
        if (isHaveTAN && isHaveNiaoSu) {
            currFerts.remove(saveTFertObj);
            currFerts.add(saveNFertObj);
        }

        // Lists for mf and lf are built only for the matching pattern, and calStageManurSchemes
        // asks getStageFerts for exactly those keys.
        if (plantID == PLANTING_PATTERN_ZBD) {
            singleFertMaps.put("mfscheme", getChoickFertilizer("mfscheme", manuring, currFerts));
        }
        singleFertMaps.put("nfscheme", getChoickFertilizer("nfscheme", manuring, currFerts));
        singleFertMaps.put("sfscheme", getChoickFertilizer("sfscheme", manuring, currFerts));
        if (plantID == PLANTING_PATTERN_YZD) {
            singleFertMaps.put("lfscheme", getChoickFertilizer("lfscheme", manuring, currFerts));
        }

        return singleFertMaps;
    }

    /**
     * Each fertilizer adds its name, a weight text from DataProcess.TruncFloat then cutEndZero,
     * COMUNIT and a space, and FULL_STOP follows the last one. A null or empty list gives "",
     * which calStageManurSchemes reads as no entry for the stage.
     */
    private static String getManuringSystemObject(List<FertilizerObject> singleFerts) {
        StringBuffer schemeBuf;
        String caption = "";
        if (singleFerts != null && singleFerts.size() > 0) {
            schemeBuf = new StringBuffer();
            for (FertilizerObject fertObj : singleFerts) {
                float count = fertObj.getWeight();
                String countStr = DataProcess.cutEndZero(DataProcess.TruncFloat(count));
                schemeBuf.append(fertObj.getNAME()).append(countStr).append(COMUNIT).append(" ");
            }
            schemeBuf.append(FULL_STOP);
            caption = schemeBuf.toString();
        }
        return caption;
    }

    /**
     * Turns one stage's remaining need into single-fertilizer weights: type 1 divides the stage N
     * by the fertilizer's N content, type 2 does the same with P, and type 3 with K. Type 4 is
     * skipped because alloCompFert has already handled it, and zero needs add nothing. Example:
     * stage N 3 with N content 0.46 gives 6.52. An fscheme other than the five keys leaves
     * sumFertilizer null.
     */
    private static List<FertilizerObject> getChoickFertilizer(String fscheme, ManuringSchemeObject manuring,
            List<FertilizerObject> currFerts) {
        List<FertilizerObject> stageFerts = new ArrayList<>();
        FertilizerObject sumFertilizer = null;
        if (fscheme.equals("jfscheme")) {
            sumFertilizer = manuring.getjfScheme().getFertilizerObject();
        } else if (fscheme.equals("mfscheme")) {
            sumFertilizer = manuring.getmfScheme().getFertilizerObject();
        } else if (fscheme.equals("nfscheme")) {
            sumFertilizer = manuring.getbnfScheme().getFertilizerObject();
        } else if (fscheme.equals("sfscheme")) {
            sumFertilizer = manuring.getsfScheme().getFertilizerObject();
        } else if (fscheme.equals("lfscheme")) {
            sumFertilizer = manuring.getlfScheme().getFertilizerObject();
        }
        for (FertilizerObject fertObj : currFerts) {
            if (fertObj.getFER_TYPE() == 1) {
                float needN = sumFertilizer.getN() / fertObj.getN();
                if (needN > 0) {
                    stageFerts.add(new FertilizerObject(fertObj.getNAME(), needN));
                }
                // A bnf amount between 0 and 1 is merged into jf, replacing the jf entry just
                // added, and the nfscheme branch below clears the list when its own amount is
                // under 1, so that small amount is given once, at jf. Example: jf 2.0 and bnf 0.5
                // make one jf entry of 2.5.
                if ("jfscheme".equals(fscheme)) {
                    FertilizerObject sumFertilizerNF = manuring.getbnfScheme().getFertilizerObject();
                    float needNNF = sumFertilizerNF.getN() / fertObj.getN();
                    if (needNNF > 0 && needNNF < 1) {
                        if (needN > 0) {
                            stageFerts.remove(stageFerts.size() - 1);
                        }
                        stageFerts.add(new FertilizerObject(fertObj.getNAME(), needN + needNNF));
                    }
                } else if ("nfscheme".equals(fscheme)) {
                    // clear() drops every entry already gathered for this stage, including any P
                    // or K entries from fertilizers earlier in the list, not only this N entry.
                    if (needN < 1) {
                        stageFerts.clear();
                    }
                } else if ("sfscheme".equals(fscheme)) {
                    // Merges a small lf amount into sf in the same way; lfScheme is null under
                    // ZBD, hence the check.
                    if (manuring.getlfScheme() != null) {
                        FertilizerObject sumFertilizerLF = manuring.getlfScheme().getFertilizerObject();
                        float needNLF = sumFertilizerLF.getN() / fertObj.getN();
                        if (needNLF > 0 && needNLF < 1) {
                            if (needN > 0) {
                                stageFerts.remove(stageFerts.size() - 1);
                            }
                            stageFerts.add(new FertilizerObject(fertObj.getNAME(), needN + needNLF));
                        }
                    }
                } else if ("lfscheme".equals(fscheme)) {
                    if (needN < 1) {
                        stageFerts.clear();
                    }
                }
            } else if (fertObj.getFER_TYPE() == 2) {
                float needP = sumFertilizer.getP() / fertObj.getP();
                if (needP > 0) {
                    stageFerts.add(new FertilizerObject(fertObj.getNAME(), needP));
                }
            } else if (fertObj.getFER_TYPE() == 3) {
                float needK = sumFertilizer.getK() / fertObj.getK();
                if (needK > 0) {
                    stageFerts.add(new FertilizerObject(fertObj.getNAME(), needK));
                }
            }
        }
        return stageFerts;
    }

    /**
     * Puts the stage's compound share, if any, first in its single-fertilizer list, adds every
     * weight to the shared totals, then formats the caption. The insert goes into the list held by
     * singleFertMap, so that map changes too.
     */
    private static String getStageFerts(Map<String, FertilizerObject> compFertMap,
            Map<String, List<FertilizerObject>> singleFertMap, String stageKey) {
        List<FertilizerObject> singleFerts = singleFertMap.get(stageKey);
        String caption;
        if (compFertMap == null) {
            staUsedFertsWeight(singleFerts);
            caption = getManuringSystemObject(singleFerts);
        } else {
            FertilizerObject compFert = compFertMap.get(stageKey);
            if (compFert != null && singleFerts != null) {
                singleFerts.add(0, compFert);
            }
            staUsedFertsWeight(singleFerts);
            caption = getManuringSystemObject(singleFerts);
        }
        return caption;
    }

    // 将本期各肥料用量累加到已选化肥的总用量中
    private static void staUsedFertsWeight(List<FertilizerObject> ferts) {
        // Adds each weight to the first CalItemManager.getChemFerts() entry with an equal name and
        // ignores names with no match. The compound entry inserted by getStageFerts is counted as
        // well.
        for (FertilizerObject fert : ferts) {
            for (FertilizerObject usedFert : CalItemManager.getChemFerts()) {
                if (usedFert.getNAME().equals(fert.getNAME())) {
                    usedFert.setWeight(usedFert.getWeight() + fert.getWeight());
                    break;
                }
            }
        }
    }

    public enum FertilizerType {
        JF, MF, FLF, SF, LF
    }

    /**
     * @Title: myCalManuringNum
     * @Description: 按种植方式把总需肥量分配到各施肥期，并扣除预提供养分
     * @param: @param plantingPattern 种植方式
     * @param: @param totalNeeds 总需肥量
     * @param: @param preDeduct 预提供养分
     * @param: @param manuringDate 各期施肥时间
     * @return: ManuringSchemeObject
     */

    public static ManuringSchemeObject myCalManuringNum(int plantingPattern, FertilizerObject totalNeeds, PreDeductObject preDeduct, ManuringDateObject manuringDate) {
        // Any null argument returns null. YZD puts 40, 20, 30 and 10 percent of N in jf, bnf, sf
        // and lf, all P in jf, and half of K each in jf and sf. ZBD puts 20, 20, 35 and 25 percent
        // of N in jf, mf, bnf and sf, and all P and K in jf. The stage a pattern lacks stays null
        // in the returned scheme.
        if (totalNeeds == null || preDeduct == null || manuringDate == null)
            return null;

        // 1计算各期需肥量

        FertilizerObject jfFertilizer = new FertilizerObject();
        FertilizerObject mfFertilizer = null;

        FertilizerObject bnfFertilizer = new FertilizerObject();
        FertilizerObject sfFertilizer = new FertilizerObject();
        FertilizerObject lfFertilizer = null;

        ManuringSystemObject jfManuringSystem = new ManuringSystemObject();
        ManuringSystemObject mfManuringSystem = null;

        ManuringSystemObject bnfManuringSystem = new ManuringSystemObject();
        ManuringSystemObject sfManuringSystem = new ManuringSystemObject();
        ManuringSystemObject lfManuringSystem = null;

        if (plantingPattern == PLANTING_PATTERN_YZD) {// 移栽
            jfFertilizer.setN(totalNeeds.getN() * 0.40f);
            jfFertilizer.setP(totalNeeds.getP());
            jfFertilizer.setK(totalNeeds.getK() * 0.50f);

            bnfFertilizer.setN(totalNeeds.getN() * 0.20f);

            sfFertilizer.setN(totalNeeds.getN() * 0.30f);
            sfFertilizer.setK(totalNeeds.getK() * 0.50f);

            lfFertilizer = new FertilizerObject();
            lfFertilizer.setN(totalNeeds.getN() * 0.10f);
        } else {
            jfFertilizer.setN(totalNeeds.getN() * 0.20f);
            jfFertilizer.setP(totalNeeds.getP());
            jfFertilizer.setK(totalNeeds.getK());

            mfFertilizer = new FertilizerObject();
            mfFertilizer.setN(totalNeeds.getN() * 0.20f);

            bnfFertilizer.setN(totalNeeds.getN() * 0.35f);

            sfFertilizer.setN(totalNeeds.getN() * 0.25f);

        }

        // 2.预提供养分的扣除
        FertilizerObject legacyFertilizer = preDeduct.getLegacyFertilizer();
        FertilizerObject legacyNutrient = preDeduct.getLegacyNutrient();
        // One pool of prior supply is drawn down across the stages; getFert_N, getFert_P and
        // getFert_K reduce it in place as they use it.
        FertilizerObject legacySum = new FertilizerObject();
        legacySum.setN(legacyFertilizer.getN() + legacyNutrient.getN());
        legacySum.setP(legacyFertilizer.getP() + legacyNutrient.getP());
        legacySum.setK(legacyFertilizer.getK() + legacyNutrient.getK());
        // 分配氮肥
        getFert_N(bnfFertilizer, legacySum);
        // N is drawn from the pool in the order bnf, jf, sf, then lf, and mf is never reduced.
        // Example ZBD with total N 10 (jf 2, mf 2, bnf 3.5, sf 2.5) and pool N 4: bnf becomes 0
        // with 0.5 left over, jf becomes 1.5 and sf stays 2.5.
        getFert_N(jfFertilizer, legacySum);
        getFert_N(sfFertilizer, legacySum);
        if (plantingPattern == PLANTING_PATTERN_YZD) {
            getFert_N(lfFertilizer, legacySum);
        }

        // 磷肥全部算在基肥上
        getFert_P(jfFertilizer, legacySum);

        // 钾先从基肥扣除，基肥剩余不足1的钾转入穗肥后再扣除
        float preNeedK = getFert_K(jfFertilizer, legacySum);
        // Example: jf K 5.4 against pool K 4.8 leaves 0.6, so jf gets 0 K and 0.6 is added to sf,
        // whose K is then reduced by the now empty pool; if sf ends under 1, getFert_K zeroes it
        // and its return value is not used.
        sfFertilizer.setK(sfFertilizer.getK() + preNeedK);

        getFert_K(sfFertilizer, legacySum);

        // 3 汇总肥方案
        jfManuringSystem.setManuringName("JF");
        // ManuringNum is fixed per stage from 1 to 5; 2 and 5 appear only for the pattern that has
        // that stage.
        jfManuringSystem.setManuringNum(1);
        jfManuringSystem.setManuringDate(manuringDate.getjfDate());
        jfManuringSystem.setFertilizerObject(jfFertilizer);

        if (plantingPattern == PLANTING_PATTERN_ZBD) {
            mfManuringSystem = new ManuringSystemObject();
            mfManuringSystem.setManuringName("MF");
            mfManuringSystem.setManuringNum(2);
            mfManuringSystem.setManuringDate(manuringDate.getmfDate());
            mfManuringSystem.setFertilizerObject(mfFertilizer);
        }

        bnfManuringSystem.setManuringName("BNF");
        bnfManuringSystem.setManuringNum(3);
        bnfManuringSystem.setManuringDate(manuringDate.getbnfDate());
        bnfManuringSystem.setFertilizerObject(bnfFertilizer);

        sfManuringSystem.setManuringName("SF");
        sfManuringSystem.setManuringNum(4);
        sfManuringSystem.setManuringDate(manuringDate.getsfDate());
        sfManuringSystem.setFertilizerObject(sfFertilizer);

        if (plantingPattern == PLANTING_PATTERN_YZD) {
            lfManuringSystem = new ManuringSystemObject();
            lfManuringSystem.setManuringName("LF");
            lfManuringSystem.setManuringNum(5);
            lfManuringSystem.setManuringDate(manuringDate.getlfDate());
            lfManuringSystem.setFertilizerObject(lfFertilizer);
        }

        ManuringSchemeObject manuringScheme = new ManuringSchemeObject();
        manuringScheme.setjfScheme(jfManuringSystem);
        manuringScheme.setmfScheme(mfManuringSystem);
        manuringScheme.setbnfScheme(bnfManuringSystem);
        manuringScheme.setsfScheme(sfManuringSystem);
        manuringScheme.setlfScheme(lfManuringSystem);
        return manuringScheme;
    }

    private static void getFert_N(FertilizerObject needFert, FertilizerObject leftFert) {
        float fertilizerN = leftFert.getN() - needFert.getN();
        fertilizerN = needFert.getN() - leftFert.getN();
        // Unlike P and K there is no threshold here. Example: need 3.5 with pool 4 gives need 0
        // and pool 0.5; need 3.5 with pool 1 gives need 2.5 and pool 0.
        if (fertilizerN >= 0) {
            needFert.setN(fertilizerN);
            leftFert.setN(0);
        } else {
            needFert.setN(0);
            leftFert.setN(-fertilizerN);
        }
    }

    /**
     * Only a remaining P need of at least 1 is applied. Otherwise the need becomes 0 and leftFert
     * keeps its value.
     */
    private static void getFert_P(FertilizerObject needFert, FertilizerObject leftFert) {
        // Example: need 3 with pool 2.5 leaves 0.5, so the P need becomes 0 and the pool still
        // holds 2.5.
        float fertlizerP = needFert.getP() - leftFert.getP();
        if (fertlizerP >= 1) {
            needFert.setP(fertlizerP);
            leftFert.setP(0);
        } else {
            needFert.setP(0);
        }
    }

    // 返回扣除后剩余不足1的需钾量，其余情况返回0
    private static float getFert_K(FertilizerObject needFert, FertilizerObject leftFert) {
        // A remainder of 1 or more is kept and empties the pool; a remainder in (0, 1) zeroes both
        // need and pool; a remainder of 0 or less zeroes the need and leaves the surplus in the
        // pool. Example: need 5 with pool 3 gives 2; need 3 with pool 5 gives need 0 and pool 2.
        float fertilizerK = needFert.getK() - leftFert.getK();
        if (fertilizerK >= 1) {
            needFert.setK(fertilizerK);
            leftFert.setK(0);
            fertilizerK = 0;
        } else if (fertilizerK > 0 && fertilizerK < 1) {// 剩余需钾量不足1，本期不施钾
            needFert.setK(0);
            leftFert.setK(0);
        } else {
            needFert.setK(0);
            leftFert.setK(-fertilizerK);
            fertilizerK = 0;
        }
        return fertilizerK;

    }

    /**
     * @Title: getSeedDays
     * @Description: 天数为0时默认30天
     * @param: @param seedDays
     * @return: int
     */

    public static int getSeedDays(int seedDays) {
        // Only exactly 0 is replaced; negative values pass through unchanged.
        int ylDays = 30;
        if (seedDays == 0)
            return ylDays;
        else
            return seedDays;
    }

    // 根据生育期计算各期施肥时间的描述
    public static Map<String, String> getFertDate(int plantID, int stageID, int allLifeNum, int childNum, int branchNum) {
        // Gives the same timing as calManuringDate, as a map keyed jf, mf, nf, sf and lf. A
        // stageID outside the three seasons leaves jieShiQiNum at 0 and adds no mf key, and YZD
        // adds no mf key either.
        Map<String, String> fertMap = new HashMap<String, String>();
        int jieShiQiNum = 0;
        int suiFenHuaNum = 27;
        switch (stageID) {
            case SEASON_EARLY_RICE:
                jieShiQiNum = 30;
                break;
            case SEASON_LATE_RICE:
                jieShiQiNum = 35;
                break;
            case SEASON_MIDDLE_LATE_RICE:
                jieShiQiNum = 45;
                break;
        }
        int fenHuaQi;
        // With branchNum 0, fenHuaQi comes from the whole-life length, and otherwise from
        // branchNum. Example: allLifeNum 120, early rice (30) and childNum 25 give 120 - 30 - 27 -
        // 25 = 38, while branchNum 60 gives 33.
        if (branchNum == 0) {
            fenHuaQi = allLifeNum - jieShiQiNum - suiFenHuaNum - childNum;
        } else {
            fenHuaQi = branchNum - suiFenHuaNum;
        }
        if (plantID == PLANTING_PATTERN_YZD) {
            fertMap.put("jf", "移栽前,");
            // Integer division halves the day count: 38 and 39 both give 19.
            fertMap.put("nf", "移栽后" + fenHuaQi / 2 + "天左右,");
            fertMap.put("sf", "移栽后" + fenHuaQi + "天左右,");

        } else {
            fertMap.put("jf", "播种前,");
            switch (stageID) {
                case SEASON_EARLY_RICE:
                    fertMap.put("mf", "播种后13~15天,");
                    break;
                case SEASON_LATE_RICE:
                    fertMap.put("mf", "播种后10天左右,");
                    break;
                case SEASON_MIDDLE_LATE_RICE:
                    fertMap.put("mf", "播种后10~15天,");
                    break;
            }
            // For sown rice, nf falls 20 days before the sf day: 38 gives 18, and a fenHuaQi under
            // 20 puts a negative day count in the text.
            fertMap.put("nf", "播种后" + (fenHuaQi - 20) + "天左右,");
            fertMap.put("sf", "播种后" + fenHuaQi + "天左右,");
        }
        // lf always maps to an empty string.
        fertMap.put("lf", "");
        return fertMap;

    }

    // 根据生育期计算各期施肥时间
    public static ManuringDateObject calManuringDate(int plantID, int stageID, int allLifeNum, int childNum, int branchNum) {
        // Fills the ManuringDateObject whose texts myCalManuringNum copies into each stage. Each
        // text ends with a comma, and calStageManurSchemes puts it before the stage's fertilizer
        // list. fenHuaQi is found by the same rule as in getFertDate.
        ManuringDateObject manuringDate = new ManuringDateObject();
        int jieShiQiNum = 0;
        int suiFenHuaNum = 27;
        switch (stageID) {
            case SEASON_EARLY_RICE:
                jieShiQiNum = 30;
                break;
            case SEASON_LATE_RICE:
                jieShiQiNum = 35;
                break;
            case SEASON_MIDDLE_LATE_RICE:
                jieShiQiNum = 45;
                break;

        }
        int fenHuaQi;
        if (branchNum == 0) {
            fenHuaQi = allLifeNum - jieShiQiNum - suiFenHuaNum - childNum;
        } else {
            fenHuaQi = branchNum - suiFenHuaNum;
        }
        if (plantID == PLANTING_PATTERN_YZD) {
            manuringDate.setjfDate("移栽前,");
            // For transplanted rice, nf falls at half of fenHuaQi and sf at fenHuaQi, both counted
            // from transplanting.
            manuringDate.setbnfDate("移栽后" + fenHuaQi / 2 + "天左右,");
            manuringDate.setsfDate("移栽后" + fenHuaQi + "天左右,");

        } else {
            manuringDate.setjfDate("播种前,");
            switch (stageID) {
                case SEASON_EARLY_RICE:
                    manuringDate.setmfDate("播种后13~15天,");
                    break;
                case SEASON_LATE_RICE:
                    manuringDate.setmfDate("播种后10天左右,");
                    break;
                case SEASON_MIDDLE_LATE_RICE:
                    manuringDate.setmfDate("播种后10~15天,");
            }
            manuringDate.setbnfDate("播种后" + (fenHuaQi - 20) + "天左右,");
            manuringDate.setsfDate("播种后" + fenHuaQi + "天左右,");
        }
        // The lf date is always "", so the lfscheme line from calStageManurSchemes begins with the
        // separating space.
        manuringDate.setlfDate("");
        return manuringDate;
    }

}
