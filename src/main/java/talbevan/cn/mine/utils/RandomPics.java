/*
 * Picks a mipmap resource id for a tip image from the current hour and a random index. getPicsId
 * maps the hour to one of six bands, draws a value 0–6 and passes it to that band's helper. Each
 * helper's switch chooses among band-specific images and three shared all_* images.
 */
package talbevan.cn.mine.utils;

import talbevan.cn.mine.R;

import java.util.Random;

/**
 * 随机实现提示语
 */

public class RandomPics {

    /**
     * The bands are hours 0–7, 8–10, 11–13, 14–17 and 18–21; 22, 23 and any hour outside those
     * checks fall to the last helper. Each branch draws nextInt(7), so the index is 0 to 6.
     */
    public static int getPicsId(){
        //00:00-08:00
        return DateUtils.resentHour()<8&&DateUtils.resentHour()>=0 ? _01to07(new Random().nextInt(7)) :
                //08:00-11:00
                DateUtils.resentHour()>=8&&DateUtils.resentHour()<11 ? _08to11(new Random().nextInt(7)) :
                        //11:00-14:00
                        DateUtils.resentHour()>=11&&DateUtils.resentHour()<14 ? _12to14(new Random().nextInt(7)) :
                                //14:00-18:00
                                DateUtils.resentHour()>=14&&DateUtils.resentHour()<18 ? _15to18(new Random().nextInt(7)):
                                        //18:00-22:00
                                        DateUtils.resentHour()>=18&&DateUtils.resentHour()<22 ? _19to22(new Random().nextInt(7)) :
                                                _23to24(new Random().nextInt(7));
    }

    /**
     * The initial value is returned for 0 and for any index without a case; here 0–6 each map to a
     * different one of seven images.
     */
    private static int _01to07(int random){
        int i = R.mipmap.tips0000_0700_1;
        switch (random){
            case 1 : i = R.mipmap.tips0000_0700_2;break;
            case 2 : i = R.mipmap.tips0000_0700_3;break;
            case 3 : i = R.mipmap.tips0000_0700_4;break;
            case 4 : i = R.mipmap.all_1;break;
            case 5 : i = R.mipmap.all_2;break;
            case 6 : i = R.mipmap.all_3;break;
        }
        return i;
    }

    /**
     * There is no case 6, so 0 and 6 both return the first image of this band.
     */
    private static int _08to11(int random){
        int i = R.mipmap.tips0700_1130_1;
        switch (random){
            case 1 : i = R.mipmap.tips0700_1130_2;break;
            case 2 : i = R.mipmap.tips0700_1130_3;break;
            case 3 : i = R.mipmap.all_1;break;
            case 4 : i = R.mipmap.all_2;break;
            case 5 : i = R.mipmap.all_3;break;
        }
        return i;
    }

    /**
     * There is no case 1, so indices 0 and 1 both return the first image of this band.
     */
    private static int _12to14(int random){
        int i = R.mipmap.tips1130_1400_1;
        switch (random){
            case 2 : i = R.mipmap.tips1130_1400_2;break;
            case 3 : i = R.mipmap.tips1130_1400_3;break;
            case 4 : i = R.mipmap.all_1;break;
            case 5 : i = R.mipmap.all_2;break;
            case 6 : i = R.mipmap.all_3;break;
        }
        return i;
    }

    /**
     * As in the previous band, 0 and 1 both keep the first image.
     */
    private static int _15to18(int random){
        int i = R.mipmap.tips1400_1800_1;
        switch (random){
            case 2 : i = R.mipmap.tips1400_1800_2;break;
            case 3 : i = R.mipmap.tips1400_1800_3;break;
            case 4 : i = R.mipmap.all_1;break;
            case 5 : i = R.mipmap.all_2;break;
            case 6 : i = R.mipmap.all_3;break;
        }
        return i;
    }

    /**
     * All seven indices map to distinct images, four of them band-specific.
     */
    private static int _19to22(int random){
        int i = R.mipmap.tips1800_2200_1;
        switch (random){
            case 1 : i = R.mipmap.tips1800_2200_2;break;
            case 2 : i = R.mipmap.tips1800_2200_3;break;
            case 3 : i = R.mipmap.tips1800_2200_4;break;
            case 4 : i = R.mipmap.all_1;break;
            case 5 : i = R.mipmap.all_2;break;
            case 6 : i = R.mipmap.all_3;break;
        }
        return i;
    }

    /**
     * Also receives hours 22 and 23; indices 0–6 each choose a distinct image.
     */
    private static int _23to24(int random){
        int i = R.mipmap.tips2200_2400_1;
        switch (random){
            case 1 : i = R.mipmap.tips2200_2400_2;break;
            case 2 : i = R.mipmap.tips2200_2400_3;break;
            case 3 : i = R.mipmap.tips2200_2400_4;break;
            case 4 : i = R.mipmap.all_1;break;
            case 5 : i = R.mipmap.all_2;break;
            case 6 : i = R.mipmap.all_3;break;
        }
        return i;
    }

}
