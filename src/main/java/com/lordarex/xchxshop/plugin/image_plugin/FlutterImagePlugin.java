/*
 * Exposes image features to Flutter over one method channel: picking or shooting a square-cropped
 * photo, saving a bundled QR picture to the gallery, and composing share posters. onMethodCall
 * dispatches on the method name. Poster requests download images through DownImg, draw them onto
 * templates with text and a generated QR code, write JPEGs to the cache, and post the resulting
 * paths back to Dart as "onSynthetic" on the main thread. Picker flows finish in onActivityResult,
 * which the host must forward here; the chosen image is loaded with Glide, base64-encoded and sent
 * back as "onReturn". The static channel is set by registerWith, and every later call back into
 * Dart depends on it.
 */
package com.lordarex.xchxshop.plugin.image_plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lordarex.xchxshop.R;
import com.lordarex.xchxshop.plugin.share_plugin.ImageBean;
import com.lordarex.xchxshop.utils.AppKit;
import com.lordarex.xchxshop.utils.DownImg;
import com.lordarex.xchxshop.utils.GlideEngine;
import com.lordarex.xchxshop.utils.Logger;
import com.lordarex.xchxshop.utils.PathManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FlutterImagePlugin implements MethodChannel.MethodCallHandler {
  private static final String CHANNEL_NAME = "flutter_image_plugin";
  /**
   * One instance per host Activity. getInstance returns it while the same Activity is passed in,
   * and replaces it when the host has been recreated.
   */
  private static FlutterImagePlugin instance;
  private Activity activity;
  /**
   * Static so that registerWith, toFlutter and onActivityResult share one channel; it stays null
   * until registerWith has run.
   */
  static MethodChannel channel;
  /**
   * Path of the most recent picked image; set in onActivityResult and read later inside the Glide
   * callback it starts.
   */
  private String headPath;
  private String goodsId;

  /**
   * Requested together by saveImage with request code 1 when write access is missing on Android 6
   * and above.
   */
  String[] PERMISSIONS = {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
  };
  private FlutterImagePlugin(Activity activity) {
    this.activity = activity;
  }
  /**
   * Plugin registration.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    // The channel must exist before the handler is attached, and toFlutter and onActivityResult
    // use this same field afterwards.
    channel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
    // Assigns the static instance as a side effect; the next line reads that field, so this call
    // must come first.
    FlutterImagePlugin.getInstance(registrar.activity());
    channel.setMethodCallHandler(instance);
  }

  public static FlutterImagePlugin getInstance(Activity activity){
      // Compares Activity references, so a recreated host gets a fresh instance and the old one's
      // headPath is dropped with it.
      if(instance == null || instance.activity != activity) {
          instance = new FlutterImagePlugin(activity);
      }
      return instance;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Method names outside these four reach no branch, so result is never called for them and the
    // Dart call gets no reply.
    if (call.method.equals("openGallery")) {
        openGallery(result);
    }else if(call.method.equals("openCamera")){
        openCamera(result);
    }else if(call.method.equals("synthetic")){
         // synthetic only starts the downloads and returns, so 200 means the work was started;
         // finished posters arrive later through onSynthetic.
         synthetic(call.arguments);
         result.success(200);
    }else if(call.method.equals("saveImage")){
         // Replies 200 whatever saveImage did, including when it only requested permission or the
         // type was not 1.
         saveImage(call.arguments);
         result.success(200);
    }
  }
  /**
   * arguments must be a Map whose "type" is an Integer; only type 1 saves anything. From Android 6
   * the write permission is checked at runtime, while older versions go straight to the type
   * check.
   */
  private void saveImage(Object arguments){
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
              Toast.makeText(activity, "请同意读写权限后重新保存", Toast.LENGTH_SHORT).show();
              // On one device brand the save is attempted even before the permission is granted,
              // and the permission request still follows.
              if (Build.BRAND.equals("Xiaomi")) {
                  saveRes2Gallery();
              }
              activity.requestPermissions(PERMISSIONS, 1);
          } else {
              // The cast needs "type" to be an Integer; a missing key unboxes null and throws, and
              // the exception reaches onMethodCall.
              if(((Integer)(((Map)arguments).get("type")))== 1) {
                  saveRes2Gallery();
                  Toast.makeText(activity, "保存成功,请在相册中查看", Toast.LENGTH_SHORT).show();
              }
          }
      }else{
          if(((Integer)(((Map)arguments).get("type")))== 1) {
              saveRes2Gallery();
              Toast.makeText(activity, "保存成功,请在相册中查看", Toast.LENGTH_SHORT).show();
          }
      }

  }
  //提示缺少权限，并引导到应用设置页手动授权
  public void getAppDetailSettingIntent(String permission){
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setTitle("权限申请提示");
      builder.setMessage("当前应用缺少"+permission+"权限。请到应用信息——>权限管理中手动给予权限。");
      builder.setNegativeButton("取消", null);
      builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent();
              // Needed because the intent may be started from a context without an existing task.
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              // The first branch covers every current release; the FROYO branch uses the older
              // settings component and extra key for releases that lack the app details action.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                  intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                  intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
              } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                  intent.setAction(Intent.ACTION_VIEW);
                  intent.setClassName("com.android.settings",
                          "com.android.settings.InstalledAppDetails");
                  intent.putExtra("com.android.settings.ApplicationPkgName",
                          activity.getPackageName());
              }
              activity.startActivity(intent);
          }
      });
      AlertDialog dialog = builder.create();
      dialog.show();
  }
  //保存二维码
  private void saveRes2Gallery() {
      String uriStr;

      if (Build.BRAND.equals("Xiaomi")) { // 小米手机
          uriStr = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/customer.jpg";
      } else {
          uriStr = Environment.getExternalStorageDirectory().getPath() + "/DCIM/customer.jpg";
      }
      File file = new File(uriStr);
      // The file name is fixed, so each save replaces the previous copy instead of adding a new
      // one.
      if (file.exists()) {
          file.delete();
      }
      Bitmap pngBM = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.kefu_qr);

      try (FileOutputStream out = new FileOutputStream(file)) {
          // When compression returns false, nothing is inserted into MediaStore, but the scan
          // broadcast below is still sent.
          if (pngBM.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
              out.flush();
              // try-with-resources closes the stream again on exit; closing a FileOutputStream
              // twice has no further effect.
              out.close();
              // notify system the image has change
              ContentValues values = new ContentValues();
              // Inserting the DATA path makes the file appear in the gallery without waiting for
              // the scanner.
              values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
              values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
              activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
      } catch (FileNotFoundException e) {
          e.printStackTrace();
      } catch (IOException e) {
          e.printStackTrace();
      }
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + uriStr));
      activity.sendBroadcast(intent);
  }
  /**
   * Composes posters from a Map of arguments. Type 0 builds one goods poster, type 1 builds one
   * poster per entry in "data", and type 2 stamps a label at the bottom of a downloaded image.
   * "userId" and "flag" are read for every type, and flag is echoed back so Dart can match replies
   * to requests.
   */
  private void synthetic(Object arguments){
      Map map = (Map) arguments;
      // Casting Object to int unboxes an Integer, so a missing "type" or "flag" key throws here
      // before any download starts.
      int type = (int) map.get("type");
      int flag = (int)map.get("flag");
      String userId = map.get("userId").toString();
      if(type == 0){
          String goodsId = map.get("goodsId").toString();
          String url = map.get("url").toString();
          String title = map.get("title").toString();
          String qunhoujia = map.get("qunhoujia").toString();
          String quan = map.get("quan").toString();
          String zaishoujia = map.get("zaishoujia").toString();
          // goodsId is passed as the callback data tag, but this callback reads the captured local
          // instead. Results go out through toFlutter, which posts to the main thread whatever
          // thread DownImg calls back on.
          DownImg.downImg2Bitmap(url, goodsId, new DownImg.CallBack() {
              @Override
              public void onSuccess(Bitmap bitmap , Object data) {
                  Bitmap template = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_model1);
                  if(bitmap != null && template != null) {
                      Logger.i("获取图片成功");
                      // Default used only if reading the display metrics throws.
                      float density = 3;
                      try {
                          density = activity.getResources().getDisplayMetrics().density;
                      }catch(Exception e){}
                      String webUrl = "https://pomelo.example/#/shareMidPage?itemId="+goodsId+"&userId="+userId;
                      // The QR side is 100 times the truncated density, so a density of 2.75
                      // becomes 2 and the QR is 200 px square, while a density of 3 gives 300 px.
                      Bitmap qr = createQRImage(webUrl, 100 * (int)density, 100 * (int)density);


                      Bitmap poster = mergeGoodsPoster(density, template, bitmap, qr, title,qunhoujia,quan,zaishoujia);
                      String path = saveBitmap(activity, poster);
                      // This local map shadows the argument map. For type 0, "path" is a single
                      // String, while types 1 and 2 send a list; the path is null if saveBitmap
                      // failed.
                      Map map = new HashMap<>();
                      map.put("path", path);
                      map.put("flag", flag);
                      toFlutter(map);
                  }else{
                      Toast.makeText(activity, "合成失败", Toast.LENGTH_SHORT).show();
                  }

              }

              // A failed download sends nothing to Dart, so no onSynthetic arrives for this
              // request.
              @Override
              public void onFail() {

              }
          });
      }else if (type == 1) {
          // Each string in "data" is parsed by ImageBean.parse into the url, goods id, title and
          // prices for one poster.
          ArrayList<String> urls = (ArrayList<String>) map.get("data");
          ArrayList<String> paths = new ArrayList<>();
          if (urls != null && urls.size() > 0) {
              for (int i = 0; i < urls.size(); i++) {
                  ImageBean bean = new ImageBean();
                  bean.parse(urls.get(i));
                  // The bean is passed as the data tag so that each callback gets back its own
                  // bean, even though the downloads for all entries are started together.
                  DownImg.downImg2Bitmap(bean.getUrl(), bean, new DownImg.CallBack() {
                      @Override
                      public void onSuccess(Bitmap bitmap, Object data) {
                          Bitmap template = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_model1);
                          if (bitmap != null && template != null) {
                              float density = 3;
                              try {
                                  density = activity.getResources().getDisplayMetrics().density;
                              } catch (Exception e) {

                              }
                              ImageBean b = (ImageBean) data;
                              String webUrl = "https://pomelo.example/#/shareMidPage?itemId="+b.getGoodsId()+"&userId=" + userId;
                              Logger.i("qr-url=" + webUrl);
                              Bitmap qr = createQRImage(webUrl, 100 * (int) density, 100 * (int) density);
                              Bitmap poster = mergeGoodsPoster(density, template, bitmap, qr, b.getTitle(), b.getQunhoujia(), b.getQuan(), b.getZaishoujia());
                              String path = saveBitmap(activity, poster);
                              // Paths are added in completion order, which need not match the
                              // order of "data".
                              paths.add(path);
                              // Sends once the count of finished posters equals the input count.
                              // For example, with 3 urls the third success sends a list of 3. If
                              // any entry fails, the count never matches and nothing is sent.
                              if (urls.size() == paths.size()) {
                                  Map map = new HashMap<>();
                                  map.put("path", paths);
                                  map.put("flag", flag);
                                  toFlutter(map);
                              }
                          } else {
                              Toast.makeText(activity, "合成失败", Toast.LENGTH_SHORT).show();
                          }

                      }

                      @Override
                      public void onFail() {

                      }
                  });
              }
          }
      }else if(type == 2){
          // "urls" here is read as a single URL string and downloaded once, with title as the data
          // tag.
          String code = map.get("code").toString();
          String urls =  map.get("urls").toString();
          String title = map.get("title").toString();
          DownImg.downImg2Bitmap(urls, title, new DownImg.CallBack() {
              @Override
              public void onSuccess(Bitmap bitmap , Object data) {
                  if(bitmap != null) {
                      float density = 3;
                      try {
                          density = activity.getResources().getDisplayMetrics().density;
                      }catch (Exception e){

                      }
                      // Draws a label prefix followed by the code, centred near the bottom of the
                      // downloaded image.
                      Bitmap poster = mergeBottomText(bitmap, "邀请码：" + code, density);
                      String path = saveBitmap(activity, poster);
                      ArrayList<String> paths = new ArrayList<>();
                      paths.add(path);
                      Map map = new HashMap<>();
                      map.put("path", paths);
                      map.put("flag", flag);
                      // Like types 0 and 1, the channel is called on the main thread.
                      toFlutter(map);
                  }else{
                      Toast.makeText(activity, "合成失败", Toast.LENGTH_SHORT).show();
                  }

              }

              @Override
              public void onFail() {

              }
          });
      }
  }
  /**
   * Flutter requires channel calls on the platform thread, so the invocation is posted to the main
   * looper instead of running on the caller's thread.
   */
  private void toFlutter( final Map<String, Object> data){
      new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
              channel.invokeMethod("onSynthetic", data);
          }
      });

  }
  //在图片底部居中合成文字
  private Bitmap mergeBottomText(Bitmap background, String text, float density) {

      // A null or recycled background returns null, which the caller then passes straight to
      // saveBitmap.
      if (null == background || background.isRecycled() ) {
          return null;
      }else {
          Paint paint = new Paint();
          paint.setDither(true); // 获取跟清晰的图像采样
          paint.setFilterBitmap(true);// 过滤一些
          Rect src;
          Rect dst;
          int bgWidth = background.getWidth();
          int bgHeight = background.getHeight();

          // The copy has the background's size, and src equals dst, so the drawing is 1:1 with no
          // scaling.
          Bitmap bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          src = new Rect(0, 0, background.getWidth(), background.getHeight());
          dst = new Rect(0, 0, bgWidth, bgHeight);
          canvas.drawBitmap(background, src, dst, paint);
          // The text is centred on half the width with its top at 92% of the height. For a
          // 1080x1920 image that is x 540 and top 1766.4, at a size of 12 times density.
          drawTextMin(background, text, (float)(bgWidth*0.5) ,(float)(bgHeight*0.92), "#222222",12 * density , canvas);
          canvas.save();
          canvas.restore();
          return bitmap;
      }
  }
  //合成图片
    private Bitmap mergeQrCorner(Bitmap first, Bitmap second) {

        if (null == first || first.isRecycled() || null == second || second.isRecycled()) {
            return null;
        }
        else {
            Paint paint = new Paint();
            paint.setDither(true); // 获取跟清晰的图像采样
            paint.setFilterBitmap(true);// 过滤一些
            Rect src;
            Rect dst;
            int firstWidth = first.getWidth();
            int firstHeight = first.getHeight();
            int secondWidth = second.getWidth();
            int secondHeight = second.getHeight();
            int offset = 20; // 二维码 距离边界的距离
            Bitmap bitmap = Bitmap.createBitmap(firstWidth, firstHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            src = new Rect(0, 0, first.getWidth(), first.getHeight());
            dst = new Rect(0, 0, first.getWidth(), first.getHeight());
            canvas.drawBitmap(first, src, dst, paint);
            canvas.drawBitmap(second, firstWidth - secondWidth - offset, firstHeight - secondHeight - offset, paint);

            canvas.save();
            canvas.restore();
            return bitmap;
        }
    }
    //保存文件到本地
    public static  String saveBitmap(Context context, Bitmap b) {

        // Writes to the "img" cache directory from PathManager, as a full-quality JPEG. Returns
        // the absolute path, or null if any IOException occurs.
        String path = PathManager.getCacheDirectory(context, "img").getPath();

        File file;
        try {
            file = new File(path, generateFileName()+ ".jpg");
            // A fresh UUID name is not expected to exist, so this mainly creates the parent
            // directory the first time.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return  file.getAbsolutePath();
    }
    private static String generateFileName() {
        // Random names keep posters built at the same time from overwriting each other.
        return UUID.randomUUID().toString();
    }
    /**
     * 生成二维码
     *
     * @param value    value 二维码内容
     * @param width    二维码宽度
     * @param height   二维码高度
     */
    public Bitmap createQRImage(String value, int width, int height) {
        try {

            // 判断URL合法性
            if (value == null || "".equals(value)) {
                return null;
            }

            // 二维码参数
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 字符编码
            // Level H gives the most redundancy of the QR levels, and MARGIN 1 keeps the quiet
            // zone narrow so more of the bitmap is code.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H); // 容错级别
            hints.put(EncodeHintType.MARGIN, 1); // 二维码空白边距

            // 生成二维图像，这里仅是计算图像像素，object不是图像，更不是二维码
            BitMatrix object = null;
            try {
                // QRCodeWriter scales the module grid up to the requested size, so the matrix is
                // exactly width by height and the loops below can index it directly.
                object = new QRCodeWriter().encode(value, BarcodeFormat.QR_CODE, width, height, hints);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            // 二维码像素数组
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (object.get(x, y)) {
                        // Pixels are stored row-major; with width 300, the point x 5, y 2 lands at
                        // index 605.
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }

            // 生成二维码
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Renders a drawable at its intrinsic size. Opaque drawables use RGB_565, which has no alpha
     * channel and needs half the memory, while others keep alpha with ARGB_8888.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth(); // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565; // 取 drawable 的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config); // 建立对应 bitmap
        Canvas canvas = new Canvas(bitmap); // 建立对应 bitmap 的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas); // 把 drawable 内容画到画布中
        return bitmap;
    }

    /**
     *
     * @param background 模板图片
     * @param foreground 商品图片
     * @param qr 二维码
     * @param title 标题
     * @param qunhoujia 群后价
     * @param quan 优惠券
     * @param zaishoujia 在售价
     */
    public Bitmap mergeGoodsPoster(float density, Bitmap background, Bitmap foreground,  Bitmap qr, String title,String qunhoujia,String quan,String zaishoujia) {

        if (null == background || background.isRecycled() || null == foreground || foreground.isRecycled()) {
            return null;
        }
        else {
            Paint paint = new Paint();
            paint.setDither(true); // 获取跟清晰的图像采样
            paint.setFilterBitmap(true);// 过滤一些

            // The QR's top-left corner sits at 70.1% of the template width and 83.1% of its
            // height; for 1080x1920 that is (757, 1595).
            int qrLeft = (int) (background.getWidth() * 0.701);
            int qrTop = (int) (background.getHeight() * 0.831);

            // 缩放前景图
            Matrix matrix = new Matrix();
            // Scales the product image to the template width, keeping its aspect ratio. An 800x800
            // image on a 1080-wide template scales by 1.35 to 1080x1080 and is drawn at the
            // top-left.
            float scaleW = (background.getWidth() * 1.0f / foreground.getWidth());
            matrix.postScale(scaleW, scaleW);
            foreground = Bitmap.createBitmap(foreground, 0, 0, foreground.getWidth(),
                    foreground.getHeight(), matrix, false);
            int backWidth = background.getWidth();
            int backHeight = background.getHeight();

            Bitmap bitmap = Bitmap.createBitmap(backWidth, backHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect src = new Rect(0, 0, background.getWidth(), background.getHeight());
            Rect dst = new Rect(0, 0, backWidth, backHeight);
            canvas.drawBitmap(background, src, dst, paint);
            canvas.drawBitmap(foreground, 0, 0, paint);

            // The title starts at 58.5% of the height. The prices sit at 70.3% and 73.4%, with x
            // positions given as fractions of the width so the layout follows the template size.
            float marTop = (float) (background.getHeight() * 0.585);
            //title
            drawText(background,  title, (int)(backWidth * 0.035),  marTop, "#333333",15 * density, canvas);
            //群后价
            drawText(background,  qunhoujia, (float)(backWidth * 0.181),  (float)(backHeight * 0.703), "#F13E3E",14 * density, canvas);
            //优惠券
            drawText(background,  quan, (float)(backWidth * 0.744),  (float)(backHeight * 0.703), "#FFFFFF",18 * density, canvas);
            //在售价
            drawText(background,  "在售价：" + zaishoujia, (int)(backWidth * 0.035),  (float)(backHeight * 0.734), "#999999",12 * density, canvas);
            //二维码
            canvas.drawBitmap(qr, qrLeft, qrTop, paint);

            canvas.save();
            canvas.restore();
            return bitmap;
        }
    }
    //合成文字到图片上
    private void drawText(Bitmap bitmap, String text, float left, float top, String color, float size, Canvas canvas) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG); // 消除锯齿
        textPaint.setTextSize(size);
        textPaint.setColor(Color.parseColor(color));
        //按每行可容纳的字数换行
        int everyline = (int)(((bitmap.getWidth()-50)/size));
        int outLine = (int) Math.ceil(Double.valueOf(text.length()) / Double.valueOf(everyline));

        Rect bounds = new Rect();
        for(int i = 0 ; i < outLine; i++){
            String str =null;
            if(i == outLine -1){
                str = text.substring(i*everyline,text.length());
            }else {
                str = text.substring(i * everyline, (i + 1) * everyline);
            }
            textPaint.getTextBounds(str, 0, str.length(), bounds);
            // Each line drops by size plus 5 px, starting 20 px below top, with half the text
            // height added to the baseline.
            canvas.drawText(str, left,20 + top + i * size + 5 * i + bounds.height()/2 , textPaint);
        }
    }
    //合成文字到图片上
    private void drawTextMin(Bitmap bitmap, String text, float centerX, float top, String color, float size, Canvas canvas) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG); // 消除锯齿
        textPaint.setTextSize(size);
        textPaint.setColor(Color.parseColor(color));

        //文字居中
        int everyline = (int)(((bitmap.getWidth()-50)/size));
        int outLine = (int) Math.ceil(Double.valueOf(text.length()) / Double.valueOf(everyline));

        Rect bounds = new Rect();
        for(int i = 0 ; i < outLine; i++){
            String str =null;
            if(i == outLine -1){
                str = text.substring(i*everyline,text.length());
            }else {
                str = text.substring(i * everyline, (i + 1) * everyline);
            }
            textPaint.getTextBounds(str, 0, str.length(), bounds);
           float left = centerX - (bounds.right - bounds.left) / 2.0f;

            canvas.drawText(str, left,top + 20 + i * size + 5 * i + bounds.height()/2 , textPaint);
        }

    }

    //打开相机
    private void openCamera(MethodChannel.Result result){
        // Replies 200 right away, before any photo is taken. The result is delivered through
        // onActivityResult under PictureConfig.CHOOSE_REQUEST, as for openGallery.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(new GlideEngine())
                .enableCrop(true)// 是否裁剪 true or false
                .freeStyleCropEnabled(true)// 裁剪是否可拖动 true or false
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .compressSavePath(PathManager.getCacheDirectory(activity, "headPhoto").getPath())
                .minimumCompressSize(10)//小于10kb的图片不压缩
                .withAspectRatio(1, 1)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

        result.success(200);

    }
    //打开相册
    private void openGallery(MethodChannel.Result result){
        // Single selection with a circular dimmed crop at 1:1. Results are compressed into the
        // "headPhoto" cache directory and come back through onActivityResult under
        // PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageEngine(new GlideEngine())
                .maxSelectNum(1)// 最大图片选择数量 int
                .imageSpanCount(4)// 每行显示个数 int
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .previewImage(true)// 是否可预览图片 true or false
                .isCamera(true)// 是否显示拍照按钮 true or false
                .enableCrop(true)// 是否裁剪 true or false
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .compress(true)// 是否压缩 true or false
                .cropCompressQuality(100)// 裁剪压缩质量 int
                .compressSavePath(PathManager.getCacheDirectory(activity, "headPhoto").getPath())
                .minimumCompressSize(30)// 小于30kb的图片不压缩
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义 int
                .isGif(false)// 是否显示gif图片 true or false
                .openClickSound(true)// 是否开启点击声音 true or false
                .isDragFrame(false)
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
        // Replies before any selection is made; the chosen image reaches Dart later as onReturn.
        result.success(200);
    }

    /**
     * Nothing in this class registers for activity results, so the host Activity must forward its
     * onActivityResult here for picks to reach Dart.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The camera and gallery flows share this request code. resultCode is not read, and a
            // null or empty selection ends handling with nothing sent.
            case PictureConfig.CHOOSE_REQUEST:
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if(selectList != null && selectList.size() > 0){
                    LocalMedia localMedia = selectList.get(0);
                    String path = localMedia.getCompressPath();
                    String path2 = localMedia.getCutPath();
                    // The compressed path is preferred, then the cropped path, then the original
                    // path.
                    if(TextUtils.isEmpty(path)){
                        if(TextUtils.isEmpty(path2)){
                            path = localMedia.getPath();
                        }else{
                            path = path2;
                        }
                    }
                    headPath = path;
                    // Glide loads asynchronously and delivers onResourceReady on the main thread,
                    // so channel can be invoked directly inside it.
                    Glide.with(activity).load(headPath).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if(resource != null){
                                //载入图片成功，转换bitmap
                                Bitmap bmp = drawableToBitmap(resource);
                                if(bmp != null) {
                                    // The image is compressed before base64 encoding to shrink the
                                    // payload; when encoding yields null, nothing is sent and no
                                    // toast appears.
                                    Bitmap b = AppKit.BitmapKit.compressBitmap(true, bmp);
                                    String base64 = AppKit.BitmapKit.imgToBase64(b);
                                    if(base64 != null) {
                                        Toast.makeText(activity, "即将返回", Toast.LENGTH_SHORT).show();
                                        Map map = new HashMap();
                                        map.put("path", headPath);
                                        map.put("data", base64);
                                        channel.invokeMethod("onReturn", map);
                                    }
                                }else{
                                    Toast.makeText(activity, "图片为空", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                }
                break;
        }
    }


}
