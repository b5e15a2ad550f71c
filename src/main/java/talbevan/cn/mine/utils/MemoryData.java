/*
 * Holds process-wide static state for the avatar being assembled: one ArrayItem per part (head,
 * body, hair, glasses, top, bottom, shoes, accessory), plus a body Disdance, a background and
 * default top and bottom items, all read and written through static accessors. The string
 * constants name the part kinds. initMemoryData copies the current part references into mDataList,
 * and cleanData clears the parts afterwards.
 */
package talbevan.cn.mine.utils;

import android.content.Context;

import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.Disdance;

import java.util.ArrayList;
import java.util.List;

public class MemoryData {

    private static ArrayItem headInstance;
    private static ArrayItem bodyInstance;
    private static ArrayItem hairInstance;
    private static ArrayItem glassesInstance;
    private static ArrayItem clothesUpInstance;
    private static ArrayItem clothesUnderInstance;
    private static ArrayItem clothesShoesInstance;
    private static ArrayItem clothesAccessoryInstance;
    private static Disdance bodyDisdance;
    private static ArrayItem finalBackground;
    private static ArrayItem defaultUp;
    private static ArrayItem defaultUnder;
    /**
     * Filled only by initMemoryData, in the order head, body, hair, glasses, up, under, shoes,
     * accessory. Entries are the references held at that moment, so later setters do not change
     * them.
     */
    public static List<ArrayItem> mDataList = new ArrayList<>();
    private static Context context;


    /**
     * Each call appends eight more entries; a second call leaves sixteen. Parts that are still
     * unset go in as null.
     */
    public static void initMemoryData(Context context) {
        mDataList.add(headInstance);
        mDataList.add(bodyInstance);
        mDataList.add(hairInstance);
        mDataList.add(glassesInstance);
        mDataList.add(clothesUpInstance);
        mDataList.add(clothesUnderInstance);
        mDataList.add(clothesShoesInstance);
        mDataList.add(clothesAccessoryInstance);

        // Stored statically, so the given Context lives as long as the class does.
        MemoryData.context = context;
    }

    public static final String BODY = "body";
    public static final String HEAD = "head";
    public static final String HAIR = "hair";
    public static final String GLASSES = "glasses";
    public static final String CLOTHESUP = "clothes_up";
    public static final String CLOTHESUNDER = "clothes_under";
    public static final String CLOTHESSHOES = "clothes_shoes";
    public static final String CLOTHESACCESSORY = "clothes_accessory";

    public static ArrayItem getHeadInstance() {
        return headInstance;
    }

    public static void setHeadInstance(ArrayItem headInstance) {
        MemoryData.headInstance = headInstance;
    }

    public static ArrayItem getHairInstance() {
        return hairInstance;
    }

    public static void setHairInstance(ArrayItem hairInstance) {
        MemoryData.hairInstance = hairInstance;
    }

    public static ArrayItem getGlassesInstance() {
        return glassesInstance;
    }

    public static void setGlassesInstance(ArrayItem glassesInstance) {
        MemoryData.glassesInstance = glassesInstance;
    }

    public static ArrayItem getClothesUpInstance() {
        return clothesUpInstance;
    }

    public static void setClothesUpInstance(ArrayItem clothesUpInstance) {
        MemoryData.clothesUpInstance = clothesUpInstance;
    }

    public static ArrayItem getClothesUnderInstance() {
        return clothesUnderInstance;
    }

    public static void setClothesUnderInstance(ArrayItem clothesUnderInstance) {
        MemoryData.clothesUnderInstance = clothesUnderInstance;
    }

    public static ArrayItem getClothesShoesInstance() {
        return clothesShoesInstance;
    }

    public static void setClothesShoesInstance(ArrayItem clothesShoesInstance) {
        MemoryData.clothesShoesInstance = clothesShoesInstance;
    }

    public static ArrayItem getClothesAccessoryInstance() {
        return clothesAccessoryInstance;
    }

    /**
     * The parameter name aside, this sets the accessory slot.
     */
    public static void setClothesAccessoryInstance(ArrayItem clothesHatInstance) {
        MemoryData.clothesAccessoryInstance = clothesHatInstance;
    }

    public static ArrayItem getBodyInstance() {
        return bodyInstance;
    }

    public static void setBodyInstance(ArrayItem bodyInstance) {
        MemoryData.bodyInstance = bodyInstance;
    }

    public static Disdance getBodyDisdance() {
        return bodyDisdance;
    }

    public static void setBodyDisdance(Disdance bodyDisdance) {
        MemoryData.bodyDisdance = bodyDisdance;
    }

    public static ArrayItem getFinalBackground() {
        return finalBackground;
    }

    public static ArrayItem getDefaultUp() {
        return defaultUp;
    }

    public static void setDefaultUp(ArrayItem defaultUp) {
        MemoryData.defaultUp = defaultUp;
    }

    public static ArrayItem getDefaultUnder() {
        return defaultUnder;
    }

    public static void setDefaultUnder(ArrayItem defaultUnder) {
        MemoryData.defaultUnder = defaultUnder;
    }

    /**
     * Clears only the eight part fields. bodyDisdance, finalBackground, the two defaults and
     * mDataList keep their values, and the list still holds its earlier references.
     */
    public static void cleanData() {
        headInstance = null;
        bodyInstance = null;
        hairInstance = null;
        glassesInstance = null;
        clothesAccessoryInstance = null;
        clothesShoesInstance = null;
        clothesUpInstance = null;
        clothesUnderInstance = null;
    }
}
