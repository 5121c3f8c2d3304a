/*
 * Exercises the image plugin through its channel as Dart would, with a fresh MainActivity and
 * listener for each test. Each test calls a method, expects the immediate reply 200, then checks
 * side effects: started activities, toasts, permission requests, files, or the asynchronous call
 * back to Dart that awaitCall waits for. Poster tests serve a generated PNG over loopback HTTP and
 * then read back the files they get: qrText decodes the corner QR code and hasDarkPixel looks for
 * drawn text.
 */
package com.lordarex.xchxshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lordarex.xchxshop.plugin.image_plugin.FlutterImagePlugin;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;

/**
 * Native graphics give bitmaps real pixels, so the generated PNGs, the drawn posters and their QR
 * codes can be encoded, decoded and read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePluginTest {
    private static final String CHANNEL = "flutter_image_plugin";
    /**
     * This is the text each poster's QR code must hold, with %s replaced by the goods id; its
     * userId matches the u7 that the poster tests send.
     */
    private static final String SHARE_URL = "https://pomelo.example/#/shareMidPage?itemId=%s&userId=u7";
    private MainActivity activity;
    /**
     * Holds the calls Java makes back to Dart, in arrival order; Dart.listen renames any call that
     * arrives off the main thread.
     */
    private List<MethodCall> toDart;
    /**
     * Set by serve and stopped after each test, so no server thread or port outlives the test that
     * started it.
     */
    private HttpServer server;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        toDart = Dart.listen(activity, CHANNEL);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void openGalleryPicksOneImageAndReturnsItToDart() throws Exception {
        // 200 is the immediate reply; the chosen image comes back later as a separate onReturn
        // call.
        assertEquals(200, Dart.call(activity, CHANNEL, "openGallery", null));
        assertEquals(PictureConfig.CHOOSE_REQUEST, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // The cropped file has to exist and decode, because its pixels are sent back; the original
        // path points at no file, and the path asserted below is the cut path.
        File cropped = new File(activity.getCacheDir(), "cropped.png");
        Files.write(cropped.toPath(), png(64, 64, Color.BLUE));
        LocalMedia media = new LocalMedia();
        media.setPath("/storage/emulated/0/DCIM/original.jpg");
        media.setCutPath(cropped.getPath());
        activity.onActivityResult(PictureConfig.CHOOSE_REQUEST, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));

        MethodCall back = awaitCall();
        assertEquals("onReturn", back.method);
        Map<?, ?> result = (Map<?, ?>) back.arguments;
        assertEquals(cropped.getPath(), result.get("path"));
        byte[] jpeg = Base64.decode((String) result.get("data"), Base64.DEFAULT);
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void openCameraAsksForAPhotoUnderRequestCode188() {
        assertEquals(200, Dart.call(activity, CHANNEL, "openCamera", null));

        assertEquals(188, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void syntheticType0DrawsAPosterWhoseQrCodeSharesTheGoods() throws Exception {
        // For type 0, the goods fields sit at the top level of the arguments with url beside them;
        // in type 1, each goods entry is a JSON string instead.
        Map<String, Object> args = goods("g42");
        args.put("type", 0);
        args.put("flag", 5);
        args.put("userId", "u7");
        args.put("url", serve(png(500, 500, Color.LTGRAY)));
        assertEquals(200, Dart.call(activity, CHANNEL, "synthetic", args));

        MethodCall back = awaitCall();
        assertEquals("onSynthetic", back.method);
        Map<?, ?> result = (Map<?, ?>) back.arguments;
        assertEquals(5, result.get("flag"));
        // For type 0, path is a single file path; types 1 and 2 reply with a list.
        assertEquals(String.format(SHARE_URL, "g42"), qrText((String) result.get("path")));
    }

    @Test
    public void syntheticType1DrawsOnePosterPerEntryAndAnswersOnce() throws Exception {
        String url = serve(png(500, 500, Color.LTGRAY));
        Map<String, Object> args = new HashMap<>();
        args.put("type", 1);
        args.put("flag", 6);
        args.put("userId", "u7");
        // data is a list of JSON strings in the shape ImageBean.parse reads, and both entries
        // share one served image.
        args.put("data", new ArrayList<>(Arrays.asList(entry("g1", url), entry("g2", url))));
        assertEquals(200, Dart.call(activity, CHANNEL, "synthetic", args));

        MethodCall back = awaitCall();
        Map<?, ?> result = (Map<?, ?>) back.arguments;
        assertEquals(6, result.get("flag"));
        HashSet<String> shared = new HashSet<>();
        for (Object path : (List<?>) result.get("path")) {
            shared.add(qrText((String) path));
        }
        assertEquals(new HashSet<>(Arrays.asList(String.format(SHARE_URL, "g1"), String.format(SHARE_URL, "g2"))), shared);
        // Idling again after the first call and still counting one shows that both posters are
        // answered by a single onSynthetic.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, toDart.size());
    }

    @Test
    public void syntheticType2DrawsTheInviteCodeAtTheFootOnTheMainThread() throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("type", 2);
        args.put("flag", 8);
        args.put("userId", "u7");
        args.put("code", "XC2026");
        args.put("title", "invite");
        args.put("urls", serve(png(400, 600, Color.WHITE)));
        assertEquals(200, Dart.call(activity, CHANNEL, "synthetic", args));

        MethodCall back = awaitCall();
        // An exact onSynthetic name shows the call came on the main thread, because Dart.listen
        // renames calls made off it.
        assertEquals("onSynthetic", back.method);
        Map<?, ?> result = (Map<?, ?>) back.arguments;
        assertEquals(8, result.get("flag"));
        List<?> paths = (List<?>) result.get("path");
        assertEquals(1, paths.size());
        Bitmap image = BitmapFactory.decodeFile((String) paths.get(0));
        // Rows 540 to 599 must hold a pixel with red below 0x80, while rows 0 to 499 hold none, so
        // the drawn code sits only at the foot.
        assertTrue(hasDarkPixel(image, 540, 600));
        assertFalse(hasDarkPixel(image, 0, 500));
    }

    @Test
    public void saveImageWritesTheQrImageToTheGallery() {
        // Robolectric's media store follows the scoped storage of later targets; this app's target
        // SDK, 28, has the legacy storage that takes a path: its inserts are recorded instead.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // With write permission granted, saveImage is expected to write the file at once instead
        // of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();

        assertEquals(200, Dart.call(activity, CHANNEL, "saveImage", Collections.singletonMap("type", 1)));

        Bitmap saved = BitmapFactory.decodeFile(new File(dcim, "customer.jpg").getPath());
        // Equal widths show that the saved JPEG is the kefu_qr mipmap at its full size.
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.kefu_qr).getWidth(), saved.getWidth());
        // The gallery entry comes from a MediaStore insert whose DATA column holds the file path,
        // as legacy storage expects.
        assertEquals(new File(dcim, "customer.jpg").getPath(), shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals("保存成功,请在相册中查看", ShadowToast.getTextOfLatestToast());
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void saveImageWithoutPermissionAsksForItAndSavesNothing() {
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();

        // With no permission granted, the same call must request it under request code 1 and write
        // nothing.
        assertEquals(200, Dart.call(activity, CHANNEL, "saveImage", Collections.singletonMap("type", 1)));

        assertEquals("请同意读写权限后重新保存", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(dcim, "customer.jpg").exists());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void aRecreatedHostTakesThePluginsRequests() {
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate replaces the activity with a new instance whose onCreate registers the plugins
        // again; host.get() now returns that instance.
        host.recreate();

        Dart.call(host.get(), CHANNEL, "saveImage", Collections.singletonMap("type", 1));

        // The permission request must land on the new activity, not on the destroyed one.
        assertEquals(1, shadowOf(host.get()).getLastRequestedPermission().requestCode);
    }

    @Test
    public void appDetailSettingDialogOpensTheAppsSettings() {
        FlutterImagePlugin.getInstance(activity).getAppDetailSettingIntent("存储");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("存储"));
        // The positive button opens the settings screen; idling afterwards lets anything the click
        // posted run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lordarex.xchxshop", settings.getDataString());
    }

    private MethodCall awaitCall() throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (toDart.isEmpty() && System.nanoTime() < end) {
            // Replies posted to the main looper run only when it is idled, so each round idles it
            // and then sleeps 20 ms; the deadline is 30 s.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("no call came back to Dart", toDart.isEmpty());
        return toDart.get(0);
    }

    private String serve(final byte[] image) throws Exception {
        // Listens on loopback only, on port 0 so the system picks a free port; the field keeps the
        // server for stopServer.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/goods.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/goods.png";
    }

    /**
     * Encodes a solid-colour image as PNG, for which the quality value is ignored; Example uses it
     * too.
     */
    static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Keys and string values mirror ImageBean's fields, so the same map serves as type 0 arguments
     * and, through entry, as a type 1 entry.
     */
    private static Map<String, Object> goods(String goodsId) {
        Map<String, Object> goods = new HashMap<>();
        goods.put("goodsId", goodsId);
        goods.put("title", "新潮好物 " + goodsId);
        goods.put("qunhoujia", "9.9");
        goods.put("quan", "5");
        goods.put("zaishoujia", "14.9");
        return goods;
    }

    private static String entry(String goodsId, String url) {
        Map<String, Object> goods = goods(goodsId);
        goods.put("url", url);
        return new org.json.JSONObject(goods).toString();
    }

    private static String qrText(String path) throws Exception {
        Bitmap poster = BitmapFactory.decodeFile(path);
        // Crops the lower-right corner: for a 750×1200 poster, x starts at 500 and y at 960,
        // giving a 250×240 region that should hold the QR code.
        int left = poster.getWidth() * 2 / 3;
        int top = poster.getHeight() * 4 / 5;
        int width = poster.getWidth() - left;
        int height = poster.getHeight() - top;
        int[] pixels = new int[width * height];
        poster.getPixels(pixels, 0, width, left, top, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        // decode throws when the region holds no QR code, and that fails the test.
        return new QRCodeReader().decode(bitmap).getText();
    }

    private static boolean hasDarkPixel(Bitmap image, int fromRow, int toRow) {
        for (int y = fromRow; y < toRow; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Red below 0x80 counts as dark; the light gray and white backgrounds used here
                // have red 0xCC and 0xFF, so only drawn content matches.
                if (Color.red(image.getPixel(x, y)) < 0x80) {
                    return true;
                }
            }
        }
        return false;
    }
}
