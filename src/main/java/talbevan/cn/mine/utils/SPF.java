/*
 * Wraps SharedPreferenceUtils in typed static getter and setter pairs, each bound to one
 * preference key, so callers never handle key strings themselves. Each getter supplies its own
 * fallback for when nothing is stored: "-1" for gender, "1" for early gender, "" for the access
 * token and user id, null for the other strings, 0 for the two body offsets and true for the
 * first-time flag. The from-home flag is the one value kept in a static field instead of the
 * preferences, so it returns to true whenever the class is loaded again. No call order is
 * required; a getter called before its setter just yields its fallback.
 */
package talbevan.cn.mine.utils;

public class SPF {
	
	//设置性别
	public static final String GENDER = "gender";
	public static void setGender(String gender){
		SharedPreferenceUtils.setStringValue(GENDER, gender);
	}
	public static String getGender(){
		// Falls back to "-1" when no gender was ever saved, while getEarlyGender falls back to
		// "1", so the two can disagree on a fresh install.
		return SharedPreferenceUtils.getString(GENDER, "-1");
	}
	
	//设置昵称
	public static final String NICKNAME = "nick_name";
	public static void setNickName(String nickName){
		SharedPreferenceUtils.setStringValue(NICKNAME, nickName);
	}
	public static String getNickName(){
		// Yields null when unset, unlike getAC and getUserId, which yield an empty string, so
		// callers of this getter must null-check.
		return SharedPreferenceUtils.getString(NICKNAME, null);
	}
	
	//微信openId
	public static final String OPENID = "open_id";
	public static void setOpenId(String openId){
		SharedPreferenceUtils.setStringValue(OPENID, openId);
	}
	public static String getOpenId(){
		return SharedPreferenceUtils.getString(OPENID, null);
	}
	
	//accesstoken
	private static final String ACCESSTOKEN = "access_token";
	public static void setAC(String accesstoken){
		SharedPreferenceUtils.setStringValue(ACCESSTOKEN, accesstoken);
	}
	public static String getAC(){
		// The fallback is the empty string rather than null, so a missing token has to be detected
		// with an emptiness test.
		return SharedPreferenceUtils.getString(ACCESSTOKEN, "");
	}
	
	//userId
	private static final String USERID = "user_id";
	public static void setUserId(String userId){
		SharedPreferenceUtils.setStringValue(USERID, userId);
	}
	public static String getUserId(){
		// Same empty-string fallback as the access token.
		return SharedPreferenceUtils.getString(USERID, "");
	}
	
	//微信的CODE
	private static final String WECAHTCODE="wechat_code";
	public static void setWeChatCode(String weChatCode){
		SharedPreferenceUtils.setStringValue(WECAHTCODE, weChatCode);
	}
	public static String getWeChatCode(){
		// Null when no code has been stored.
		return SharedPreferenceUtils.getString(WECAHTCODE, null);
	}
	
	//身体的图片路径
		private static final String BODYPATH="body_path";
		public static void setBodyPath(String bodyPath){
			SharedPreferenceUtils.setStringValue(BODYPATH, bodyPath);
		}
		public static String getBodyPath(){
			return SharedPreferenceUtils.getString(BODYPATH, null);
		}
		
	//头的照片路径
	private static final String HEADPATH="head_path";
	public static void setHeadPath(String headPath){
		SharedPreferenceUtils.setStringValue(HEADPATH, headPath);
	}
	public static String getheadPath(){
		return SharedPreferenceUtils.getString(HEADPATH, null);
	}
	
	//是否首次进入应用
	private static final String FIRSTTIME = "first_time";
	/**
	 * Writes false under FIRSTTIME; nothing here writes true back, so once this runs, isFirstTime
	 * reports false until the stored preference is cleared.
	 */
	public static void hasEnterApp(){
		SharedPreferenceUtils.setBooleanValue(FIRSTTIME, false);
	}
	public static boolean isFirstTime(){
		// Defaults to true, so an install with nothing stored under FIRSTTIME counts as a first
		// entry.
		return SharedPreferenceUtils.getBoolean(FIRSTTIME, true);
	}
	
	//首页parent_photo
	private static final String PARENT_PHOTO="parent_photo";
	
	//头
		private static final String HEADINSTANCE="head_instance";
		/**
		 * Each of the instance getters below returns null until its matching setter has stored a
		 * string.
		 */
		public static String getHeadInstance(){
			return SharedPreferenceUtils.getString(HEADINSTANCE, null);
		}
		public static void setHeadInstance(String headInstance){
			SharedPreferenceUtils.setStringValue(HEADINSTANCE, headInstance);
		}
			
	//头发
	private static final String HAIRINSTANCE="hair_instance";
	public static String gethairInstance(){
		return SharedPreferenceUtils.getString(HAIRINSTANCE, null);
	}
	public static void sethairInstance(String hairInstance){
		SharedPreferenceUtils.setStringValue(HAIRINSTANCE, hairInstance);
	}
	
	//眼镜
		private static final String GLASSESINSTANCE="glasses_instance";
		public static String getglassesInstance(){
			return SharedPreferenceUtils.getString(GLASSESINSTANCE, null);
		}
		public static void setglassesInstance(String glassesInstance){
			SharedPreferenceUtils.setStringValue(GLASSESINSTANCE, glassesInstance);
		}
		
		//上衣
			private static final String CLOTHESUPINSTANCE="clothesUp_instance";
			public static String getclothesUpInstance(){
				return SharedPreferenceUtils.getString(CLOTHESUPINSTANCE, null);
			}
			public static void setclothesUpInstance(String clothesUpInstance){
				SharedPreferenceUtils.setStringValue(CLOTHESUPINSTANCE, clothesUpInstance);
			}
		
			//裤子
			private static final String CLOTHESUNDERINSTAN="clothesUnder_instance";
			public static String getclothesUnderInstance(){
				return SharedPreferenceUtils.getString(CLOTHESUNDERINSTAN, null);
			}
			public static void setclothesUnderInstance(String clothesUnderInstance){
				SharedPreferenceUtils.setStringValue(CLOTHESUNDERINSTAN, clothesUnderInstance);
			}

			//鞋子
				private static final String CLOTHESSHOESINSTANCE="clothesShoes_instance";
				public static String getclothesShoesInstance(){
					return SharedPreferenceUtils.getString(CLOTHESSHOESINSTANCE, null);
				}
				public static void setclothesShoesInstance(String clothesShoesInstance){
					SharedPreferenceUtils.setStringValue(CLOTHESSHOESINSTANCE, clothesShoesInstance);
				}
				
				//配饰
				private static final String CLOTHESACCESSORYINSATANCE="clothesAccessory_instance";
				public static String getclothesAccessoryInstance(){
					return SharedPreferenceUtils.getString(CLOTHESACCESSORYINSATANCE, null);
				}
				public static void setclothesAccessoryInstance(String clothesAccessoryInstance){
					SharedPreferenceUtils.setStringValue(CLOTHESACCESSORYINSATANCE, clothesAccessoryInstance);
				}
				
			//身体
				private static final String BODYINSTANCE="body_instance";
				public static String getbodyInstance(){
					return SharedPreferenceUtils.getString(BODYINSTANCE, null);
				}
				public static void setbodyInstance(String bodyInstance){
					SharedPreferenceUtils.setStringValue(BODYINSTANCE, bodyInstance);
				}
				
				//bodyXY
				private static final String BODYDISTANCEX="body_distance_x";
				public static float getbodyDnstanceX(){
					// Yields 0 when no offset has been saved, so an unsaved body position reads as
					// (0, 0) together with getbodyDnstanceY.
					return SharedPreferenceUtils.getFloat(BODYDISTANCEX, 0);
				}
				public static void setbodyDnstanceX(float x){
					SharedPreferenceUtils.setFloatValue(BODYDISTANCEX, x);
				}
				private static final String BODYDISTANCEY="body_distance_y";
				public static float getbodyDnstanceY(){
					return SharedPreferenceUtils.getFloat(BODYDISTANCEY, 0);
				}
				public static void setbodyDnstanceY(float y){
					SharedPreferenceUtils.setFloatValue(BODYDISTANCEY, y);
				}
				
				//是否从主界面来的
					private static boolean fromHome = true;
					public static boolean isFromHome() {
						return fromHome;
					}
					/**
					 * Takes a boxed Boolean, so passing null throws NullPointerException when it
					 * is unboxed into the primitive field.
					 */
					public static void setFromHome(Boolean value) {
						fromHome = value;
					}
					
				//此人的性别
				private static final String EARLYGENDER="early_gender";
				public static void setEarlyGender(String earlyGender){
					SharedPreferenceUtils.setStringValue(EARLYGENDER, earlyGender);
				}
				public static String getEarlyGender(){
					// The fallback here is "1", not the "-1" used by getGender.
					return SharedPreferenceUtils.getString(EARLYGENDER, "1");
				}
}
