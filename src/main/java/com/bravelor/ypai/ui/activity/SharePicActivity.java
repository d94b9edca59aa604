/*
 * Builds a two-page share screen where each page is a background image with a QR code for the
 * current user's id drawn below its centre. initViews finds the views and wires the buttons,
 * initPics renders every page and its indicator dot, and initPager enables the first dot and
 * attaches the adapter, so they must run in that order. Swiping updates currentPage and
 * selectedImageRes, and the share buttons read these to re-render the visible page and send it to
 * a WeChat chat, WeChat Moments or the gallery. A completed platform share is reported to the
 * server through ShareTask.
 */
package com.bravelor.ypai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.bravelor.ypai.R;
import com.bravelor.ypai.base.BaseActivity;
import com.bravelor.ypai.data.UserSession;
import com.bravelor.ypai.http.task.ShareTask;
import com.bravelor.ypai.util.BitmapUtils;
import com.bravelor.ypai.util.DensityUtil;
import com.bravelor.ypai.util.LogUtil;
import com.bravelor.ypai.util.ShareUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * @description: 二维码分享activity
 */

public class SharePicActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout wechatButton, friendButton, saveButton;
    private ViewPager picPager;
    private LinearLayout pointContainer;
    /**
     * Prebuilt page views, one per entry of picResIds at the same index; the adapter hands these
     * same instances to the pager instead of creating new ones.
     */
    private ArrayList<ImageView> pageViews;
    /**
     * The order of picResIds sets the page order; after initPics and after each onPageSelected,
     * selectedImageRes equals picResIds[currentPage], and the share buttons render that image.
     */
    private int[] picResIds;
    private int selectedImageRes;
    /**
     * currentPage indexes both picResIds and the dots in pointContainer, so those two must stay
     * the same length.
     */
    private int currentPage;

    /**
     * Draws qrCode over a copy of base that keeps base's size and config. qrCode is centred
     * horizontally. Its top edge sits half its own height below base's centre, one full height
     * lower than true centring. For a 1080x1920 background and a 250x250 code: x = 540 - 125 =
     * 415, y = 960 - 125 + 250 = 1085.
     */
    private Bitmap overlayBitmap(Bitmap base, Bitmap qrCode) {
        // A bitmap from createBitmap(width, height, config) is mutable, which Canvas needs, so
        // base is copied onto it rather than drawn on in place. Both inputs must be non-null.
        Bitmap bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
        Canvas canvas = new Canvas(bitmap);
        // The identity matrix draws base at the origin unscaled, so the copy matches it pixel for
        // pixel before the code is added.
        canvas.drawBitmap(base, new Matrix(), null);
        canvas.drawBitmap(qrCode, base.getWidth()/2 - qrCode.getWidth()/2, base.getHeight()/2 - qrCode.getHeight()/2+ qrCode.getHeight() , null);
        return bitmap;
    }
    /**
     * Returns a widthPix by heightPix black-on-white QR bitmap for content. Returns null when
     * content is null or empty, or when encoding throws, for example if the content is too long
     * for level H.
     */
    public static Bitmap createQrCode(String content, int widthPix, int heightPix) {
        try {
            if (content == null || "".equals(content)) {
                return null;
            }
            // 配置参数
            Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
            // UTF-8 lets non-ASCII content encode, level H is the highest error correction level,
            // and MARGIN 1 keeps the quiet zone to one module, narrower than the library default.
            hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hint.put(EncodeHintType.MARGIN, 1);
            QRCodeWriter writer = new QRCodeWriter();
            if (content.length() < 1) {
                return null;
            }
            // 生成二维码
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hint);
            // 二维矩阵转为一维像素数组
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Set modules become opaque black and the rest opaque white, so the code fully
                    // covers the background where it is drawn.
                    if (matrix.get(x, y)) {
                        pixels[y * widthPix + x] = 0xff000000;
                    } else {
                        pixels[y * widthPix + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // The stride widthPix matches the row-major layout of the array filled above.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            return bitmap;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Writes bmp as JPEG at quality 100 into a ypai folder at the root of external storage,
     * replacing any file of the same name. It then asks the media scanner to index the file so
     * gallery apps list it. Returns compress's result, or false when the file cannot be opened or
     * written.
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bmp, String filename) {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "ypai";
        File filePath = new File(savePath);
        if (!filePath.exists()) {
            // mkdir creates only this one level and its result is not checked; if it fails,
            // opening the file below throws an IOException and the method returns false.
            filePath.mkdir();
        }

        boolean result;
        File file = new File(filePath, filename);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            result = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is flushed and closed before the broadcast so the scanner reads a
            // complete file; the later close from try-with-resources has no further effect on a
            // closed FileOutputStream.
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(file);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception while building the screen is only printed, and the activity stays open
        // with whatever was set up before the failure.
        try {
            setContentView(R.layout.activity_share_pic);
            initViews();
            initPics();
            initPager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_black_ico:
                finish();
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.log("================" + position);
        // Keeps exactly one dot enabled: moving from page 0 to page 1 disables child 0 and enables
        // child 1.
        pointContainer.getChildAt(currentPage).setEnabled(false);
        pointContainer.getChildAt(position).setEnabled(true);
        currentPage = position;
        // Points the share buttons at the page the user is now looking at.
        selectedImageRes = picResIds[currentPage];
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        pointContainer = (LinearLayout) findViewById(R.id.ll_point);
        picPager = (ViewPager) findViewById(R.id.vp_pic);
        picPager.setOnPageChangeListener(this);
        titleText = (TextView) findViewById(R.id.tv_web_view_title);
        titleText.setText("二维码分享");
        backButton = (ImageView) findViewById(R.id.iv_left_black_ico);
        backButton.setOnClickListener(this);
        wechatButton = (LinearLayout) findViewById(R.id.ll_share_wechat);
        friendButton = (LinearLayout) findViewById(R.id.ll_share_friend);
        saveButton = (LinearLayout) findViewById(R.id.ll_save_photo);
        // Share types 1 and 2 pick a WeChat chat and WeChat Moments in ShareClickListener; 3 falls
        // through to its default branch, which saves to the gallery.
        wechatButton.setOnClickListener(new ShareClickListener(1));
        friendButton.setOnClickListener(new ShareClickListener(2));
        saveButton.setOnClickListener(new ShareClickListener(3));
    }

    private void initPics() {
        picResIds = new int[]{R.mipmap.share_code_1, R.mipmap.share_code_2};
        selectedImageRes = picResIds[0];
        pageViews = new ArrayList<ImageView>();
        for (int i = 0; i < picResIds.length; i++) {
            ImageView image = new ImageView(this);
            ViewGroup.LayoutParams params = image.getLayoutParams();
            // Every page encodes the same link carrying the current user's id, at 250x250 px;
            // getUserInfo must return a user here, otherwise this throws and onCreate's catch
            // stops setup.
            Bitmap qrBitmap = createQrCode("http://share.example/app/1.1.4/1/user/outReg?masterId=" + UserSession.getInstance().getUserInfo(this).getId(), 250, 250);
            Bitmap pageBitmap = BitmapUtils.decodeResource(this, picResIds[i]);
            pageBitmap = overlayBitmap(pageBitmap,qrBitmap);
            image.setImageBitmap(pageBitmap);
            pageViews.add(image);
            View point = new View(this);
            point.setBackgroundResource(R.drawable.selector_pic_share_point);
            // Dots are 8 dp square; the left margin of 15 is in raw pixels and is set on every dot
            // except the first, so the gap falls only between dots.
            LinearLayout.LayoutParams  pointParams = new LinearLayout.LayoutParams(DensityUtil.dpToPx(this, 8.0F), DensityUtil.dpToPx(this, 8.0F));
            if (i != 0) {
                pointParams.leftMargin = 15;
            }
            // All dots start disabled; initPager then enables the first, and from then on the
            // enabled dot marks the current page.
            point.setEnabled(false);
            pointContainer.addView(point, pointParams);
        }
    }

    private void initPager() {
        // Requires initPics to have added at least one dot, or getChildAt(0) returns null.
        pointContainer.getChildAt(0).setEnabled(true);
        currentPage = 0;
        picPager.setAdapter(new PicPagerAdapter());
    }

    class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is identified by its view itself, which is the object instantiateItem
            // returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cached view is attached as is; destroyItem detaches it again, so the view has no
            // parent when the pager re-creates that page.
            ImageView image = pageViews.get(position);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Re-renders the selected page on each click instead of reusing the bitmaps in pageViews, so
     * every click decodes a fresh background and QR code.
     */
    public class ShareClickListener implements View.OnClickListener{
        private int shareType;
        public ShareClickListener(int shareType) {
            this.shareType = shareType;
        }
        @Override
        public void onClick(View v) {
            Bitmap qrBitmap = createQrCode("http://share.example/app/1.1.4/1/user/outReg?masterId=" + UserSession.getInstance().getUserInfo(SharePicActivity.this).getId(), 250, 250);
            Bitmap shareBitmap = BitmapUtils.decodeResource(SharePicActivity.this, selectedImageRes);
            shareBitmap = overlayBitmap(shareBitmap,qrBitmap);

            Platform.ShareParams sp = new Platform.ShareParams();
            LogUtil.log("=================" + shareType);
            // 1 shares to a WeChat chat and 2 to WeChat Moments; any other value, including 3,
            // saves to the gallery and shows the outcome in a toast.
            switch (shareType) {
                case 1:
                    ShareUtils.shareToPlatform(SharePicActivity.this,new ShareListener(), Wechat.NAME, shareBitmap);
                    break;
                case 2:
                    ShareUtils.shareToPlatform(SharePicActivity.this,new ShareListener(), WechatMoments.NAME, shareBitmap);
                    break;
                default:
                    // The file name includes the resource id, so each background has its own file
                    // and saving the same page again overwrites it.
                    if (saveBitmapToGallery(SharePicActivity.this, shareBitmap, "ypai_share" + selectedImageRes + ".png")) {
                       UserSession.getInstance().showToast(SharePicActivity.this, "保存成功");
                    } else {
                        UserSession.getInstance().showToast(SharePicActivity.this, "保存失败");
                    }
                    break;
            }
        }
    }


    /**
     * Only successful shares lead to a server call; errors and cancels do nothing.
     */
    class  ShareListener implements PlatformActionListener {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // Reports the completed share to the server with the fixed arguments "0" and "2"; the
            // response is only logged.
            new ShareTask(SharePicActivity.this, false, new ShareTask.Listener() {
                @Override
                public void onResult(String result) {
                    LogUtil.log("拉新分享结果：" + result);
                }
            }).execute("0", String.valueOf(2));
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    }
}
