/*
 * Configures a watch face from the phone. It shows a layered preview of the face, groups the
 * options into panels chosen from a drawer, and sends each change to the paired watch as a one-key
 * DataMap message. Messages go to the node id taken from the launching intent. onCreate wires
 * views, listeners, paints and the background service, and onStart connects the API client, whose
 * onConnected fetches the watch's stored data item. onResult passes that map to applyConfig and
 * then loadSettings, which restore the controls, attach listeners, push the starting arrays and
 * only then enable the checkboxes.
 */
package com.quavirex.asymmetrylite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.quavirex.asymmetrylite.util.ConfigSpinnerAdapter;
import com.quavirex.asymmetrylite.util.ServerRequest;
import com.quavirex.asymmetrylite.util.SpinnerItem;
import com.quavirex.asymmetrylite.services.MMLPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own drawer listener, API connection and failure listener, and result callback for
 * the data item request made in onConnected. Most view and color fields are static, so they hold
 * whatever the most recent onCreate assigned.
 */
public class AsymmetryLiteConfigActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<DataApi.DataItemResult> {

    /**
     * One row of the app picker. toString returns the label, which ArrayAdapter displays and
     * findAppIndex compares with stored labels. The package name is what setAppSlot sends to the
     * watch.
     */
    class AppEntry {
        private String label = "";
        private String packageName = "";
        private Drawable icon;

        public String getPackageName() {
            return this.packageName;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * The same path names every outgoing settings message and the data item fetched in
     * onConnected.
     */
    private static final String MML_CONFIG_PATH = "/mml/asymmetrylite";
    private SharedPreferences prefs;
    /**
     * Node id of the watch, set in startPlayService from the launching intent. While it is null,
     * sendStringArray and sendIntSetting send nothing, and onConnected shows the no-connection
     * dialog instead of requesting data.
     */
    private String peerId;
    /**
     * Language code of the current locale, handed to the background service and to the help and
     * privacy pages.
     */
    private String localeLanguage;
    private GoogleApiClient apiClient;
    private Boolean hasDefaultFlag = false;
    private int noImageRes = R.drawable.no_img;
    /**
     * Built by setupAppSpinners each time the custom menu page opens. Position i in every app
     * spinner maps to appList.get(i), and entry 0 is always the "No application" placeholder.
     */
    private ArrayList<AppEntry> appList;
    private ArrayAdapter appAdapter;
    private ServerRequest serverClient;
    ConfigSpinnerAdapter listAdapter;
    /**
     * Filled by loadPreviewItems and shared with listAdapter for the hands type spinner. Each fill
     * appends, so it is filled once, in onCreate.
     */
    public ArrayList<SpinnerItem> items = new ArrayList();
    private boolean firstRun;
    /*
     * UI
     */
    private WebView webView;
    private static ImageButton watchConnectButton;
    private static TextView optionsLabel;
    private static TextView warningText;
    private static ImageButton warnPermissionButton;
    private static TextView wearNameText;
    private CheckBox innerShadowCheck;
    private CheckBox customColorsCheck;
    private static ImageButton warningCloseButton;
    private static Button sendButton;
    private static TextView time2CityText;
    private static Button bgColorButton1;
    private static Button bgColorButton2;
    private static TextView batteryText;
    private static TextView smartInfoText;
    private CheckBox continuousSweepCheck;
    private CheckBox nightModeCheck;
    private CheckBox ambientAntialiasCheck;
    private CheckBox ambientStepsCheck;
    private CheckBox ambientBatteryCheck;
    private CheckBox ambientCountersCheck;
    private CheckBox hour24Check;
    private CheckBox hour2DigitsCheck;
    private EditText colorInput;
    private static TextView colorSampleView;
    /**
     * Which background color button the shared color dialog is editing, 1 or 2. colorSlotOffset is
     * the matching start index in rgbValues (0 for slot 1, 3 for slot 2), so the slider callbacks
     * write into the right triplet.
     */
    private static int colorSlot = 1;
    private static int colorSlotOffset = 0;
    /**
     * Last color saved for each background button, as "#rrggbb". A single space means nothing has
     * been saved yet, and refreshSelections then leaves that button's drawable as it is.
     */
    private static String bgColor1 = " ";
    private static String bgColor2 = " ";
    /**
     * Current slider channels, 0 to 255. updateColorHex rebuilds the hex string from them when
     * only one channel moves.
     */
    private static int redValue = 0;
    private static int greenValue = 0;
    private static int blueValue = 0;
    private static ImageView watchesImage; // watch images

    private static ImageView baseImage;
    private static ImageView dialsImage;
    private static ImageView baseShadowImage;
    private static ImageView ringImage;
    private static ImageView hourMarksImage;
    private static ImageView labelImage;
    private static ImageView textsImage;
    private static ImageView textsFrontImage;
    private static ImageView handsImage;
    private static ImageView dlHandsImage;
    private static ImageView secondHandImage;
    private static ImageView baseCanvasImage;
    private static Canvas baseCanvas;
    private static Canvas textsCanvas;
    private static Bitmap previewBitmap = null;
    /**
     * Preview mode flags. showNightMode and showLowBitMode set them, hideAllPanels and
     * refreshBaseImage clear them, and updateHandColorByMode turns them into a hand color mode.
     */
    private static boolean nightModeActive = false;
    private static boolean lowBitModeActive = false;

    private static LinearLayout interVersionPanel;
    private static LinearLayout infoPanel;
    private static LinearLayout infoWarningPanel;
    private static LinearLayout secondSweepPanel;
    private static LinearLayout labelPanel;
    private static LinearLayout onlinePanel;
    private static LinearLayout previewPanel;

    private static RelativeLayout viewPanel;

    /* Layouts - Options Panels */
    private static TableLayout basePanel;
    private static TableLayout walkPanel;
    private static TableLayout weatherPanel;
    private static TableLayout baseRingPanel;
    private static TableLayout handsTypePanel;
    private static TableLayout marksPanel;
    private static TableLayout nightPanel;
    private static TableLayout digitsTypePanel;
    private static TableLayout lowEPanel;
    private static TableLayout secondColorPanel;
    private static TableLayout widgetsPanel;
    private static TableLayout menuCustomPanel;

    /* Colors */
    public String[] colorHexes = {"#ff00DEFF", "#ffff0000", "#ffffffff", "#ffffff00", "#ff000000"};

    /**
     * refreshSelections picks baseImageRes on round screens and watchImageRes on square ones as
     * baseImages. The BASE spinner position indexes that array, so positions 0 to 2 have an image.
     */
    public int[] watchImageRes = {R.drawable.no_img, R.drawable.no_img, R.drawable.no_img};
    public int[] baseImageRes = {R.drawable.no_img, R.drawable.no_img, R.drawable.no_img};
    public int[] baseImages = null;
    public int[] dialImages = {R.drawable.no_img, R.drawable.no_img, R.drawable.no_img, R.drawable.no_img};

    /**
     * applyBaseColors reads one column from rows 0, 1 and 3 into colorTable row 0. A base index
     * therefore has to be below six, the row length.
     */
    public String[][] colorPalette = {
            {"#ff00DEFF", "#ffffffff", "#ff000000", "#ff000000", "#ff000000", "#ff000000"},
            {"#ff00DEFF", "#ffffc400", "#ffffc400", "#ff000000", "#ffff0000", "#ff000000"},
            {"#ff00DEFF", "#ffe29200", "#ffe29200", "#ffcccccc", "#ffe29200", "#ffcccccc"},
            {"#ff00DEFF", "#ffffffff", "#ffffc400", "#ffffffff", "#ffffc400", "#ffffffff"}};
    public String[] colorNames = {"#ff00DEFF", "#ffff0000", "#ffffffff", "#ffffff00", "#ff000000"};

    /**
     * refreshSelections uses ringImagesLow on round screens and ringImageRes on square ones. Both
     * have two entries.
     */
    public int[] ringImageRes = {R.drawable.no_img, R.drawable.no_img};
    public int[] ringImagesLow = {R.drawable.no_img, R.drawable.no_img};
    public int[] ringImages = null;

    public int[] hourMarkRes = {R.drawable.no_img, R.drawable.no_img, R.drawable.no_img, R.drawable.no_img};
    public int[] hourMarkImages = {R.drawable.no_img, R.drawable.no_img, R.drawable.no_img, R.drawable.no_img};
    public int[] hourMarks = null;

    public int[] labelRes = {R.drawable.no_img};
    public int[] labelImages = {R.drawable.no_img};
    public int[] labels = null;

    public int[] handImages = {R.drawable.no_img, R.drawable.no_img, R.drawable.no_img};

    /* Drawable Resources */
    public int[] stepRes = {R.drawable.no_img, R.drawable.no_img, R.drawable.no_img, R.drawable.no_img,R.drawable.no_img, R.drawable.no_img, R.drawable.no_img, R.drawable.no_img, R.drawable.no_img, R.drawable.no_img};
    public int[] hourRes = {R.drawable.no_img};
    public int[] markRes = {R.drawable.no_img, R.drawable.no_img, R.drawable.no_img, R.drawable.no_img};
    public int[] handRes = {R.drawable.no_img, R.drawable.no_img, R.drawable.no_img, R.drawable.no_img};
    /**
     * loadImages uses index 1 on round screens and index 0 on square ones.
     */
    public int[] shadowRes = {R.drawable.bg_inshadow_square_0, R.drawable.bg_inshadow_round_0};
    /* Drawable State */
    private int selectedIndex = 0;

    /* Variables - Settings */
    private String[] watchSettings = {"", "0", "", "3", "4", "5", "6", "7", "8", "1"};
    /**
     * Sent whole as AR_WALK. Element 0 is the step length spinner position and element 1 the
     * metrics spinner position. loadSettings parses both with Integer.parseInt as spinner
     * defaults, so they must stay integer strings.
     */
    private String[] walkSettings = {"3", "0", "0", "3", "0"};
    /**
     * One-element array, so the custom city name can go out as the TIME2CITY string array.
     * setCityName and applyCity both keep element 0 and the city label in step.
     */
    private String[] cityNames = {""};
    /**
     * Holds peerId in element 0, copied in startPlayService, and is sent as MMLPEERID by
     * loadSettings.
     */
    private String[] peerSettings = {""};
    private int[] sizeLevels = {1, 2, 3, 4, 5, 6, 7};
    private int baseIndex = 0;
    private int dialIndex = 0;
    private int ringIndex = 0;
    private int markIndex = 0;
    private int labelIndex = 0;
    /**
     * Base address handed to ServerRequest in onCreate.
     */
    private String serverUrl = "https://vendor.example/wserv/";
    /* Dimensions */
    private static int screenSize = 310;
    /**
     * Set to screenSize / 2 in onCreate, which is 155 for the default size of 310.
     */
    private static int screenHalf = 0; // screenSize/2;
    SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * Two RGB triplets of decimal strings: indices 0 to 2 hold background color 1 and indices 3 to
     * 5 hold color 2. The sliders write here, and the color dialog's Save sends the whole array as
     * BASE_CLRS. In hex the defaults read 1e2529 (30 = 0x1e, 37 = 0x25, 41 = 0x29) and 11171c (17
     * = 0x11, 23 = 0x17, 28 = 0x1c).
     */
    public static String[] rgbValues = {"30", "37", "41", "17", "23", "28"};
    public static String[] settingDefaults = {"-1", "0", "0", "0", "0", "-1", "-1", "-1", "-1", "-1"};
    public static String[] settingValues = {"-90", "", "Unknown URI", "Unknown Name", "", "", "0", "5", "10", "0", "-1", "", "", "0"};
    /**
     * Five label/package pairs: the slot at n holds the label at index n and the package at n + 1,
     * for the menu spinners at slots 0, 2, 4, 6 and 8. applyConfig can set it to null when AR_APPS
     * is absent, so setAppSlot and selectAppSpinner rebuild these defaults.
     */
    public static String[] appLabels = {"No application", "", "No application", "", "No application", "", "No application", "", "No application", ""};
    /**
     * Set from SCREENTYPE in applyConfig. It chooses between the round and square image sets,
     * shadow, night and low-bit backgrounds, and two layout constants.
     */
    public static boolean isRoundScreen = true;

    float strokeUnit;      // Basic size for all stroke etc elements.
    float centerX;
    float centerY;
    float hourHandX;
    float minuteHandX;
    float minuteCenterX;
    float secondHandX;
    float labelCenterX;

    // design size
    float designSize = 310;
    float labelOffsetX;
    float dayX;
    float dateX;
    float weekdayX;
    float centerYLabel;
    float topLabelY;
    float sweepRadius;
    float markRadius;
    float weekdayCenterX;
    float lowerLabelY;
    float lowerLabelOffset;
    float bottomCenterX;
    float batteryX;
    float leftLabelX;
    float rightLabelX;
    float leftLabelCenterX;
    final float pi = (float) Math.PI;

    private Typeface symbolFont;
    private Typeface normalFont;
    private Typeface boldFont;
    private Typeface lightFont;

    private Paint bitmapPaint;
    private Paint redPaint;
    private Paint secondPaint;
    private Paint hourPaint;
    private Paint basePaint;
    private Paint ceShadowPaint;
    private Paint greyPaint;
    private Paint blackTextPaint;
    private Paint whiteTextPaint;
    private Paint dialGradientPaint;
    private Paint ringStrokePaint;
    private Paint strokePaint;
    private Paint strokeRedPaint;

    private Paint centerTextPaint;
    private Paint lowerPaint;
    private Paint smallPaint;
    private Paint boldLabelPaint;
    private Paint smallLabelPaint;
    private Paint dialLabelPaint;
    private Paint titlePaint;
    private Paint blackPaint;
    private Paint whitePaint;
    private Paint dialTextPaint;
    private Paint topPaint;
    private Paint bottomPaint;
    private Paint bigPaint;
    private Paint hugePaint;
    private Paint dayLabelPaint;
    private Paint labelPaint;
    private Paint dateLabelPaint;
    private Paint timePaint;
    private Paint yellowPaint;
    private Paint outlinePaint;
    private Paint fillPaint;
    private Paint captionPaint;
    private Paint dayPaint;
    private Paint weekdayPaint;
    private Paint datePaint;

    // base text sizes at the design size
    private final float[] fontSizes = {
            20,
            22,
            38,
            28,
            23,
            45,
            45,
            25,
            21,
            18,
            18,
            24,
            23,
            32,
            32,
            21,
            24,
            28
    };
    /**
     * Three rows of "#aarrggbb" strings. applyBaseColors and the MMCOLOR spinner rewrite entries
     * of row 0. applyAmbientBrightness rewrites the alpha byte of every entry in row 2, which
     * relies on each entry keeping the nine-character form.
     */
    private String[][] colorTable = {
            {
                    "#ffffffff",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ffFFFFFF",
                    "#ff1e2529",
                    "#ff000000",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ffff0000",
                    "#ff1e2529",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ff00DEFF"
            },
            {
                    "#ffFFFFFF",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ffFFFFFF",
                    "#ff000000",
                    "#ffffc400",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ffff0000",
                    "#ffcdcdcd",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ff00DEFF"
            },
            {
                    "#ffFFFFFF",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ffFFFFFF",
                    "#ff000000",
                    "#ffffffff",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ffff0000",
                    "#ffcdcdcd",
                    "#ff00DEFF",
                    "#ff00DEFF",
                    "#ff00DEFF"
            }
    };
    private final String[] defaultSettingNames = {  "30", "OCTOBER", "SUNDAY", "100", "79", "C",    "S",    "5",     "7",        "STEPS",      "12345",    "Ma",      "10",    "59"};
    /**
     * initPaint reads index 1 as the hour hand color, index 2 as the second hand color, index 3 as
     * the integer stroke width of both, and index 12 for strokeRedPaint. Those entries must stay
     * parseable by Color.parseColor or Integer.parseInt.
     */
    private String[] defaultColors = {
            "#ff000000",
            "#ffff0000",  // 1 - hour hand color
            "#ffffffff",  // 2 - second hand color
            "2",          // 3 - hand stroke width
            "#ffffffff",
            "0","0","0","0",
            "4",
            "",
            "#181818",
            "#535353",    // 12 - dial stroke color
            "1",
            "1",
            "1",
            "1",
            "1",
            "#ffFFD732",
            "0", "0","0",
            "1", "1","0",
            "-1",
            "0",
            "0",
            "0",
            "0",
            "0",
            "0",
            "0",
            "1e2529",
            "11171c"
    };
    /**
     * Percent opacities indexed by the AMBIENT_BRIGHT spinner position. Position 0 is fully opaque
     * and position 9 is 10 percent; positions above 9 have no entry.
     */
    private int[] alphaSteps = {100, 90, 80, 70, 60, 50, 40, 30, 20, 10};

    /**
     * Scratch reference to whichever color button background is being recolored. applyCustomColor
     * and refreshSelections each reassign it right before use.
     */
    private static GradientDrawable bgDrawable;

    // Always lists the step preview resources
    public void loadPreviewItems(int[] previewImages) {
        // Each of the ten stepRes entries becomes a SpinnerItem titled "# 1" through "# 10" and is
        // appended to items. A second call would list every entry twice.
        int[] images = stepRes;
        int i = 0;
        while (i <= images.length - 1) {
            SpinnerItem item = new SpinnerItem();
            item.setTitle("# " + (i + 1));
            item.setImageResId(images[i]);
            items.add(item);
            i = i + 1;
        }
    }

    /**
     * Runs on the "Start Product Tour" thread that onCreate starts last, and the preference
     * defaults to true when absent. Only the field is cleared here; the preference is not written,
     * so this method alone never stops the tour from showing.
     */
    private void showTourOnFirstRun(){
        firstRun = prefs.getBoolean("mml_tour_startup", true);
        if (firstRun) {
            firstRun = false;
            Intent mainIntent = new Intent(this, TourActivity.class);
            this.startActivity(mainIntent);
        }
    }

    /**
     * Shown by onConnected when the activity was launched without a peer id. The OK button only
     * dismisses the dialog.
     */
    private void showNoConnectionDialog() {
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         String message = getResources().getString(R.string.title_no_connected);
         String btnOk = getResources().getString(R.string.lbl_ok);
         builder.setMessage(message).setCancelable(false).setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
         });
         AlertDialog alert = builder.create();
         alert.show();
    }

    /* Get Application list: installed */
    private ArrayList<AppEntry> getAppList() {
      return this.buildAppList();
    }

    /* Retrieve user installed application list */
    private ArrayList<AppEntry> buildAppList() {
          // Builds the picker list. A "No application" placeholder with an empty package sits at
          // index 0, followed by each non-system installed package in the order the package
          // manager returns them. Labels and icons are loaded through the package manager.
          ArrayList<AppEntry> entries = new ArrayList();
          List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
          AppEntry noApp = new AppEntry();
          noApp.label = "No application";
          noApp.packageName = "";
          noApp.icon = null;
          entries.add(noApp);
          for (int i = 0; i < packs.size(); i++) {
            PackageInfo pack = packs.get(i);
            // skip system applications
            if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                AppEntry newInfo = new AppEntry();
                newInfo.label = pack.applicationInfo.loadLabel(getPackageManager()).toString();
                newInfo.packageName = pack.packageName;
                newInfo.icon = pack.applicationInfo.loadIcon(getPackageManager());
                entries.add(newInfo);
            }
          }
          return entries;
    }
    /* Open application page in Store  */
    private void openStore() {
                // Tries the store app's market scheme first. If no activity handles it, the same
                // id query goes to the store's web page in a browser.
                try {
                    startActivity(buildStoreIntent("market://details"));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(buildStoreIntent("https://play.google.com/store/apps/details"));
                }
    }
    /* Window Warning */
    private void updateWarningVisibility(){
        // Called from onStart, so the warning reflects any permission change made while the
        // activity was stopped. Without the permission the panel opens; with it, both the panel
        // and its reopen button are hidden.
        if (!hasCallAndSmsPermissions()) {
            showWarning(true);
        } else {
          infoWarningPanel.setVisibility(View.GONE);
          warnPermissionButton.setVisibility(View.GONE);
        }
    }

    // Checks the call log and SMS permissions; only the SMS result decides
    private boolean hasCallAndSmsPermissions(){
        ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALL_LOG);
        int res = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_SMS);
        if (res == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scales each design position from the 310-unit grid to screenSize as offset / designSize * s.
     * With the default screenSize of 310 the factor is 1, so centerX = 155, hourHandX = 155 + 38 =
     * 193, and strokeUnit = 310 / 15 ≈ 20.7.
     */
    private void computeLayoutMetrics() {
        float s = screenSize;
        float c = s / 2;
        strokeUnit = s / 15;
        // canvas center
        centerX = c;
        hourHandX = c + 38 / designSize * s;
        centerY = c;
        minuteHandX = c + 83 / designSize * s;
        minuteCenterX = c;
        secondHandX = c + 61 / designSize * s;
        batteryX = s - 40 / designSize * s;
        labelCenterX = c;
        labelOffsetX = c - 55 / designSize * s;
        dayX = c + 125 / designSize * s;
        dateX = c + 55 / designSize * s;
        weekdayX = c + 125 / designSize * s;
        centerYLabel = c;
        // Round faces place the top label lower and use a smaller sweep radius: at 310 that is y =
        // 155 - 85 = 70 with radius 105, against 155 - 100 = 55 with radius 135 for square faces.
        if (isRoundScreen) {
            topLabelY = c - 85 / designSize * s;
            sweepRadius = 105 / designSize * s;
        }else{
            topLabelY = c - 100 / designSize * s;
            sweepRadius = 135 / designSize * s;
        }
        markRadius = 18 / designSize * s;
        weekdayCenterX = c;
        lowerLabelY = c + 65 / designSize * s;
        lowerLabelOffset = 37 / designSize * s;
        bottomCenterX = c;
        leftLabelX = c - 33 / designSize * s;
        rightLabelX = c + 60 / designSize * s;
        leftLabelCenterX = leftLabelX;
    }

    /* Initialize Paint objects */
    private void initPaint() {

    // onCreate calls initPaint after initSecondaryPaints, so these font assignments replace the
    // ones set there. normalFont ends up in the NORMAL style, not BOLD.
    symbolFont = Typeface.create(Typeface.createFromAsset(getAssets(), "MobilabsSymbols-Regular.ttf"), Typeface.NORMAL);
    normalFont = Typeface.create(Typeface.createFromAsset(getAssets(),"MobileViewCompact-NormCond.ttf"), Typeface.NORMAL);
    boldFont = Typeface.create(Typeface.createFromAsset(getAssets(),"MobileViewCompact-NormCond.ttf"), Typeface.BOLD);
    lightFont = Typeface.create(Typeface.createFromAsset(getAssets(),"MobileViewCompact-NormCond.ttf"), Typeface.NORMAL);

    // draw background and hands
    bitmapPaint = new Paint();
    timePaint = new Paint();
    timePaint.setTextAlign(Paint.Align.CENTER);
    timePaint.setTypeface(symbolFont);

    yellowPaint =new Paint();
    yellowPaint.setColor(Color.parseColor("#ffc400"));

    titlePaint = new Paint();
    titlePaint.setColor(Color.parseColor("#ff0000"));
    titlePaint.setTextAlign(Paint.Align.LEFT);
    titlePaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

    dialGradientPaint = new Paint();
    dialGradientPaint.setStrokeWidth(0);
    // Radial gradient centered at (155, 10) in design units, with radius (int) (310 / 1.15) = 269.
    // It fades from dark grey to black and clamps to black beyond the radius.
    Shader bgGradient = new RadialGradient(
    designSize/2,
    10,
    (int) (designSize / 1.15),
    0xff5a5b5c,
    Color.BLACK,
    Shader.TileMode.CLAMP);
    dialGradientPaint.setDither(true);
    dialGradientPaint.setShader(bgGradient);

    strokeRedPaint = new Paint();
    strokeRedPaint.setStrokeWidth(2);
    // defaultColors[12] is "#535353", so this stroke paint is grey despite its name.
    strokeRedPaint.setColor(Color.parseColor(defaultColors[12]));

    centerTextPaint = new Paint();
    centerTextPaint.setTextAlign(Paint.Align.CENTER);
    centerTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));


    hourPaint = new Paint();
    hourPaint.setStrokeCap(Paint.Cap.SQUARE);
    hourPaint.setColor(Color.parseColor(defaultColors[1]));
    // Integer.parseInt of defaultColors[3] ("2") gives both hand paints a stroke width of 2. The
    // shadow layer only affects the hour hand.
    hourPaint.setStrokeWidth(Integer.parseInt(defaultColors[3]));
    hourPaint.setShadowLayer(1, 2, 4, Color.parseColor("#aa000000"));

    secondPaint = new Paint();
    secondPaint.setStrokeCap(Paint.Cap.SQUARE);
    secondPaint.setColor(Color.parseColor(defaultColors[2]));
    secondPaint.setStrokeWidth(Integer.parseInt(defaultColors[3]));

    blackTextPaint = new Paint();
    blackTextPaint.setColor(Color.BLACK);
    blackTextPaint.setTextAlign(Paint.Align.CENTER);
    blackTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

    whiteTextPaint = new Paint();
    whiteTextPaint.setColor(Color.WHITE);
    whiteTextPaint.setTextAlign(Paint.Align.CENTER);

    smallLabelPaint = new Paint();
    smallLabelPaint.setTextAlign(Paint.Align.CENTER);
    smallLabelPaint.setTypeface(normalFont);

    dialLabelPaint = new Paint();
    dialLabelPaint.setTextAlign(Paint.Align.CENTER);
    dialLabelPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

    labelPaint = new Paint();
    labelPaint.setTextAlign(Paint.Align.CENTER);
    labelPaint.setTypeface(normalFont);

    dayPaint = new Paint();
    dayPaint.setTextAlign(Paint.Align.CENTER);
    dayPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

    datePaint = new Paint();
    datePaint.setTextAlign(Paint.Align.CENTER);
    datePaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

    weekdayPaint = new Paint();
    weekdayPaint.setTextAlign(Paint.Align.CENTER);
    weekdayPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

    smallPaint = new Paint();
    smallPaint.setTextAlign(Paint.Align.CENTER);
    smallPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

    dateLabelPaint = new Paint();
    dateLabelPaint.setTextAlign(Paint.Align.CENTER);
    dateLabelPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

    hugePaint = new Paint();
    hugePaint.setTextAlign(Paint.Align.CENTER);
    hugePaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

    dayLabelPaint = new Paint();
    dayLabelPaint.setTextAlign(Paint.Align.CENTER);
    dayLabelPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

    bigPaint = new Paint();
    bigPaint.setTextAlign(Paint.Align.CENTER);
    bigPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

    boldLabelPaint = new Paint();
    boldLabelPaint.setTextAlign(Paint.Align.CENTER);
    boldLabelPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

    lowerPaint = new Paint();
    lowerPaint.setTextAlign(Paint.Align.CENTER);
    lowerPaint.setTypeface(normalFont);

    ringStrokePaint = new Paint();
    ringStrokePaint.setStyle(Paint.Style.STROKE);
    ringStrokePaint.setStrokeCap(Paint.Cap.SQUARE);
    ringStrokePaint.setStrokeWidth(2);

    outlinePaint = new Paint();
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeCap(Paint.Cap.BUTT);
    outlinePaint.setStrokeJoin(Paint.Join.MITER);
    outlinePaint.setStrokeWidth(2);
    fillPaint= new Paint();


    topPaint = new Paint();
    topPaint.setTextAlign(Paint.Align.CENTER);
    topPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

    bottomPaint  = new Paint();
    bottomPaint.setTextAlign(Paint.Align.CENTER);
    bottomPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

    captionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    captionPaint.setColor(Color.WHITE);
    // The only text size set during construction: 14 / 310 * screenSize, so exactly 14 at the
    // default size. Every other text size comes from updateTextSizes.
    captionPaint.setTextSize(14/designSize * screenSize);
    captionPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
    captionPaint.setStyle(Paint.Style.FILL);
    }

   /**
    * Each size is fontSizes[i] / designSize * screenSize, so at the default 310 the sizes equal
    * the table values: labelPaint gets fontSizes[2] = 38 and timePaint gets fontSizes[16] = 24. It
    * must run after initPaint, which creates these paints. A few sizes, such as 23, 22, 42 and 48,
    * are literals instead of table entries.
    */
   private void updateTextSizes(){
       float s = screenSize;
       titlePaint.setTextSize(fontSizes[0] / designSize * s);

       timePaint.setTextSize(fontSizes[16] / designSize * s);
       datePaint.setTextSize(fontSizes[1] / designSize * s);
       weekdayPaint.setTextSize(fontSizes[8] / designSize * s);

       labelPaint.setTextSize(fontSizes[2] / designSize * s);

       boldLabelPaint.setTextSize(fontSizes[3] / designSize * s);
       centerTextPaint.setTextSize(fontSizes[4] / designSize * s);

       smallLabelPaint.setTextSize(fontSizes[5] / designSize * s);

       dialLabelPaint.setTextSize(fontSizes[6] / designSize * s);

       lowerPaint.setTextSize(fontSizes[7] / designSize * s);

       whiteTextPaint.setTextSize(fontSizes[15] / designSize * s);

       topPaint.setTextSize(fontSizes[9] / designSize * s);

       bottomPaint.setTextSize(fontSizes[10] / designSize * s);

       // topPaint and blackTextPaint share fontSizes[9], so both are 18 at the default size.
       blackTextPaint.setTextSize(fontSizes[9] / designSize * s);

       smallPaint.setTextSize(23f / designSize * s);

       dayPaint.setTextSize(fontSizes[2] / designSize * s);
       dayLabelPaint.setTextSize(22f / designSize * s);

       hugePaint.setTextSize(42f / designSize * s);

       bigPaint.setTextSize(48f / designSize * s);
    }

    /**
     * Element 2 of watchSettings, the AR_SETUP array, is shown as the battery level with a percent
     * sign. An empty string, as in the defaults, leaves the current text untouched.
     */
    private void updateBatteryText(){
        TextView batteryTextView = (TextView) findViewById(R.id.txtWatchBattery);
        if (!watchSettings[2].equals("")) {
        batteryTextView.setText(watchSettings[2] + "%");
        }
    }

    // Replaces the alpha byte of a "#aarrggbb" color with the given percentage
    private String applyAlpha(int alpha,String hexString) {
        // Keeps the six color digits after "#aa" and puts the new alpha in front: alpha / 100 *
        // 255, truncated and written in hex. For alpha 50 and "#ffFFFFFF", 127.5 truncates to 127
        // = "7f", giving "#7fFFFFFF". Every alphaSteps entry yields two hex digits (10 gives 25 =
        // "19"), so the result stays nine characters and can be processed again.
        String rgbHexColor = hexString.substring(3);
        float alphaValue = (float) ((double) alpha / 100 * 255);
        return "#"+Integer.toString((int) alphaValue, 16) + rgbHexColor;
    }


    /**
     * appId is the label slot in appLabels (0, 2, 4, 6 or 8). The selected position is looked up
     * in appList, so the spinner must use an adapter built over that same list, as
     * setupAppSpinners does.
     */
    private void bindAppSpinner(final int resourceId, final int appId) {
        final Spinner spinner = (Spinner) findViewById(resourceId);
        assert spinner != null;

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String appLabel;
                String appPackage;
                AppEntry appEntry;
                appEntry = appList.get(position);
                appLabel = appEntry.toString();
                appPackage = appEntry.getPackageName();
                setAppSlot(appId, appLabel, appPackage);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /* Select application spinner value */
    private void selectAppSpinner(int resourceId, int idSlot, int appId) {
            // Restores a spinner by matching the stored label text against appList through
            // findAppIndex. A label that matches no installed app, for example after an uninstall,
            // selects position 0, the placeholder.
            Spinner mySpinner = (Spinner) findViewById(resourceId);
            if (appLabels == null) {
                appLabels = new String[] { "No application", "", "No application", "", "No application", "", "No application", "", "No application", "" };
            }
            mySpinner.setSelection(findAppIndex(appLabels[idSlot]));
    }

    /**
     * The stored value is a packed color int, not a position, so it is compared with each English
     * color name parsed by Color.parseColor. The first equal color wins, and no match leaves the
     * current selection. The default comes from a string resource parsed the same way. Only the
     * two second-hand color spinners have arrays here.
     */
    private void selectColorSpinner(int resourceId, String storageName, DataMap dataMap, int defaultRes) {
            int color = Color.parseColor(getString(defaultRes));
            if (dataMap != null) {
                color = dataMap.getInt(storageName, color);
            }
            Spinner spinner = (Spinner) findViewById(resourceId);
            String[] arr=null;
            String[] eng=null;
            switch (resourceId){
                case R.id.shandcolor:
                    arr = getResources().getStringArray(R.array.color_array);
                    eng = getResources().getStringArray(R.array.color_array_eng);
                    break;
                case R.id.shandcolor2:
                    arr = getResources().getStringArray(R.array.color2_array);
                    eng = getResources().getStringArray(R.array.color2_array_eng);
                    break;
            }
            for (int i = 0; i < arr.length; i++) {
                if (Color.parseColor(eng[i]) == color) {
                    spinner.setSelection(i);
                    return;
                }
            }
    }


    /* Bind Spinner with simple handler */
    private void bindSettingSpinner(final int resourceId, final String storageName, final String selectionMode) {
        // Every selection first goes through onSettingChanged to update the preview. Color modes
        // then send the parsed color int of the chosen entry rather than its position. The two
        // walk keys update walkSettings and resend the whole AR_WALK array. Any other key sends
        // the plain position, unless selectionMode is "no".
        final Spinner spinner = (Spinner) findViewById(resourceId);
        assert spinner != null;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int color;
                String[] values1 = getResources().getStringArray(R.array.color_array_eng);
                String[] values2 = getResources().getStringArray(R.array.color2_array_eng);
                onSettingChanged(storageName, position);
                if (selectionMode.equals("color")) {
                    color = Color.parseColor(values1[position]);
                    sendIntSetting(storageName, color);
                } else if (selectionMode.equals("color2")) {
                    color = Color.parseColor(values2[position]);
                    sendIntSetting(storageName, color);
                } else {
                    if (storageName.equals("WALK_STEP")) {
                        walkSettings[0] = "" + position;
                    } else if (storageName.equals("WALK_METRICS")) {
                        walkSettings[1] = "" + position;
                    } else {
                        if (!selectionMode.equals("no")) {
                            sendIntSetting(storageName, position);
                        }
                        return;
                    }
                    sendStringArray("AR_WALK", walkSettings);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setWatchImage(ImageView imageView, int imagePath) {
        // Only the watch frame view is measured; every view gets its image.
        if(imageView.getId() == watchesImage.getId()){
            int w =imageView.getMeasuredWidth();
            int h =imageView.getMeasuredHeight();
        }
        // The resource must decode to a BitmapDrawable, or this cast throws.
        Bitmap b =((BitmapDrawable)getResources().getDrawable(imagePath)).getBitmap();
        // scale down oversized images, except the default watch frames
        if ((b.getWidth()>screenSize) && !(getResources().getResourceName(imagePath).equals("com.quavirex.asymmetrylite:drawable/cnf_watch_round_0"))&& !(getResources().getResourceName(imagePath).equals("com.quavirex.asymmetrylite:drawable/cnf_watch_square_0"))) {
        // A 400-pixel-wide bitmap becomes 310 × 310 at the default size. The target is always
        // square, so a source that is not square gets stretched to fit.
        b= Bitmap.createScaledBitmap(b, screenSize, screenSize, true);}
        imageView.setImageBitmap(b);
    }

    /**
     * Changes nothing but the battery text unless both a peer id and a map exist. Inside the key
     * loop, the screen type, title, city and appLabels are read on every pass whatever the key is,
     * while AR_SETUP, NIGHTMODE and AR_WALK are read only on their own key. An empty map runs no
     * passes.
     */
    private void applyConfig(DataMap dataMap) {
        if (peerId != null && dataMap != null) {
            for (String key : dataMap.keySet()) {

                // SCREENTYPE 1 means round. Any other value, including the 0 that DataMap.getInt
                // returns for a missing key, means square.
                isRoundScreen = dataMap.getInt("SCREENTYPE") == 1;
                optionsLabel.setText(getResources().getString(R.string.digital_config_text) + " - " +
                        (isRoundScreen ?
                                getResources().getString(R.string.config_faceround)
                                : getResources().getString(R.string.config_facesquare))
                );

                if(key.equals("AR_SETUP")) {
                    if (dataMap.getStringArray("AR_SETUP") != null) {
                        watchSettings = dataMap.getStringArray("AR_SETUP");
                    }
                }

                if(key.equals("NIGHTMODE")){
                  nightModeCheck.setChecked(dataMap.getInt("NIGHTMODE") == 1);
                }
                applyCity(dataMap.getStringArray("TIME2CITY"));
                // Assigned without a key check, so a map without AR_APPS leaves appLabels null
                // until setAppSlot or selectAppSpinner rebuilds the defaults.
                appLabels = dataMap.getStringArray("AR_APPS");
                if (key.equals("AR_WALK")) {
                    walkSettings = dataMap.getStringArray("AR_WALK");
                }
            }
        }

    // Battery
    if (watchSettings != null) {
        updateBatteryText();
    }
    }
    /**
     * The title is the config text, " - ", then the page name. applyConfig builds the same format
     * with the screen shape in place of the page name.
     */
    private void setOptionsText(String text){
        optionsLabel.setText(getResources().getString(R.string.digital_config_text) + " - "+ text);
    }

    /**
     * Packs one key into a fresh DataMap, serializes it, and sends it as a message to peerId on
     * MML_CONFIG_PATH. Nothing is sent or queued while peerId is null.
     */
    private void sendStringArray(String key, String[] array) {
        if (peerId != null) {
            DataMap dataMap = new DataMap();
            dataMap.putStringArray(key, array);
            byte[] rawData = dataMap.toByteArray();
            Wearable.MessageApi.sendMessage(apiClient, peerId, MML_CONFIG_PATH, rawData);
        }
    }

    /**
     * A null array, as when TIME2CITY is absent, keeps the current name. Otherwise only element 0
     * is used, both in cityNames and on the label.
     */
    private void applyCity(String[] arr){
        if(!(arr==null)) {
            cityNames[0] = arr[0];
            time2CityText.setText(arr[0]);
        }
    }
    /**
     * Rebuilds the sample color from the stored channels, replacing only the channel that moved,
     * and left-pads each channel to two hex digits. For example, red 255, green 0 and blue 16 give
     * "ff", "00" and "10", so the input shows "ff0010" without "#" and the sample is painted
     * "#ff0010". A channel number other than 0 to 2 just redraws the current color.
     */
    private void updateColorHex(int channel, int intValue) {
        String hex_r = toHex(redValue);
        String hex_g = toHex(greenValue);
        String hex_b = toHex(blueValue);
        String fullHex;
        switch(channel){
            case 0 :
                redValue = intValue;
                hex_r =toHex(intValue); break;
            case 1 :
                greenValue = intValue;
                hex_g =toHex(intValue); break;
            case 2 :
                blueValue = intValue;
                hex_b =toHex(intValue); break;
            default: break;
        }
        if (hex_r.length()==1) hex_r = "0"+hex_r;
        if (hex_g.length()==1) hex_g = "0"+hex_g;
        if (hex_b.length()==1) hex_b = "0"+hex_b;
        fullHex = "#"+ hex_r + hex_g + hex_b;
        colorInput.setText(hex_r+hex_g+hex_b);
        colorSampleView.setBackgroundColor(Color.parseColor(fullHex));
    }

    /**
     * The stored int is the spinner position itself. A missing key or a null map falls back to
     * defaultValue.
     */
    private void selectSpinnerValue(int resourceId, String storageName, DataMap dataMap, int defaultValue) {
                int position = defaultValue;
                if (dataMap != null) {
                        position = dataMap.getInt(storageName, position);
                }
                Spinner spinner = (Spinner) findViewById(resourceId);
                spinner.setSelection(position);
    }
    /* Set application label and package name to local settings */
    private void setAppSlot(int nSlot, String label, String appPackage) {
                // Writes the label at nSlot and the package at nSlot + 1, then sends all ten
                // entries as AR_APPS. Each change therefore resends the other four slots too.
                if (appLabels == null) {
                        appLabels = new String[]{"No application", "", "No application", "",
                                "No application", "", "No application", "",
                                "No application", ""
                        };
                    }
                appLabels[nSlot] = label;
                appLabels[nSlot + 1] = appPackage;
                sendStringArray("AR_APPS", appLabels);
    }

    /**
     * Order matters here. Selections are restored before bindSettingSpinner attaches listeners,
     * the starting arrays go out afterwards, and the checkboxes are enabled last. With a null map
     * every control takes the default shown in its call.
     */
    private void loadSettings(DataMap dataMap) {
        selectSpinnerValue(R.id.walkstepslength, "WALK_STEP", dataMap, Integer.parseInt(walkSettings[0]));
        selectSpinnerValue(R.id.walkmetrics, "WALK_METRICS", dataMap, Integer.parseInt(walkSettings[1]));
        selectColorSpinner(R.id.shandcolor, "SHAND", dataMap, R.string.color_red_eng);
        selectColorSpinner(R.id.shandcolor2, "SHAND2", dataMap, R.string.color_black_eng);
        selectSpinnerValue(R.id.hmcolors, "HMCOLOR", dataMap, 0);
        selectSpinnerValue(R.id.mmcolor, "MMCOLOR", dataMap, 1);
        selectSpinnerValue(R.id.mwcolors, "MWCOLOR", dataMap, 1);
        selectSpinnerValue(R.id.shandthickness, "SHANDT", dataMap, 2);
        selectSpinnerValue(R.id.handstype2, "HANDS", dataMap, 0);
        selectSpinnerValue(R.id.basetype, "BASE", dataMap, 0);
        selectSpinnerValue(R.id.basetxtcolor, "BASE_TXTCLR", dataMap,0);
        selectSpinnerValue(R.id.basering, "BASERING", dataMap, 0);
        selectSpinnerValue(R.id.dialstype, "DIALS", dataMap, 0);
        selectSpinnerValue(R.id.hourmarks, "HOUR_MARKS", dataMap, 0);
        selectSpinnerValue(R.id.minutemarks, "MINUTE_MARKS", dataMap, 0);
        selectSpinnerValue(R.id.labels, "LABELS", dataMap, 0);
        selectSpinnerValue(R.id.nightbegin, "NIGHTBEGIN", dataMap, 0);
        selectSpinnerValue(R.id.nightstop, "NIGHTSTOP", dataMap, 0);


        selectSpinnerValue(R.id.ambientbright, "AMBIENT_BRIGHT", dataMap, 0);

        selectSpinnerValue(R.id.swmarks, "STOPWATCH_MARKS", dataMap, 0);

        selectSpinnerValue(R.id.time2zones, "TIME2GMT", dataMap, 4);


        // onCreate has already attached checkChangeListener, so a restored state that differs from
        // the current one is sent straight back to the watch by setChecked's change callback.
        setCheckBoxValue(R.id.continuous_sweep, "SWEEP", dataMap, 0);

        setCheckBoxValue(R.id.chkinnershadow, "BASE_INSHADOW", dataMap, 1);

        setCheckBoxValue(R.id.chkcustomcolors, "BASE_CSTMCLRS", dataMap, 0);
        setCheckBoxValue(R.id.chkNight, "NIGHTMODE", dataMap, 0);

        setCheckBoxValue(R.id.chkAmbientAntialias, "AMBIENT_ANTIALIAS", dataMap, 1);
        setCheckBoxValue(R.id.chkAmbientSteps, "AMBIENT_STEPS", dataMap, 1);
        setCheckBoxValue(R.id.chkAmbientBatlvl, "AMBIENT_BATLVL", dataMap, 1);
        setCheckBoxValue(R.id.chkAmbientCounters, "AMBIENT_SWTB", dataMap, 1);

        setCheckBoxValue(R.id.chk24h, "HOUR_24H", dataMap, 1);


        setCheckBoxValue(R.id.chk2digits, "HOUR_2D", dataMap, 0);

        bindSettingSpinner(R.id.walkstepslength, "WALK_STEP", "step_length");
        bindSettingSpinner(R.id.walkmetrics, "WALK_METRICS", "step_metrics");
        bindSettingSpinner(R.id.shandcolor, "SHAND", "color");
        bindSettingSpinner(R.id.shandcolor2, "SHAND2", "color2");
        bindSettingSpinner(R.id.hmcolors, "HMCOLOR", "hmcolor");
        bindSettingSpinner(R.id.mmcolor, "MMCOLOR", "mmcolor");
        bindSettingSpinner(R.id.mwcolors, "MWCOLOR", "mwcolor");
        bindSettingSpinner(R.id.shandthickness, "SHANDT", "shandt");
        bindSettingSpinner(R.id.handstype2, "HANDS", "hands2");
        bindSettingSpinner(R.id.basetype, "BASE", "base");
        bindSettingSpinner(R.id.basetxtcolor, "BASE_TXTCLR", "base_txtcolor");
        bindSettingSpinner(R.id.basering, "BASERING", "basering");
        bindSettingSpinner(R.id.dialstype, "DIALS", "dials");
        bindSettingSpinner(R.id.hourmarks, "HOUR_MARKS", "hour");
        bindSettingSpinner(R.id.minutemarks, "MINUTE_MARKS", "minute");
        bindSettingSpinner(R.id.labels, "LABELS", "label");
        bindSettingSpinner(R.id.nightbegin, "NIGHTBEGIN", "nbegin");
        bindSettingSpinner(R.id.nightstop, "NIGHTSTOP", "nstop");



        bindSettingSpinner(R.id.ambientbright, "AMBIENT_BRIGHT", "ambbright");

        bindSettingSpinner(R.id.swmarks, "STOPWATCH_MARKS", "swmarks");


        bindSettingSpinner(R.id.time2zones, "TIME2GMT", "time2gmt");



        /* Init settings */

                sendStringArray("TIME2CITY", cityNames);
                // AR_SETUP goes out as it is currently held: the watch's own array if applyConfig
                // loaded one, otherwise the defaults.
                sendStringArray("AR_SETUP", watchSettings);
                sendStringArray("MMLPEERID", peerSettings);
                sendIntSetting("PHONEINFOCHK", 0);
                enableSettingControls();
    }

    /**
     * Called by the city dialog's Save. Any text, including an empty one, becomes element 0 and is
     * sent at once.
     */
    private void setCityName(String s){
        cityNames[0] = s;
        time2CityText.setText(s);
        sendStringArray("TIME2CITY", cityNames);
    }

    /**
     * Uses the same transport as sendStringArray but with one int. Checkboxes send 1 or 0, and
     * spinners send a position or a packed color.
     */
    private void sendIntSetting(String key, int value) {
        if (peerId != null) {
            DataMap dataMap = new DataMap();
            dataMap.putInt(key, value);
            byte[] rawData = dataMap.toByteArray();
            Wearable.MessageApi.sendMessage(apiClient, peerId, MML_CONFIG_PATH, rawData);
        }
    }
    /* Open/Hide info warning panel*/
      private void showWarning(boolean mode) {
        // The panel and its reopen button are always in opposite states. true shows the panel and
        // hides the button; false does the reverse.
        if (mode) infoWarningPanel.setVisibility(View.VISIBLE);
        else  infoWarningPanel.setVisibility(View.GONE);
        if (mode) warnPermissionButton.setVisibility(View.GONE);
        else  warnPermissionButton.setVisibility(View.VISIBLE);
     }

    /**
     * Lowercase hex without padding, so 5 gives "5". updateColorHex pads the result to two digits.
     */
    private String toHex(int value){
       return Integer.toString(value, 16);
    }

    /**
     * Parses a decimal string and pads the hex to two digits: "30" gives "1e" and "5" gives "05".
     * A non-numeric string throws NumberFormatException.
     */
    private String toHex(String s){
        int i=Integer.valueOf(s);
        String t = Integer.toString(i, 16);
        if (t.length()==1) t = "0"+t;
        return t;
    }

    /**
     * A stored value of 1 checks the box; any other value unchecks it.
     */
    private void setCheckBoxValue(int checkBoxResource, String storageName, DataMap dataMap, int defaultValue) {
        int value = defaultValue;
        if (dataMap != null) {
            value = dataMap.getInt(storageName, value);
        }
        CheckBox checkBox = (CheckBox) findViewById(checkBoxResource);
        checkBox.setChecked(value == 1);
    }

    /**
     * Shared by all ten setting checkboxes. It maps the sender's id to its storage key and sends 1
     * or 0; a view matching none of them sends nothing.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String storageName;
            int checked = isChecked?1:0;
            if (buttonView.getId() == continuousSweepCheck.getId()) {
                storageName = "SWEEP";
            } else if (buttonView.getId() == nightModeCheck.getId()) {
                storageName = "NIGHTMODE";
            } else if (buttonView.getId() ==  ambientAntialiasCheck.getId()) {
                storageName = "AMBIENT_ANTIALIAS";
            } else if (buttonView.getId() ==  ambientStepsCheck.getId()) {
                storageName = "AMBIENT_STEPS";
            } else if (buttonView.getId() ==  ambientBatteryCheck.getId()) {
                storageName = "AMBIENT_BATLVL";
            } else if (buttonView.getId() ==  ambientCountersCheck.getId()) {
                storageName = "AMBIENT_SWTB";
            } else if (buttonView.getId() ==  hour24Check.getId()) {
                storageName = "HOUR_24H";
            } else if (buttonView.getId() ==  hour2DigitsCheck.getId()) {
                storageName = "HOUR_2D";
            } else if (buttonView.getId() ==  customColorsCheck.getId()) {
                storageName = "BASE_CSTMCLRS";
            } else if (buttonView.getId() ==  innerShadowCheck.getId()) {
                storageName = "BASE_INSHADOW";
            } else {
                return;
            }
            sendIntSetting(storageName, checked);
        }
    };

    /**
     * Updates only the local preview state for four keys; sending is left to bindSettingSpinner.
     * BASE stores the index, swaps the base image and copies palette colors, so its position must
     * index both baseImages (three entries) and the colorPalette rows. BASERING indexes ringImages
     * (two entries), and MMCOLOR indexes colorHexes (five).
     */
    private void onSettingChanged(String key, int intIndex) {
        if (key.equals("BASE")) {
            baseIndex = intIndex;
            setWatchImage(baseImage, baseImages[intIndex]);
            applyBaseColors(intIndex);
        }
        if (key.equals("BASERING")) {
            setWatchImage(ringImage, ringImages[intIndex]);
        }
        if (key.equals("MMCOLOR")) {
            colorTable[0][12] = colorHexes[intIndex];
        }
        if (key.equals("AMBIENT_BRIGHT")) {
            applyAmbientBrightness(intIndex);
        }

    }

    /**
     * Switches antialiasing on the paints built by initPaint, and bitmapPaint also gets bitmap
     * filtering. onCreate calls it once with true, after initPaint, since these paints are null
     * before that. The paints from initSecondaryPaints set their own antialiasing.
     */
    private void setAllAntiAlias(boolean f){
        bitmapPaint.setAntiAlias(f);
        bitmapPaint.setFilterBitmap(f);
        titlePaint.setAntiAlias(f);
        timePaint.setAntiAlias(f);
        dialGradientPaint.setAntiAlias(f);
        blackTextPaint.setAntiAlias(f);
        whiteTextPaint.setAntiAlias(f);
        centerTextPaint.setAntiAlias(f);
        hourPaint.setAntiAlias(f);
        secondPaint.setAntiAlias(f);
        smallLabelPaint.setAntiAlias(f);
        dialLabelPaint.setAntiAlias(f);
        labelPaint.setAntiAlias(f);
        dayPaint.setAntiAlias(f);
        weekdayPaint.setAntiAlias(f);
        datePaint.setAntiAlias(f);
        smallPaint.setAntiAlias(f);
        boldLabelPaint.setAntiAlias(f);
        lowerPaint.setAntiAlias(f);
        outlinePaint.setAntiAlias(f);
        fillPaint.setAntiAlias(f);
        ringStrokePaint.setAntiAlias(f);
        topPaint.setAntiAlias(f);
        bottomPaint.setAntiAlias(f);
        hugePaint.setAntiAlias(f);
        bigPaint.setAntiAlias(f);
        dayLabelPaint.setAntiAlias(f);
    }
    /**
     * Prefills the input with the current name. Save passes the text to setCityName and Cancel
     * keeps the old name; the dialog cannot be dismissed any other way.
     */
    private void showCityDialog(String old){

                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
                View promptView = layoutInflaterAndroid.inflate(R.layout.dialog_input, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setView(promptView);
                final EditText editText = (EditText) promptView.findViewById(R.id.editInput);
                editText.setText(old);
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg2) {
                                String inputText = editText.getText().toString();
                                setCityName(inputText);
                            }
                        })
                        .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertD = alertDialogBuilder.create();
                alertD.setTitle("Custom City name");
                alertD.show();
    }

    /**
     * Type 1 or 2 picks the button and remembers hex in bgColor1 or bgColor2, so refreshSelections
     * can repaint it later. The button backgrounds must be GradientDrawables for the cast to work.
     * hex must already parse; the Save handler checks that before calling.
     */
    private static void applyCustomColor(String hex, int type){
        switch(type){
            case 1 :
                bgDrawable = (GradientDrawable) bgColorButton1.getBackground();
                bgColor1=hex;
                break;
            case 2 :
                bgDrawable = (GradientDrawable) bgColorButton2.getBackground();
                bgColor2=hex;
                break;
        }
        bgDrawable.setColor( Color.parseColor(hex)	);
    }

    /**
     * Linear search by label; setting i to the list size ends the loop at the first match. No
     * match returns 0, the placeholder. When two apps share a label, the first one always wins.
     */
    private int findAppIndex(String name) {
        int intRet = 0;
        for (int i = 0; i < appList.size(); i++) {
            if (appList.get(i).toString().equals(name)) {
                    intRet = i;
                    i = appList.size();
                }
        }
        return intRet;
    }


    /**
     * Appends "?id=" and this app's package name to the given base. The flags keep the store out
     * of this task's history and open it as a separate document.
     */
    private Intent buildStoreIntent(String storeUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", storeUrl, getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }



    /**
     * Mode 0 means no connection, 1 connected and 2 suspended; any other value shows the unset
     * icon. Called from onConnected, onConnectionFailed and onConnectionSuspended.
     */
    private void setConnectionIcon(int mode) {
        int res = R.drawable.pc_cnctn_unset;
        switch (mode) {
            case 0:
                res = R.drawable.pc_cnctn_no;
                break;
            case 1:
                res = R.drawable.pc_cnctn_yes;
                break;
            case 2:
                res = R.drawable.pc_cnctn_suspend;
                break;
        }
        watchConnectButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), res));
   }

    /**
     * Copies one column of palette rows 0, 1 and 3 into colorTable row 0, at entries 0 and 11, 12,
     * and 3. For index 1, entries 0 and 11 become "#ffffffff", entry 12 becomes "#ffffc400" and
     * entry 3 becomes "#ffffffff". Palette row 2 is not read.
     */
    private void applyBaseColors(int index) {
        colorTable[0][0] = colorPalette[0][index];
        colorTable[0][11] = colorPalette[0][index];
        colorTable[0][12] = colorPalette[1][index];
        colorTable[0][3] = colorPalette[3][index];
    }

    /**
     * Mode 2 (low bit) paints the hand accents white. Every other mode, including 1 for night,
     * falls to default and restores the yellow that initSecondaryPaints sets. Both paints come
     * from initSecondaryPaints, which must have run first.
     */
    private void updateHandColors(int mode) {
        switch (mode) {
			default:
				ceShadowPaint.setColor(Color.parseColor("#ffffd81f"));
				strokePaint.setColor(Color.parseColor("#ffffd81f"));
				break;
			case 2 :
				ceShadowPaint.setColor(Color.WHITE);
				strokePaint.setColor(Color.WHITE);
				break;
		}
   }

	/**
	 * Rewrites the alpha byte of every entry in colorTable row 2 with alphaSteps[index], in place.
	 * The new alpha replaces the old one rather than compounding, so choosing index 5 and then
	 * index 2 leaves 80 percent, that is 204 = "cc".
	 */
	private void applyAmbientBrightness(int index) {
        for (int i2 = 0; i2 <= colorTable[2].length - 1; i2++) {
            colorTable[2][i2] = applyAlpha(alphaSteps[index], colorTable[2][i2]);
        }
	}


    /**
     * Creates the paints for the hand accents and the dial text. ceShadowPaint and strokePaint end
     * in the same yellow that updateHandColors treats as its default. onCreate runs this before
     * initPaint, which then replaces the fonts loaded here.
     */
    private void initSecondaryPaints(){
        symbolFont = Typeface.create(Typeface.createFromAsset(getAssets(), "MobilabsSymbols-Regular.ttf"), Typeface.NORMAL);
        normalFont = Typeface.create(Typeface.createFromAsset(getAssets(),"MobileViewCompact-NormCond.ttf"), Typeface.BOLD);
        lightFont = Typeface.create(Typeface.createFromAsset(getAssets(),"MobileViewCompact-NormCond.ttf"), Typeface.NORMAL);


        basePaint = new Paint();
        ceShadowPaint = new Paint();
        redPaint = new Paint();
        greyPaint = new Paint();
        blackPaint = new Paint();
        dialTextPaint = new Paint();
        whitePaint = new Paint();
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);

        redPaint.setColor(Color.RED);
        strokePaint.setColor(Color.BLACK);
        whitePaint.setColor(Color.WHITE);
        ceShadowPaint.setTextAlign(Paint.Align.CENTER);
        ceShadowPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));



        dialTextPaint.setTextAlign(Paint.Align.CENTER);
        dialTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        whitePaint.setTextAlign(Paint.Align.CENTER);
        whitePaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        basePaint.setAntiAlias(true);
        ceShadowPaint.setAntiAlias(true);
        redPaint.setAntiAlias(true);
        greyPaint.setAntiAlias(true);
        dialTextPaint.setAntiAlias(true);
        whitePaint.setAntiAlias(true);


        ceShadowPaint.setColor(Color.parseColor("#ffffd81f")); // default sec color
        strokePaint.setColor(Color.parseColor("#ffffd81f"));
    }
    /**
     * The checkboxes start disabled in onCreate and are enabled only here, at the end of
     * loadSettings. The user therefore cannot toggle them before the watch's stored state is
     * restored.
     */
    private void enableSettingControls(){
        innerShadowCheck.setEnabled(true);
        customColorsCheck.setEnabled(true);
        continuousSweepCheck.setEnabled(true);
        nightModeCheck.setEnabled(true);
        ambientAntialiasCheck.setEnabled(true);
        ambientStepsCheck.setEnabled(true);
        ambientBatteryCheck.setEnabled(true);
        ambientCountersCheck.setEnabled(true);
        hour24Check.setEnabled(true);
        hour2DigitsCheck.setEnabled(true);
    }

    /**
     * Chooses the round or square image arrays from isRoundScreen. loadImages and onSettingChanged
     * index these arrays, so this must run first. It also repaints the color buttons for any slot
     * that has a saved color.
     */
    private void refreshSelections (){
        baseImages = (isRoundScreen) ? baseImageRes : watchImageRes;
        ringImages = (isRoundScreen) ? ringImagesLow : ringImageRes;
        hourMarks = (isRoundScreen) ? hourMarkImages : hourMarkRes;
        labels = (isRoundScreen) ? labelImages : labelRes;

        // Set background color
        if(!(bgColor1.equals(" "))){
            bgDrawable = (GradientDrawable) bgColorButton1.getBackground();
            bgDrawable.setColor( Color.parseColor(bgColor1)	);
        }
        if(!(bgColor2.equals(" "))){
            bgDrawable = (GradientDrawable) bgColorButton2.getBackground();
            bgDrawable.setColor( Color.parseColor(bgColor2)	);
        }
    }
    /**
     * Shows the first entry of each chosen image set. The frame is the round or square default,
     * which setWatchImage never scales, and the base shadow is shadowRes[1] on round screens.
     */
    private void loadImages() {
        setWatchImage(watchesImage, isRoundScreen ? R.drawable.cnf_watch_round_0 : R.drawable.cnf_watch_square_0);
        setWatchImage(baseImage, baseImages[0]);
        setWatchImage(dialsImage, dialImages[0]);
        setWatchImage(baseShadowImage, isRoundScreen ? shadowRes[1] : shadowRes[0]);
        setWatchImage(ringImage, ringImages[0]);
        setWatchImage(hourMarksImage, hourMarks[0]);
        setWatchImage(labelImage, handImages[0]);
    }


    /**
     * Also clears both preview mode flags. After a page switch the hand colors fall back to the
     * default unless the new page turns a mode on again.
     */
    private void hideAllPanels() {
        interVersionPanel.setVisibility(View.GONE);
        onlinePanel.setVisibility(View.GONE);
        basePanel.setVisibility(View.GONE);
        walkPanel.setVisibility(View.GONE);
        weatherPanel.setVisibility(View.GONE);
        baseRingPanel.setVisibility(View.GONE);
        marksPanel.setVisibility(View.GONE);
        lowEPanel.setVisibility(View.GONE);
        handsTypePanel.setVisibility(View.GONE);
        digitsTypePanel.setVisibility(View.GONE);
        nightPanel.setVisibility(View.GONE);
        secondSweepPanel.setVisibility(View.GONE);
        secondColorPanel.setVisibility(View.GONE);
        infoPanel.setVisibility(View.GONE);
        widgetsPanel.setVisibility(View.GONE);
        menuCustomPanel.setVisibility(View.GONE);
        lowBitModeActive = false;
        nightModeActive = false;
    }
    /* Show the online list, or fall back to the info page when offline */
    private void checkOnlineAndShowList() {
        // With no network it shows the offline dialog and falls back to page 0, which hides every
        // panel again. Otherwise it reveals the online panel and loads the list into the web view.
        // There, market links are handled by the client set in onCreate.
        if (ServerRequest.getNetworkType(this) == ServerRequest.TYPE_NONE) {
                showOfflineDialog();
                showPage(0);
        }else {
            onlinePanel.setVisibility(View.VISIBLE);
            webView.loadUrl("https://vendor.example/wserv/compactlist/");
        }

    }


    /**
     * Shown by checkOnlineAndShowList when there is no network. The OK button only dismisses the
     * dialog.
     */
    private void showOfflineDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String btnOk = getResources().getString(R.string.lbl_ok);
        builder.setMessage("Check on-line connection.").setCancelable(false).setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Puts back the base chosen by the BASE spinner, replacing any night or low-bit background,
     * and clears both mode flags. showPage calls it before every page switch.
     */
    private void refreshBaseImage() {
        setWatchImage(baseImage, baseImages[baseIndex]);
        lowBitModeActive = false;
        nightModeActive = false;
    }
    /**
     * Swaps in the night background for the screen shape, sets the night flag, updates the hand
     * colors and shows the night panel. With the flag set, updateHandColorByMode yields mode 1.
     */
    private void showNightMode() {
        setWatchImage(baseImage, isRoundScreen ? R.drawable.bg_night_round : R.drawable.bg_night_square);
        nightModeActive = true;
        updateHandColorByMode();
        nightPanel.setVisibility(View.VISIBLE);
    }
    /**
     * Swaps in the low-bit background for the screen shape and sets its flag.
     * updateHandColorByMode then yields mode 2, which turns the hand accents white.
     */
    private void showLowBitMode() {
        int res = isRoundScreen ? R.drawable.bg_lowbitburnin_round : R.drawable.bg_lowbitburnin_square;
        setWatchImage(baseImage, res);
        lowBitModeActive = true;
        updateHandColorByMode();
        lowEPanel.setVisibility(View.VISIBLE);
    }
    /**
     * Night takes precedence: with both flags set the mode is 1. No flags gives 0.
     */
    private void updateHandColorByMode(){
        int mode = nightModeActive ? 1 : lowBitModeActive ? 2 : 0;
        updateHandColors(mode);
    }
    /* Stop and Start Background service */
    private void startPlayService() {

        // Stops any running copy first, so the service restarts with the current extras. onCreate
        // calls this through runOnUiThread, which runs at once on the main thread. peerId is
        // therefore set before onStart connects the API client.
        try {
            stopService(new Intent(this, MMLPlayService.class));
        }catch(Exception e){
        }
        try {
            peerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");
            peerSettings[0] = peerId;
        }catch(Exception e){
        }
        Intent i=new Intent(this, MMLPlayService.class);
        i.putExtra("MMLPEERID", peerId);
        i.putExtra("MMLLOCAL", localeLanguage);
        i.setAction("com.quavirex.asymmetrylite.startforeground");
        startService(i);
    }

    /**
     * Rebuilds the installed-app list each time the custom menu page opens, and all five spinners
     * share one adapter. Slot numbers step by two because each slot holds a label and a package.
     */
    private void setupAppSpinners() {
        appList = getAppList();
        appAdapter = new ArrayAdapter(this, R.layout.spinner, appList);

        Spinner spinner1 = (Spinner)  findViewById(R.id.menu1app);
        Spinner spinner2 = (Spinner) findViewById(R.id.menu2app);
        Spinner spinner3 = (Spinner) findViewById(R.id.menu3app);
        Spinner spinner4 = (Spinner) findViewById(R.id.menu4app);
        Spinner spinner5 = (Spinner) findViewById(R.id.menu5app);
        spinner1.setAdapter(appAdapter);
        spinner2.setAdapter(appAdapter);
        spinner3.setAdapter(appAdapter);
        spinner4.setAdapter(appAdapter);
        spinner5.setAdapter(appAdapter);
        bindAppSpinner(R.id.menu1app,0);
        bindAppSpinner(R.id.menu2app,2);
        bindAppSpinner(R.id.menu3app,4);
        bindAppSpinner(R.id.menu4app,6);
        bindAppSpinner(R.id.menu5app,8);

        selectAppSpinner(R.id.menu1app,0,0);
        selectAppSpinner(R.id.menu2app,2,0);
        selectAppSpinner(R.id.menu3app,4,0);
        selectAppSpinner(R.id.menu4app,6,0);
        selectAppSpinner(R.id.menu5app,8,0);

    }

    // API client: connection suspended
    @Override
    public void onConnectionSuspended(int i) {
        // Shows the suspended icon.
        setConnectionIcon(2);
    }

    // API client: connected, request the watch face data item of the peer
    @Override
    public void onConnected(Bundle bundle) {
        // Requests the data item at the wear URI whose authority is the peer id and whose path is
        // MML_CONFIG_PATH; the answer arrives in onResult. Without a peer id nothing is requested
        // and loadSettings never runs, so the checkboxes stay disabled.
        int mode;
        if (peerId != null) {
            Uri.Builder uriBuilder = new Uri.Builder();
            Uri uri = uriBuilder.scheme("wear").path(MML_CONFIG_PATH).authority(peerId).build();
            Wearable.DataApi.getDataItem(apiClient, uri).setResultCallback(this);
            mode = 1;
        } else {
            showNoConnectionDialog();
            mode = 0;
        }
        setConnectionIcon(mode);
    }

    // API client: connection failed
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Shows the no-connection icon.
        setConnectionIcon(0);
    }

    // Data item result
    @Override
    public void onResult(DataApi.DataItemResult result) {
        // A failed request or a missing item gives a null map. applyConfig then only refreshes the
        // battery text, and loadSettings restores each control from its default while still
        // sending the starting arrays and enabling the checkboxes.
        DataMap dataMap = null;
        if (result.getStatus().isSuccess() && result.getDataItem() != null) {
            dataMap = DataMapItem.fromDataItem(result.getDataItem()).getDataMap();
        }
        applyConfig(dataMap);
        loadSettings(dataMap);
    }

    /* Drawer navigation */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Maps drawer items to showPage indices; no item here leads to page 4. Help and privacy
        // return before the drawer is closed, while every other branch falls through to close it.
        int id = item.getItemId();
        if (id == R.id.nav_info) {
            showPage(0);
        } else if (id == R.id.get_inter_version) {
            showPage(10);
        } else if (id == R.id.all_our_wf) {
            showPage(11);
        } else if (id == R.id.nav_walk) {
            showPage(1);
        } else if (id == R.id.nav_weather) {
            showPage(2);
        } else if (id == R.id.nav_base) {
            showPage(3);
        } else if (id == R.id.nav_handstype) {
            showPage(5);
        } else if (id == R.id.nav_night) {
            showPage(6);
        } else if (id == R.id.nav_lowe) {
            showPage(7);
        } else if (id == R.id.nav_widgets) {
            showPage(8);
        } else if (id == R.id.nav_menucstm) {
            showPage(9);
        } else if (id == R.id.nav_rate) {
            openStore();
        } else if (id == R.id.nav_prefs) {
            startActivity(new Intent(this, MMLPreferencesActivity.class));
            prefs.registerOnSharedPreferenceChangeListener(prefListener);
        } else if (id == R.id.nav_help) { //Help
            Intent intent = new Intent(AsymmetryLiteConfigActivity.this, HelpActivity.class);
            if (localeLanguage != null) {
                intent.putExtra("LocalLanguage", localeLanguage);
            }
            intent.putExtra("WebsitePage", "help");
            startActivity(intent);
            return true;
        } else if (id == R.id.nav_privacy) { // Privacy Policy
            Intent intent = new Intent(AsymmetryLiteConfigActivity.this, HelpActivity.class);
            if (localeLanguage != null) {
                intent.putExtra("LocalLanguage", localeLanguage);
            }
            intent.putExtra("WebsitePage", "privacy");
            startActivity(intent);
            return true;
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /* Switch views */
    private void showPage(int pageIndex) {

        // Every switch starts from hidden panels, the saved base image and cleared mode flags;
        // then one panel is shown and the title is set. The R.id.pnlPreview case serves clicks on
        // the preview panel, which pass the view id as the page index. Page 4 only sets the title.
        // The hand color update runs last, so it sees flags set by the night or low-bit pages.
        hideAllPanels();
        refreshBaseImage();
        switch (pageIndex) {
            case R.id.pnlPreview:
                setOptionsText(getResources().getString(R.string.watchface_name));
                infoPanel.setVisibility(View.VISIBLE);
                break;
            /* 0 - Info*/
            case 0: infoPanel.setVisibility(View.VISIBLE); setOptionsText(getResources().getString(R.string.watchface_name)); break;
            /* 1 - Walk*/
            case 1: walkPanel.setVisibility(View.VISIBLE); setOptionsText(getResources().getString(R.string.config_walk)); break;
            /* 2 - Weather*/
            case 2: weatherPanel.setVisibility(View.VISIBLE); setOptionsText(getResources().getString(R.string.config_weather)); break;
            /* 3 - Base*/
            case 3: basePanel.setVisibility(View.VISIBLE); setOptionsText(getResources().getString(R.string.config_base)); break;
            /* 4 - Label*/
            case 4: setOptionsText(getResources().getString(R.string.config_lblmarkshour)); break;
            /* 5 - Hands type*/
            case 5: digitsTypePanel.setVisibility(View.VISIBLE); setOptionsText(getResources().getString(R.string.config_watchhands)); break;
            /* 6 - Night*/
            case 6: showNightMode();setOptionsText(getResources().getString(R.string.config_nightmode));break;
            /* 7 - Low Bit*/
            case 7: showLowBitMode();setOptionsText(getResources().getString(R.string.config_lbllowe)); break;
            /* 8 - Widgets*/
            case 8: widgetsPanel.setVisibility(View.VISIBLE);setOptionsText(getResources().getString(R.string.config_widgets));break;
            /* 9 - Custom menu*/
            case 9:
                // On the main thread runOnUiThread runs at once, so the app list and spinners are
                // ready before the panel is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupAppSpinners();
                    }
                });
                menuCustomPanel.setVisibility(View.VISIBLE);setOptionsText(getResources().getString(R.string.config_menucstm)); break;
            /* 10 - Full version info*/
            case 10: interVersionPanel.setVisibility(View.VISIBLE); setOptionsText(getResources().getString(R.string.config_interversion)); break;
            /* 11 - Online list of watch faces*/
            case 11: setOptionsText(getResources().getString(R.string.config_allourwf)); checkOnlineAndShowList(); break;
        }
        runOnUiThread(new Runnable() {
           @Override
           public void run() {
              updateHandColorByMode();
           }
        });
    }

    /**
     * Back first closes an open drawer, and leaves the activity only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Order matters here. Views are looked up before listeners use them, and the checkboxes stay
     * disabled until loadSettings. refreshSelections comes before loadImages, and both paint
     * builders come before computeLayoutMetrics, updateTextSizes and setAllAntiAlias. The service
     * start sets peerId before onStart connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        localeLanguage = getResources().getConfiguration().locale.getLanguage();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            }
        };
        serverClient = new ServerRequest(serverUrl,this);

        watchesImage = (ImageView) findViewById(R.id.imgWatches);
        baseImage = (ImageView) findViewById(R.id.imgBase);
        dialsImage = (ImageView) findViewById(R.id.imgDials);
        baseShadowImage = (ImageView) findViewById(R.id.imgBaseShadow);
        ringImage = (ImageView) findViewById(R.id.imgRing);
        hourMarksImage = (ImageView) findViewById(R.id.imgHourMarks);
        labelImage = (ImageView) findViewById(R.id.imgLabel);
        handsImage = (ImageView) findViewById(R.id.imgHands);
        dlHandsImage = (ImageView) findViewById(R.id.imgDlHands);
        secondHandImage = (ImageView) findViewById(R.id.imgHandSecnd);
        optionsLabel = (TextView) findViewById(R.id.lblOptions);
        wearNameText = (TextView) findViewById(R.id.txtwearname);
        batteryText = (TextView) findViewById(R.id.txtWatchBattery);
        smartInfoText = (TextView) findViewById(R.id.txtsmartinfo);
        watchConnectButton = (ImageButton) findViewById(R.id.btnWatchConnect);
        time2CityText = (TextView) findViewById(R.id.txtTime2CityName);
        Button linkButton = (Button) findViewById(R.id.btnOpenWeb);

        warningText = (TextView) findViewById(R.id.txtWarningInfo);
        warningCloseButton = (ImageButton) findViewById(R.id.btnWarningClose);
        warningCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarning(false);
            }
        });
        warnPermissionButton = (ImageButton) findViewById(R.id.btnOpenWarnPermis);
        warnPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarning(true);
            }
        });
        sendButton = (Button) findViewById(R.id.btnsendtoserver);

       bgColorButton1 = (Button) findViewById(R.id.bgcolor1);
       bgColorButton2 = (Button) findViewById(R.id.bgcolor2);
        infoPanel = (LinearLayout) findViewById(R.id.pnlInfo); // 0 Info
        infoWarningPanel = (LinearLayout) findViewById(R.id.pnlInfoWarning);
        interVersionPanel = (LinearLayout) findViewById(R.id.pnlInterVersion);
        onlinePanel = (LinearLayout) findViewById(R.id.pnlOnline);
        previewPanel = (LinearLayout) findViewById(R.id.pnlPreview);
        basePanel = (TableLayout) findViewById(R.id.pnlBase);
        walkPanel = (TableLayout) findViewById(R.id.pnlWalk);
        weatherPanel = (TableLayout) findViewById(R.id.pnlWeather);
        baseRingPanel = (TableLayout) findViewById(R.id.pnlBaseRing);
        labelPanel = (LinearLayout) findViewById(R.id.pnlLabel);
        marksPanel = (TableLayout) findViewById(R.id.pnlMarks);
        lowEPanel = (TableLayout) findViewById(R.id.pnlLowE);  // 7
        handsTypePanel = (TableLayout) findViewById(R.id.pnlHandsType);
        digitsTypePanel = (TableLayout) findViewById(R.id.pnlDigitsType);
        nightPanel = (TableLayout) findViewById(R.id.pnlNight); // 6 Night Mode
        secondSweepPanel = (LinearLayout) findViewById(R.id.pnlSecondSweep);
        secondColorPanel = (TableLayout) findViewById(R.id.pnlSecondColor);
        widgetsPanel = (TableLayout) findViewById(R.id.pnlWidgets); // 8
        menuCustomPanel = (TableLayout) findViewById(R.id.pnlMenuCustom); // 9
        viewPanel = (RelativeLayout) findViewById(R.id.pnlView);
        innerShadowCheck = (CheckBox) findViewById(R.id.chkinnershadow);
        assert innerShadowCheck !=null;
        // Each checkbox starts disabled with the shared listener attached. loadSettings restores
        // its state and then enables it.
        innerShadowCheck.setEnabled(false);
        innerShadowCheck.setOnCheckedChangeListener(checkChangeListener);
        customColorsCheck = (CheckBox) findViewById(R.id.chkcustomcolors);
        assert customColorsCheck !=null;
        customColorsCheck.setEnabled(false);
        customColorsCheck.setOnCheckedChangeListener(checkChangeListener);
        continuousSweepCheck = (CheckBox) findViewById(R.id.continuous_sweep);
        assert continuousSweepCheck !=null;
        continuousSweepCheck.setEnabled(false);
        continuousSweepCheck.setOnCheckedChangeListener(checkChangeListener);
        nightModeCheck = (CheckBox) findViewById(R.id.chkNight);
        assert nightModeCheck !=null;
        nightModeCheck.setEnabled(false);
        nightModeCheck.setOnCheckedChangeListener(checkChangeListener);

        ambientAntialiasCheck = (CheckBox) findViewById(R.id.chkAmbientAntialias);
        assert ambientAntialiasCheck !=null;
        ambientAntialiasCheck.setEnabled(false);
        ambientAntialiasCheck.setOnCheckedChangeListener(checkChangeListener);
        ambientStepsCheck = (CheckBox) findViewById(R.id.chkAmbientSteps);
        assert ambientStepsCheck !=null;
        ambientStepsCheck.setEnabled(false);
        ambientStepsCheck.setOnCheckedChangeListener(checkChangeListener);
        ambientBatteryCheck = (CheckBox) findViewById(R.id.chkAmbientBatlvl);
        assert ambientBatteryCheck !=null;
        ambientBatteryCheck.setEnabled(false);
        ambientBatteryCheck.setOnCheckedChangeListener(checkChangeListener);
        ambientCountersCheck = (CheckBox) findViewById(R.id.chkAmbientCounters);
        assert ambientCountersCheck !=null;
        ambientCountersCheck.setEnabled(false);
        ambientCountersCheck.setOnCheckedChangeListener(checkChangeListener);
        hour24Check = (CheckBox) findViewById(R.id.chk24h);
        assert hour24Check !=null;
        hour24Check.setEnabled(false);
        hour24Check.setOnCheckedChangeListener(checkChangeListener);
        hour2DigitsCheck = (CheckBox) findViewById(R.id.chk2digits);
        assert hour2DigitsCheck !=null;
        hour2DigitsCheck.setEnabled(false);
        hour2DigitsCheck.setOnCheckedChangeListener(checkChangeListener);

        // Wearable API client with this activity as its callbacks. It is connected in onStart and
        // disconnected in onStop.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Wearable.API).build();
        assert linkButton != null;
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example"));
                startActivity(browse);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Passes the panel's own id to showPage, which matches it against the R.id.pnlPreview
        // case.
        previewPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPage(v.getId());
            }
        });
        time2CityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCityDialog(cityNames[0]);
            }
        });

        LayoutInflater li = LayoutInflater.from(this);
        // A single color dialog is built here and shared by both color buttons. Each button sets
        // colorSlot and colorSlotOffset before showing it, and the slider callbacks write at that
        // offset.
        View promptsView = li.inflate(R.layout.dialog_colors, null);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        colorSampleView = ((TextView) promptsView.findViewById(R.id.colorsample));

        // Slider Values
        final TextView txtRed = (TextView) promptsView.findViewById(R.id.txtRed);
        final TextView txtGreen = (TextView) promptsView.findViewById(R.id.txtGreen);
        final TextView txtBlue = (TextView) promptsView.findViewById(R.id.txtBlue);

        // Slider callbacks
    final SeekBar red = (SeekBar) promptsView.findViewById(R.id.sbRed);
    red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
            updateColorHex(0,progressValue);
            // Red lands at index 0 for button 1 and at index 3 for button 2, because the offset is
            // added to the channel number.
            rgbValues[colorSlotOffset+0] = Integer.toString(progressValue);
            txtRed.setText("Red "+rgbValues[colorSlotOffset+0]);

        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    });
        final SeekBar green = (SeekBar) promptsView.findViewById(R.id.sbGreen);
        green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                updateColorHex(1, progressValue);
                rgbValues[colorSlotOffset+1] = Integer.toString(progressValue);
                txtGreen.setText("Green "+rgbValues[colorSlotOffset+1]);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        final SeekBar blue = (SeekBar) promptsView.findViewById(R.id.sbBlue);
        blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
           @Override
           public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
               updateColorHex(2,progressValue);
               rgbValues[colorSlotOffset +2] = Integer.toString(progressValue);
               txtBlue.setText("Blue "+rgbValues[colorSlotOffset +2]);
            }
           @Override
           public void onStartTrackingTouch(SeekBar seekBar) {
           }
           @Override
           public void onStopTrackingTouch(SeekBar seekBar) {
           }
        });
        // configure alert dialog
        colorInput = ((EditText) promptsView.findViewById(R.id.editColorInput));
        alertDialogBuilder.setCancelable(false).setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog , int id) {
                // The typed text gets a leading "#" and must then be six or eight hex digits;
                // other text leaves the slot's color as it was.
                String inputText = "#"+colorInput.getText().toString();
                try {
                    Color.parseColor(inputText);
                    applyCustomColor(inputText, colorSlot);
                } catch (IllegalArgumentException e) {
                }
                // Sent even when the typed text did not parse. rgbValues holds the slider
                // positions, not the digits typed into the input.
                sendStringArray("BASE_CLRS", rgbValues);
            }
        }).setNegativeButton("Cancel",    new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog ,int id) {
                dialog.cancel();
            }
        });
        // create alert dialog
        final android.support.v7.app.AlertDialog colorDialog = alertDialogBuilder.create();
        colorDialog.setTitle("Custom Color");

        bgColorButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot and offset are set before setProgress, because setProgress calls
                // onProgressChanged, which writes into rgbValues at the offset. With the defaults
                // 30, 37 and 41 the input shows "1e2529".
                colorSlot=1;
                colorSlotOffset=0;
                red.setProgress(Integer.parseInt(rgbValues[0]));
                green.setProgress(Integer.parseInt(rgbValues[1]));
                blue.setProgress(Integer.parseInt(rgbValues[2]));
                String inputText = toHex(rgbValues[0])+toHex(rgbValues[1])+toHex(rgbValues[2]);
                colorInput.setText(inputText);
                colorSampleView.setBackgroundColor(Color.parseColor("#"+inputText));
                colorDialog.show();
            }
        });
        bgColorButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorSlot=2;
                // The second triplet sits at indices 3 to 5; its defaults 17, 23 and 28 show as
                // "11171c".
                colorSlotOffset=3;
                red.setProgress(Integer.parseInt(rgbValues[3]));
                green.setProgress(Integer.parseInt(rgbValues[4]));
                blue.setProgress(Integer.parseInt(rgbValues[5]));
                String inputText = toHex(rgbValues[3])+toHex(rgbValues[4])+toHex(rgbValues[5]);
                colorInput.setText(inputText);
                colorSampleView.setBackgroundColor(Color.parseColor("#"+inputText));
                colorDialog.show();
            }
        });

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        assert drawer != null;
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener(this);
        screenHalf = screenSize / 2;

        baseCanvasImage = (ImageView) findViewById(R.id.imgBaseCanvas);
        // Blank ARGB bitmaps, screenSize pixels square, back the two canvases. Drawing on
        // baseCanvas or textsCanvas changes what their image views show.
        Bitmap mBaseBitmap = Bitmap.createBitmap(screenSize,screenSize, Bitmap.Config.ARGB_8888);
        baseCanvas = new Canvas(mBaseBitmap);
        baseCanvasImage.setImageBitmap(mBaseBitmap);

        textsImage = (ImageView) findViewById(R.id.imgTexts);
        textsFrontImage = (ImageView) findViewById(R.id.imgTextsFront);
        Bitmap mTextsBitmap = Bitmap.createBitmap(screenSize,screenSize, Bitmap.Config.ARGB_8888);
        textsCanvas = new Canvas(mTextsBitmap);
        textsImage.setImageBitmap(mTextsBitmap);

        textsImage.invalidate();

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript stays off, so the online list page renders without scripts.
        webView.getSettings().setJavaScriptEnabled(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wView, String url) {
                Uri uri = Uri.parse(url);
                // First try market:// (open with App)
                if (uri.getScheme().equals("market")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        ((Activity)wView.getContext()).startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // No market app: open the store page in the web view
                        String pathData = "https://play.google.com/store/apps/"+ uri.getHost() + "?" + uri.getQuery();
                        wView.loadUrl(pathData);
                    }
                }
                return false;
            }
        });
        // baseImages, ringImages and hourMarks start null, and loadImages indexes them, so
        // refreshSelections must come first.
        refreshSelections();
        loadImages();
        initSecondaryPaints();
        initPaint();
        computeLayoutMetrics();
        updateTextSizes();
        setAllAntiAlias(true);
        hideAllPanels();
        infoPanel.setVisibility(View.VISIBLE); // InfoPanel

        Spinner spinner = (Spinner) findViewById(R.id.handstype2);
        // items must be filled before the adapter is built over it.
        loadPreviewItems(stepRes);
        listAdapter = new ConfigSpinnerAdapter(this,
                R.layout.mml_spinner_item,
                items,
                getResources()
        );
        spinner.setAdapter(listAdapter);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startPlayService();
            }
        });
        // The tour check runs on its own thread, and startActivity is called from that thread.
        new Thread(null, startTourRunnable, "Start Product Tour").start();

    }
    private Runnable startTourRunnable = new Runnable(){
    @Override
    public void run() {
    	showTourOnFirstRun();
    }
    };

    private Runnable playServiceRunnable = new Runnable(){
    @Override
    public void run() {
        startPlayService();
    }
    };

    /**
     * Only shows a short toast; nothing is freed here.
     */
    @Override
    public void onLowMemory(){
    Toast toast = Toast.makeText(getBaseContext(),
            "Mobile Inter Configuration\n" +
            "Low Memory Warning.\n" +
            "Check and close unused background services or applications.", Toast.LENGTH_SHORT);
        toast.show();
    }


  /**
   * Connecting here means onConnected, and through it the data item fetch and loadSettings, runs
   * again after every return to the foreground. That resends the starting arrays each time.
   */
  @Override
    protected void onStart() {
        super.onStart();
        apiClient.connect();
        updateWarningVisibility();
    }

  /**
   * Only a connected client is disconnected; the next onStart connects it again.
   */
  @Override
  protected void onStop() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    super.onStop();
  }
}
