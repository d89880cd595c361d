/*
 * Identifies the hardware board once and answers board and capability questions from that result.
 * getInstance builds the single instance on first call. The instance reads a board string from the
 * first non-empty of three system properties and maps it to a BoardType. Each isXxxMachine check
 * compares against that cached type, and getEngineName and the freeze and support checks combine
 * those checks. System properties are read by reflection on android.os.SystemProperties, which
 * falls back to the given default on any failure.
 */
package com.renvivex.easinote.accelerator.base;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class CvtConfigManager {
    public static final String TAG = "CvtConfigManager";
    private static final String BOARD_1516 = "1516";
    private static final String BOARD_510 = "510";
    private static final String BOARD_638 = "MSD638";
    private static final String BOARD_3399 = "3399";
    private static final String BOARD_551 = "551";
    private static final String BOARD_811 = "811";
    private static final String BOARD_8386 = "MSD8386";
    private static final String BOARD_972 = "972";
    private static final String BOARD_982 = "982";
    /**
     * Both "9950" and "mt9950" map to MTK9950.
     */
    private static final String Board_9950 = "9950";
    private static final String Board_9950_2 = "mt9950";
    private static final String BOARD_3588 = "3588";

    private static final String ENGINE_NAME_HISI = "hisi";
    private static final String ENGINE_NAME_ROCKCHIP = "rockchip";
    private static final String ENGINE_NAME_AMLOGIC = "amlogic";
    private static final String ENGINE_NAME_CURSOR = "cursor";
    private static final String ENGINE_NAME_MTK = "mtk";
    private static final String ENGINE_NAME_DRM = "drm";
    private static final String ENGINE_NAME_HWC = "hwc";
    private static final String ENGINE_NAME_DRM3588 = "drm3588";
    private static final String ENGINE_NAME_MSTAR = "mstar";
    public enum BoardType{
        MSD6369,
        MSD638,
        MSD8386,
        HISI_V510,
        HISI_V551,
        HISI_V811,
        V972,
        V982,
        RK3399,
        RK3588,
        MTK9950,
        A1516,
        Other,
    };

    private BoardType mBoardType;
    private String mBoardTypeString;
    private static CvtConfigManager instance;
    /**
     * Changed only through set5KMachine; is35885kMachine needs it true and the board to be RK3588.
     */
    private boolean is5KMachine = false;

    private CvtConfigManager() {
        init();
    }

    private void init() {
        initBoardType(getBoardName());
    }

    /**
     * Board detection runs once, in the constructor, the first time this is called, and is not
     * repeated.
     */
    public static CvtConfigManager getInstance() {
        if (instance == null) {
            instance = new CvtConfigManager();
        }
        return instance;
    }

    /**
     * Matches are exact and case-sensitive, and any string without a match becomes Other. For
     * example, "MSD638" gives MSD638 but "msd638" gives Other.
     */
    private void initBoardType(String boardTypeString){
        mBoardTypeString = boardTypeString;
        if (mBoardTypeString.equals(BOARD_638)){
            mBoardType = BoardType.MSD638;
        }else if (mBoardTypeString.equals(BOARD_510)){
            mBoardType = BoardType.HISI_V510;
        }else if (mBoardTypeString.equals(BOARD_3399)){
            mBoardType = BoardType.RK3399;
        }else if (mBoardTypeString.equals(BOARD_551)){
            mBoardType = BoardType.HISI_V551;
        }else if (mBoardTypeString.equals(BOARD_811)){
            mBoardType = BoardType.HISI_V811;
        }else if (mBoardTypeString.equals(BOARD_8386)){
            mBoardType = BoardType.MSD8386;
        }else if (mBoardTypeString.equals(BOARD_972)){
            mBoardType = BoardType.V972;
        }else if (mBoardTypeString.equals(BOARD_982)){
            mBoardType = BoardType.V982;
        }else if (mBoardTypeString.equals(BOARD_1516)){
            mBoardType = BoardType.A1516;
        }else if (mBoardTypeString.equals(Board_9950) || mBoardTypeString.equals(Board_9950_2)) {
            mBoardType = BoardType.MTK9950;
        }else if (mBoardTypeString.equals(BOARD_3588)){
            mBoardType = BoardType.RK3588;
        }else {
            mBoardType = BoardType.Other;
        }
    }

    public boolean is9950Machine() {
        return BoardType.MTK9950 == getBoardType();
    }

    public boolean is9950RMachine() {
        // True only for an MTK9950 board running API level 30.
        return is9950Machine() && Build.VERSION.SDK_INT == Build.VERSION_CODES.R;
    }
    public boolean is972Machine() {
        return BoardType.V972 == getBoardType();
    }
    public boolean is982Machine() {
        return BoardType.V982 == getBoardType();
    }
    public boolean isA1516Machine() {
        return BoardType.A1516 == getBoardType();
    }
    public boolean is8386Machine(){
        return BoardType.MSD8386 == getBoardType();
    }
    public boolean is6369Machine(){
        return BoardType.MSD6369 == getBoardType();
    }
    public boolean is638Machine() {
        return BoardType.MSD638 == getBoardType();
    }

    public boolean is510Machine(){
        return BoardType.HISI_V510 == getBoardType();
    }

    public boolean is551Machine(){
        return BoardType.HISI_V551 == getBoardType();
    }

    public boolean is811Machine() {
        return BoardType.HISI_V811 == getBoardType();
    }
    public boolean is3399Machine(){
        return BoardType.RK3399 == getBoardType();
    }
    public boolean is3588Machine(){
        return BoardType.RK3588 == getBoardType();
    }
    public boolean is35885kMachine(){
        return is5KMachine && is3588Machine();
    }
    public boolean is3399NMachine(){
        // True only for an RK3399 board running API level 25.
        return BoardType.RK3399 == getBoardType() && Build.VERSION_CODES.N_MR1 == Build.VERSION.SDK_INT;
    }

    /**
     * Called by every isXxxMachine check, so on an Other board each query writes a log line before
     * returning the cached type.
     */
    private BoardType getBoardType(){
        if (mBoardType == null) {
            Log.i(TAG, "CvtConfigManager has not init, Please call init method first");
        }

        if (mBoardType == BoardType.Other) {
            Log.i(TAG, "CvtConfigManager can not recognize boardTypeString = " + mBoardTypeString);
        }

        return mBoardType;
    }

    /**
     * The two vendor IC properties are tried in order, then ro.product.board. The first non-empty
     * value wins, and if all three are empty an empty string is returned.
     */
    private static String getBoardName() {
        String product_board = (String) getSystemProperties("ro.cvte.ic", "");
        if (TextUtils.isEmpty(product_board)) {
            product_board = (String) getSystemProperties("ro.vendor.cvte.ic", "");
        }
        if (TextUtils.isEmpty(product_board)) {
            product_board = (String) getSystemProperties("ro.product.board", "");
        }
        Log.i(TAG, "CvtConfigManager getBoardName=" + product_board);
        return product_board;
    }

    /**
     * Looks up get(String, T), where T is the runtime class of defaultObj, so a String default
     * selects the get(String, String) overload. Any exception, including a failed lookup, or a
     * null result returns defaultObj.
     */
    public static Object getSystemProperties(String key, Object defaultObj) {
        Object ret = null;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class, defaultObj.getClass());
            ret = get.invoke(null, key, defaultObj);
        } catch (Exception e) {
            Log.e("FBWriterAccelerator", "Platform error: " + e.toString());
        }
        return ret == null ? defaultObj : ret;
    }


    /**
     * Checks run in order and the first match wins. A 5K RK3588 gets hwc before the plain 3588
     * check would give drm3588, and an RK3399 on API 25 gets drm before rockchip. An 811 board
     * gives hisi when useDrmForCursor is true, otherwise cursor. Boards 510 and 638, and Other,
     * fall through to an empty string.
     */
    public String getEngineName(boolean useDrmForCursor) {
        if (is3399NMachine())
            return ENGINE_NAME_DRM;
        if (is35885kMachine())
            return ENGINE_NAME_HWC;
        if (is3588Machine())
            return ENGINE_NAME_DRM3588;
        if (is3399Machine()) {
            return ENGINE_NAME_ROCKCHIP;
        }
        if (is551Machine() || (is811Machine() && useDrmForCursor)) {
            return ENGINE_NAME_HISI;
        }
        if (is811Machine()) {
            return ENGINE_NAME_CURSOR;
        }
        if (is8386Machine()) {
            return ENGINE_NAME_MSTAR;
        }
        if (isAmlogic()) {
            return ENGINE_NAME_AMLOGIC;
        }
        if (is9950Machine()) {
            return ENGINE_NAME_MTK;
        }
        return "";
    }

    public boolean isPlatFormNeedFreezeScreenBeforeRender() {
        // Boards 510, 551, 638, 8386 and 972 need the screen frozen before rendering; all others
        // don't.
        return is510Machine() || is551Machine() || is638Machine() || is8386Machine() || is972Machine();
    }

    public static boolean isPlatformNeedFreeze(){
        return  getInstance().isPlatFormNeedFreezeScreenBeforeRender();
    }

    public static boolean isPlatformSupport(){
        // Static shortcut that is true for 982, 9950, 1516 and 3588 boards.
        return getInstance().is982Machine() || getInstance().is9950Machine() || getInstance().isA1516Machine() || getInstance().is3588Machine();
    }

    public boolean isAmlogic() {
        // Groups 972, 982 and 1516, the boards that getEngineName maps to the amlogic engine name.
        return is972Machine() || is982Machine() || isA1516Machine();
    }

    public boolean isPlatFormNeedNotFreezeScreenBeforeRender() {
        return false;
    }

    /**
     * Must be called before getEngineName or is35885kMachine to affect them; the flag only changes
     * through this setter.
     */
    public void set5KMachine(boolean is5KMachine) {
        this.is5KMachine = is5KMachine;
    }

    /**
     * Reads the product-model property on every call, independent of the cached board type; only
     * the two listed model names count.
     */
    public static boolean is3588Box() {
        String productModel = (String) getSystemProperties("persist.sys.product.model", "");
        return "MS30A".equals(productModel) || "SA09".equals(productModel);
    }
}
