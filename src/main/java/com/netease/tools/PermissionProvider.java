/*
 * Bridges Unity C# code to Android runtime permissions, showing explanatory dialogs before and
 * after the system prompt and reporting the outcome back to a Unity game object. C# calls the
 * static entry points, which all forward to one lazily created instance; that instance must first
 * be added to the Unity activity as a headless Fragment so the system's permission and activity
 * results reach it. A request picks one of three dialogs, using text supplied earlier as JSON per
 * permission code. The outcome is routed through onRequestPermissionsResult or onActivityResult
 * and ends in onComplete. Whether a permission was permanently denied is kept in SharedPreferences
 * between sessions.
 */
package com.netease.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

public class PermissionProvider extends Fragment {
    /**
     * The int codes passed from C# are compared against these ordinals (NotUsed 0 through Photo
     * 10), so inserting or reordering constants changes the meaning of every code.
     */
    enum  PermissionRequestCodeEnum {
           NotUsed, Microphone, GetAccount,ReadPhoneState,CallPhone,Camera,AccessFineLocation,ReadExternalStorage,WriteExternalStorage,Notification,Photo
    }
    /**
     * Base for request codes; a permission code is added to it, so codes 0..99 round-trip through
     * getPremissionCode.
     */
    public static final int SETTINGS_REQ_CODE = 10000;
    public static final String TAG = "Unity";
    /**
     * Maps a permission code to its Android permission string; codes with no entry yield null from
     * get.
     */
    private HashMap<Integer,String> _permissionStringMap;
    /**
     * Unity game object that receives OnGranted/OnDenied; overwritten by each request, so
     * callbacks go to the most recent caller's object.
     */
    private String _gameObjectName;

    /**
     * Dialog text per permission code, filled by setupPermissionInfo; a request for a code without
     * an entry only logs an error and sends no callback.
     */
    private HashMap<Integer,DescInfo> _descInfoMap = new HashMap<>();

    /**
     * Holds the three dialog text sets (initial prompt, retry after denial, go to settings), each
     * field read from the JSON key of the same name.
     */
    class DescInfo
    {
        public String initTile;
        public String initContent;
        public String initButton;
        public String denyTitle;
        public String denyContent;
        public String denyBtnCancel;
        public String denyBtnRequest;
        public String settingTitle;
        public String settingContent;
        public String settingBtnCancel;
        public String settingBtnGo;
    }

    /**
     * Single shared instance created on first use; every static entry point works on it, so state
     * such as the game object name is shared by all callers.
     */
    private static PermissionProvider _instance;
    public static PermissionProvider getInstance() {
        if (_instance == null) {
            _instance = new PermissionProvider();
        }
        return _instance;
    }


    /**
     * Guards against adding the fragment to the activity a second time.
     */
    private boolean _initialized;

    public void Initialize()
    {
        if (_initialized == false ) {
            initializePermissionStringMap();

            // Attaching this Fragment to the Unity activity is what lets its requestPermissions
            // and startActivityForResult calls work and routes their results back here, so
            // Initialize must run before any request.
            this.getUnityActivity().getFragmentManager().beginTransaction().add(this, PermissionProvider.class.getCanonicalName()).commit();
            _initialized = true;
        }

    }

    //初始化字典
    private void initializePermissionStringMap()
    {
        // Built once; later calls through getStringMap return the existing map.
        if (_permissionStringMap == null) {
            _permissionStringMap = new HashMap<Integer, String>();
            _permissionStringMap.put(PermissionRequestCodeEnum.Microphone.ordinal(), Manifest.permission.RECORD_AUDIO);
            _permissionStringMap.put(PermissionRequestCodeEnum.GetAccount.ordinal(), Manifest.permission.GET_ACCOUNTS);
            _permissionStringMap.put(PermissionRequestCodeEnum.ReadPhoneState.ordinal(), Manifest.permission.READ_PHONE_STATE);
            _permissionStringMap.put(PermissionRequestCodeEnum.CallPhone.ordinal(), Manifest.permission.CALL_PHONE);
            _permissionStringMap.put(PermissionRequestCodeEnum.Camera.ordinal(), Manifest.permission.CAMERA);
            _permissionStringMap.put(PermissionRequestCodeEnum.AccessFineLocation.ordinal(), Manifest.permission.ACCESS_FINE_LOCATION);
            _permissionStringMap.put(PermissionRequestCodeEnum.ReadExternalStorage.ordinal(), Manifest.permission.READ_EXTERNAL_STORAGE);
            _permissionStringMap.put(PermissionRequestCodeEnum.WriteExternalStorage.ordinal(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The notification permission is only added on Android 13+, so on older devices the
            // Notification code has no entry and is handled by the separate notification checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                _permissionStringMap.put(PermissionRequestCodeEnum.Notification.ordinal(), Manifest.permission.POST_NOTIFICATIONS);
            } 
            _permissionStringMap.put(PermissionRequestCodeEnum.Photo.ordinal(), "");
        }
    }


    /**
     * Builds the map on demand, so lookups work even if Initialize was never called.
     */
    private HashMap<Integer,String> getStringMap()
    {
        //防止重复初始化
        initializePermissionStringMap();
        return _permissionStringMap;
    }

    /**
     * Target SDK of the app, used to decide whether the notification permission can be requested
     * at runtime.
     */
    private int getTargetSdkVersion()
    {
        try{
            return getUnityActivity().getApplicationInfo().targetSdkVersion;
        }catch (Exception e)
        {
            e.printStackTrace();
            // Falls back to the device's SDK level if the application info cannot be read.
            return Build.VERSION.SDK_INT;
        }
    }

    //查询是否有权限
    private boolean hasPermissionWithCode(int permissionCode )
    {
        // Notification status is not a plain permission check, so it goes through the
        // notifications helper instead of the map.
        if (permissionCode == PermissionRequestCodeEnum.Notification.ordinal() ) {
            return hasNoticationPermission();
        } else {
            return hasPermissionWithString(getStringMap().get(permissionCode));
        }
    }

    private boolean hasPermissionWithString(String permission)
    {
        try {
            // Android 12+ gets the location special case; Android 6 to 11 uses a direct check;
            // below 6 permissions are granted at install, so the answer is true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return hasPermissionWithStringApi31(permission);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                return true;
            }
        } catch (Exception e) {
            // A failed check counts as not granted; for example a code with no map entry gives
            // null, and on Android 12+ the equals call on it throws.
            return false;
        }
    }

    //处理 Android 12 的定位权限：精确或粗略定位其一通过即可
    private boolean hasPermissionWithStringApi31(String permission)
    {
        // On Android 12+ the user may grant only approximate location, so either fine or coarse
        // being granted counts as having the location permission.
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            int fineLocationPermission = UnityPlayer.currentActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationPermission = UnityPlayer.currentActivity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            return (fineLocationPermission == PackageManager.PERMISSION_GRANTED) || (coarseLocationPermission == PackageManager.PERMISSION_GRANTED);
        } else {
            return UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    private boolean hasNoticationPermission()
    {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                // Below Android 6 notifications are reported as enabled; any exception is reported
                // as disabled.
                return NotificationsUtils.isNotificationEnabled(UnityPlayer.currentActivity);
            }else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }


    //供C#调用查询是否有权限
    public static boolean HasPermission(int permissionCode)
    {
        // Entry point for C#; takes an enum ordinal such as 5 for Camera.
        return getInstance().hasPermissionWithCode(permissionCode);
    }

    //供C#调用初始化权限provider
    public static void InitializePermissionProvider()
    {
        // Entry point for C#; should be called once before RequestPermission so the fragment is
        // attached.
        getInstance().Initialize();
    }

    //供C#调用来设置权限说明文案（json字符串）
    public static void SetupPermissionInfo(int permissionCode , String json)
    {
        // Entry point for C#; must be called for a code before requesting it, or the request shows
        // nothing and never calls back.
        getInstance().setupPermissionInfo(permissionCode,json);
    }

    private void setupPermissionInfo(int permissionCode, String json)
    {
        try
        {
            // Every key must be present and hold a string: a missing key makes get throw, and a
            // non-string value fails the cast, in which case the catch below leaves any previous
            // entry for this code unchanged.
            JSONObject jsonObj = new JSONObject(json);
            DescInfo descInfo = new DescInfo();
            descInfo.initTile = (String)jsonObj.get("initTile");
            descInfo.initContent = (String)jsonObj.get("initContent");
            descInfo.initButton = (String)jsonObj.get("initButton");
            descInfo.denyTitle = (String)jsonObj.get("denyTitle");
            descInfo.denyContent = (String)jsonObj.get("denyContent");
            descInfo.denyBtnCancel = (String)jsonObj.get("denyBtnCancel");
            descInfo.denyBtnRequest = (String)jsonObj.get("denyBtnRequest");
            descInfo.settingTitle = (String)jsonObj.get("settingTitle");
            descInfo.settingContent = (String)jsonObj.get("settingContent");
            descInfo.settingBtnCancel = (String)jsonObj.get("settingBtnCancel");
            descInfo.settingBtnGo = (String)jsonObj.get("settingBtnGo");
            // Replaces any earlier text registered for the same code.
            _descInfoMap.put(permissionCode,descInfo);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }

    //供C#调用，请求权限
    public static void RequestPermission(int permissionCode ,String gameObjectName)
    {
        // Entry point for C#; the result arrives later as OnGranted or OnDenied on the named game
        // object, carrying the code as its argument.
        getInstance().requestPermission(permissionCode , gameObjectName);
    }

    private void requestPermission(int permissionCode , String gameObjectName) {
        // Stored before the dialog flow starts because onComplete, which may run much later from a
        // dialog button or system callback, reads it.
        _gameObjectName = gameObjectName;
        requestPermissionInternal(permissionCode );
    }

    /**
     * Chooses between the settings dialog, for a permission the system will no longer prompt for,
     * and the initial explanation dialog for every other case.
     */
    private void requestPermissionInternal(int permissionCode) {
        //在这里做一个小判定，来切分走哪个弹框，
        if (shouldJumpToSetting(permissionCode) == true) {
            requestPermissionCommonSettingWay(permissionCode);
        } else {
            requestPermissionCommonFreshStart(permissionCode);
        }
    }

    //用户拒绝权限且不再询问后，引导跳转到设置界面开启权限
    private void requestPermissionCommonSettingWay(final int permissionCode) {
        // Without registered text nothing is shown and Unity gets no callback, so the caller waits
        // indefinitely.
        if (_descInfoMap.containsKey(permissionCode))
        {
            // Dialogs must be built on the UI thread, while these methods can be reached from
            // Unity's calling thread.
            this.getUnityActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DescInfo descInfo = _descInfoMap.get(permissionCode);
                    AlertDialog dialog = new AlertDialog.Builder(getUnityActivity())
                            .setTitle(descInfo.settingTitle)
                            .setMessage(descInfo.settingContent)
                            .setPositiveButton(descInfo.settingBtnGo, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's details page in system settings, where the
                                    // user can grant the permission manually.
                                    Uri packageURI = Uri.fromParts("package", UnityPlayer.currentActivity.getPackageName(), null);
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                    // The request code carries the permission code (for example
                                    // 10006 for AccessFineLocation) so onActivityResult can tell
                                    // which permission to re-check.
                                    int settingRequestCode = getSettingRequestCode(permissionCode);
                                    startActivityForResult(intent, settingRequestCode);
                                }
                            }).setNegativeButton(descInfo.settingBtnCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the settings route reports a denial immediately.
                                    onComplete(permissionCode, false);
                                }
                            }).setCancelable(false)
                            .create();

                    dialog.show();
                    // Together with setCancelable(false), the dialog can only be closed through
                    // its buttons, so each path ends in a callback or a further request.
                    dialog.setCanceledOnTouchOutside(false);
                }
            });
        }else
        {
            Log.e(TAG ,  "requestPermissionCommonSettingWay not found: " + permissionCode);

        }
    }


    //普通的权限申请窗口,首次选择，点击确定后触发原生系统框。
    private void requestPermissionCommonFreshStart(final int permissionCode) {
        // Same requirement as the settings dialog: without registered text nothing is shown and no
        // callback is sent.
        if (_descInfoMap.containsKey(permissionCode))
        {
            this.getUnityActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DescInfo descInfo = _descInfoMap.get(permissionCode);
                    AlertDialog dialog = new AlertDialog.Builder(PermissionProvider.this.getUnityActivity())
                            .setTitle(descInfo.initTile)
                            .setMessage(descInfo.initContent)
                            .setPositiveButton(descInfo.initButton, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same code scheme as startActivityForResult, so
                                    // onRequestPermissionsResult can decode the permission code
                                    // from it.
                                    int resultCode = getSettingRequestCode(permissionCode);
                                    String permissionStr = getStringMap().get(permissionCode);
                                    String[] requestPermissionArray = getRequestPermissionArray(permissionStr);
                                    // Shows the system permission prompt; the answer comes back
                                    // through onRequestPermissionsResult. This dialog has no
                                    // cancel button, so the system prompt is the only way forward.
                                    requestPermissions(requestPermissionArray, resultCode);
                                }
                            })
                            .setCancelable(false)
                            .create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                }
            });
        } else {
            Log.e(TAG, "requestPermissionCommonFreshStart not found: " + permissionCode);

        }
    }

    /**
     * Builds the array handed to requestPermissions for one mapped permission.
     */
    private String[] getRequestPermissionArray(String permission)
    {
        String[] requestPermissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                // On Android 12+ fine location is requested together with coarse so the system can
                // offer the approximate-location choice.
                requestPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
            } else {
                requestPermissions = new String[]{permission};
            }
        } else {
            requestPermissions = new String[]{permission};
        }
        return requestPermissions;
    }

    /**
     * Receives the system prompt's answer for requests made by this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Request codes not built by getSettingRequestCode decode to -1 and are ignored.
        int permissionCode = getPremissionCode(requestCode);
        if (permissionCode != -1) {
            String permission = getStringMap().get(permissionCode);
            // The result arrays may be empty if the request was interrupted; then the mapped
            // permission is missing, so only an error is logged and no callback is sent.
            if (isContainsPermission(permissions ,permission)) {
                // For location on Android 12+, a grant of coarse alone is enough.
                boolean isGranted = isPermissionGranted(permission ,permissions,grantResults);
                onRequestPermissionsResultInternal(permissionCode,permission,isGranted);
            } else {
              Log.e(TAG, "onRequestPermissionsResult not found: " + permission);
            }
        }
    }

    //当前所请求的权限，是否包含权限
    private boolean isContainsPermission(String[] permissions,String permission)
    {
        // Linear scan; a null array counts as not containing the permission.
        boolean contains = false;
        if (permissions != null) {
            for (String permissionNew :
                    permissions) {
                if (permissionNew.equals(permission)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    private boolean isPermissionGranted(String permission,String[] permissions,int[] grantResults)
    {
        boolean isGranted = false;
        // Mirrors hasPermissionWithString: the fine-or-coarse rule applies only from Android 12.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                isGranted = hasGrantFineOrCoarseLocation(permissions,grantResults);
            } else {
                isGranted = hasGrantGeneral(permission,permissions,grantResults);
            }
        } else {
            isGranted = hasGrantGeneral(permission,permissions,grantResults);
        }
        return isGranted;
    }

    private boolean hasGrantGeneral(String permission,String[] permissions,int[] grantResults)
    {
        boolean isGranted = false;

        // permissions and grantResults are parallel arrays; if they are null or differ in length
        // the result is not granted.
        if (permissions != null && grantResults != null && permissions.length == grantResults.length) {
            for (int i = 0, n = permissions.length; i < n; i++) {
                String tempP = permissions[i];
                if (tempP.equals(permission)) {
                    // Uses the first matching entry and stops.
                    isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    break;
                }
            }
        }

        return isGranted;
    }

    //相较于普通授予方式，精确定位或粗略定位其中之一通过后，即返回通过。
    private boolean hasGrantFineOrCoarseLocation(String[] permissions,int[] grantResults)
    {
        boolean isFineLocationGranted = false;

        boolean isCoarseLocationGranted = false;

        // Scans the whole array because fine and coarse appear as separate entries, each with its
        // own result.
        if (permissions != null && grantResults != null && permissions.length == grantResults.length) {
            for (int i = 0, n = permissions.length; i < n; i++) {
                String tempP = permissions[i];
                if (tempP.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    isFineLocationGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                } else if (tempP.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    isCoarseLocationGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
        }

        // For example fine denied and coarse granted (approximate chosen) gives true.
        return isFineLocationGranted || isCoarseLocationGranted;
    }

    /**
     * After a denial, decides whether to offer another try or send the user to settings.
     */
    private void onRequestPermissionsResultInternal(int permissionCode ,String permission ,boolean isGranted)
    {
        if (isGranted) {
            onComplete(permissionCode, isGranted);
        } else {
            // Records the denial state before branching so that later requests can tell a
            // permanent refusal from a first request.
            this.SetupAndroid6NeverAsk(permission);
            // After a denial, the rationale check returns false when the system will no longer
            // show its prompt, so only settings can grant it; otherwise the retry dialog is shown.
            if (!UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission)) {
                requestPermissionCommonSettingWay(permissionCode);
            } else {
                requestPermissionCommonDenyWay(permissionCode);
            }   
        }
    }

    //点击拒绝后弹出“再次请求”或“取消”窗口
    private void requestPermissionCommonDenyWay(final int permissionCode) {
        // Without registered text the retry dialog is skipped and no callback is sent.
        if (_descInfoMap.containsKey(permissionCode))
        {
            this.getUnityActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DescInfo descInfo = _descInfoMap.get(permissionCode);
                    AlertDialog dialog = new AlertDialog.Builder(getUnityActivity())
                            .setTitle(descInfo.denyTitle)
                            .setMessage(descInfo.denyContent)
                            .setPositiveButton(descInfo.denyBtnRequest, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    int resultCode = getSettingRequestCode(permissionCode);
                                    String permissionStr = getStringMap().get(permissionCode);
                                    String[] requestPermissionArray = getRequestPermissionArray(permissionStr);
                                    // Asks again with the same request code, so the answer loops
                                    // back through onRequestPermissionsResult and may lead to this
                                    // dialog or the settings dialog again.
                                    requestPermissions(requestPermissionArray, resultCode);
                                }
                            }).setNegativeButton(descInfo.denyBtnCancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Giving up after a denial reports OnDenied.
                                    onComplete(permissionCode, false);
                                }
                            }).setCancelable(false)
                            .create();
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                }
            });
        }else
        {
            Log.e(TAG ,  "requestPermissionCommonDenyWay not found: " + permissionCode);

        }
    }

    /**
     * Receives the return from the app details settings screen opened by the settings dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int permissionCode = getPremissionCode(requestCode);


        if (permissionCode != -1) {
            // The resultCode is not consulted; the outcome comes from checking the permission
            // again after the user leaves settings.
            onComplete(permissionCode, hasPermissionWithCode(permissionCode));
        }

    }

    //从请求码获取权限码，非本类发出的请求码返回 -1
    private int getPremissionCode(int requestCode)
    {
        // Worked example: 10006 gives remainder 6 and 10000, which matches the base, so 6 is
        // returned; 20006 gives 20000, which does not, so -1.
        int remainder = requestCode % 100;
        int partDivisible = requestCode - remainder;
        boolean isDivisible = (partDivisible == SETTINGS_REQ_CODE);
        if (isDivisible) {
            return remainder;
        } else {
            return -1;
        }
    }

    /*判断是否需要跳转到权限设置界面
     * 通知权限：targetSdkVersion < 33 或 api < 33 时直接跳转设置
     * 其他权限：api < 23 时直接跳转设置
     * 其余情况：未授权、不需显示说明、且之前被拒绝过时跳转设置
     */

    private boolean shouldJumpToSetting(int permissionCode)
    {
        // Returns true when the flow should go straight to the settings dialog instead of the
        // initial explanation dialog.
        boolean result = false;
        String permission ;
        if (permissionCode == PermissionRequestCodeEnum.Notification.ordinal()) {
            // An app targeting below Android 13 cannot request the notification permission at
            // runtime, so only settings can change it.
            if (getTargetSdkVersion() < Build.VERSION_CODES.TIRAMISU) {
                return true;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    permission = getStringMap().get(permissionCode);
                    result = shouldJumpToSettingInternal(permission); 
                } else {
                    // On a device below Android 13 there is no notification permission to request,
                    // so settings is the only route.
                    return true;
                }
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permission = getStringMap().get(permissionCode);
                result = shouldJumpToSettingInternal(permission); 
            } else {
                // Below Android 6 there is no runtime prompt, so settings is the only route.
                return true;
            }
        }
        return result;
    }

    /**
     * Goes to settings only when the permission is not granted, the system would not show a
     * rationale, and a permanent refusal was recorded earlier.
     */
    private boolean shouldJumpToSettingInternal(String permission)
    {
        if (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            // A rationale being shown means the user denied once but can still be prompted.
            if (UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission)) {
                return false;
            } else {
                // Before the first request the rationale check is also false, so the stored flag
                // is what separates a first-time request from a permanent refusal.
                if (IsRejectPermissionBefore(permission)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Stores the denial state: "neverAsk" when the system will no longer prompt, otherwise an
     * empty value that counts as not permanently refused.
     */
    private void SetupAndroid6NeverAsk(String permission)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (UnityPlayer.currentActivity.shouldShowRequestPermissionRationale(permission)) {
                SetRejectPermission(permission,"");
            } else {
                SetRejectPermission(permission,"neverAsk");
            }
        }
    }

    /**
     * A missing key defaults to an empty value, so only a stored "neverAsk" makes this return
     * true.
     */
    private boolean IsRejectPermissionBefore(String permission)
    {
        SharedPreferences p = getUnityActivity().getApplicationContext().getSharedPreferences("uno_permission_reject",
                Context.MODE_PRIVATE);
        // Keys are the Android permission strings, for example the camera permission's string.
        return !p.getString(permission, "").equals("");
    }

    /**
     * Writes to the same preferences file that IsRejectPermissionBefore reads.
     */
    private void SetRejectPermission(String permission , String value)
    {
        SharedPreferences p = getUnityActivity().getApplicationContext().getSharedPreferences("uno_permission_reject",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = p.edit();
        edit.putString(permission,value);
        // commit writes synchronously, so the flag is stored before the dialog flow continues.
        edit.commit();
    }

    //授予权限 / 拒绝权限 都会调用。
    private void onComplete(int permissionCode, boolean granted)
    {
        // Converts the outcome into the name of the C# method to invoke.
        String functionName = "";
        if (granted) {
            functionName = "OnGranted";
        } else {
            functionName = "OnDenied";
        }

        // Sends the code as text, for example "5" for Camera, to the game object set by the last
        // RequestPermission call.
        UnityPlayer.UnitySendMessage(_gameObjectName,  functionName, String.valueOf(permissionCode));
    }

    /**
     * The activity is read on each call rather than cached.
     */
    private Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    //生成发起请求用的 requestCode ，回调时可以用 getPremissionCode 还原出 permissionCode
    private int getSettingRequestCode(int permissionCode) {
        // Example: Camera (5) becomes 10005; getPremissionCode(10005) returns 5.
        return SETTINGS_REQ_CODE + permissionCode;
    }
}
