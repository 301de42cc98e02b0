/*
 * Static helpers shared by the app's screens: short toasts, opening the privacy and terms pages
 * externally, dp-to-pixel conversion, a per-install id kept in private shared preferences, and a
 * blurred snapshot of a view. takeBlurScreenshot copies a view's drawing cache and passes the copy
 * to applyBlur, which runs a RenderScript blur into a new bitmap of the same size and config.
 */
package com.lorlavio.music;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import java.util.UUID;

public class Utils {
    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void openPrivacyPolicyPage(Context context) {
        // Both pages open through an ACTION_VIEW intent, so startActivity throws if no app handles
        // web links.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.privacypolicygenerator.info/live.php?token=PRIVACY_POLICY_TOKEN")));
    }

    public static void openTermsOfServicePage(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.termsofservicegenerator.net/live.php?token=TERMS_OF_SERVICE_TOKEN")));
    }

    public static int getPxFromDp (Context context, float dp) {
        // applyDimension multiplies by display density and the cast truncates: 10 dp at density
        // 2.75 gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    // Returns the stored id, generating and saving a new one on first use
    public static String getUniqueId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("@@@", Context.MODE_PRIVATE);
        String uniqueId;
        // Only the first call on an install writes; later calls read the saved value back.
        if(sharedPreferences.getString("uniqueId", null) == null) {
            uniqueId = "UUID@" + UUID.randomUUID().toString();
            sharedPreferences.edit().putString("uniqueId", uniqueId).apply();
        } else {
            uniqueId = sharedPreferences.getString("uniqueId", "");
        }
        return uniqueId != null ? uniqueId : "";
    }

    // captures the view and returns a blurred copy, or null on failure
    public static Bitmap takeBlurScreenshot(Context context, View v) {
        try {
            // The cache is copied before being disabled; a null cache on a view not yet laid out
            // makes createBitmap throw, which returns null.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);
            return Utils.applyBlur(context, bitmap, 25);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap applyBlur(Context context, Bitmap bitmap, int radius) {
        RenderScript rs = RenderScript.create(context);

        final Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        // U8_4 means four bytes per pixel, matching ARGB_8888 bitmaps.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // The blur intrinsic accepts radii above 0 up to 25, so 25 is its strongest blur.
        script.setRadius(radius);

        script.setInput(input);

        script.forEach(output);

        Bitmap outBit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        output.copyTo(outBit);

        rs.destroy();

        return outBit;
    }
}
