/*
 * Main screen: a navigation drawer that swaps fragments into R.id.container, plus Google Play
 * billing for the premium product and interstitial ads for users without it. onCreate builds the
 * toolbar and drawer, applies the keep-screen-on preference, creates the audio directory, shows
 * the button list, then builds the BillingProcessor and chooses between a premium toast and an ad.
 * isPremium copies the purchase state into RemoteMacroKeys.is_premium and relabels the drawer
 * header, so that header must be found first. The static instance field lets dialogs and billing
 * callbacks reach the activity.
 */
package com.lorratra.remotemacrokeys;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lorratra.objets.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Assigned at the start of onCreate, before any code that uses ActivityMain.instance, such as
     * the toast after isPremium.
     */
    public static ActivityMain instance; // Variable global pour la l'activity principale

    /**
     * Starts as the activity title and is replaced by the section title on each drawer selection.
     */
    private CharSequence mTitle; // Contient le titre du fragment

    private TextView app_menu_name;

    /**
     * Created in onCreate and released in onDestroy. isPremium and goPremium check it for null,
     * but restorePurchase and onActivityResult don't.
     */
    private BillingProcessor bp;
    private static String PRODUCT_PREMIUM = "premium";
    private final String licence = "YOUR_GOOGLE_PLAY_LICENSE_KEY";

    /**
     * Becomes true only in onBillingInitialized. Until then goPremium starts no purchase.
     */
    private boolean can_purchase = false;

    private InterstitialAd interstitial;

    /**
     * Set to true when the load entry is chosen and never reset here.
     */
    public Boolean load = false;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERM = 19; // Numéro de permission


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mTitle = getTitle();

        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // The layout may lack the drawer, so every lookup of it in this class is null-checked.
        if (drawer != null) {
            drawer.setDrawerListener(toggle);
        }
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);

        if (navigationView != null) {

            navigationView.setNavigationItemSelectedListener(this);

            // The header view holds app_menu_name. isPremium relabels it, so it has to be found
            // before the isPremium call below.
            View header = navigationView.getHeaderView(0);

            if (header != null) {
                app_menu_name = header.findViewById(R.id.app_menu_name);
            }

        }

        // Keeps the screen on only when the stored preference is true. It defaults to false.
        if (RemoteMacroKeys.prefs.getBoolean("screen_on", false)) {
            screenOn();
        }

        createDirs();

        // Starts on the button list, under the same "BUTTONS" tag as the nav_load entry. It is
        // the bottom of the back stack, and a recreated activity keeps the fragments it had.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new FragmentButtonsList(), "BUTTONS")
                    .commit();
        }


        // Must be built before isPremium, which returns false while bp is null.
        bp = new BillingProcessor(this, licence, new BillingHandler());

        // Premium users get a toast, and everyone else gets an interstitial at startup.
        if (isPremium()) {
            Utility.toast(ActivityMain.instance, getString(R.string.title_premium_activated));
        } else {
            goAds();
        }


        requestWriteExternalStoragePermission();
    }




    private boolean checkWriteExternalPermission() {
        String permission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int res = checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    private void requestWriteExternalStoragePermission() {
        if (!checkWriteExternalPermission()) {
            // True when the user denied the permission before without blocking further prompts.
            // The dialog explains the need, then asks again when OK is pressed.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.title_need_perm))
                        .setMessage(getString(R.string.need_perm))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Inside the listener, this is the click listener, so the static
                                // activity reference is passed instead.
                                ActivityCompat.requestPermissions(ActivityMain.instance, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERM);
                            }
                        })
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERM);
            }
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        FragmentManager fragmentManager = getFragmentManager();

        // Each fragment entry replaces the container and adds the transaction to the back stack,
        // so Back returns to the previous section. The tag lets the fragment be found later by
        // name.
        switch (item.getItemId()) {
            case R.id.nav_load:
                load = true;
                mTitle = getString(R.string.title_section_load);

                fragmentManager
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, new FragmentButtonsList(), "BUTTONS")
                        .commit();
                break;

            case R.id.nav_edit:
                mTitle = getString(R.string.title_section_edit);

                fragmentManager
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, new FragmentMacroEdit(), "EDIT")
                        .commit();
                break;

            case R.id.nav_premium:
                mTitle = getString(R.string.title_premium);

                fragmentManager
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, new FragmentPremium(), "PREMIUM")
                        .commit();
                break;

            case R.id.nav_settings:
                mTitle = getString(R.string.title_section_settings);

                fragmentManager
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, new FragmentSettings(), "SETTINGS")
                        .commit();
                break;

            case R.id.nav_help:
                mTitle = getString(R.string.title_section_help);

                fragmentManager
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.container, new FragmentHelp(), "HELP")
                        .commit();
                break;

            // Shows an information alert only. The current fragment stays.
            case R.id.nav_server:
                Utility.alert(this, getString(R.string.dl_server), getString(R.string.dl_server_text));
                break;
        }

        // The drawer closes after any item, even an unknown one, and returning true marks the item
        // as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    public void screenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void screenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Reads the cached purchase record for the premium product. Example: with no record, or a
     * record without productId, it returns false and leaves RemoteMacroKeys.is_premium unchanged.
     */
    public boolean isPremium() {

        boolean premiumResult = false;

        if (bp != null) {
           TransactionDetails premium = bp.getPurchaseTransactionDetails(PRODUCT_PREMIUM);

            if (premium != null && premium.productId != null) {

                // The global flag is written only when a record exists, and it can be set back to
                // false if isPurchased says so.
                RemoteMacroKeys.is_premium = bp.isPurchased(premium.productId);

                if (RemoteMacroKeys.is_premium && app_menu_name != null) {
                    app_menu_name.setText(R.string.app_name_premium);
                }
                premiumResult = RemoteMacroKeys.is_premium;
            }

        }

        return premiumResult;
    }

    /**
     * The result arrives later through BillingHandler.onPurchaseHistoryRestored.
     */
    public void restorePurchase() {
        bp.loadOwnedPurchasesFromGoogle();
    }

    /**
     * Callbacks from BillingProcessor. They use the activity's bp, isPremium and goAds directly.
     */
    private class BillingHandler implements BillingProcessor.IBillingHandler {

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {

            // Confirms with the processor before telling the user they are premium.
            if (bp.isPurchased(productId)) {
                Utility.alert(ActivityMain.instance, getString(R.string.title_premium), getString(R.string.you_are_premium));
            }
        }

        @Override
        public void onPurchaseHistoryRestored() {

            if (isPremium()) {
                Utility.alert(ActivityMain.instance, getString(R.string.purchase_restored), getString(R.string.you_are_premium));
            } else {
                Utility.toast(ActivityMain.instance, getString(R.string.no_premium));
            }

        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
            // Any billing error, whatever its code, shows one message and then falls back to an
            // ad.
            Utility.error(ActivityMain.instance, getString(R.string.purcahse_canceled));
            goAds();
        }

        @Override
        public void onBillingInitialized() {
            can_purchase = true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity or back stack only when the
        // drawer is closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware menu key, so it opens nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when the audio directory already exists or mkdirs, which also creates missing
     * parents, succeeds.
     */
    private boolean createDirs() {

        File dir = new File(RemoteMacroKeys.audio_dir);
        boolean is_ok = true;

        if (!dir.exists()) {
            is_ok = dir.mkdirs();
        }

        return is_ok;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees activity results first, so the purchase flow's result reaches
        // it. Other results go to the default handling.
        if(!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The InterstitialAd and its listener are made once and reused. Each call loads a new ad,
     * which is shown as soon as it loads. A failed load is ignored.
     */
    public void goAds() {

        if (interstitial == null) {

            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(RemoteMacroKeys.ID_AD_MAIN);

            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitial.show();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    public void goPremium() {

        // When the service is available but billing hasn't initialized, nothing happens and no
        // message is shown.
        if (BillingProcessor.isIabServiceAvailable(this)) {
            if (can_purchase && bp != null) {
                bp.purchase(this, PRODUCT_PREMIUM);
            }
        } else {
            Utility.toast(this, getString(R.string.google_play_service_unavailable));
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERM: {
                // An empty grantResults array, which happens when the request is cancelled, counts
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Utility.toast(this, getString(R.string.permission_ok));

                } else {
                    Utility.alert(this, getString(R.string.err), getString(R.string.err_perm));
                }
                return;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing service connection before the activity is destroyed.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }
}
