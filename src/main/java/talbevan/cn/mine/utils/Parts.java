package talbevan.cn.mine.utils;

import android.view.View;

import talbevan.cn.mine.models.ArrayItem;
import talbevan.cn.mine.models.Disdance;
import talbevan.cn.mine.models.PointItem;
import talbevan.cn.mine.models.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理用户创建角色的部件的类
 */

public class Parts {
    /**
     * Part codes spaced 1000 apart; with getSpecialItem(item, FACE, 1000) every ViewItem whose
     * objname is 107000..107999 is selected.
     */
    public static final int BACKGROUND = 101000;
    public static final int DECORATION1 = 102000;
    public static final int CLOTHES1 = 103000;
    public static final int HAIR1 = 104000;
    public static final int CLOTHES2 = 105000;
    public static final int BODY1 = 106000;
    public static final int FACE = 107000;
    public static final int GLASSES = 109000;
    public static final int CLOTHES3 = 110000;
    public static final int SHOES1 = 111000;
    public static final int PANTS1 = 112000;
    public static final int CLOTHES4 = 113000;
    public static final int PANTS2 = 114000;
    public static final int SHOES2 = 115000;
    public static final int DECORATION2 = 116000;
    public static final int CLOTHES5 = 117000;
    public static final int BODY2 = 118000;
    public static final int CLOTHES6 = 119000;
    public static final int HAIR2 = 120000;
    public static final int DECORATION3 = 121000;


    /**
     * Each input's result_data must be non-null; the ViewItems are inserted one by one into a
     * fresh ArrayItem, so the result is ordered by objname however the inputs were ordered.
     */
    public static ArrayItem getOrder(List<ArrayItem> items) {
        ArrayItem item = new ArrayItem();
        for (ArrayItem temp : items) {
            getOrder(temp, item);
        }
        return item;
    }


    /**
     * 根据zIndex排列来获取view绘制的次序
     */
    private static void getOrder(ArrayItem fromItem, ArrayItem toItem) {
        // Insertion sort: each item goes before the first entry with a strictly larger objname, so
        // equal codes keep arrival order; e.g. inserting 104000 into [101000, 107000] lands at
        // index 1. An objname that does not parse as an integer throws NumberFormatException.
        for (int i = 0; i < fromItem.result_data.size(); i++) {
            ViewItem item = fromItem.result_data.get(i);
            if (toItem.result_data != null) {
                boolean haveAdd = false;
                for (int j = 0; j < toItem.result_data.size(); j++) {
                    ViewItem tempItem = toItem.result_data.get(j);
                    if (Integer.valueOf(tempItem.objname) > Integer.valueOf(item.objname)) {
                        toItem.result_data.add(j, item);
                        haveAdd = true;
                        break;
                    }
                }
                // No larger code was found, so the item goes at the end.
                if (!haveAdd) {
                    toItem.result_data.add(toItem.result_data.size(), item);
                }
            } else {
                // The target list is created lazily on the first insertion.
                toItem.result_data = new ArrayList<>();
                toItem.result_data.add(item);
            }
        }
    }


    /**
     * 获取到指定对象中 所有向量中离y轴的最短边的距离
     *
     * @param to
     * @return
     */
    private static float getShortestDisX(ArrayItem to) {
        // Minimum x over start points and end points only; control points x1/x2 are not counted.
        // result_data must hold at least one ViewItem because get(0) seeds the minimum.
        float shortestDis = Float.valueOf(to.result_data.get(0).startx);
        for (ViewItem item : to.result_data) {
            if (Float.valueOf(item.startx) < shortestDis) {
                shortestDis = Float.valueOf(item.startx);
            }
            for (PointItem point : item.items) {
                if (Float.valueOf(point.endx) < shortestDis) {
                    shortestDis = Float.valueOf(point.endx);
                }
            }
        }
        return shortestDis;
    }

    private static float getLangestDisX(ArrayItem to) {
        // Unlike the other three extent helpers, an empty list gives 0 here instead of failing at
        // get(0).
        float lagestDis = to.result_data.isEmpty() ? 0 : Float.valueOf(to.result_data.get(0).startx);
        for (ViewItem item : to.result_data) {
            if (Float.valueOf(item.startx) > lagestDis) {
                lagestDis = Float.valueOf(item.startx);
            }
            for (PointItem point : item.items) {
                if (Float.valueOf(point.endx) > lagestDis) {
                    lagestDis = Float.valueOf(point.endx);
                }
            }
        }
        return lagestDis;
    }

    /**
     * 获取到指定对象中 所有向量中离x轴的最短边的距离
     *
     * @param to
     * @return
     */
    private static float getShortestDisY(ArrayItem to) {
        float shortestDis = Float.valueOf(to.result_data.get(0).starty);
        for (ViewItem item : to.result_data) {
            if (Float.valueOf(item.starty) < shortestDis) {
                shortestDis = Float.valueOf(item.starty);
            }
            for (PointItem point : item.items) {
                if (Float.valueOf(point.endy) < shortestDis) {
                    shortestDis = Float.valueOf(point.endy);
                }
            }
        }
        return shortestDis;
    }

    /**
     * 获取到指定对象中 所有向量中离x轴的最长边的距离
     *
     * @param to
     * @return
     */
    private static float getLangestDisY(ArrayItem to) {
        // A null item gives 0, but a non-null item with an empty list still fails at get(0).
        if (to == null) {
            return 0;
        }
        float lagestDis = Float.valueOf(to.result_data.get(0).starty);
        for (ViewItem item : to.result_data) {
            if (Float.valueOf(item.starty) > lagestDis) {
                lagestDis = Float.valueOf(item.starty);
            }
            for (PointItem point : item.items) {
                if (Float.valueOf(point.endy) > lagestDis) {
                    lagestDis = Float.valueOf(point.endy);
                }
            }
        }
        return lagestDis;
    }


    /**
     * 找到x轴中间位置
     *
     * @param item
     * @return
     */
    public static float findMidPositionX(ArrayItem item) {
        // Centre of the bounding box, e.g. x from 10 to 50 gives 30.
        return (getLangestDisX(item) + getShortestDisX(item)) / 2.0f;
    }


    /**
     * 找到y轴中间位置
     *
     * @param item
     * @return
     */
    public static float findMidPositionY(ArrayItem item) {
        return (getLangestDisY(item) + getShortestDisY(item)) / 2.0f;
    }



    /**
     * Used as a divisor in getRateY; a zero span gives an infinite or NaN float rather than an
     * exception.
     */
    public static float getHeightLength(ArrayItem item) {
        return getLangestDisY(item) - getShortestDisY(item);
    }

    public static float getWidthLength(ArrayItem item) {
        return getLangestDisX(item) - getShortestDisX(item);
    }

    /**
     * Anchor of the first segment of the first ViewItem: x halfway between its start x and end x
     * (100 and 140 give 120), y at its end y.
     */
    public static Disdance getFirstPosition(final ArrayItem item) {
        Disdance disdance = new Disdance();
        float floatValue = Float.valueOf(item.result_data.get(0).startx);
        disdance.xdis = (Float.valueOf(item.result_data.get(0).items.get(0).endx) + floatValue) / 2;
        disdance.ydis = Float.valueOf(item.result_data.get(0).items.get(0).endy);
        return disdance;
    }


    /**
     * Signed horizontal extent of that first segment.
     */
    public static float getFirstPositionX(final ArrayItem item) {
        return Float.valueOf(item.result_data.get(0).items.get(0).endx) - Float.valueOf(item.result_data.get(0).startx);
    }


    public static Disdance getHatFirstPosition(final ArrayItem item) {
        Disdance disdance = new Disdance();
        disdance.xdis = Float.valueOf(item.result_data.get(0).items.get(0).endx) - Float.valueOf(item.result_data.get(0).startx);
        disdance.ydis = Float.valueOf(item.result_data.get(0).items.get(0).endy);
        return disdance;
    }

    /**
     * Fits the drawing's height into y with a 0.9 factor, e.g. y 900 over a height of 300 gives 3
     * × 0.9 = 2.7.
     */
    public static float getRateY(int y, ArrayItem item) {
        float rate = y / getHeightLength(item);
        return rate * 0.9f;
    }

    public static float getRateX(int x, ArrayItem item) {
        float rate = x / getWidthLength(item);
        return rate * 0.9f;
    }


    public static float getRateY(View view, ArrayItem item) {
        float height = view.getHeight();
        float rate = height / getHeightLength(item);
        return rate * 0.9f;
    }

    public static float getRateX(View view, ArrayItem item) {
        float width = view.getWidth();
        float rate = width / getWidthLength(item);
        return rate * 0.9f;
    }

    /**
     * Here x is only half the view width, while y is offset by the scaled drawing centre.
     */
    public static Disdance getMidDis(View view, ArrayItem item, float rate) {
        float height = view.getHeight();
        float width = view.getWidth();
        Disdance disdance = new Disdance();
        disdance.xdis = width / 2;
        disdance.ydis = height / 2 - findMidPositionY(item) * rate;
        return disdance;
    }

    public static Disdance getMidDis(int x, int y, ArrayItem item, float rate) {
        Disdance disdance = new Disdance();
        // x / 2 and y / 2 are integer divisions, so 801 gives 400 before the scaled centre is
        // subtracted.
        disdance.xdis = x / 2 - findMidPositionX(item) * rate;
        disdance.ydis = y / 2 - findMidPositionY(item) * rate;
        return disdance;
    }



    /**
     * Every coordinate becomes (value + offset) × rate, so scaling is applied after translating.
     * The offsets move the first segment's anchor to the face's mid x and the eye's mid y.
     * Vertically, (eye mid y − face top) is divided by the segment's height; horizontally, face
     * width is divided by its width. All offsets and rates are computed before the loop, because
     * the loop overwrites the coordinates they come from.
     */
    public static void fixHair(ArrayItem item, ArrayItem face, ArrayItem eye) {
        Disdance disdance = getFirstPosition(item);
        float disFace = findMidPositionY(eye) - getShortestDisY(face);
        float disHair = Float.valueOf(item.result_data.get(0).items.get(0).endy) - Float.valueOf(item.result_data.get(0).starty);
        disdance.xdis = findMidPositionX(face) - disdance.xdis;
        disdance.ydis = findMidPositionY(eye) - disdance.ydis;
        float ratey = disFace / disHair;
        float ratex = getWidthLength(face) / (Float.valueOf(item.result_data.get(0).items.get(0).endx) - Float.valueOf(item.result_data.get(0).startx));
        for (ViewItem temp : item.result_data) {
            temp.startx = calculateDis(temp.startx, disdance.xdis, ratex);
            temp.starty = calculateDis(temp.starty, disdance.ydis, ratey);
            for (PointItem point : temp.items) {
                point.x1 = calculateDis(point.x1, disdance.xdis, ratex);
                point.x2 = calculateDis(point.x2, disdance.xdis, ratex);
                point.endx = calculateDis(point.endx, disdance.xdis, ratex);
                point.y1 = calculateDis(point.y1, disdance.ydis, ratey);
                point.y2 = calculateDis(point.y2, disdance.ydis, ratey);
                point.endy = calculateDis(point.endy, disdance.ydis, ratey);
            }
        }
    }

    /**
     * Offsets are the face's mid x and the eye's mid y, each minus 180; one rate (face width /
     * item width) scales both axes alike.
     */
    public static void fixGlasses(ArrayItem item, ArrayItem face, ArrayItem eye) {
        Disdance disdance = new Disdance();
        disdance.xdis = findMidPositionX(face) - 180;
        disdance.ydis = findMidPositionY(eye) - 180;
        float rate = getWidthLength(face) / getWidthLength(item);
        for (ViewItem temp : item.result_data) {
            temp.startx = calculateDis(temp.startx, disdance.xdis, rate);
            temp.starty = calculateDis(temp.starty, disdance.ydis, rate);
            for (PointItem point : temp.items) {
                point.x1 = calculateDis(point.x1, disdance.xdis, rate);
                point.x2 = calculateDis(point.x2, disdance.xdis, rate);
                point.endx = calculateDis(point.endx, disdance.xdis, rate);
                point.y1 = calculateDis(point.y1, disdance.ydis, rate);
                point.y2 = calculateDis(point.y2, disdance.ydis, rate);
                point.endy = calculateDis(point.endy, disdance.ydis, rate);
            }
        }
    }


    /**
     * Only x is scaled, by face width over the first segment's horizontal extent; y is just
     * translated so the anchor meets the top of the face, leaving the item's height unchanged.
     */
    public static void fixHat(ArrayItem item, ArrayItem face) {
        Disdance disdance = getFirstPosition(item);
        disdance.xdis = findMidPositionX(face) - disdance.xdis;
        disdance.ydis = getShortestDisY(face) - disdance.ydis;
        float rate = getWidthLength(face) / getHatFirstPosition(item).xdis;
        for (ViewItem temp : item.result_data) {
            temp.startx = calculateDis(temp.startx, disdance.xdis, rate);
            temp.starty = calculateDis(temp.starty, disdance.ydis);
            for (PointItem point : temp.items) {
                point.x1 = calculateDis(point.x1, disdance.xdis, rate);
                point.x2 = calculateDis(point.x2, disdance.xdis, rate);
                point.endx = calculateDis(point.endx, disdance.xdis, rate);
                point.y1 = calculateDis(point.y1, disdance.ydis);
                point.y2 = calculateDis(point.y2, disdance.ydis);
                point.endy = calculateDis(point.endy, disdance.ydis);
            }
        }
    }


    /**
     * The returned ArrayItem shares the same ViewItem objects, so a later fix* or standard* call
     * on the slice also changes the source item. If nothing matches, result_data is left as a new
     * ArrayItem holds it.
     */
    public static ArrayItem getSpecialItem(final ArrayItem item, int position, int area) {
        ArrayItem target = new ArrayItem();
        for (ViewItem temp : item.result_data) {
            if (Integer.valueOf(temp.objname) >= position && Integer.valueOf(temp.objname) < (position + area)) {
                if (target.result_data == null){
                    target.result_data = new ArrayList<>();
                }
                target.result_data.add(temp);
            }
        }
        return target;
    }

    /**
     * Centres the drawing on the origin, then scales it to a height of exactly 330. For example, y
     * from 100 to 210 (mid 155, rate 3) maps 100 to −165 and 210 to 165. The offsets and rate are
     * taken before the loop, which mutates the source coordinates.
     */
    public static void standardProcess(final ArrayItem item){
        Disdance disdance = new Disdance();
        disdance.xdis = 0-findMidPositionX(item);
        disdance.ydis = 0-findMidPositionY(item);
        float rate = 330f/(getLangestDisY(item)-getShortestDisY(item));
        for (ViewItem temp : item.result_data){
            temp.startx = calculateDis(temp.startx,disdance.xdis,rate);
            temp.starty = calculateDis(temp.starty,disdance.ydis,rate);
            for (PointItem point : temp.items){
                point.x1 = calculateDis(point.x1,disdance.xdis,rate);
                point.x2 = calculateDis(point.x2,disdance.xdis,rate);
                point.endx = calculateDis(point.endx,disdance.xdis,rate);
                point.y1 = calculateDis(point.y1,disdance.ydis,rate);
                point.y2 = calculateDis(point.y2,disdance.ydis,rate);
                point.endy = calculateDis(point.endy,disdance.ydis,rate);
            }
            // These two codes get opacity 1.0 when the stored gender is "1" and 0.7 otherwise.
            if (temp.objname.equals("107040") || temp.objname.equals("107050")){
                temp.fill_opacity = SPF.getGender().equals("1") ? 1.0 : 0.7;
            }
        }
    }


    /**
     * The body is centred on x = 0 without scaling, and its top is moved to 30 units above the
     * head's lowest point (head max y − 30).
     */
    public static void standardBody(final ArrayItem body,final ArrayItem head){
        Disdance disdance = new Disdance();
        disdance.xdis = 0-findMidPositionX(body);
        disdance.ydis = getLangestDisY(head) - getShortestDisY(body)-30;
        for (ViewItem temp : body.result_data){
            temp.startx = calculateDis(temp.startx,disdance.xdis);
            temp.starty = calculateDis(temp.starty,disdance.ydis);
            for (PointItem point : temp.items){
                point.x1 = calculateDis(point.x1,disdance.xdis);
                point.x2 = calculateDis(point.x2,disdance.xdis);
                point.endx = calculateDis(point.endx,disdance.xdis);
                point.y1 = calculateDis(point.y1,disdance.ydis);
                point.y2 = calculateDis(point.y2,disdance.ydis);
                point.endy = calculateDis(point.endy,disdance.ydis);
            }
        }
        // The same offset is kept in memory and in SPF so standardClothes can move clothing by
        // exactly the body's shift.
        MemoryData.setBodyDisdance(disdance);
        SPF.setbodyDnstanceX(disdance.xdis);
        SPF.setbodyDnstanceY(disdance.ydis);
    }

    public static void standardClothes(final ArrayItem item){
        // The offset is whatever standardBody last stored, so clothes stay aligned only if this
        // runs after it for the same body.
        Disdance disdance = MemoryData.getBodyDisdance();
        for (ViewItem temp : item.result_data){
            temp.startx = calculateDis(temp.startx,disdance.xdis);
            temp.starty = calculateDis(temp.starty,disdance.ydis);
            for (PointItem point : temp.items){
                point.x1 = calculateDis(point.x1,disdance.xdis);
                point.x2 = calculateDis(point.x2,disdance.xdis);
                point.endx = calculateDis(point.endx,disdance.xdis);
                point.y1 = calculateDis(point.y1,disdance.ydis);
                point.y2 = calculateDis(point.y2,disdance.ydis);
                point.endy = calculateDis(point.endy,disdance.ydis);
            }
        }
    }


    /**
     * Parses, shifts and reformats with String.valueOf(float), e.g. "12.5" and 2 give "14.5"; a
     * non-numeric string throws NumberFormatException.
     */
    private static String calculateDis(String to, float dis) {
        return String.valueOf(Float.valueOf(to) + dis);
    }

    /**
     * Translates before scaling, e.g. ("10", 5, 2) gives (10 + 5) × 2 = "30.0".
     */
    private static String calculateDis(String to, float dis, float rate) {
        return String.valueOf((Float.valueOf(to) + dis) * rate);
    }
}
